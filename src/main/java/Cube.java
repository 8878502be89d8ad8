/**
 * One box of MedianCut, which reads and writes every field. Only Ç is set explicitly; other ints
 * default to 0.
 */
class Cube {
//the range of the colour list the box covers and its pixel count
  int Å, Æ, Ç=0;
//the split level and the bounds of the first channel
  int È, É, Ê;
//the bounds of the second channel and the lower bound of the third
  int Ë, Ì, Í;
//the upper bound of the third channel
  int Î;
}
