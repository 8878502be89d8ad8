/*
 * Checks the Wells grid layer's on-demand load and its attribute queries, then two stream-level
 * rules. names reduces the layer's records to their two-letter prefixes, so each check compares
 * the records a load or a GridLoad query left in info_vector, in their order. The compact stream
 * test writes with NetOutputStream and reads back with a NetInputStream set up the same way; the
 * last test writes a small masked index file that GridDL must refuse.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A grid layer loads the tiles that meet the view through its Load button, within its
 * threshold, and GridLoad= queries its attributes.
 */
public class GridTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    /**
     * Wells is layer 6; what a load or query leaves in its info_vector is what the tests compare.
     */
    static Theme wells() {
        return jshape.ThemeGet(6);
    }

    /**
     * Joins the first two characters of each record in their current order, so "W1W3" means two
     * records.
     */
    static String names() {
        StringBuilder names = new StringBuilder();
        for (Object record : wells().info_vector) names.append(((String) record).substring(0, 2));
        return names.toString();
    }

    // the Load button of the Wells row, below three thematic entries' worth of rows
    static void pressLoad() throws Exception {
        // The y comes from the legend's layout constants, so it follows any change to HGAP or
        // TGAP; x 100 and the 40 pixel offset then fall on the button inside the row.
        int row = 5 * LegendCanvas.HGAP + 2 * LegendCanvas.TGAP;
        Page.click(jshape.legend_canvas, 100, row + 40);
    }

    @Test
    public void loadButtonLoadsTheTilesInViewWithinTheThreshold() throws Exception {
        assertEquals(1, wells().dlflag);
        int before = Page.status().length();
        pressLoad();   // the whole map is wider than the threshold of 60
        // An unchanged status length shows the press neither loaded nor reported anything.
        assertEquals(before, Page.status().length());
        // A 45 by 45 real box, under the threshold, converted to the virtual units map_box holds;
        // UpdateMap and settle redraw before the press.
        jshape.legend.map_box = new DRectangle(new DPoint(0, 0), new DPoint(45, 45)).toVirtual();
        jshape.UpdateMap();
        Page.settle();
        pressLoad();
        assertTrue(Page.status().contains("Success to load [Wells]\n"));
        assertEquals("W1", names());   // the lower left cell only
        // UnZoom restores the full view for the other tests.
        applet.javascript_PostButtonCommand("UnZoom");
        Page.settle();
    }

    static String gridLoad(String statement) throws Exception {
        // Focuses Wells (selected_theme counts from 0) and sends the statement through the page's
        // JavaScript call.
        jshape.legend.selected_theme = 5;
        Page.js("PostScriptCommand GridLoad=" + statement);
        return names();
    }

    @Test
    public void gridLoadQueriesTheAttributes() throws Exception {
        assertEquals("W1W3", gridLoad("2 OIL"));
        // Records come back in load order, not sorted, so W3 follows W4.
        assertEquals("W2W4W3", gridLoad("3 > 200"));
        assertEquals("W1W2W4", gridLoad("3 <= 250"));
        assertEquals("W1W2W4", gridLoad("3 BETWEEN 100,250"));
        assertEquals("W3", gridLoad("3 !BETWEEN 100,250"));
        assertEquals("W2W4", gridLoad("2 IN GAS,COAL"));
        assertEquals("W1W3", gridLoad("2 !IN GAS"));
        assertEquals("W1W2W4W3", gridLoad("3 != 3"));   // the value stands before the operator too
        assertEquals("W2W4", gridLoad("2 LIKE GA"));
        assertTrue(Page.status().endsWith("[GridLoad] : rc=0, 2 feature(s)\n"));
        // A non-number against > fails with rc=-1 and leaves the two features of the previous
        // query in place.
        gridLoad("3 > deep");
        assertTrue(Page.status().endsWith("[GridLoad] : rc=-1, 2 feature(s)\n"));
    }

    @Test
    public void compactStreamReadsBackWhatWasWritten() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NetOutputStream out = new NetOutputStream(bytes);
        // The reader below is set with the same scale, bases and flag and turns the flag off at
        // the same point in the stream as the writer, so each value is read back in the form it
        // was written.
        out.set_csp_scale(10);
        out.set_csp_ixbase(500);
        out.set_csp_iybase(-300);
        out.set_csp_flag(true);
        out.writeLInt(3);
        out.writeLDouble(12.7);    // x
        out.writeLDouble(-45.2);   // y
        out.writeLDouble(40.0);    // x below its base
        out.writeLDouble(0.0);
        out.set_csp_flag(false);
        out.writeLInt(0x01020304);
        out.writeLDouble(2.5);
        out.write4BInt(7);
        NetInputStream in = new NetInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.set_csp_scale(10);
        in.set_csp_ixbase(500);
        in.set_csp_iybase(-300);
        in.set_csp_flag(true);
        assertEquals(3, in.readLInt());
        DPoint p = in.readDPoint();
        // readDPoint returns internal coordinates, the real values times jshape.scale.
        assertEquals(12.7 * jshape.scale, p.dx, 1e-6);
        assertEquals(-45.2 * jshape.scale, p.dy, 1e-6);
        assertEquals(40.0, in.readLDouble(), 1e-9);
        assertEquals(0.0, in.readLDouble(), 1e-9);
        in.set_csp_flag(false);
        assertEquals(0x01020304, in.readLInt());
        assertEquals(2.5, in.readLDouble(), 1e-12);
        assertEquals(7, in.read4BInt());
        // eof stays false after the last value and turns true only once a read has gone past the
        // end.
        assertTrue(!in.eof());
        in.read4BInt();
        assertTrue(in.eof());
    }

    @Test
    public void anEncryptedIndexWithAnotherKeyIsRefused() throws Exception {
        File egd = new File("examples/refused.egd");
        try {
            NetOutputStream out = new NetOutputStream(new FileOutputStream(egd));
            String url = egd.toURI().toString();
            // Both words are written XOR-masked; with a key word that does not match this file's
            // address, GridDL's init answers -1.
            out.writeLInt(url.length() ^ 0x525);
            out.writeLInt(1317 ^ 12345);   // a key word made for another address
            out.close();
            assertEquals(-1, new GridDL().dispatch("init", url));
        } finally {
            // The file is removed even when the assertion fails.
            egd.delete();
        }
    }
}
