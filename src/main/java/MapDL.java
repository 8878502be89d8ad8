/*
 * Puts raster images on the map for the area being loaded. dispatch("init", url) reads a list file
 * of image names with extents and optional grid settings into names and extents. dispatch("load",
 * ...) then adds through jshape.MapAddImage every image or grid tile whose extent meets
 * jshape.GetLoadExtent. load only walks what init collected, and other method names return 0
 * without effect.
 */
import java.awt.Image;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

class MapDL extends Link
{
   /**
    * Directory prefix that GetImage resolves names against during load; it defaults to the list
    * file's own directory.
    */
   String image_base;
   String image_ext;
   Vector names, extents;  //extent in virtual
   /**
    * True when the grid is not 1x1, in which case load fetches tiles instead of whole images.
    */
   boolean subdivided;
   int x_grid, y_grid;

   public MapDL()
   {
      image_base = "";
      image_ext = ".gif";
      names = new Vector(1);
      extents = new Vector(1);
      subdivided = false;
      x_grid = 1;
      y_grid = 1;
   }

   @Override
   public int dispatch(String method, String arg)
   {
      if (method.equals("init")) {
         jshape.ShowStatus("JShape Dynamic Map Extension 1.0, (c) Sample Vendor\n");

         int index;
         //arg : URL of the image list file
         index = arg.length() - 1;
         while (index >= 0) {
            if (arg.charAt(index) == '/' || arg.charAt(index) == '\\')
               break;
            index--;
         }
         image_base = arg.substring(0, index + 1);

         NetInputStream nis = null;
         try {
            URL url = new URL(arg);
            nis = new NetInputStream(url.openStream());
            String one_line;
            while ((one_line = nis.readBRLine()) != null) {
               one_line = one_line.trim();
               // Lines are blank or # comments, @imagebase=, @xgrid= or @ygrid= settings matched
               // case-insensitively, or else a name followed by x1 y1 x2 y2 separated by commas or
               // spaces.
               if (one_line.length() == 0 || one_line.startsWith("#"))
                  continue;
               else if (one_line.toLowerCase().startsWith("@imagebase="))
                  image_base = one_line.substring(11);
               else if (one_line.toLowerCase().startsWith("@xgrid=")) {
                  // An unparsable grid value keeps the previous one.
                  try {
                     x_grid = new Integer(one_line.substring(7));
                  }
                  catch (Exception e) {
                  }
               }
               else if (one_line.toLowerCase().startsWith("@ygrid=")) {
                  try {
                     y_grid = new Integer(one_line.substring(7));
                  }
                  catch (Exception e) {
                  }
               }
               else {
                  // A short or non-numeric entry line throws, which makes init return -1.
                  StringTokenizer parser = new StringTokenizer(one_line, ", ");
                  String name = parser.nextToken();
                  names.addElement(name);
                  double x1 = (new Double(parser.nextToken())).doubleValue();
                  double y1 = (new Double(parser.nextToken())).doubleValue();
                  double x2 = (new Double(parser.nextToken())).doubleValue();
                  double y2 = (new Double(parser.nextToken())).doubleValue();
                  DRectangle mbr = new DRectangle(new DPoint(x1, y1), new DPoint(x2, y2));
                  mbr = mbr.toVirtual();
                  extents.addElement(mbr);
               }
            }
            nis.close();
            one_line = null;
            // The grid settings apply to every entry, wherever they appear in the file.
            if (x_grid * y_grid != 1)
               subdivided = true;
         }
         catch (Exception e) {
            if (nis != null) nis.close();
            return -1;
         }
         return 0;
      }
      if (method.equals("load")) {
         DRectangle virtual_extent = jshape.GetLoadExtent().toVirtual();
         String old_base = jshape.GetImageBase();
         // The image base is swapped for the GetImage calls below and restored at the end.
         jshape.SetImageBase(image_base);
         for (int i = 0; i < extents.size(); i++) {
            DRectangle extent = (DRectangle) extents.elementAt(i);
            if (virtual_extent.intersects(extent)) {
               if (subdivided) {
                  // Each intersecting entry is cut into x_grid by y_grid cells, and each cell is
                  // tested against the load extent again.
                  double dwidth = extent.dwidth / x_grid;
                  double dheight = extent.dheight / y_grid;
                  String name = (String) names.elementAt(i);
                  // image_ext keeps its last value when the name ends in neither .gif nor .jpg.
                  if (name.toLowerCase().endsWith(".gif"))
                     image_ext = ".gif";
                  else if (name.toLowerCase().endsWith(".jpg"))
                     image_ext = ".jpg";
                  name = jshape.RepString(name, image_ext, "");
                  for (int x = 0; x < x_grid; x++)
                     for (int y = 0; y < y_grid; y++) {
                        // y counts cells from the top of the extent: with y_grid 4, y = 0 maps to
                        // y2 = 3, the cell from min.dy + 3*dheight to min.dy + 4*dheight.
                        int y2 = y_grid - y - 1;
                        DPoint min = new DPoint(extent.min.dx + x * dwidth, extent.min.dy + y2 * dheight);
                        DPoint max = new DPoint(extent.min.dx + (x + 1) * dwidth, extent.min.dy + (y2 + 1) * dheight);
                        DRectangle mbr = new DRectangle(min, max);
                        if (virtual_extent.intersects(mbr)) {
                           // The tile name is the base name, a dot, then x and y padded to two
                           // digits, e.g. x 3 and y 12 give name.0312 plus the extension.
                           String name2 = name + ".";
                           if (x < 10)
                              name2 = name2 + "0";
                           name2 = name2 + x;
                           if (y < 10)
                              name2 = name2 + "0";
                           name2 = name2 + y;
                           Image image = jshape.GetImage(name2 + image_ext);
                           if (image != null)
                              jshape.MapAddImage(image, mbr.toReal());
                        }
                     }
               }
               else {
                  Image image = jshape.GetImage((String) names.elementAt(i));
                  if (image != null)
                     jshape.MapAddImage(image, extent.toReal());
               }
            }
         }
         jshape.SetImageBase(old_base);
         return 0;
      }
      return 0;
   }
}
