/*
 * Stand-in for a page's own external Link class, named by the example pages' "external"
 * parameter: it writes the mouse clicks and the commands it is given to the status, marks the
 * map's corner when the map is painted, and "Popup=x,y" shows a popup label that it paints.
 */
import java.awt.Color;

public class DemoLink extends Link {
    public int dispatch(String command, String arg) {
        if (command.equals("paint")) {
            jshape.PaintGraphics.setColor(Color.magenta);
            jshape.PaintGraphics.fillRect(4, 4, 6, 6);
            return 0;
        }
        if (command.equals("PopupLabelPaint")) {
            jshape.PaintGraphics.drawString("DemoLink", 4, 14);
            return 0;
        }
        if (command.equals("Popup")) {
            jshape.popup_label.ShowPopupLabel(jshape.toInt(jshape.GetAttributeFieldX(arg, 1, ",")),
                    jshape.toInt(jshape.GetAttributeFieldX(arg, 2, ",")), 64, 20);
            return 1;
        }
        if (command.equals("paint0") || command.equals("mousemove") || command.equals("mousedrag")
                || command.startsWith("UT_")) {
            return 0;
        }
        if (command.startsWith("mouse")) {
            DPoint p = jshape.GetMouseMapDp();
            jshape.ShowStatus("link : " + command + " at " + Math.round(p.dx) + "," + Math.round(p.dy) + "\n");
            return 0;
        }
        jshape.ShowStatus("link : " + command + " [" + arg + "]\n");
        return 1;
    }
}
