/*
 * Stand-in for a page's own Hint subclass, named by the example page's hintN: it draws the
 * layer's lines one pixel wide with a ring at every point.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class DemoHint extends Hint {
    public void start() {
        jshape.ShowStatus("[DemoHint] : started\n");
    }

    public void DrawArcFeature(Graphics g, String sid, Vector pts, int sp, int ep, Color color, int width) {
        g.setColor(color);
        DPoint last = null;
        for (int i = sp; i < ep; i++) {
            DPoint p = MapCanvas.map_to_scr_dp((DPoint) pts.elementAt(i));
            if (last != null) g.drawLine(last.x, last.y, p.x, p.y);
            g.drawOval(p.x - width, p.y - width, 2 * width, 2 * width);
            last = p;
        }
    }
}
