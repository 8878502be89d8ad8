/**
 * Only z is set explicitly; other ints default to 0.
 */
class Cube {
//x,y,z is the front plane
  int x, y, z=0;
//2 is the back plane
  int x2, y2, z2;
//3 is the label plane
  int x3, y3, z3;
//optional offset
  int w;
}
