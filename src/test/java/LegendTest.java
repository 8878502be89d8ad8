/*
 * Drives the legend canvas with clicks at positions computed from its layout constants, then
 * checks the layer's enable flag, the focused layer and the map's pixels. The last test draws one
 * thematic entry into a private image through the legend's own drawing code, to check its rings
 * and its description apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legend's check boxes hide and show layers, a click on a row focuses its layer.
 */
public class LegendTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    @Test
    public void tickingALayerHidesAndShowsIt() throws Exception {
        int row = LegendCanvas.HGAP + 2 * LegendCanvas.TGAP;   // Roads, below Cities' two entries
        // x 18 hits the row's check box: the first click disables Roads, so blue no longer shows
        // at 40,40, and the second brings it back.
        Page.click(jshape.legend_canvas, 18, row + 38);
        assertFalse(jshape.ThemeGet(2).enable);
        assertTrue(Page.colorAt(40, 40) != 0x0000ff);
        Page.click(jshape.legend_canvas, 18, row + 38);
        assertTrue(jshape.ThemeGet(2).enable);
        assertEquals(0x0000ff, Page.colorAt(40, 40));
    }

    @Test
    public void clickingARowFocusesItsLayerAndRunsTheChangeScript() throws Exception {
        // x 150 lies past the check box, so the click focuses Parks, the third row, and its change
        // script sets the answer string and runs Count.
        Page.click(jshape.legend_canvas, 150, 2 * LegendCanvas.HGAP + 2 * LegendCanvas.TGAP + 10);
        assertEquals(3, jshape.GetActiveLayer());
        assertEquals("Parks", applet.javascript_GetAnswerString());
        assertTrue(Page.status().endsWith("[Count] : 2 feature(s)\n"));
    }

    // a polygon theme's thematic entry, drawn alone on white
    static BufferedImage entry(int size, int symbol_size) throws Exception {
        // The legend's gc is pointed at this image, and the entry's size is set only for the draw
        // and put back to 1 afterwards.
        BufferedImage image = new BufferedImage(120, 32, BufferedImage.TYPE_INT_RGB);
        Theme parks = jshape.ThemeGet(3);
        ((ThematicInfo) parks.thematic_info_vector.elementAt(0)).size = size;
        // invokeAndWait runs the drawing on the event thread and returns only once the image is
        // complete.
        EventQueue.invokeAndWait(() -> {
            LegendCanvas legend = jshape.legend_canvas;
            legend.gc = image.getGraphics();
            legend.gc.setColor(Color.white);
            legend.gc.fillRect(0, 0, 120, 32);
            legend.symbol_size = symbol_size;
            legend.foreground = parks.foreground;
            legend.background = parks.background;
            legend.draw_thematic(0, 0, parks, 0);
        });
        ((ThematicInfo) parks.thematic_info_vector.elementAt(0)).size = 1;
        return image;
    }

    /**
     * True if any pure black pixel lies in the description area right of the rings, from x 34 on.
     */
    static boolean written(BufferedImage image) {
        for (int x = 34; x < 120; x++) for (int y = 4; y < 18; y++) if ((image.getRGB(x, y) & 0xffffff) == 0) return true;
        return false;
    }

    @Test
    public void aThematicPolygonEntryDrawsItsRingsThenItsDescription() throws Exception {
        BufferedImage image = entry(3, 1);
        // With size 3 the ring at x 14, y 12 is dark green.
        assertEquals(0x006400, image.getRGB(12 + 2, 4 + 8) & 0xffffff);   // the third ring
        assertTrue(written(image));
        assertTrue(written(entry(0, 0)));   // no ring, still the description
    }
}
