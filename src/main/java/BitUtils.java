import java.io.IOException;
import java.io.OutputStream;

class BitUtils {

  //
  // Calculate the number of bits it takes to represent the values 0 to n-1 (at least 1).
  //
  public static byte BitsNeeded(int n) {
  	byte ret = 1;

  	// n of 0 needs no bits; n of 256 gives 8 and n of 1 gives 1.
  	if (n-- == 0)
  		return 0; // 0 bits required for this code.

  	while ((n = n >> 1) != 0) ret++;

  	return ret;
  }

  public static void WriteWord(OutputStream out, short w)
  throws IOException {
	// Low byte first, so the word is written little-endian.
	out.write(w & 0xff); // lsb
	out.write((w >> 8) & 0xff); // msb
  }

static void writeBytes(OutputStream stream, String text)
{
try{
      // Each char keeps only its low 8 bits.
      for(int i=0; i<text.length(); i++)
      stream.write((byte)text.charAt(i));
} catch(IOException g) { throw BitUtils.<RuntimeException>rethrow(g);}
}

// passes a checked exception on to the caller without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
  throw (T) thrown;
}

}
