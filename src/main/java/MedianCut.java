import java.awt.AWTException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

//
// Median cut quantization
//
class MedianCut{
	/**
	 * Holds pixel counts per color until buildPalette runs. After that, each entry holds that
	 * color's palette index, which buildImage reads.
	 */
	private int[] histogram;	// 32K image pixel histogram
	/**
	 * Holds the distinct colors in use, packed from index 0. Each cube covers a contiguous range
	 * of it, from lower to upper inclusive.
	 */
	private int[] colors;		// 32K array of colors
	private Cube[] cubes;		// max 256 Cubes
	private int[] pixels;
	private int width;
	private int height;
	private IndexColorModel cm;

	public MedianCut(Image Img) throws AWTException {
	    width=Img.getWidth(null);
	    height=Img.getHeight(null);
	    //get the pixels
	    pixels = new int[width*height];
	    PixelGrabber pg = new PixelGrabber(Img, 0, 0, width, height, pixels, 0, width);
	    try {
		if (!pg.grabPixels())
		    throw new AWTException("Grabber returned false: "+pg.status());
	    } catch (InterruptedException e) { throw new AWTException(e.toString()); };
	    //build the color histogram
	    histogram = new int[32768]; //2^15
	    for(int i=0;i<width*height;i++)
	    {
		int colorIndex=colorIndex(pixels[i]);
		histogram[colorIndex]++;
	    }
	}

	public MedianCut(int[] inPixels,int w, int h){
	    pixels = inPixels;
	    width = w;
	    height = h;
	    //build the color histogram
	    histogram = new int[32768]; //2^15
	    for(int i=0;i<width*height;i++)
	    {
		int colorIndex=colorIndex(pixels[i]);
		histogram[colorIndex]++;
	    }
	}

	// color index into histogram: 5 bits a channel, red lowest and blue highest
	private final int colorIndex(int i) {
		// For example, 0xff0000 gives 0x1f and 0x0000ff gives 0x7c00.
		return ((i >> 19) & 0x1f) | (((i >> 11) & 0x1f) << 5) | (((i >> 3) & 0x1f) << 10);
	}

	private final int red(int i) {
		return (i & 0x1f) << 3;
	}

	private final int green(int i) {
		return (i >> 2) & 0xf8;
	}

	private final int blue(int i) {
		return (i >> 7) & 0xf8;
	}

	/**
	 * Splits the colors into at most max cubes and gives each cube one palette entry. max must not
	 * exceed 256, the size of cubes.
	 */
	public Image convert(int max){
	    cubes = new Cube[256];
	    colors = new int[32768]; // 15-bit color index

	    int i, k = 0, split, colorcount=0;
	    int cubeIndex = 0;
	    Cube tempCube;

	    // create an initial box for all colors:
	    tempCube = new Cube();
	    // tempCube is an array of color indices which are boxed
	    for (i=0; i<=32767; i++)
		if (histogram[i] !=0) {
		    // The scan is ascending, so colors starts sorted, and colorcount ends as the number of
		    // distinct colors.
		    colors[colorcount++] = i;
		    tempCube.count += histogram[i];
		}
	    tempCube.lower = 0;
	    tempCube.upper = colorcount-1;
	    tempCube.level = 0;
	    shrink(tempCube);

	    // put it on the stack
	    cubes[cubeIndex++] = tempCube;

	    /*
	     * This is the big loop.  On each iteration, a color cube is picked and
	     * split into two smaller-volume cubes.  When (and if) the cube contains
	     * only one color, move to next cube.  When cubeIndex reaches max, stop.
	     */
	    int b,c;
	    // Picks the cube with the lowest level among those holding more than one color. The
	    // comparison is strict, so ties go to the lowest index and splitting proceeds level by level.
	    while (cubeIndex < max) {
		// find next box to split
		b = 255;
		c = -1;
		for (i=0; i<=cubeIndex-1; i++)
		    if (cubes[i].lower != cubes[i].upper) // if there is a color to split
			if (cubes[i].level < b) {
			    b = cubes[i].level;
			    c = i;
			}
		// This happens when every cube holds a single color, which leaves fewer than max palette
		// entries.
		if (c == -1)
		    break; // can't split everything

		tempCube = cubes[c];
		int dr,dg,db;
		dr = tempCube.rmax - tempCube.rmin;
		dg = tempCube.gmax - tempCube.gmin;
		db = tempCube.bmax - tempCube.bmin;
		// Splits along the widest channel. Later tests override earlier ones, so equal ranges
		// favour k=2 over 1 over 0.
		if (dr >= dg && dr >= db) k = 0;
		if (dg >= dr && dg >= db) k = 1;
		if (db >= dr && db >= dg) k = 2;
		// The 5-bit fields are rotated so the chosen one leads, then sorted, then rotated back.
		// Each cube's colors end up ordered along that channel.
		packChannels(colors, tempCube.lower, tempCube.upper, k);
		quickSort(colors, tempCube.lower, tempCube.upper);
		unpackChannels(colors, tempCube.lower, tempCube.upper, k);

		int sum;
		sum = 0;
		// Accumulates counts until half the cube's pixels are reached. For example, counts 5,1,1,1
		// (count=8) stop after the first color, so cube1 gets 5 pixels and cube2 gets 3. count is at
		// least 2 here, and the upper-1 bound keeps both halves non-empty.
		for (i=tempCube.lower; i<=tempCube.upper-1 && sum<(tempCube.count/2); sum+=histogram[colors[i]],i++);
		split = i;

		Cube cube1 = new Cube();
		cube1.lower = tempCube.lower;
		cube1.upper = split-1;
		cube1.count = sum;
		cube1.level = tempCube.level+1;
		shrink(cube1);
		// cube1 reuses slot c and cube2 is appended, so the cubes stay dense in 0..cubeIndex-1.
		cubes[c] = cube1;

		Cube cube2 = new Cube();
		cube2.lower = split;
		cube2.upper = tempCube.upper;
		cube2.count = tempCube.count - sum;
		cube2.level = tempCube.level+1;
		shrink(cube2);
		cubes[cubeIndex++] = cube2;
	    }
	    // A cube's position in cubes becomes its palette index.
	    buildPalette(histogram, cubeIndex);
	    return buildImage();
	}

