import java.util.Vector;

/**
 * A line feature: part_vector holds the Integer start index of each part in point_vector.
 */
class ArcFeature extends Feature
{
 public DRectangle feature_box;
 /**
  * Part i's points run from its start index up to the next part's start, or to the end of
  * point_vector for the last part.
  */
 public Vector part_vector = new Vector(1);
 public Vector point_vector = new Vector(1);
 public ArcFeature(DRectangle feature_box)
 {
  this.feature_box = feature_box;
 }
}
