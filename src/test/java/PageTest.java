/*
 * Drives the tools page through the host's JavaScript calls and synthetic mouse events, checking
 * the status lines, the mouse scripts and the popup label. The tests share the page, so each
 * toggle is pressed twice to leave its script as found, and each status check compares only what
 * was added since its own starting length.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The page's JavaScript calls through the host, the mouse scripts and the external link
 * of examples/tools.html, and the tools that page binds.
 */
public class PageTest {
    @BeforeClass
    public static void open() throws Exception {
        // tools.html's Cities layer holds four features within 10..90, which the expected counts
        // and extent below rely on.
        Page.open("examples/tools.html");
    }

    @Test
    public void scriptMenuButtonAndAnswerCalls() throws Exception {
        int before = Page.status().length();
        // Count goes through each path: the script call, a menu line with two statements, and the
        // Count button bound to a script running Count then Extent, so the status gains counts,
        // counts plus extent, counts plus extent.
        Page.js("PostScriptCommand Count");
        Page.js("PostMenuCommand count; Extent");
        Page.js("PostButtonCommand Count");   // a user button bound to a script
        String counts = "[Count] : 4 feature(s)\n", extent = "[Extent] : (10.0, 10.0) - (90.0, 90.0)\n";
        assertEquals(counts + counts + extent + counts + extent, Page.since(before));
        Page.js("PostMenuCommand Label Off");
        assertFalse(jshape.ThemeGet(1).label_flag);
        Page.js("PostButtonCommand ZoomIn");
        assertEquals(1, jshape.mouse_mode);
        // The space survives, so SetAnswerString takes the rest of the line.
        Page.js("SetAnswerString hello world");
        assertEquals("hello world", Page.js("GetAnswerString"));
    }

    @Test
    public void externalScriptFileRunsLineByLine() throws Exception {
        int before = Page.status().length();
        // script.txt runs line by line: it sets Cities' colour and size and runs Count; a missing
        // file or an empty name each give one error line naming what was asked.
        Page.js("PostExternalScript script.txt");
        assertEquals(java.awt.Color.green, jshape.ThemeGet(1).foreground);
        assertEquals(12, jshape.ThemeGet(1).symbol_size);
        assertEquals("[Count] : 4 feature(s)\n", Page.since(before));
        before = Page.status().length();
        Page.js("PostExternalScript missing.txt");
        assertEquals("Error : can not read script [missing.txt]\n", Page.since(before));
        before = Page.status().length();
        Page.js("PostExternalScript");   // the page's folder is no script
        assertEquals("Error : can not read script []\n", Page.since(before));
    }

    @Test
    public void externalLinkGetsMouseClicksPaintAndUnknownCommands() throws Exception {
        int before = Page.status().length();
        // An unknown statement is passed to the external link, which echoes its key and value.
        Page.js("PostScriptCommand Hello=world");
        assertEquals("link : Hello [world]\n", Page.since(before));
        // mouseclickscript ExternalMouse lets the click go on to the link
        before = Page.status().length();
        DPoint p = Page.screen(50, 50);
        Page.click(jshape.map_canvas, p.x, p.y);
        // The click reaches the link in real coordinates, once on press and once on release.
        assertEquals("link : mousedown at 50,50\nlink : mouseup at 50,50\n", Page.since(before));
        // Pixel 6,6 of the offscreen map being magenta shows the link's paint.
        assertEquals(0xff00ff, ((BufferedImage) jshape.map_canvas.offscreen).getRGB(6, 6) & 0xffffff);
        Page.js("PostScriptCommand Popup=10,10");
        Page.settle();
        // Popup=10,10 shows the label in mode 1; HidePopupLabel clears it for the next test.
        assertEquals(1, jshape.popup_label.popup_label_mode);
        assertTrue(jshape.popup_label.isVisible());
        jshape.HidePopupLabel();
    }

    @Test
    public void toolsOfThisPage() throws Exception {
        // Shift moves the selected features only
        jshape.legend.selected_theme = 0;
        Theme cities = jshape.ThemeGet(1);
        ((Feature) cities.feature_vector.elementAt(0)).selected = true;
        Page.js("PostButtonCommand Shift");
        // clickMap moves the pointer before each click; after the two clicks the selected city
        // stands at the second point.
        Page.clickMap(20, 80);
        Page.clickMap(25, 70);
        Page.js("PostButtonCommand Shift");
        assertEquals(25, ((PTFeature) cities.feature_vector.elementAt(0)).dp.dx / jshape.scale, 0.5);
        assertEquals(70, ((PTFeature) cities.feature_vector.elementAt(0)).dp.dy / jshape.scale, 0.5);
        assertEquals(50, ((PTFeature) cities.feature_vector.elementAt(1)).dp.dx / jshape.scale, 1e-9);
        Page.js("PostButtonCommand Clear");
        // Click runs its script on each click instead of the page's
        Page.js("PostButtonCommand Click");
        assertEquals("PointInfo", jshape.MouseClickScript);
        int before = Page.status().length();
        Page.clickMap(50, 50);
        assertTrue(Page.since(before).startsWith("point screen (x,y)"));
        Page.js("PostButtonCommand Click");
        assertEquals("ExternalMouse", jshape.MouseClickScript);
        // Hover sets the move script, Measure shows its values in the popup label (msvm)
        Page.js("PostButtonCommand Hover");
        assertEquals("ExternalMouse", jshape.MouseMoveScript);
        Page.js("PostButtonCommand Hover");
        assertNull(jshape.MouseMoveScript);
        Page.js("PostButtonCommand Measure");
        // From (10,10) to (10,40) is 30 real units; the pattern allows 29.5 up to just under 30.5
        // for pixel rounding.
        Page.clickMap(10, 10);
        DPoint p = Page.screen(10, 40);
        Page.move(jshape.map_canvas, p.x, p.y);
        assertTrue(jshape.popup_label.isVisible());
        assertTrue(jshape.popup_label.popup_label_str, jshape.popup_label.popup_label_str.matches("L:(29\\.[5-9]|30\\.[0-4])\\d*"));
        // Turning Measure off hides the label.
        Page.js("PostButtonCommand Measure");
        assertFalse(jshape.popup_label.isVisible());
    }
}
