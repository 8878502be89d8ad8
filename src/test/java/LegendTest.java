import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5: the legend's check boxes hide and show layers, a click on a row focuses its layer.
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
        Page.click(jshape.legend_canvas, 18, row + 38);
        assertFalse(jshape.ThemeGet(2).enable);
        assertTrue(Page.colorAt(40, 40) != 0x0000ff);
        Page.click(jshape.legend_canvas, 18, row + 38);
        assertTrue(jshape.ThemeGet(2).enable);
        assertEquals(0x0000ff, Page.colorAt(40, 40));
    }

    @Test
    public void clickingARowFocusesItsLayerAndRunsTheChangeScript() throws Exception {
        Page.click(jshape.legend_canvas, 150, 2 * LegendCanvas.HGAP + 2 * LegendCanvas.TGAP + 10);
        assertEquals(3, jshape.GetActiveLayer());
        assertEquals("Parks", applet.javascript_GetAnswerString());
        assertTrue(Page.status().endsWith("[Count] : 2 feature(s)\n"));
    }
}
