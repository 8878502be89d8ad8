/*
 * Writes one GIF image descriptor. The separator byte goes first. When it is a comma, the zero
 * left and top offsets, the width, the height and a zero packed byte follow.
 */
import java.io.IOException;
import java.io.OutputStream;

// GIF image descriptor (separator ','); the trailer (';') is the separator alone
class ImageDescriptor {
  byte separator;
  short leftPosition, topPosition, width, height;
  byte packedFields;

  public ImageDescriptor(short width, short height, char separator) {
  	this.separator = (byte)separator;
  	leftPosition = 0;
  	topPosition = 0;
  	this.width = width;
  	this.height = height;
  	// no local palette, not interlaced
  	packedFields = 0;
  }

  public void Write(OutputStream output) throws IOException {
  	output.write(separator);
  	// Any other separator, such as the trailer, is a single byte.
  	if (separator != ',') return;
  	BitUtils.WriteWord(output, leftPosition);
  	BitUtils.WriteWord(output, topPosition);
  	BitUtils.WriteWord(output, width);
  	BitUtils.WriteWord(output, height);
  	output.write(packedFields);
  }
}
