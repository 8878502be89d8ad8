/*
 * Drives the applet's console and menu as a user would, then checks the focused layer's fields,
 * the map's pixels and the status text. Each console check goes through run, which types a line
 * into the console, posts Execute and returns only the status text that line added. All tests
 * share one applet and jshape's static state, so the tests that move the focus or select records
 * put them back before they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command line's console commands on the focused layer, and the menu box's items.
 */
public class CommandTest {
    /**
     * Opened once for the class, so a command's effect on jshape lasts into later tests.
     */
    static jsframe applet;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
    }

    /**
     * The status length is taken before the line runs, and settle lets the repaint and any output
     * land first, so the returned text is exactly what this line wrote.
     */
    static String run(String line) throws Exception {
        int before = Page.status().length();
        jshape.console.setText(line);
        applet.javascript_PostButtonCommand("Execute");
        Page.settle();
        return Page.status().substring(before);
    }

    @Test
    public void consoleCommandsChangeTheFocusedLayer() throws Exception {
        // selected_theme counts from 0 while ThemeGet counts from 1, so 1 focuses Roads, the
        // second layer.
        jshape.legend.selected_theme = 1;
        Theme roads = jshape.ThemeGet(2);
        // Statements split on ';' with or without a following space, keys match in any case, and
        // LColor takes a hex value, here pure blue.
        run("FColor=magenta; Size=7;LColor=0000FF");
        assertEquals(Color.magenta, roads.foreground);
        assertEquals(7, roads.symbol_size);
        assertEquals(new Color(0, 0, 255), roads.label_color);
        // Roads pass through real point 40,40, so a magenta pixel there shows the change was
        // repainted, not only stored.
        assertEquals(0xff00ff, Page.colorAt(40, 40));
        run("label=on");
        assertTrue(roads.label_flag);
        run("Label=OFF");
        assertFalse(roads.label_flag);
        // A bare Label after OFF turns labels back on.
        run("Label");
        assertTrue(roads.label_flag);
        run("LField=2");
        assertEquals(2, roads.label_field);
        assertEquals("[Count] : 2 feature(s)\n", run("count"));
        assertEquals("[Extent] : (0.0, 0.0) - (130.0, 100.0)\n", run("Extent"));
        assertEquals(Language.CommandHelpText, run("Help"));
        run("MBColor=black");
        assertEquals(Color.black, jshape.map_canvas.getBackground());
        // Gives the focus back to Cities, which the other tests here act on through selected_theme
        // 0.
        jshape.legend.selected_theme = 0;
    }

    @Test
    public void badValuesAreReportedAndChangeNothing() throws Exception {
        Theme cities = jshape.ThemeGet(1);
        Color background = cities.background;
        int size = cities.symbol_size;
        // Each error is one status line echoing the bad value or, for an unknown key, the whole
        // statement.
        assertEquals("Error : unknown color [nocolor]\n", run("BColor=nocolor"));
        assertEquals("Error : size [big] is not a number\n", run("Size=big"));
        assertEquals("Error : [Label=maybe] takes ON or OFF\n", run("Label=maybe"));
        assertEquals("Error : unknown command [Frobnicate=1]\n", run("Frobnicate=1"));
        assertEquals(background, cities.background);
        assertEquals(size, cities.symbol_size);
    }

    @Test
    public void exportListsTheSelectedRecords() throws Exception {
        // Query selects the records matching the console text; Export writes each selected
        // record's fields joined by '@' before the count, and Clear drops the selection so it
        // cannot reach other tests.
        jshape.console.setText("north");
        applet.javascript_PostButtonCommand("Query");
        assertEquals("Northport@12000@harbour\n[Export] : 1 record(s)\n", run("Export"));
        applet.javascript_PostButtonCommand("Clear");
    }

    @Test
    public void layerMenuMovesTheFocusedLayer() throws Exception {
        Theme cities = jshape.ThemeGet(1);
        // With eight layers, Bottom moves Cities from 1 to 8 and the focus follows it; Down at the
        // bottom leaves it there.
        applet.javascript_PostMenuCommand("Bottom Layer");
        assertEquals(cities, jshape.ThemeGet(8));
        assertEquals(8, jshape.GetActiveLayer());
        applet.javascript_PostMenuCommand("Down Layer");
        assertEquals(cities, jshape.ThemeGet(8));
        applet.javascript_PostMenuCommand("Up Layer");
        assertEquals(cities, jshape.ThemeGet(7));
        assertEquals("Satellite", jshape.GetLayerTitle(8));
        // After Up swaps Cities with Satellite, Top brings Cities back to 1 with Roads again at 2.
        applet.javascript_PostMenuCommand("Top Layer");
        assertEquals(cities, jshape.ThemeGet(1));
        assertEquals("Roads", jshape.GetLayerTitle(2));
        // Label Off acts on the focused layer, still Cities.
        applet.javascript_PostMenuCommand("Label Off");
        assertFalse(cities.label_flag);
    }

    @Test
    public void copyPutsTheStatusOnTheClipboard() throws Exception {
        run("Count");
        applet.javascript_PostMenuCommand("Copy");
        // Copy puts the whole status text, not just its last line, on the system clipboard.
        assertEquals(Page.status(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