	/*
	 * The given cube has had an inner box cut out.  The outer parts may be
	 * too large and should be shrunk.  This procedure does that.
	 */
	void shrink(Cube tempCube) {
		// Bounds start inverted, so an empty range leaves min 255 and max 0.
		int maxr=0, maxg=0, maxb=0;
		int minr=255, ming=255, minb=255;
		int cl, r, g, b;
		for (int i=tempCube.lower; i<=tempCube.upper; i++) {
			cl = colors[i];
			r = red(cl); g = green(cl); b = blue(cl);
			if (r > maxr) maxr = r;
			if (r < minr) minr = r;
			if (g > maxg) maxg = g;
			if (g < ming) ming = g;
			if (b > maxb) maxb = b;
			if (b < minb) minb = b;
		}
		tempCube.rmin = minr;
		tempCube.rmax = maxr;
		tempCube.gmin = ming;
		tempCube.gmax = maxg;
		tempCube.bmin = minb;
		tempCube.bmax = maxb;
	}

	void buildPalette(int[] histogram, int cubes_length) {
		byte[] reds = new byte[256];
		byte[] greens = new byte[256];
		byte[] blues = new byte[256];
		int r, g, b, cl;
		float sr, sg, sb;
		Cube cb;
		for (int j=0; j<=cubes_length-1; j++) {
			cb = cubes[j];
			sr = sg = sb = 0;
			for (int i=cb.lower; i<=cb.upper; i++) {
				cl = colors[i];
				sr += (float) red(cl) * histogram[cl];
				sg += (float) green(cl) * histogram[cl];
				sb += (float) blue(cl) * histogram[cl];
			}
			// Each cube's color is the average weighted by pixel count, truncated. count is the total
			// of those counts.
			r = (int)(sr / cb.count);
			g = (int)(sg / cb.count);
			b = (int)(sb / cb.count);
			// map grey 248 to pure white
			if (r == 248 && g == 248 && b == 248)
			  r=g=b=255;
			// The byte cast wraps values above 127, and IndexColorModel reads them back as
			// unsigned.
			reds[j] = (byte) r;
			greens[j] = (byte) g;
			blues[j] = (byte) b;
		}
		cm = new IndexColorModel(8, cubes_length, reds, greens, blues);

		// This overwrites the counts, so a second convert on the same object would read palette
		// indices as counts.
		for (int vals=0; vals<=cubes_length-1; vals++) {
			cb = cubes[vals];
			for (int i=cb.lower; i<=cb.upper; i++)
				histogram[colors[i]] = vals;
		}
	}

	// rotates the 5-bit channels so the selected channel becomes the most significant
	void packChannels(int[] array, int lo, int hi, int sel) {
		int i, c;
		switch (sel) {
		case 0 : // r
			for (i=lo; i<=hi; i++) {
				c = array[i];
				// Low field to top, top two fields down. For example, 0x4001 becomes 0x600, and
				// unpack turns it back into 0x4001.
				array[i] = (c & 0x1f) << 10 | ((c >> 5));
			}
			break;
		case 1 : // g
			for (i=lo; i<=hi; i++) {
				c = array[i];
				// Swaps the top and middle fields and keeps the low one. This is its own inverse,
				// which is why unpack case 1 is identical.
				array[i] = ((c >> 5) & 0x1f) << 10 |
				                          ((c >> 10) << 5) |
				             (c & 0x1f);
			}
			break;
		case 2 : // b
			// The top field already leads, so values are sorted as they are.
			break;
		}
	}

	// inverse of packChannels
	void unpackChannels(int[] array, int lo, int hi, int sel) {
		int i, c;
		switch (sel) {
		case 0 : // r
			for (i=lo; i<=hi; i++) {
				c = array[i];
				array[i] = ((c & 0x3ff) << 5) | (c >> 10);
			}
			break;
		case 1 : // g
			for (i=lo; i<=hi; i++) {
			c = array[i];
			array[i] = ((c >> 5) & 0x1f) << 10 |
			                         ((c >> 10) << 5) |
			             (c & 0x1f);
			}
			break;
		case 2 : // b
			break;
		}
	}

	// quicksort integer array from lo to hi
	void quickSort(int a[], int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;
		int mid;
		if ( hi0 > lo0) {
			mid = a[ ( lo0 + hi0 ) / 2 ];
			while( lo <= hi ) {
				while( ( lo < hi0 ) && ( a[lo] < mid )  )
					++lo;
				while( ( hi > lo0 ) && ( a[hi] > mid )  )
					--hi;
				if( lo <= hi ) {
					int t=a[lo];
					a[lo]=a[hi];
					a[hi]=t;
					++lo;
					--hi;
				}
			}
			if( lo0 < hi )
				quickSort( a, lo0, hi );
			if( lo < hi0 )
				quickSort( a, lo, hi0 );
		}
	}

	// histogram now maps each color to its palette index
	Image buildImage() {
		byte[] bpixels=new byte[width*height];
		for(int i=0;i<width*height;i++)
		{
		    int colorIndex=colorIndex(pixels[i]);
		    // Indices are below 256, so the byte keeps them. The color model reads the byte as
		    // unsigned.
		    bpixels[i] = (byte)histogram[colorIndex];
		}

		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, cm, bpixels, 0, width));
	}

}
