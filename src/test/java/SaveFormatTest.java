/*
 * Saves layers with SaveDL and images with WriteGIF, then reads the bytes back to check them
 * against the shapefile, index, dBase and GIF rules. checkLayout reads each header with
 * ByteBuffer, switching its byte order for the little-endian fields and back, and follows every
 * index entry to the record it points at; the GIF test decodes with ImageIO and compares pixel by
 * pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the saved files: the shapefile, index and dBase layouts, and GIFs of few and many
 * colours.
 */
public class SaveFormatTest {
    static File dir;

    @BeforeClass
    public static void open() throws Exception {
        Page.open("examples/demo.html");
        // All saves go into one temporary directory shared by the tests.
        dir = Files.createTempDirectory("format").toFile();
    }

    static ByteBuffer read(String name) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(new File(dir, name).toPath()));
    }

    // each record's offset and length in the .shx match the .shp, and the lengths add up
    static void checkLayout(int layer, String name) throws Exception {
        Theme theme = jshape.ThemeGet(layer);
        // save returns the number of records written, which must match the feature count; given
        // the .shp name it also writes the .shx beside it.
        assertEquals(theme.feature_vector.size(), SaveDL.save(theme, new File(dir, name).getPath() + ".shp", 1));
        ByteBuffer shp = read(name + ".shp"), shx = read(name + ".shx");
        for (ByteBuffer b : new ByteBuffer[] {shp, shx}) {
            // Both files open with the shapefile header: code 9994 and the total length in 16-bit
            // words at byte 24, big-endian, then version 1000 and shape type little-endian from
            // byte 28, and the box from byte 36 in real units, hence the division by jshape.scale.
            assertEquals(9994, b.getInt(0));
            assertEquals(b.capacity() / 2, b.getInt(24));
            assertEquals(1000, b.order(ByteOrder.LITTLE_ENDIAN).getInt(28));
            assertEquals(theme.shape_type, b.getInt(32));
            assertEquals(theme.theme_box.min.dx / jshape.scale, b.getDouble(36), 1e-9);
            // order changes the buffer's state, so it must return to big-endian before the next
            // big-endian read.
            b.order(ByteOrder.BIG_ENDIAN);
        }
        for (int i = 0; i < theme.feature_vector.size(); i++) {
            // Each .shx entry, 8 bytes from byte 100, holds the record's offset in 16-bit words
            // and its content length; the .shp record opens with its 1-based number, that length,
            // then the shape type.
            int offset = shx.getInt(100 + 8 * i) * 2, length = shx.getInt(104 + 8 * i);
            assertEquals(i + 1, shp.getInt(offset));
            assertEquals(length, shp.getInt(offset + 4));
            assertEquals(theme.shape_type, shp.order(ByteOrder.LITTLE_ENDIAN).getInt(offset + 8));
            shp.order(ByteOrder.BIG_ENDIAN);
            // The last record ends exactly at end of file: offset plus 8 header bytes plus twice
            // its word length.
            if (i == theme.feature_vector.size() - 1) assertEquals(shp.capacity(), offset + 8 + 2 * length);
        }
    }

    @Test
    public void shapefileAndIndexLayoutForEachType() throws Exception {
        checkLayout(1, "points");
        checkLayout(2, "lines");
        checkLayout(3, "polygons");
    }

    @Test
    public void dbfFieldsFollowInfodef() throws Exception {
        Theme theme = new Theme(1, null);
        theme.feature_vector.add(new PTFeature(new DPoint(0, 0)));
        theme.info_vector.add("North port@12@2024-05-01@T@too long text");
        // One point and one record; the fields ask for lengths that the format then overrides.
        theme.infodef = "name,C,8,3@pop,N,5,2@day,D,4,0@ok,L,9,0@note,C@@";   // note has no length
        SaveDL.save(theme, new File(dir, "fields").getPath(), 1);
        ByteBuffer dbf = read("fields.dbf").order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, dbf.getInt(4));
        // A dBase header is 32 bytes plus one 32-byte descriptor per field plus a terminator: 32 +
        // 5*32 + 1 = 193, for RECNUM and four fields, since note without a length is dropped.
        assertEquals(32 + 32 * 5 + 1, dbf.getShort(8));       // RECNUM and four fields
        // Record length counts the deletion flag, RECNUM 10, name 8, pop 8, day 8 despite its 4,
        // and ok 1 despite its 9.
        assertEquals(1 + 10 + 8 + 8 + 8 + 1, dbf.getShort(10)); // pop is 5 + 2 decimals + point
        String header = new String(dbf.array(), 32, 32 * 5, "ISO-8859-1");
        assertTrue(header.startsWith("RECNUM"));
        // Field names are upper-cased; in each descriptor the type sits at byte 11, the length at
        // 16 and the decimals at 17.
        assertEquals("NAME", header.substring(32, 36));
        assertEquals('C', header.charAt(32 + 11));
        assertEquals(8, header.charAt(32 + 16));
        assertEquals(0, header.charAt(32 + 17));              // no decimals for characters
        assertEquals(8, header.charAt(64 + 16));
        assertEquals(2, header.charAt(64 + 17));
        assertEquals('D', header.charAt(96 + 11));
        assertEquals(8, header.charAt(96 + 16));
        assertEquals(1, header.charAt(128 + 16));
        String record = new String(dbf.array(), 32 + 32 * 5 + 1, 36, "ISO-8859-1");
        // The deletion flag is a space, RECNUM is left-aligned in 10, the name is cut to 8, pop is
        // written as given and the date loses its dashes; null padding is turned to spaces before
        // comparing.
        assertEquals(" 1         North po12      20240501T", record.replace((char) 0, (char) 32));

        // Without infodef the table holds RECNUM and one INFO field: header 32 + 2*32 + 1 = 97,
        // record 1 + 10 + 40, 40 being the length of the only record.
        theme.infodef = null;
        SaveDL.save(theme, new File(dir, "info").getPath(), 1);
        ByteBuffer info = read("info.dbf").order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(97, info.getShort(8));
        assertEquals(11 + 40, info.getShort(10));               // INFO as long as the longest record
    }

    @Test
    public void gifOfFewColoursIsExactAndOfManyColoursIsReduced() throws Exception {
        BufferedImage few = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        BufferedImage many = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The grey pattern uses at most 200 values, within a GIF's 256-colour palette, so it must
        // come back exactly.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 300; x++) few.setRGB(x, y, ((x * 7 + y * 13) % 200) * 0x010101);
        // 64 by 64 distinct colours, 4096 of them, exceed the palette, so each channel may be off
        // by up to 16.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) many.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
        for (BufferedImage image : new BufferedImage[] {few, many}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WriteGIF.SaveOutputStream(image, out);
            BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            assertEquals(image.getWidth(), back.getWidth());
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) {
                    int a = image.getRGB(x, y), b = back.getRGB(x, y);
                    int tolerance = (image == few) ? 0 : 16;
                    // Shifts 0, 8 and 16 check blue, green and red.
                    for (int shift = 0; shift <= 16; shift += 8)
                        assertTrue(x + "," + y, Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) <= tolerance);
                }
        }
        // A stream whose every write throws must make SaveOutputStream throw the IOException
        // rather than return.
        try {   // a failed write is no saved GIF
            WriteGIF.SaveOutputStream(few, new java.io.OutputStream() {
                public void write(int b) throws java.io.IOException { throw new java.io.IOException("disk full"); }
            });
            org.junit.Assert.fail("a failed write was taken as saved");
        } catch (java.io.IOException e) {
        }
    }
}
