/**
 * A polygon feature; its parts are rings.
 */
class PGFeature extends ArcFeature
{
 /**
  * jshape.hit counts crossings over all rings together, so a point inside a hole comes out
  * outside.
  */
 public PGFeature(DRectangle feature_box)
 {
  super(feature_box);
 }
}
