/*
 * Loads the tools page and swaps its layers through NewProject, checking that a project without
 * layers is reported and leaves the layers alone, and that a good one replaces them and paints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NewProject (javascript_NewProject) replaces the layers with those of a project file.
 */
public class ProjectTest {
    @BeforeClass
    public static void open() throws Exception {
        Page.open("examples/tools.html");
    }

    @Test
    public void newProjectReplacesTheLayersAndABadOneChangesNothing() throws Exception {
        int before = Page.status().length();
        // A project without layers gives one error line, and Cities stays first.
        Page.js("NewProject nothing.txt");
        assertEquals("Error : no layers in project [nothing.txt]\n", Page.since(before));
        assertEquals("Cities", jshape.GetLayerTitle(1));
        before = Page.status().length();
        Page.js("NewProject project.txt");
        // settle lets the new map paint so the yellow can be read at 70,80.
        Page.settle();
        // The new project's hint script reports starting, and all old layers are gone: three
        // remain, Parks first.
        assertTrue(Page.since(before).contains("[DemoHint] : started\n"));
        assertEquals(3, jshape.GetLayerCount());
        assertEquals("Parks", jshape.GetLayerTitle(1));
        assertEquals(java.awt.Color.yellow, jshape.ThemeGet(1).background);
        assertEquals(0xffff00, Page.colorAt(70, 80));
    }

}
