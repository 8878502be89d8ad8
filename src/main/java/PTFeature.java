/**
 * A point feature; dp is its location in virtual units.
 */
class PTFeature extends Feature
{
 public DPoint dp;
 public PTFeature(DPoint dp)
 {
  this.dp = dp;
 }
}
