/*
 * Recolours pixels by exact RGB match, ignoring alpha: trigger-colour pixels become LC if set, and
 * fire-colour pixels become NC once both are set.
 */
import java.awt.Color;
import java.awt.image.RGBImageFilter;

class PointImageFilter extends RGBImageFilter
{
	Color TC, FC, NC, LC;
	int tcRgb, fcRgb, ncRgb, lcRgb;
	boolean selected=false;

	public void SetTC(Color c) {
		TC = c;
		if (c!=null) tcRgb = (c.getRGB() & 0x00FFFFFF); // remove alpha
	}

	public void SetFC(Color c) {
		FC = c;
		if (c!=null) fcRgb = (c.getRGB() & 0x00FFFFFF); // remove alpha
	}

	public void SetNC(Color c) {
		NC = c;
		if (c!=null) ncRgb = c.getRGB();
	}

	public void SetLC(Color c) {
		LC = c;
		if (c!=null) lcRgb = c.getRGB();
	}

	public void SetSEL(boolean b) {
		selected = b;
	}

	/**
	 * When selected with no fire colour, every non-trigger pixel becomes NC, or zero if SetNC
	 * never got a colour, before any other rule applies.
	 */
	public int filterRGB(int x, int y, int rgb) {
		if (selected && (FC == null)) {
			if (TC == null) {
				return ncRgb;
			} else {
				if ((rgb & 0x00FFFFFF) != tcRgb) return ncRgb;
			}
		}

		if (TC != null) { // pixels of the trigger colour
			if ((rgb & 0x00FFFFFF) == tcRgb) {
				if (LC != null) return lcRgb;
				return tcRgb;
			}
		}

		if ((FC != null) && (NC != null)) {
			if ((rgb & 0x00FFFFFF) == fcRgb) return ncRgb;
			return rgb;
		}

		// Everything else unchanged
		return rgb;
	}
}
