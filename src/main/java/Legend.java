import java.awt.Color;
import java.util.Vector;

/**
 * The layers and the view: map_box and full_extent_box are in virtual units, whratio is the
 * map window's width over height less the 12-pixel margins.
 */
class Legend
{
 public Vector theme_vector = new Vector(1);
 public DRectangle map_box;
 public DRectangle full_extent_box;
 public double whratio = 1.0;
 /**
  * This is 0-based; GetActiveLayer adds 1 to give the layer number.
  */
 public int selected_theme = 0;
 public int selected_size = 0;
 public Color selected_color = Color.yellow;
 /**
  * This is false while load_layers rebuilds the list.
  */
 public boolean load_flag = false;
 public boolean repaintall = false;
}
