import java.awt.EventQueue;
import java.awt.image.BufferedImage;

/**
 * Opens an example page in the host stand-in, as a user does, and waits for its paints.
 */
class Page {
    static AppletHost host;

    static jsframe open(String page) throws Exception {
        host = AppletHost.open(page);
        // Waits up to 100 × 50 ms, 5 s, for the first paint and its offscreen image.
        for (int i = 0; i < 100 && (!jshape.StartPaintFlag || jshape.map_canvas.offscreen == null); i++) Thread.sleep(50);
        settle();
        return (jsframe) host.applet();
    }

    // lets the queued repaints run
    static void settle() throws Exception {
        // Three rounds of a 150 ms pause and an empty task on the event thread. A repaint queued
        // by an earlier round still gets its turn.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            EventQueue.invokeAndWait(() -> { });
        }
    }

    // the colour the map shows at a real point
    static int colorAt(double x, double y) {
        // Real coordinates are multiplied by jshape.scale before map_to_scr_dp. The mask drops
        // alpha, so results compare as 0xRRGGBB.
        DPoint scr = MapCanvas.map_to_scr_dp(new DPoint(x * jshape.scale, y * jshape.scale));
        return ((BufferedImage) jshape.map_canvas.offscreen).getRGB(scr.x, scr.y) & 0xffffff;
    }

    // a mouse event on a component, as the user's hand gives it
    static void mouse(java.awt.Component c, int id, int x, int y, int modifiers) throws Exception {
        // Dispatched on the event thread and waited for, so the handler has run when this returns.
        // Click count is 1, with no popup trigger.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, id,
                System.currentTimeMillis(), modifiers, x, y, 1, false)));
    }

    static void drag(java.awt.Component c, int x1, int y1, int x2, int y2) throws Exception {
        int button = java.awt.event.InputEvent.BUTTON1_MASK;
        mouse(c, java.awt.event.MouseEvent.MOUSE_PRESSED, x1, y1, button);
        // A step halfway along, so handlers that follow the motion see more than the end point.
        mouse(c, java.awt.event.MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, button);
        mouse(c, java.awt.event.MouseEvent.MOUSE_DRAGGED, x2, y2, button);
        mouse(c, java.awt.event.MouseEvent.MOUSE_RELEASED, x2, y2, button);
        settle();
    }

    static void click(java.awt.Component c, int x, int y) throws Exception {
        mouse(c, java.awt.event.MouseEvent.MOUSE_PRESSED, x, y, java.awt.event.InputEvent.BUTTON1_MASK);
        mouse(c, java.awt.event.MouseEvent.MOUSE_RELEASED, x, y, java.awt.event.InputEvent.BUTTON1_MASK);
        settle();
    }

    static void move(java.awt.Component c, int x, int y) throws Exception {
        mouse(c, java.awt.event.MouseEvent.MOUSE_MOVED, x, y, 0);
    }

    // a click at a real map point with the pointer moving there first, as a hand does
    static void clickMap(double x, double y) throws Exception {
        DPoint p = screen(x, y);
        move(jshape.map_canvas, p.x, p.y);
        click(jshape.map_canvas, p.x, p.y);
    }

    static double key(String name) {
        // The answer must parse as a double, or this throws NumberFormatException.
        jshape.PostScriptCommand("KeyString=" + name);
        return Double.parseDouble(jshape.JShapeAnswerString);
    }

    // the screen point of a real map point
    static DPoint screen(double x, double y) {
        return MapCanvas.map_to_scr_dp(new DPoint(x * jshape.scale, y * jshape.scale));
    }

    static DRectangle view() {
        return jshape.legend.map_box.toReal();
    }

    // a page's JavaScript call through the host
    static String js(String line) throws Exception {
        return host.call(line);
    }

    /**
     * before is a status length taken earlier.
     */
    static String since(int before) {
        return status().substring(before);
    }

    // answers the next dialog of a type as a user would, from another thread
    static <T extends java.awt.Window> void whenShown(Class<T> type, java.util.function.Consumer<T> answer) {
        // Polls on its own thread so the caller can go on to open the dialog. Gives up silently
        // after 100 × 50 ms, 5 s.
        new Thread(() -> {
            try {
                for (int i = 0; i < 100; i++) {
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        if (type.isInstance(w) && w.isShowing()) {
                            // The answer runs on the event thread, where AWT components are meant
                            // to be touched.
                            EventQueue.invokeAndWait(() -> answer.accept(type.cast(w)));
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    static String status() {
        return jshape.status.getText();
    }
}
