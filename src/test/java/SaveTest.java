/*
 * Saves layers of the demo page into a temporary folder through the applet's script commands, then
 * checks each result by reading it back: shapefiles through load_shape, and the map image through
 * ImageIO against the canvas's offscreen buffer. Every save opens a file dialog, so answer must
 * queue its reply before post sends the command. post then returns only the status text that this
 * command added. Layers are chosen through the legend, whose index is one below ThemeGet's, so
 * focus(2) and ThemeGet(3) both name Parks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SaveAll and SaveSelected write a shapefile that loads back, SaveMap writes a GIF of the
 * map; the file dialog is answered as a user would.
 */
public class SaveTest {
    static jsframe applet;
    static File dir;

    @BeforeClass
    public static void open() throws Exception {
        applet = Page.open("examples/demo.html");
        dir = Files.createTempDirectory("save").toFile();
        // This is set once for the class, so every save below lands in dir, where reload and the
        // file checks look.
        Page.js("PostScriptCommand SetSaveDirectory=" + dir.getPath() + "/");
    }

    // answers the next file dialog with a file name, or cancels it when name is null, after the
    // map has repainted under it, tiles and all
    static void answer(String name) {
        Page.whenShown(FileDialog.class, d -> {
            jshape.map_canvas.paint(jshape.map_canvas.getGraphics());
            d.setFile(name);
            d.setVisible(false);
        });
    }

    // focuses a layer and lets the legend's change script run
    static void focus(int index) throws Exception {
        jshape.legend.selected_theme = index;
        jshape.UpdateLegend();
        Page.settle();
    }

    static String post(String command) throws Exception {
        // Only the growth of the status counts. With 40 characters before and a save that adds
        // "[SaveAll] : 2 feature(s) saved\n", substring(40) is that one line, and an unchanged
        // status gives "".
        int before = Page.status().length();
        Page.js("PostScriptCommand " + command);
        return Page.status().substring(before);
    }

    static Theme reload(String name) throws Exception {
        // Loads the saved file as a new theme from a file URI, apart from the page's own layers.
        return jshape.load_shape(new File(dir, name).toURI().toString());
    }

    @Test
    public void savedLayersLoadBackAndTheMapSavesAsAGif() throws Exception {
        focus(2);   // Parks
        answer("parks.shp");
        assertEquals("[SaveAll] : 2 feature(s) saved\n", post("SaveAll"));
        // A shapefile is three files that share a base name, hence the three endings checked.
        for (String ending : new String[] {".shp", ".shx", ".dbf"}) assertTrue(new File(dir, "parks" + ending).exists());
        Theme parks = jshape.ThemeGet(3), back = reload("parks.shp");
        // In the shapefile standard, shape type 5 is the polygon type, so the parks come back as
        // polygons.
        assertEquals(5, back.shape_type);
        assertEquals(2, back.feature_vector.size());
        PGFeature lake = (PGFeature) back.feature_vector.elementAt(1), original = (PGFeature) parks.feature_vector.elementAt(1);
        // The lake, feature 1, must keep its part starts and every vertex to within 1e-6.
        assertEquals(original.part_vector, lake.part_vector);
        for (int i = 0; i < original.point_vector.size(); i++) {
            assertEquals(((DPoint) original.point_vector.elementAt(i)).dx, ((DPoint) lake.point_vector.elementAt(i)).dx, 1e-6);
            assertEquals(((DPoint) original.point_vector.elementAt(i)).dy, ((DPoint) lake.point_vector.elementAt(i)).dy, 1e-6);
        }

        focus(0);   // Cities, Midtown and Westbrook selected
        ((Feature) jshape.ThemeGet(1).feature_vector.elementAt(1)).selected = true;
        ((Feature) jshape.ThemeGet(1).feature_vector.elementAt(3)).selected = true;
        // Only the two features flagged just above are written, though Cities holds four.
        answer("big.shp");
        assertEquals("[SaveSelected] : 2 feature(s) saved\n", post("SaveSelected"));
        Theme big = reload("big.shp");
        assertEquals(2, big.feature_vector.size());
        // Saved points keep the stored coordinates, which are map units times jshape.scale, so
        // Midtown at map x 50 comes back as 50 * scale.
        assertEquals(50 * jshape.scale, ((PTFeature) big.feature_vector.elementAt(0)).dp.dx, 1e-6);

        // The answer has no ending, yet the map still lands in map.gif.
        answer("map");
        post("SaveMap");
        BufferedImage gif = ImageIO.read(new File(dir, "map.gif"));
        BufferedImage map = (BufferedImage) jshape.map_canvas.offscreen;
        // The widths must agree, and so must three sample pixels: a corner at (10,10), Midtown at
        // map (50,50) and Green Park at (70,80).
        assertEquals(map.getWidth(), gif.getWidth());
        for (int[] p : new int[][] {{10, 10}, {Page.screen(50, 50).x, Page.screen(50, 50).y}, {Page.screen(70, 80).x, Page.screen(70, 80).y}})
            assertEquals(map.getRGB(p[0], p[1]), gif.getRGB(p[0], p[1]));
    }

    @Test
    public void cancelWritesNothingAndRastersAreRefused() throws Exception {
        focus(1);
        String[] before = dir.list();
        answer(null);
        // An empty return means the cancelled dialogs put nothing on the status line. The
        // unchanged listing below shows that no file was written.
        assertEquals("", post("SaveAll"));
        answer(null);
        assertEquals("", post("SaveMap"));
        assertArrayEquals(before, dir.list());
        focus(6);   // Land cover
        // The image layer gets an error line instead of a save.
        assertEquals("Error : [SaveAll] or [SaveSelected] only work on vector layers\n", post("SaveAll"));
        assertFalse(new File(dir, "land.shp").exists());
    }
}
