/**
 * One box of MedianCut, which reads and writes every field. Only count is set explicitly; other
 * ints default to 0.
 */
class Cube {
//the range of the colour list the box covers and its pixel count
  int lower, upper, count=0;
//the split level and the red bounds
  int level, rmin, rmax;
//the green bounds and the lower blue bound
  int gmin, gmax, bmin;
//the upper blue bound
  int bmax;
}
