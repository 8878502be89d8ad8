/*
 * Checks the view after each navigation control, reading it through Page.view in real units and
 * driving the map with synthetic mouse events at screen points converted from real ones. Each test
 * starts from the full view, so the boxes compared are measured against it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The buttons, the drag boxes, the popup menu and the toggle box move the view.
 */
public class NavigateTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    /**
     * Every test starts from the full view, whatever the one before left.
     */
    @Before
    public void unzoom() throws Exception {
        applet.javascript_PostButtonCommand("UnZoom");
        Page.settle();
    }

    @Test
    public void zoomInOutAndPan() throws Exception {
        DRectangle full = Page.view();
        applet.javascript_PostButtonCommand("ZoomIn");
        assertEquals(1, jshape.mouse_mode);
        // Screen y runs downward, so dragging from real (20,60) to (60,20) spans a box whose lower
        // left corner is 20,20.
        DPoint a = Page.screen(20, 60), b = Page.screen(60, 20);
        Page.drag(jshape.map_canvas, a.x, a.y, b.x, b.y);
        DRectangle box = Page.view();
        assertEquals(20, box.min.dx, 0.5);
        assertEquals(20, box.min.dy, 0.5);
        assertTrue(box.dwidth < full.dwidth / 2);

        applet.javascript_PostButtonCommand("ZoomOut");
        // ZoomOut doubles the width about the same centre.
        assertEquals(2 * box.dwidth, Page.view().dwidth, 1e-6);
        assertEquals(box.min.dx + box.dwidth / 2, Page.view().min.dx + Page.view().dwidth / 2, 1e-6);

        applet.javascript_PostButtonCommand("Pan");
        Page.settle();
        DRectangle before = Page.view();
        DPoint p = Page.screen(50, 50), q = Page.screen(40, 45);
        Page.click(jshape.map_canvas, q.x, q.y);   // a click alone does not pan, nor start the next drag
        // The lone click leaves the tool in Pan, mode 2, with no drag in progress.
        assertEquals(2, jshape.mouse_mode);
        // Dragging by (-10,-5) in real units moves the view by (+10,+5), so the map follows the
        // pointer.
        Page.drag(jshape.map_canvas, p.x, p.y, q.x, q.y);
        assertEquals(before.min.dx + 10, Page.view().min.dx, 0.5);
        assertEquals(before.min.dy + 5, Page.view().min.dy, 0.5);
    }

    @Test
    public void zoomBoxBelowMaxZoominRatioIsIgnored() throws Exception {
        DRectangle full = Page.view();
        applet.javascript_PostButtonCommand("ZoomIn");
        DPoint a = Page.screen(50, 50);
        // A 2 pixel box is under the max zoom-in ratio, so the view keeps its full extent.
        Page.drag(jshape.map_canvas, a.x, a.y, a.x + 2, a.y + 2);
        assertEquals(full.min.dx, Page.view().min.dx, 1e-9);
        assertEquals(full.dwidth, Page.view().dwidth, 1e-9);
    }

    @Test
    public void toggleBoxShowsTheMapAloneAndPopupMenuZooms() throws Exception {
        int w = jshape.map_canvas.getSize().width;
        // The box 11 pixels in from the top right corner toggles DisplayAllWindows; with the
        // legend hidden the map takes the applet's full width.
        Page.click(jshape.map_canvas, w - 11, 10);
        assertFalse(jshape.DisplayAllWindows);
        assertFalse(jshape.legend_pane.isVisible());
        assertEquals(jshape.shape.getSize().width, jshape.map_canvas.getSize().width);
        // the popup's items post their buttons
        DRectangle full = Page.view();
        java.awt.PopupMenu popup = jshape.map_canvas.popupMenu;
        // The popup's third item is ZoomOut; calling actionPerformed directly skips showing the
        // menu.
        java.awt.MenuItem zoomOut = popup.getItem(2);
        assertEquals("ZoomOut", zoomOut.getLabel());
        jshape.map_canvas.actionPerformed(new java.awt.event.ActionEvent(zoomOut, 0, "ZoomOut"));
        assertEquals(2 * full.dwidth, Page.view().dwidth, 1e-6);
        // The width is read again since the map has grown; a second click restores the legend.
        Page.click(jshape.map_canvas, jshape.map_canvas.getSize().width - 11, 10);
        assertTrue(jshape.DisplayAllWindows);
        assertTrue(jshape.legend_pane.isVisible());
    }
}
