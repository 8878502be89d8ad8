/**
 * A box from min to max; the corners are kept as given, so a box built from screen points may
 * have min above max.
 */
class DRectangle
{
 public DPoint min;
 public DPoint max;
 public double dwidth;
 public double dheight;
 public DRectangle(DPoint min,DPoint max)
 {
  this.min = min;
  this.max = max;
  // The sizes are taken once here; calibrate shifts both corners by the same amount, so they still
  // hold.
  dwidth = max.dx-min.dx;
  dheight = max.dy-min.dy;
 }
 /**
  * Edges count as inside; a box with min above max contains nothing.
  */
 public boolean inside(DPoint p)
 {
  return ((p.dx>=min.dx)&&(p.dx<=max.dx)&&(p.dy>=min.dy)&&(p.dy<=max.dy));
 }
 public boolean intersects(DRectangle r)
 {
  return ((r.min.dx<=max.dx)&&(r.max.dx>=min.dx)&&(r.min.dy<=max.dy)&&
   (r.max.dy>=min.dy));
 }
 // real <-> virtual units (virtual = real * jshape.scale)
 public DRectangle toVirtual()
 {
  return (new DRectangle(min.scale(jshape.scale),max.scale(jshape.scale)));
 }
 public DRectangle toReal()
 {
  // This undoes toVirtual; with scale 1000, a virtual 2500 comes back as 2.5.
  return (new DRectangle(min.scale(1.0/jshape.scale),max.scale(1.0/jshape.scale)));
 }
 // shifts the box in place
 public void calibrate(double dx,double dy)
 {
  min = new DPoint(min.dx+dx,min.dy+dy);
  max = new DPoint(max.dx+dx,max.dy+dy);
 }
}
