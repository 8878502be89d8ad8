/*
 * Checks an image layer built from a tile list: which tiles load for the current view and where
 * they land, read as pixels at map coordinates. It also drives a MapDL by hand, calling init and
 * then load, with jshape.DLTheme set as the target and jshape.load_extent as the area to load. Two
 * click modes, MapFilter and PointInfo, are posted as script commands and then triggered by one
 * click on the map canvas. The view is changed and then restored with UnZoom, and the filter
 * colours are emptied.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An image-tile list draws the tiles that meet the view; MapFilter and PointInfo act on
 * the next click.
 */
public class TileTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    @Test
    public void tilesMeetingTheViewAreDrawnInTheirPlaces() throws Exception {
        Theme sat = jshape.ThemeGet(8);
        assertTrue(sat.mrmflag);
        assertEquals(4, sat.map_image_vector.size());
        // Each tile is one flat colour, sampled at its centre: 0000 upper left, 0100 upper right,
        // 0001 lower left, and the fourth lower right.
        assertEquals(0xff8080, Page.colorAt(107.5, 62.5));   // sat.0000.gif, upper left
        assertEquals(0x8080ff, Page.colorAt(122.5, 62.5));   // sat.0100.gif, upper right
        assertEquals(0x80ff80, Page.colorAt(107.5, 47.5));   // sat.0001.gif, lower left
        assertEquals(0xffff80, Page.colorAt(122.5, 47.5));
        // a view inside the upper left tile loads that tile alone
        jshape.legend.map_box = new DRectangle(new DPoint(101, 56), new DPoint(114, 69)).toVirtual();
        jshape.UpdateMap();
        Page.settle();
        assertEquals(1, sat.map_image_vector.size());
        assertEquals(0xff8080, Page.colorAt(107.5, 62.5));
        // Restores the full view, bringing all four tiles back.
        applet.javascript_PostButtonCommand("UnZoom");
        Page.settle();
    }

    @Test
    public void aListWithoutGridGivesWholeImages() throws Exception {
        File list = new File("examples/whole.mrm");
        // The list has two entries: land.gif spans 0 to 50 and city.gif spans 60 to 61. Each entry
        // names a whole image, not a grid of tiles.
        Files.write(list.toPath(), "land.gif,0,0,50,50\ncity.gif 60 60 61 61\n".getBytes());
        try {
            MapDL mapdl = new MapDL();
            assertEquals(0, mapdl.dispatch("init", list.toURI().toString()));
            jshape.DLTheme = new Theme(99, null);
            // The extent 40 to 55 meets land.gif's 0 to 50 but not city.gif's 60 to 61. So one
            // image loads, 50 units wide.
            jshape.load_extent = new DRectangle(new DPoint(40, 40), new DPoint(55, 55));
            mapdl.dispatch("load", "");
            // Cleared at once, so this extent does not linger for other loads.
            jshape.load_extent = null;
            assertEquals(1, jshape.DLTheme.map_image_vector.size());
            assertEquals(50, ((DRectangle) jshape.DLTheme.map_extent_vector.elementAt(0)).toReal().dwidth, 1e-9);
            // A list that cannot be read makes init fail with -1.
            assertEquals(-1, new MapDL().dispatch("init", list.toURI().toString() + ".missing"));
        } finally {
            list.delete();
        }
    }

    @Test
    public void mapFilterKeepsTheClickedColourAndPointInfoReports() throws Exception {
        jshape.legend.selected_theme = 7;
        // MapFilter acts on the next click. The clicked colour is kept, and pixels of other
        // colours, such as the blue tile, show as white.
        applet.javascript_PostScriptCommand("MapFilter");
        DPoint red = Page.screen(107.5, 62.5);
        Page.click(jshape.map_canvas, red.x, red.y);
        assertEquals(1, jshape.ThemeGet(8).image_filter_color_vector.size());
        assertEquals(0xff8080, Page.colorAt(107.5, 62.5));
        assertEquals(0xffffff, Page.colorAt(122.5, 62.5));
        // Empties the filter and redraws, so the tiles show in full again.
        jshape.ThemeGet(8).image_filter_color_vector.removeAllElements();
        jshape.UpdateMap();

        applet.javascript_PostScriptCommand("PointInfo");
        DPoint midtown = Page.screen(50, 50);
        int before = Page.status().length();
        Page.click(jshape.map_canvas, midtown.x, midtown.y);
        String[] lines = Page.status().substring(before).split("\n");
        assertEquals("point screen (x,y) : (" + midtown.x + "," + midtown.y + ")", lines[0]);
        // A click lands on a whole pixel, so the map position may differ from 50 by a fraction of
        // a unit. The pattern accepts values from 49.8 up to 50.1 and beyond in their last digits.
        assertTrue(lines[1], lines[1].matches("point map \\(x,y\\) : \\((49\\.[89]|50\\.[01])\\d*,(49\\.[89]|50\\.[01])\\d*\\)"));
        assertEquals("point color : ff0000", lines[2]);
    }
}
