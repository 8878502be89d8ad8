/*
 * Drives the user tools through button commands and mouse clicks at map coordinates. It then reads
 * the drawn graphics from jshape.GraphicsObjectVector and the measurements through Page.key. A
 * tool button toggles: pressing it again, or pressing another tool or a mode button, switches it
 * off. The vector is emptied before every test, so last() and the size checks count only that
 * test's objects. The two-click tools take the first click as the start and the second as the end
 * point.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user buttons switch the user tools on and off, and the tools draw, measure and act
 * on the map with the mouse.
 */
public class UserToolsTest {
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    @Before
    public void clean() {
        jshape.GraphicsObjectVector.removeAllElements();
    }

    static void press(String button) throws Exception {
        applet.javascript_PostButtonCommand(button);
        Page.settle();
    }

    static GraphicsObject last() {
        return (GraphicsObject) jshape.GraphicsObjectVector.lastElement();
    }

    @Test
    public void buttonsSwitchToolsOnAndOff() throws Exception {
        press("Line");
        // UserButtonLock is the active tool's button index plus one: Line is user_buttons[1] and
        // gives lock 2. The active button is drawn bold.
        assertEquals(2, jshape.UserButtonLock);
        assertEquals(Font.BOLD, jshape.user_buttons[1].getFont().getStyle());
        press("Circle");   // another tool switches the first off
        assertEquals(3, jshape.UserButtonLock);
        assertEquals(Font.PLAIN, jshape.user_buttons[1].getFont().getStyle());
        // Pressing the active tool again clears the lock to 0.
        press("Circle");
        assertEquals(0, jshape.UserButtonLock);
        assertEquals(Font.PLAIN, jshape.user_buttons[2].getFont().getStyle());
        press("ZoomIn");   // a mode button switches a tool off too
        press("Rect");
        // An active tool sets mouse_mode to 0. Pressing ZoomIn again ends the tool and brings back
        // zoom mode 1.
        assertEquals(0, jshape.mouse_mode);
        press("ZoomIn");
        assertEquals(0, jshape.UserButtonLock);
        assertEquals(1, jshape.mouse_mode);
    }

    @Test
    public void toolsDrawAndMeasure() throws Exception {
        press("Line");
        Page.clickMap(10, 10);
        Page.clickMap(40, 50);
        assertEquals(1, last().type);
        assertEquals(40, last().dp2.dx, 0.5);
        // From (10,10) to (40,50) is sqrt(30² + 40²) = 50. The 0.5 tolerance allows for clicks
        // landing on whole pixels.
        assertEquals(50, Page.key("UT_DIST"), 0.5);

        press("Measure");   // a triangle (10,10) (50,10) with the pointer at (50,40)
        Page.clickMap(10, 10);
        Page.clickMap(50, 10);
        DPoint p = Page.screen(50, 40);
        Page.move(jshape.map_canvas, p.x, p.y);
        // UT_DIST is the last side, from (50,10) to the pointer at (50,40), which is 30. The area
        // is 40 × 30 / 2 = 600.
        assertEquals(30, Page.key("UT_DIST"), 0.5);
        assertEquals(600, Page.key("UT_AREA"), 15);

        press("Rect");
        Page.clickMap(60, 60);
        Page.clickMap(70, 80);
        assertEquals(3, last().type);
        // A rectangle 10 wide and 20 high gives an area of 200.
        assertEquals(200, Page.key("UT_AREA"), 8);

        press("Circle");
        Page.clickMap(50, 50);
        Page.clickMap(50, 60);
        assertEquals(2, last().type);
        assertEquals(10, Page.key("UT_DIST"), 0.5);
        // The radius from (50,50) to (50,60) is 10, so the area is π × 100 ≈ 314.
        assertEquals(Math.PI * 100, Page.key("UT_AREA"), 10);

        press("XY");
        p = Page.screen(25, 75);
        Page.move(jshape.map_canvas, p.x, p.y);
        assertEquals(25, Page.key("UT_MAPX"), 0.5);
        assertEquals(75, Page.key("UT_MAPY"), 0.5);
        press("XY");
        // Only Line, Rect and Circle left objects; Measure and XY add none.
        assertEquals(3, jshape.GraphicsObjectVector.size());

        jshape.AddLineGraphics(new DPoint(0, 0), new DPoint(1.001, 0));   // labels keep the last digit
        // The label shows the length to three decimals, keeping the final 1 of 1.001.
        assertEquals("1.001", last().label);
        assertEquals("1.001", UserTools.DoubleString(1.001, 3));
    }

    @Test
    public void pointTakesItsTextAndEraseRemovesByTheHitBox() throws Exception {
        press("Point");
        answerBox("Depot");
        Page.clickMap(90, 90);
        assertEquals("Depot", last().label);
        answerBox(null);   // the box closed: an empty text
        Page.clickMap(95, 95);
        assertEquals("", last().label);
        press("Erase");
        DPoint p = Page.screen(90, 90);
        // A click 3 pixels off a drawn point still hits it, so one of the two points is removed.
        Page.click(jshape.map_canvas, p.x + 3, p.y - 3);
        assertEquals(1, jshape.GraphicsObjectVector.size());
        // A click 30 pixels off hits nothing.
        Page.click(jshape.map_canvas, p.x + 30, p.y);
        assertEquals(1, jshape.GraphicsObjectVector.size());
        press("Erase");
    }

    // answers the next answer box with a text, or closes it when text is null
    static void answerBox(String text) {
        Page.whenShown(MultiAnswerBoxDialog.class, d -> {
            if (text == null) d.windowClosing(null);
            else {
                d.tf[0].setText(text);
                d.actionPerformed(null);
            }
        });
    }

    @Test
    public void pickSelectsInTheCircleAndMoveShiftsTheLayer() throws Exception {
        jshape.legend.selected_theme = 0;   // Cities
        press("Pick");
        Page.clickMap(40, 40);
        // The radius is 15 from (40,40). Midtown at (50,50) is sqrt(100 + 100) ≈ 14.1 away, so it
        // falls inside.
        Page.clickMap(55, 40);   // radius 15: Midtown and Westbrook
        assertTrue(((Feature) jshape.ThemeGet(1).feature_vector.elementAt(1)).selected);
        assertTrue(((Feature) jshape.ThemeGet(1).feature_vector.elementAt(3)).selected);
        assertFalse(((Feature) jshape.ThemeGet(1).feature_vector.elementAt(0)).selected);
        applet.javascript_PostButtonCommand("Clear");

        press("Move");
        // Moving from (50,50) to (55,45) shifts the layer by +5 in x and −5 in y.
        Page.clickMap(50, 50);
        Page.clickMap(55, 45);
        PTFeature midtown = (PTFeature) jshape.ThemeGet(1).feature_vector.elementAt(1);
        // Stored coordinates are map units times jshape.scale, so dividing by scale gives back 55.
        assertEquals(55, midtown.dp.dx / jshape.scale, 0.5);
        assertEquals(45, midtown.dp.dy / jshape.scale, 0.5);
        assertEquals(0xff0000, Page.colorAt(55, 45));
        press("Move");
    }
}
