import java.awt.Color;

/**
 * What every feature shares: its selection look and what the last paint found.
 */
class Feature
{
 public boolean selected;
 public Color selected_color;
 public int selected_size;
 /**
  * inview and viewsize are left by the last paint; Identify tests only features in view.
  */
 public boolean inview;
 public int viewsize;
 public int raw_record_number;
}
