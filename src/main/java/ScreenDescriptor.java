import java.io.IOException;
import java.io.OutputStream;

// GIF87a logical screen descriptor, followed in the file by the global palette
class ScreenDescriptor {
  short localScreenWidth, localScreenHeight;
  byte packedFields;
  byte backgroundColorIndex, pixelAspectRatio;

  public ScreenDescriptor(short width, short height, int numColors) {
  	localScreenWidth = width;
  	localScreenHeight = height;
  	// Global palette present, colour resolution and palette size both as bits - 1; e.g. 8
  	// colours give 0x80 | 0x20 | 0x02.
  	int bits = BitUtils.BitsNeeded(numColors) - 1;
  	packedFields = (byte)(0x80 | (bits << 4) | bits);
  	// An aspect byte of 0 means no aspect ratio is given.
  	backgroundColorIndex = 0;
  	pixelAspectRatio = 0;
  }

  /**
   * Seven bytes in GIF order; the global palette must be written right after them.
   */
  public void Write(OutputStream output) throws IOException {
  	BitUtils.WriteWord(output, localScreenWidth);
  	BitUtils.WriteWord(output, localScreenHeight);
  	output.write(packedFields);
  	output.write(backgroundColorIndex);
  	output.write(pixelAspectRatio);
  }
}
