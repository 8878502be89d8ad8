/**
 * A map or screen point: dx and dy hold the value, x and y the rounded screen pixel.
 */
class DPoint
{
 public double dx;
 public double dy;
 public int x;
 public int y;
 public DPoint(double dx,double dy)
 {
  this.dx = dx;
  this.dy = dy;
  x = (int)Math.round(dx);
  y = (int)Math.round(dy);
 }
 /**
  * Both values are scaled, and the pixel fields are rounded again from the result.
  */
 public DPoint scale(double f)
 {
  return (new DPoint(dx*f,dy*f));
 }
}
