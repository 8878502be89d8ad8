/*
 * Writes drawing data to an underlying stream as plain text, as full-width numbers in big- or
 * little-endian order, or in a compact form that cuts every number to two bytes. Setting csp_flag
 * switches writeBInt, writeLInt, writeBDouble and writeLDouble to the compact form. That form
 * scales doubles by csp_scale and offsets them by csp_ixbase or csp_iybase, treating successive
 * doubles alternately as x and y. Every write catches its own IOException and drops it, so callers
 * get no sign of failure.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class NetOutputStream extends DataOutputStream {

    public boolean writeDPointReal = false;
    //state variables for compact stream protocol
    public boolean csp_flag;
    public double csp_scale;
    public int csp_ixbase, csp_iybase;
    /**
     * 1 means the next compact double is an x coordinate and 2 a y, so points must be written x
     * first and in whole pairs, or every later value is offset by the wrong base.
     */
    public int csp_ptflag;

    public NetOutputStream(OutputStream os) {
        super(os);
        this.csp_flag = false;
        this.csp_scale = 1d;
        this.csp_ixbase = 0;
        this.csp_iybase = 0;
        this.csp_ptflag = 1;
    }

    // A bunch of handy print methods.
    public void print(String s) {
        try {
            // getBytes uses the platform default charset, so non-ASCII text depends on where this
            // runs.
            this.write(s.getBytes());
        } catch (Exception e) {
        }
    }

    public void print(boolean b) {
        print(String.valueOf(b));
    }

    public void print(int i) {
        print(String.valueOf(i));
    }

    public void print(long l) {
        print(String.valueOf(l));
    }

    public void print(float f) {
        print(String.valueOf(f));
    }

    public void print(double d) {
        print(String.valueOf(d));
    }

    public void print(Object o) {
        print(String.valueOf(o));
    }

    public void print(char c) {
        print(String.valueOf(c));
    }

    public void print(char chars[]) {
        print(String.valueOf(chars));
    }

    public void println(String s) {
        print(s + "\n");
    }

    public void println(boolean b) {
        println(String.valueOf(b));
    }

    public void println(int i) {
        println(String.valueOf(i));
    }

    public void println(long l) {
        println(String.valueOf(l));
    }

    public void println(float f) {
        println(String.valueOf(f));
    }

    public void println(double d) {
        println(String.valueOf(d));
    }

    public void println(Object o) {
        println(String.valueOf(o));
    }

    public void println(char c) {
        println(String.valueOf(c));
    }

    public void println(char chars[]) {
        println(String.valueOf(chars));
    }

    public void close() {
        try {
            super.close();
        } catch (Exception e) {
        }
    }

    public void set_csp_flag(
            boolean b) {
        this.csp_flag = b;
    }

    public void set_csp_scale(
            double d) {
        this.csp_scale = d;
    }

    public void set_csp_ixbase(
            int i) {
        this.csp_ixbase = i;
    }

    public void set_csp_iybase(
            int i) {
        this.csp_iybase = i;
    }

    public void csp_writeInt(int i) {
        try {
            // Sends only the low 16 bits, low byte first: 0x1234 goes out as 0x34 then 0x12, and
            // any higher bits are lost.
            int b = i & 0xff;
            this.writeByte(b);
            b = 0xff & (i >> 8);
            this.writeByte(b);
        } catch (IOException e) {
        }
    }

    public void csp_writeDouble(
            double d) {
        // intValue truncates toward zero; with scale 10 and x base 100, an x of 25.37 becomes 253,
        // and 153 is sent.
        int i = (new Double(d * csp_scale)).intValue();
        if (csp_ptflag == 1) {
            i -= csp_ixbase;
            csp_ptflag = 2;
        } else {
            i -= csp_iybase;
            csp_ptflag = 1;
        }
        csp_writeInt(i);
    }

    /**
     * Always four big-endian bytes, whatever csp_flag says.
     */
    public void write4BInt(int i) {
        try {
            this.writeInt(i);
        } catch (IOException e) {
        }
    }

    public void writeBInt(int i) {
        if (csp_flag) {
            csp_writeInt(i);
        } else {
            try {
                this.writeInt(i);
            } catch (IOException e) {
            }
        }
    }

    public void writeBDouble(double d) {
        if (csp_flag) {
            csp_writeDouble(d);
        } else {
            try {
                this.writeDouble(d);
            } catch (IOException e) {
            }
        }
    }
    // intel formats.

    public void writeLShort(int i) {
        // Two bytes, low first, even in compact mode.
        byte b0 = (byte) (i & 0xff);
        i >>= 8;
        byte b1 = (byte) (i & 0xff);
        try {
            this.writeByte(b0);
            this.writeByte(b1);
        } catch (IOException e) {
        }
    }

    public void writeLInt(int i) {
        final int ibuf[] = new int[4];
        if (csp_flag) {
            csp_writeInt(i);
            return;
        }

        // Splits the value into bytes from low to high and reassembles them in reverse, so
        // writeInt's big-endian output puts the low byte first: 0x11223344 becomes 0x44332211 and
        // goes out as 44 33 22 11.
        ibuf[0] = i & 0xff;
        i >>= 8;
        ibuf[1] = i & 0xff;
        i >>= 8;
        ibuf[2] = i & 0xff;
        i >>= 8;
        ibuf[3] = i & 0xff;
        i = (ibuf[0] << 24) + (ibuf[1] << 16) + (ibuf[2] << 8) + ibuf[3];
        try {
            this.writeInt(i);
        } catch (IOException e) {
        }
    }

    public void writeLDouble(double dbl) {
        if (csp_flag) {
            csp_writeDouble(dbl);
            return;
        }

        long i = Double.doubleToLongBits(dbl);
        // Each pass moves the next byte, from low to high, into ibits and shifts the earlier ones
        // up, so after eight bytes their order is reversed; masking with 0xff makes the
        // sign-extending shift harmless.
        long ibits = (i & 0xff);
        int j;
        for (j = 0; j < 7; j++) {
            i = (i >> 8);
            ibits = (ibits << 8) + (i & 0xff);
        }
        try {
            // bytes are reversed, so the value goes out low byte first
            this.writeLong(ibits);
        } catch (IOException e) {
        }
    }

    public void writeDPoint(DPoint obj) {
        if (writeDPointReal) {
            // In real mode both coordinates are divided by jshape.scale before writing.
            writeLDouble(obj.dx / jshape.scale);
            writeLDouble(obj.dy / jshape.scale);
        } else {
            writeLDouble(obj.dx);
            writeLDouble(obj.dy);
        }
    }

    public void writeDRectangle(DRectangle obj) {
        // Min then max gives x, y, x, y, which keeps the compact x/y alternation in step.
        writeDPoint(obj.min);
        writeDPoint(obj.max);
    }

    //write the given number of zero bytes
    public void pad(int nbits) {
        // Compact streams carry no padding.
        if (csp_flag) {
            return;
        }

        try {
            for (int i = 0; i < nbits; i++) {
                this.writeByte(0);
            }
        } catch (IOException e) {
        }
    }
}
