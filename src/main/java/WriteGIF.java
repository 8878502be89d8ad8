/*
 * Encodes an AWT image as a GIF87a stream. The constructor grabs the pixels, splits them into red,
 * green and blue planes, and builds a palette with one index byte per pixel. Write then emits the
 * header, screen descriptor, palette, image descriptor, LZW-compressed indices and trailer.
 * SaveOutputStream retries through MedianCut when the image has more than 256 colours, which is
 * signalled by the static tooManyColors flag.
 */
import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WriteGIF
{
  short width, height;
  int paletteSize;
  byte indices[];
  byte palette[];

  static boolean tooManyColors = false;

  WriteGIF()
    {
    }

  public static void SaveFile(Image offScreenImage, String n)
    throws Exception
    {
    OutputStream f =
      new BufferedOutputStream(new FileOutputStream(n));
    try
      {
      SaveOutputStream(offScreenImage, f);
      }
    finally
      {
      f.close();
      }
    }

  public static void SaveOutputStream(Image offScreenImage, OutputStream f)
    throws Exception
    {
    // The flag is reset on each call so that a failure from an earlier image does not trigger the
    // retry.
    tooManyColors = false;
    try{
       (new WriteGIF(offScreenImage)).Write(f);
       return;
       }
    catch (Exception e)
       {
    	// The retry can reuse f because the colour error is thrown by the constructor, before
    	// Write has put any byte on the stream.
    	if (tooManyColors)
           {
		   // On more than 256 colours the image is reduced to 256 and written again; any other
		   // failure goes to the caller.
		   MedianCut mc = new MedianCut(offScreenImage);
		   Image tImage = mc.convert(256);
		   (new WriteGIF(tImage)).Write(f);
           }
        else throw e;
       }
    return;
    }

  public WriteGIF(Image t) throws AWTException
    {
    width = (short)t.getWidth(null);
    height = (short)t.getHeight(null);
    int[] pixels = new int[width*height];

    PixelGrabber grabber =
      new PixelGrabber(t, 0, 0, width, height, pixels, 0, width);
    try
      {
      if (!grabber.grabPixels())
        throw new AWTException("Grabber returned false: " + grabber.status());
      }
    catch (InterruptedException e) { throw new AWTException(e.toString()); }

    byte r[][] = new byte[width][height];
    byte g[][] = new byte[width][height];
    byte b[][] = new byte[width][height];
    int pixIndex = 0;
    for (int y=0; y < height; y++)
      for (int x=0; x < width; x++)
        {
        // Each grabbed pixel is a packed ARGB int; the alpha byte is dropped.
        r[x][y] = (byte)((pixels[pixIndex] >> 16) & 0xff);
        g[x][y] = (byte)((pixels[pixIndex] >> 8) & 0xff);
        b[x][y] = (byte)(pixels[pixIndex] & 0xff);
        pixIndex++;
    }
    buildPalette(r,g,b);
  }


  public void Write(OutputStream f) throws IOException
    {
    // Write the GIF87a class File header
    BitUtils.writeBytes( f, "GIF87a" );

    // Write a screen descriptor
    ScreenDescriptor sd =
      new ScreenDescriptor(width,height,paletteSize);
    sd.Write(f);

    // Write the palette
    f.write(palette,0,palette.length);

    // Create a ImageDescriptor for this image
    ImageDescriptor id = new ImageDescriptor(width, height, ',');

    // Write the ImageDescriptor
    id.Write(f);

    // Write the raster bits
    byte bits = BitUtils.BitsNeeded(paletteSize);
    // GIF LZW data needs a minimum code size of at least 2, so a two-colour palette still uses 2.
    if (bits == 1) bits = 2;
    f.write(bits);
    LZWCompressor.LZWCompress(f,bits,indices);
    // The zero byte ends the image data sub-blocks, and the ';' descriptor writes the GIF trailer.
    f.write(0);

    id = new ImageDescriptor((short)0,(short)0,';');
    id.Write(f);

    // flush output file
    f.flush();
    }

  // Build the palette, and index pixels
  void buildPalette( byte r[][], byte g[][], byte b[][] )
    throws AWTException
    {
    int i,x,y;

    indices = new byte[width*height];
    // one spare entry holds the colour that is one too many
    palette = new byte[257*3];
    int numColors = 0;

    for (x=0; x < width; x++)
      for (y=0; y < height; y++)
        {
        // This is a linear search of the colours seen so far; when the loop runs off the end, i
        // equals numColors and the pixel's colour is appended as a new entry.
        for (i=0; i < numColors; i++)
          if ((palette[i*3] != r[x][y]) ||
              (palette[i*3+1] != g[x][y]) ||
              (palette[i*3+2] != b[x][y]))
            continue;
          else break;
        indices[y*width+x] = (byte)i;
        if (i == numColors)
          {
          palette[i*3] = r[x][y];
          palette[i*3+1] = g[x][y];
          palette[i*3+2] = b[x][y];
          numColors++;
          // A GIF palette holds at most 256 colours.
          if (numColors > 256)
            {
			tooManyColors = true; 
            throw new AWTException("Too many colors.");
            }
          }
        }
    // The palette array is trimmed to paletteSize entries, a power of two, because GIF colour
    // tables come only in power-of-two sizes.
    paletteSize = 1 << (BitUtils.BitsNeeded(numColors));
    byte temp[] = new byte[paletteSize * 3];
    System.arraycopy(palette,0,temp,0,paletteSize*3);
    palette = temp;
  }
}
