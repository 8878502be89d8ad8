/*
 * Tests thematic colouring, expression parsing, point images, hatches and a layer hint, mostly by
 * reading pixels of the painted demo map at map coordinates. Some checks drive the legend with
 * clicks. Others build ThematicInfo and PointImageObject directly and call their methods. One test
 * takes away a cities entry and changes pio, then restores both and repaints, so the shared map is
 * left as it was opened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Thematic maps colour features by the first entry their field meets; point images, hatches and a
 * Hint draw layers.
 */
public class ThematicTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    @Test
    public void thematicEntriesColourTheFeatures() throws Exception {
        Theme cities = jshape.ThemeGet(1);
        assertTrue(cities.thematic_enable);
        assertEquals("Population", cities.thematic_title);
        assertEquals(2, cities.thematic_info_vector.size());
        assertEquals(0xff0000, Page.colorAt(50, 50));   // Midtown, 54000 > 20000
        assertEquals(Color.orange.getRGB() & 0xffffff, Page.colorAt(20, 80));   // Northport, default
        // Parks start closed; the legend's triangle opens them
        Theme parks = jshape.ThemeGet(3);
        assertFalse(parks.thematic_enable);
        assertEquals(0x00ff00, Page.colorAt(7, 50));
        // The legend clicks below are measured as offsets from this sum of the legend's gaps.
        int row = 2 * LegendCanvas.HGAP + 2 * LegendCanvas.TGAP;
        // Clicking the triangle at x 34 turns the entries on. A second click three pixels higher
        // turns them off again.
        Page.click(jshape.legend_canvas, 34, row + 37);
        assertTrue(parks.thematic_enable);
        int hatched = Page.colorAt(7, 50);   // Lake Park, 15: lightgray with hatch 6
        // The sampled pixel may fall on the lightgray base or on a dark green hatch line, so
        // either colour counts.
        assertTrue(Integer.toHexString(hatched), hatched == 0xc0c0c0 || hatched == 0x006400);
        assertEquals(0x00ff00, Page.colorAt(70, 80));   // Green Park, 30 >= 20
        Page.click(jshape.legend_canvas, 34, row + 34);
        assertFalse(parks.thematic_enable);
    }

    @Test
    public void aBadExpressionStopsTheLoad() throws Exception {
        File file = File.createTempFile("bad", ".thm");
        file.deleteOnExit();
        // The second entry's "between 1 2" does not parse, so the load stops there.
        Files.write(file.toPath(), "2,Test\nOne,= 1,red,red,1,0\nTwo,between 1 2,red,red,1,0\nThree,default,red,red,1,0\n".getBytes());
        Theme theme = new Theme(5, null);
        jshape.ThematicTheme = theme;
        // thematicdl fills the theme held in jshape.ThematicTheme, so that is set first. The -1
        // reports the failure, and the one entry read before the bad line stays.
        assertEquals(-1, jshape.thematicdl("init", file.toURI().toURL().toString()));
        assertEquals(1, theme.thematic_info_vector.size());
    }

    static boolean meets(String expression, String value) {
        ThematicInfo ti = new ThematicInfo("", expression, null, null, 0, 0);
        // Each expression must parse, returning 0, before it is applied to a value.
        assertEquals(0, ti.check_expression());
        return Thematic.verify(value, ti);
    }

    @Test
    public void operatorsAndJoins() {
        // "and" needs both sides: 7 passes, but 10 fails "< 10". With "or" one side is enough, so
        // 10 passes ">= 10" and 7 meets neither side.
        assertTrue(meets("> 5 and < 10", "7"));
        assertFalse(meets("> 5 and < 10", "10"));
        assertTrue(meets("< 5 or >= 10", "10"));
        assertFalse(meets("< 5 or >= 10", "7"));
        // As these cases show, eq ignores case, reads "_" as a space and matches the start of the
        // value. like matches anywhere in the value.
        assertTrue(meets("eq new_york", "New York City"));
        assertFalse(meets("!eq new", "New York"));
        assertTrue(meets("like york", "New York"));
        assertTrue(meets("!= 3", "4"));
        // A numeric test on text that is not a number fails.
        assertFalse(meets("= 3", "three"));
        assertTrue(meets("default", "anything"));
        // An unknown operator fails to parse with -1, and so does a join with nothing after it.
        assertEquals(-1, new ThematicInfo("", "~ 3", null, null, 0, 0).check_expression());
        assertEquals(-1, new ThematicInfo("", "> 3 and", null, null, 0, 0).check_expression());
    }

    @Test
    public void pointImagesHatchesAndHintDrawTheLayers() throws Exception {
        // cities' large entry draws city.gif, a diamond whose white corners are left out
        assertEquals(1, jshape.PIOVector.size());
        PointImageObject named = new PointImageObject("city.gif", Color.white, Color.black, 16);
        // The first ProcessImage call builds the image from the file and the colours.
        assertTrue(named.ProcessImage(null, false) != null);   // the first call builds the image
        PointImageObject given = new PointImageObject(named.image, null, null, 16);
        assertFalse(given.error());
        // An object made from an image hands back that same image, whatever colour is asked for.
        assertTrue(given.ProcessImage(Color.red, false) == named.image);
        DPoint midtown = Page.screen(50, 50);
        java.awt.image.BufferedImage map = (java.awt.image.BufferedImage) jshape.map_canvas.offscreen;
        // x+4 lies inside the diamond, while x+4, y+4 falls in a left-out corner, where the map
        // shows through.
        assertEquals(0xff0000, map.getRGB(midtown.x + 4, midtown.y) & 0xffffff);
        assertTrue(0xff0000 != (map.getRGB(midtown.x + 4, midtown.y + 4) & 0xffffff));
        // Southfield meets no entry once the default is gone: it takes the layer's plain symbol,
        // not the image of Midtown before it
        Theme cities = jshape.ThemeGet(1);
        // Entry 1 and pio are changed for one repaint and put back afterwards, so later checks see
        // the layer as it was loaded.
        Object small = cities.thematic_info_vector.remove(1);
        cities.pio = 0;
        jshape.UpdateMap();
        Page.settle();
        DPoint southfield = Page.screen(80, 25);
        map = (java.awt.image.BufferedImage) jshape.map_canvas.offscreen;
        // Three pixels left of and below Southfield the plain symbol shows red.
        assertEquals(0xff0000, map.getRGB(southfield.x - 3, southfield.y + 3) & 0xffffff);
        cities.thematic_info_vector.add(small);
        cities.pio = 1;
        jshape.UpdateMap();
        Page.settle();
        // sixteen generated hatches, then the lake's image hatch
        assertEquals(17, jshape.DefaultHatchVector.size());
        Hatch lines = (Hatch) jshape.DefaultHatchVector.elementAt(0);
        assertEquals(0, lines.map[0][5]);
        assertEquals(0xffffff, lines.map[1][5]);
        // Hatch numbers count from 1 here, so 17 is the last one, the lake's image hatch.
        assertEquals(17, jshape.ThemeGet(5).hatch);
        int water = Page.colorAt(37, 91);
        // Depending on where the point falls, the pixel is either the base water colour or a hatch
        // pixel.
        assertTrue(Integer.toHexString(water), water == 0xb0d0ff || water == 0x0000c0);
        // the rivers' DemoHint draws one-pixel lines
        int before = Page.status().length();
        applet.javascript_PostScriptCommand("DelayLoad=4");
        Page.settle();
        assertTrue(jshape.ThemeGet(4).hint instanceof DemoHint);
        assertEquals("[DemoHint] : started\n", Page.since(before));
        DPoint mid = Page.screen(20, 17.5);
        boolean line = false;
        // One of the three rows around the midpoint (20,17.5) must be cyan, and the pixel three
        // rows above must not be, so the line is thin.
        for (int dy = -1; dy <= 1; dy++) line |= (map.getRGB(mid.x, mid.y + dy) & 0xffffff) == 0x00ffff;
        assertTrue(line);
        assertTrue(0x00ffff != (map.getRGB(mid.x, mid.y - 3) & 0xffffff));
    }
}
