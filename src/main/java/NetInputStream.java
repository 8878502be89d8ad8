import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The reading twin of NetOutputStream. Read helpers swallow IOExceptions: a read past the end
 * returns 0 and sets the flag that eof() reports. In compact mode (csp_flag) ints and doubles come
 * in as 2-byte values.
 */
class NetInputStream extends DataInputStream {

    //state variables for compact stream protocol
    public boolean csp_flag;
    public double csp_scale;
    public int csp_ixbase, csp_iybase;
    public int csp_ptflag;
    boolean eof_flag;

    public NetInputStream(InputStream is) {
        super(is);
        this.csp_flag = false;
        this.csp_scale = 1d;
        this.csp_ixbase = 0;
        this.csp_iybase = 0;
        // A value of 1 means the next compact double is an x coordinate.
        this.csp_ptflag = 1;
        this.eof_flag = false;
    }

    public boolean eof() {
        return eof_flag;
    }

    // one line without its end, or null at the end of the stream
    public String readBRLine() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            // A line ends at '\n'; a last line without one is still returned.
            while ((b = this.read()) != -1 && b != '\n') {
                line.write(b);
            }
            // Null comes only when nothing was read before the end; an empty line before the end
            // comes back as "".
            if (b == -1 && line.size() == 0) {
                eof_flag = true;
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String s = line.toString();
        // A '\r' before the '\n' is dropped, so CRLF files read the same as LF files.
        if (s.endsWith("\r")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public void close() {
        try {
            super.close();
        } catch (Exception e) {
        }
    }

    public void set_csp_flag(boolean b) {
        this.csp_flag = b;
    }

    public void set_csp_scale(double d) {
        this.csp_scale = d;
    }

    public void set_csp_ixbase(int i) {
        this.csp_ixbase = i;
    }

    public void set_csp_iybase(int i) {
        this.csp_iybase = i;
    }

    public int csp_readInt() {
        try {
            // Low byte first, 16 bits with their sign.
            int b0 = this.readUnsignedByte();
            int b1 = this.readUnsignedByte();
            // The cast keeps the sign, so bytes 0xFF, 0xFF give -1.
            return (short) (b0 | (b1 << 8));
        } catch (IOException e) {
            // After the end, every helper returns 0; callers check eof() to tell that from a real
            // 0.
            eof_flag = true;
            return 0;
        }
    }

    public double csp_readDouble() {
        // Adds ixbase and iybase alternately, then divides by the scale.
        int i = csp_readInt();
        // Calls must come in x, y pairs; one unpaired read swaps the bases for every later value.
        if (csp_ptflag == 1) {
            i += csp_ixbase;
            csp_ptflag = 2;
        } else {
            i += csp_iybase;
            csp_ptflag = 1;
        }
        // For example, a raw 1500 with ixbase 500 and scale 100 gives 20.0.
        return i / csp_scale;
    }

    public int read4BInt() {
        try {
            return this.readInt();
        } catch (IOException e) {
            eof_flag = true;
            return 0;
        }
    }

    public int readBInt() {
        if (csp_flag) {
            return csp_readInt();
        }
        return read4BInt();
    }

    // intel formats.

    public int readLInt() {
        if (csp_flag) {
            return csp_readInt();
        }
        // readInt reads big-endian, so the bytes are reversed to get the little-endian value.
        return Integer.reverseBytes(read4BInt());
    }

    public double readLDouble() {
        if (csp_flag) {
            return csp_readDouble();
        }
        try {
            // The eight bytes are reversed for the same reason before the bits become a double.
            return Double.longBitsToDouble(Long.reverseBytes(this.readLong()));
        } catch (IOException e) {
            eof_flag = true;
            return 0;
        }
    }

    // points are stored in real units and come back in virtual units
    public DPoint readDPoint() {
        // x is read before y, matching the file order.
        double x = readLDouble();
        double y = readLDouble();
        return new DPoint(x * jshape.scale, y * jshape.scale);
    }

    public DRectangle readDRectangle() {
        DPoint min = readDPoint();
        DPoint max = readDPoint();
        return new DRectangle(min, max);
    }
}
