import java.awt.EventQueue;
import java.awt.image.BufferedImage;

/**
 * Opens an example page in the host stand-in, as a user does, and waits for its paints.
 */
class Page {
    static AppletHost host;

    static jsframe open(String page) throws Exception {
        host = AppletHost.open(page);
        for (int i = 0; i < 100 && (!jshape.StartPaintFlag || jshape.map_canvas.offscreen == null); i++) Thread.sleep(50);
        settle();
        return (jsframe) host.applet();
    }

    // lets the queued repaints run
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            EventQueue.invokeAndWait(() -> { });
        }
    }

    // the colour the map shows at a real point
    static int colorAt(double x, double y) {
        DPoint scr = MapCanvas.map_to_scr_dp(new DPoint(x * jshape.scale, y * jshape.scale));
        return ((BufferedImage) jshape.map_canvas.offscreen).getRGB(scr.x, scr.y) & 0xffffff;
    }

    static String status() {
        return jshape.status.getText();
    }
}
