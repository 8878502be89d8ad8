import java.io.IOException;
import java.io.OutputStream;

class BitFile {
  OutputStream out;
  byte buffer[];
  int bit_pos;
  int byte_pos;

  public BitFile(OutputStream os) {
  	out = os;
  	buffer = new byte[256];
  	byte_pos = 0;
  	// bit_pos counts the free bits left in the current byte, so 8 means that byte is still empty.
  	bit_pos = 8;
  }

  public void Flush()
  	throws IOException {

  	// A partly filled last byte still has to be written.
  	int count = byte_pos + (bit_pos == 8 ? 0 : 1); // partial byte needs a write with count++
  	if (count > 0) {
  		out.write(count); // now that we know the block size, dump it out in the stream followed by data.
		out.write(buffer, 0, count);

  		// prepare the buffer for continued use.
  		buffer[0] = 0;
  		byte_pos = 0;
  		bit_pos = 8;
  	}
  }

  public void WriteBits(int code, int count)
  	throws IOException {

  	int written = 0;
  	int blockSize = 0xff;

  	while (true) {
  		// this block size check will protect the blocksize between 0 and 255 but with the complicated logic, it is clearer this way.
  		// Bytes are written in blocks of 255. You do not know when you reach the end so you are always looking ahead.
  		if ((byte_pos == 0xfe && bit_pos == 0 || byte_pos > 0xfe)) {
			out.write(blockSize); // now that we know the block size, dump it out in the stream followed by data.
			out.write(buffer, 0, blockSize);

  			// prepare the buffer for continued use.
  			buffer[0] = 0;
  			byte_pos = 0;
  			bit_pos = 8;
  		}

  		// we can write to the end of this byte (if that is even possible in the count)
  		if (count <= bit_pos) {
  			// the bits will fit in the current buffer location with space to spare.
  			buffer[byte_pos] |= ((code & ((1 << count) - 1)) << (8 - bit_pos));
  			written += count;
  			bit_pos -= count;
  			count = 0;
  		} else { // the code is too big and you must go on.
  			// Codes are packed low bits first, filling the high free bits of each byte.
  			buffer[byte_pos] |= ((code & ((1 << bit_pos) - 1)) << (8 - bit_pos));
  			written += bit_pos;
  			code >>= bit_pos;
  			count -= bit_pos;

  			// The next byte is cleared because bits are ORed into it.
  			buffer[++byte_pos] = 0;
  			bit_pos = 8;
  		}

  		if (count == 0) break;
  	}
  }

}
