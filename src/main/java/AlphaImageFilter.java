/*
 * Replaces each pixel's alpha with one fixed value while keeping its red, green and blue.
 */
import java.awt.image.RGBImageFilter;

class AlphaImageFilter extends RGBImageFilter {
  int alpha;
  
  public AlphaImageFilter(double fa) {
    double ft = 1.0 - fa;
    // For example, fa 0.25 gives ft 0.75, so 191 goes into the top byte.
    alpha = ((int)(255.0f * ft)) << 24;
  }
  
  public int filterRGB(int x, int y, int rgb) {
    return (rgb & 0xffffff) | alpha;
  }
}
