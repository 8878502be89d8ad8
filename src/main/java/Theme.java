/*
 * Holds one layer's data and display settings as public fields: features with their attribute
 * records, colours, label, identify and thematic choices, image tiles and grid state. The
 * constructor sets only the type and box. The other fields start at the defaults below until the
 * layer's page parameters are applied.
 */
import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

/**
 * One layer: shape_type 1 point, 3 arc, 5 polygon, 99 image. Features and boxes are in virtual
 * units.
 */
class Theme
{
 public int shape_type;
 public DRectangle theme_box;
 public Vector feature_vector = new Vector(1);
 /**
  * Record n is the attribute line of feature n, paired by index.
  */
 public Vector info_vector = new Vector(1);
 public String infodef;
 public String title = "";
 public boolean enable = true;
 public boolean delayload = false;
 public boolean aniflag = false;
 public Color foreground = Color.black;
 public Color background = Color.lightGray;
 public Color label_color = Color.black;
 public int symbol_size = 1;
 public boolean label_flag = false;
 public int label_field = 1;
 public boolean hintlabel = false;
 public Hint hint;
 /**
  * 0 means no point image, otherwise a 1-based index into jshape.PIOVector.
  */
 public int pio = 0;
 /**
  * 0 means no hatch, otherwise a 1-based index into jshape.DefaultHatchVector.
  */
 public int hatch = 0;
 public double threshold = 0.0;
 public int identify_field = 1;
 public String identify_script;
 // thematic map
 public boolean thematic = false;
 public boolean thematic_enable = false;
 public String thematic_title = "";
 public int thematic_field = 1;
 public Vector thematic_info_vector = new Vector(1);
 // image layers
 public Image image;
 public double alpha = 0.0;
 public Vector image_filter_color_vector = new Vector(1);
 public Color image_filter_display_color;
 public boolean mrmflag = false;
 public double mrmcalibratex = 0.0;
 public double mrmcalibratey = 0.0;
 public Vector map_extent_vector = new Vector(1);
 public Vector map_image_vector = new Vector(1);
 // dynamic grid layers
 public int dlflag = 0;
 public String gridbase;
 public int mindex;
 public int nindex;
 public int infoflag;
 public double mgap;
 public double ngap;
 public int KeyCode;
 public Vector grid_vector = new Vector(1);
 // the page's parameters of the layer
 public LayerParameter parameter;
 public Theme(int shape_type,DRectangle theme_box)
 {
  this.shape_type = shape_type;
  this.theme_box = theme_box;
 }
}
