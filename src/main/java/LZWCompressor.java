import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

// GIF variable-length-code LZW, written in blocks through BitFile
class LZWCompressor {

  public static void LZWCompress(OutputStream output, int codeSize, byte[] indices)
  	throws IOException {

  	BitFile bitFile = new BitFile(output);
  	Hashtable table = new Hashtable();
  	// With codeSize 8, the clear code is 256 and the end code 257. The first free code is 258, and
  	// codes start 9 bits wide.
  	int clearCode = 1 << codeSize;
  	int endCode = clearCode + 1;
  	int nextCode = clearCode + 2;
  	int numBits = codeSize + 1;

  	bitFile.WriteBits(clearCode, numBits);
  	// Empty input still makes a complete stream: a clear code, then an end code.
  	if (indices.length == 0) {
  		bitFile.WriteBits(endCode, numBits);
  		bitFile.Flush();
  		return;
  	}
  	int prefix = indices[0] & 0xff;
  	for (int i = 1; i < indices.length; i++) {
  		int c = indices[i] & 0xff;
  		// The key packs the current code above the new byte. Codes stay below 4096, so every pair
  		// gets its own key.
  		Integer key = new Integer((prefix << 8) | c);
  		Integer code = (Integer) table.get(key);
  		if (code != null) {
  			prefix = code.intValue();
  			continue;
  		}
  		bitFile.WriteBits(prefix, numBits);
  		// The code width grows once the next free code no longer fits, at most to 12 bits.
  		if (nextCode > (1 << numBits) - 1 && numBits < 12) numBits++;
  		prefix = c;
  		if (nextCode < 4096) {
  			table.put(key, new Integer(nextCode++));
  		} else {
  			// The table is full: start again with a clear code.
  			bitFile.WriteBits(clearCode, numBits);
  			table.clear();
  			nextCode = clearCode + 2;
  			numBits = codeSize + 1;
  		}
  	}
  	// The last pending string goes out before the end code.
  	bitFile.WriteBits(prefix, numBits);
  	if (nextCode > (1 << numBits) - 1 && numBits < 12) numBits++;
  	bitFile.WriteBits(endCode, numBits);
  	bitFile.Flush();
  }
}
