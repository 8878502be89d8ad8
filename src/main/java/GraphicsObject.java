import java.awt.Color;

class GraphicsObject {

  public int type;
  public Color color, fcolor, lcolor;
  public int fill;
  public DPoint dp1, dp2;
  public String label;

  public String DoubleString (double precise, int decimal){
//converts a double to String with desired decimal places
    String decimalprecision;
    String numberstring;
    long number, digits;
    int accuracy = 1;
    for(int i=0; i < decimal; i++) accuracy = accuracy *10;
    // Rounds to the nearest, so a value already rounded to these decimals keeps its last digit.
    number = Math.round(precise * (double) accuracy);
    // Zero comes back as "0" without decimals.
    if (number == 0) {
      return "0";
    }
    numberstring = String.valueOf(number);
    digits = numberstring.length();
//adds leading zeroes to a number with a negative exponent
    if (decimal >= digits) {
      // Pads to decimal+1 digits so a digit precedes the point, e.g. 5 with decimal 3 becomes
      // "0005" and then "0.005".
      for (int i = 0; i <= (decimal - digits); i++) {
        numberstring = "0" + numberstring ;
      }
      digits = numberstring.length();
    }
//finds the decimal place
    decimalprecision =(numberstring.substring(0, (int)(digits-decimal)) + "." + numberstring.substring((int)(digits-decimal), (int)digits));
    return decimalprecision;
  }

  GraphicsObject(DPoint d1, String s) {
//for a point
    type = 0;
    color = jshape.GraphicsObjectColor;
    fcolor = jshape.GraphicsObjectFillColor;
    lcolor = jshape.GraphicsObjectLabelColor;
    fill = jshape.GraphicsObjectFill;
    dp1=d1;
    // A point uses the same DPoint for both ends.
    dp2=d1;
    label=s;
  }

  GraphicsObject(int t, DPoint d1, DPoint d2) {
//for a line,rectangle,area
    type = t;
    color = jshape.GraphicsObjectColor;
    fcolor = jshape.GraphicsObjectFillColor;
    lcolor = jshape.GraphicsObjectLabelColor;
    fill = jshape.GraphicsObjectFill;
    dp1=d1;
    dp2=d2;
    double temp;
//creates the label
    double dx = d1.dx-d2.dx;
    double dy = d1.dy-d2.dy;
    // Type 3 labels the area |dx*dy|; other types use the straight-line length.
    if (t == 3) {
//area label
      temp = Math.abs(dx*dy);
    }
    else
//length of line and diagonal of rectangle
      temp = Math.sqrt(dx*dx+dy*dy);
    // dx 3 and dy 4 give 5.0 here and the label "5.000".
    temp = Math.round(temp*1000);
    temp = temp/1000;
//the label is rounded to three decimal places
    label= DoubleString(temp,3);
  }
}
