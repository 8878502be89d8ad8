/*
 * Checks the demo page right after it opens: the layer count, each layer's title, its feature and
 * record counts, and the colours painted at chosen map points, read through Page.colorAt. ThemeGet
 * numbers layers from 1. Rivers loads late, so its zero features change only after DelayLoad=4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example page loads its layers and paints each in its colours.
 */
public class StartTest {
    @BeforeClass
    public static void open() throws Exception {
        Page.open("examples/demo.html");
    }

    @Test
    public void layersLoadWithTheirFeaturesAndRecords() {
        assertEquals(8, jshape.GetLayerCount());
        int[] features = {4, 2, 2, 0, 1, 0, 0, 0};
        String[] titles = {"Cities", "Roads", "Parks", "Rivers", "Lakes", "Wells", "Land cover", "Satellite"};
        for (int layer = 1; layer <= 8; layer++) {
            Theme theme = jshape.ThemeGet(layer);
            assertEquals(titles[layer - 1], theme.title);
            assertEquals(features[layer - 1], theme.feature_vector.size());
            // info_vector holds one attribute record per feature, so the two counts agree layer by
            // layer.
            assertEquals(features[layer - 1], theme.info_vector.size());
        }
        // Record 1 of Cities belongs to Midtown, and GetAttributeField takes field 1 from it.
        assertEquals("Midtown", jshape.GetAttributeField((String) jshape.ThemeGet(1).info_vector.elementAt(1), 1));
        assertTrue(jshape.ThemeGet(4).delayload);
        assertEquals(99, jshape.ThemeGet(7).shape_type);
    }

    @Test
    public void mapShowsEachLayerInItsColour() {
        assertEquals(0xff0000, Page.colorAt(50, 50));   // city Midtown
        assertEquals(0x0000ff, Page.colorAt(40, 40));   // Main Road
        assertEquals(0x00ff00, Page.colorAt(70, 80));   // Green Park's fill
        // the image by its world file, 30% transparent over the white map
        int land = Page.colorAt(95, 5);
        // A 70% opaque blend with white raises each channel. For blue 0xc8: 0.7×200 + 0.3×255 ≈
        // 216, which is above 0xc8. The blended colour also equals neither 0xf0f0c8 nor white. The
        // hex string is the failure message.
        assertTrue(Integer.toHexString(land), land != 0xf0f0c8 && land != 0xffffff && (land & 0xff) > 0xc8);
        assertFalse(((jsframe) jshape.applet).color.equals(jshape.command_row.getBackground()));   // framecolor is the frame's only
    }

    @Test
    public void delayedLayerLoadsWhenTicked() throws Exception {
        assertFalse(jshape.ThemeGet(4).enable);
        // Until this command the layer is off and empty; the command both loads it and turns it
        // on.
        jshape.PostScriptCommand("DelayLoad=4");
        Page.settle();
        Theme rivers = jshape.ThemeGet(4);
        assertTrue(rivers.enable);
        assertEquals(1, rivers.feature_vector.size());
        assertEquals(0x00ffff, Page.colorAt(40, 15));
    }
}
