/*
 * Recolors an image against up to 32 reference colors set by SetFC. A pixel within 15 of a
 * reference in every RGB channel becomes that entry's output color, with the first match winning;
 * every other pixel becomes 0, fully transparent.
 */
import java.awt.Color;
import java.awt.image.RGBImageFilter;
import java.util.Vector;

class MapImageFilter extends RGBImageFilter
{
   int size;
   int colors[];
   int reds[];
   int greens[];
   int blues[];

   public MapImageFilter()
   {
      colors = new int[32];
      reds = new int[32];
      greens = new int[32];
      blues = new int[32];
   }

   public void SetFC(Vector fore_colors)
   {
      size = fore_colors.size();
      if (size > 32)
         size = 32;
      for (int i = 0; i < size; i++) {
         Color color = (Color) fore_colors.elementAt(i);
         colors[i] = color.getRGB();
         reds[i] = (colors[i] >> 16) & 0xff;
         greens[i] = (colors[i] >> 8) & 0xff;
         blues[i] = colors[i] & 0xff;
      }
   }

   /**
    * Changes only the outputs, so pixels still match the SetFC colors but all become this one
    * color; null changes nothing.
    */
   public void SetDC(Color color)
   {
      if (color == null)
         return;
      int cc = color.getRGB();
      for (int i = 0; i < size; i++)
         colors[i] = cc;
   }

   @Override
   public int filterRGB(int x, int y, int rgb)
   {
      int r;
      int g;
      int b;

      r = (rgb >> 16) & 0xff;
      g = (rgb >> 8) & 0xff;
      b = rgb & 0xff;

      for (int i = 0; i < size; i++)
         if (Math.abs(reds[i] - r) < 16 && Math.abs(greens[i] - g) < 16 && Math.abs(blues[i] - b) < 16)
            return colors[i];
      return 0;
   }
}
