import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ItemEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A click in Identify mode reports the focused layer's features under it.
 */
public class IdentifyTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
        // Every test here clicks in Identify mode, which is mouse_mode 3.
        applet.javascript_PostButtonCommand("Identify");
    }

    /**
     * layer counts from 1, so selected_theme gets layer - 1. Returns only the status text the
     * click added.
     */
    static String identify(int layer, double x, double y) throws Exception {
        jshape.legend.selected_theme = layer - 1;
        int before = Page.status().length();
        DPoint p = Page.screen(x, y);
        Page.click(jshape.map_canvas, p.x, p.y);
        return Page.status().substring(before);
    }

    @Test
    public void clickWritesTheLabelFieldOrTheWholeRecord() throws Exception {
        assertEquals(3, jshape.mouse_mode);
        assertEquals("Midtown\n", identify(1, 50, 50));
        jshape.PostScriptCommand("LField=0");
        // A point slightly off the city still hits it, so the point hit allows some distance.
        assertEquals("Midtown@54000@capital\n", identify(1, 50.6, 49.5));
        jshape.PostScriptCommand("LField=1");
    }

    @Test
    public void hitsFollowEachShapeType() throws Exception {
        assertEquals("", identify(1, 55, 55));             // no city there
        assertEquals("Green Park\n", identify(3, 61, 89));  // inside the polygon
        assertEquals("Lake Park\n", identify(3, 7, 50));    // inside the outer ring
        assertEquals("", identify(3, 15, 50));              // inside its hole
        assertEquals("", identify(5, 20, 90));              // outside the lake
    }

    @Test
    public void identifyScriptGetsTheHitAndSeveralHitsAreOffered() throws Exception {
        // Roads have identify2 = 1,Count: the hit goes to the answer string and Count runs
        assertEquals("[Count] : 2 feature(s)\n", identify(2, 20, 20));
        assertEquals("Main Road", applet.javascript_GetAnswerString());
        assertTrue(!jshape.identify_choice.isVisible());
        // where the roads cross both are hits: the first runs, the choice offers both
        identify(2, 70.71, 55.18);
        assertEquals("Main Road", applet.javascript_GetAnswerString());
        assertTrue(jshape.identify_choice.isVisible());
        assertEquals(2, jshape.identify_choice.getItemCount());
        identify(2, 20, 20);   // one hit: the old choice goes
        assertTrue(!jshape.identify_choice.isVisible());
        identify(2, 70.71, 55.18);
        // Choice.select fires no item event, so the event a user's choice would give is sent
        // directly.
        jshape.identify_choice.select(1);
        jshape.shape.itemStateChanged(new ItemEvent(jshape.identify_choice, ItemEvent.ITEM_STATE_CHANGED, "Old Road", ItemEvent.SELECTED));
        assertEquals("Old Road", applet.javascript_GetAnswerString());
        // Once an item is chosen, the choice is hidden again.
        assertTrue(!jshape.identify_choice.isVisible());
    }
}
