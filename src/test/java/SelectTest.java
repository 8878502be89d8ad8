/*
 * Exercises selection on the demo map by posting button and script commands to the applet and by
 * dragging boxes given in map coordinates, which are converted to screen pixels. dragBox returns
 * only the status text the drag added, so each assertion sees one command's report. The legend's
 * selected_theme picks the layer acted on and runs one below ThemeGet's numbering, so theme 0 is
 * Cities, layer 1. Selection flags stay on the shared features, which is why the tests end with
 * Clear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Select toggles the focused layer's features inside a dragged box, Clear unselects,
 * Query selects by the command line's text; SColor= and SSize= set their look.
 */
public class SelectTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    static Feature feature(int layer, int index) {
        return (Feature) jshape.ThemeGet(layer).feature_vector.elementAt(index);
    }

    static String dragBox(double x1, double y1, double x2, double y2) throws Exception {
        int before = Page.status().length();
        DPoint a = Page.screen(x1, y1), b = Page.screen(x2, y2);
        Page.drag(jshape.map_canvas, a.x, a.y, b.x, b.y);
        return Page.status().substring(before);
    }

    @Test
    public void boxTogglesTheFeaturesInsideAndClearUnselects() throws Exception {
        jshape.legend.selected_theme = 0;
        applet.javascript_PostButtonCommand("Select");
        // The box spans x 25 to 60 and y 25 to 60. It holds Midtown at (50,50) and Westbrook, so
        // two features flip on.
        assertEquals("[Select] : 2 feature(s) selected/unselected\n", dragBox(25, 60, 60, 25));
        assertTrue(feature(1, 1).selected);   // Midtown
        assertTrue(feature(1, 3).selected);   // Westbrook
        assertFalse(feature(1, 0).selected);
        // a box around Westbrook alone turns it off again
        assertEquals("[Select] : 1 feature(s) selected/unselected\n", dragBox(25, 35, 35, 25));
        assertFalse(feature(1, 3).selected);
        // lines are inside when their whole box is
        jshape.legend.selected_theme = 1;
        // On Roads, a box reaching x 60 catches no road. Widened to x 95, one road's whole extent
        // fits.
        assertEquals("[Select] : 0 feature(s) selected/unselected\n", dragBox(5, 70, 60, 5));
        assertEquals("[Select] : 1 feature(s) selected/unselected\n", dragBox(5, 70, 95, 5));
        // Clear runs once per layer, each time while that layer is focused.
        applet.javascript_PostButtonCommand("Clear");
        assertFalse(feature(2, 0).selected);
        jshape.legend.selected_theme = 0;
        applet.javascript_PostButtonCommand("Clear");
        assertFalse(feature(1, 1).selected);
    }

    @Test
    public void queryAndSelectionLook() throws Exception {
        jshape.legend.selected_theme = 2;  // Parks, drawn without its thematic entries
        // Colour and size are set before Query, so the feature it selects takes blue and size 4.
        applet.javascript_PostScriptCommand("SColor=blue");
        applet.javascript_PostScriptCommand("SSize=4");
        // Query reads its text from the command line, and the upper-case GREEN still selects Green
        // Park, feature 0 of layer 3.
        jshape.console.setText("GREEN");
        applet.javascript_PostButtonCommand("Query");
        Page.settle();
        assertTrue(Page.status().contains("[Query] : 1 feature(s) selected\n"));
        assertTrue(feature(3, 0).selected);
        assertEquals(Color.blue, feature(3, 0).selected_color);
        assertEquals(4, feature(3, 0).selected_size);
        assertEquals(0x0000ff, Page.colorAt(70, 80));
        // Changing SColor after the selection recolours the selected park on the next paint, from
        // blue to red.
        applet.javascript_PostScriptCommand("SColor=red");
        Page.settle();
        assertEquals(0xff0000, Page.colorAt(70, 80));
        applet.javascript_PostButtonCommand("Clear");
    }
}
