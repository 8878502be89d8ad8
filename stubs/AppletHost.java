/*
 * Stand-in for the host that loads the applet: a web browser with its Java plug-in. It is not a
 * browser. It reads an HTML page's <applet code=... width=... height=...> tag and its <param>
 * tags, gives the applet its parameters, its document base (the page's folder), images and a
 * status line, shows it in a window and calls init() and start(). Each line on standard input,
 * "NAME ARG", plays the page's JavaScript: it calls the applet's javascript_NAME(ARG) and prints
 * what the call returns.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {
    final Map<String, String> params = new HashMap<>();
    URL documentBase;
    Applet applet;
    Frame frame;

    public static void main(String[] args) throws Exception {
        AppletHost host = open(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String result = host.call(line);
            if (result != null) System.out.println(result);
        }
    }

    static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
    }

    // opens the page in a window and starts its applet
    public static AppletHost open(String page) throws Exception {
        AppletHost host = new AppletHost();
        File file = new File(page).getAbsoluteFile();
        host.documentBase = file.getParentFile().toURI().toURL();
        String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Matcher tags = Pattern.compile("<(applet|param)\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        String code = null;
        int width = 0, height = 0;
        while (tags.find()) {
            String tag = tags.group();
            if (tags.group(1).equalsIgnoreCase("applet")) {
                code = attribute(tag, "code").replaceAll("\\.class$", "");
                width = Integer.parseInt(attribute(tag, "width"));
                height = Integer.parseInt(attribute(tag, "height"));
            } else {
                host.params.put(attribute(tag, "name").toLowerCase(), attribute(tag, "value"));
            }
        }
        host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        host.frame = new Frame(file.getName());
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        host.applet.setPreferredSize(new Dimension(width, height));
        host.frame.add(host.applet);
        host.frame.pack();
        host.frame.setVisible(true);
        host.applet.init();
        host.applet.start();
        host.applet.validate();
        return host;
    }

    // "NAME ARG" calls javascript_NAME(ARG), or javascript_NAME() when it takes nothing, on the
    // event thread, one call at a time with the applet's painting
    public String call(String line) throws Exception {
        line = line.trim();
        if (line.length() == 0) return null;
        int space = line.indexOf(' ');
        String name = "javascript_" + (space < 0 ? line : line.substring(0, space));
        String arg = space < 0 ? "" : line.substring(space + 1);
        for (Method method : applet.getClass().getMethods()) {
            if (!method.getName().equals(name)) continue;
            Object[] result = new Object[1];
            Exception[] failure = new Exception[1];
            EventQueue.invokeAndWait(() -> {
                try {
                    result[0] = method.getParameterCount() == 0 ? method.invoke(applet) : method.invoke(applet, arg);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) throw failure[0];
            return result[0] == null ? null : result[0].toString();
        }
        return "no such call: " + name;
    }

    public Applet applet() {
        return applet;
    }

    // AppletStub
    public boolean isActive() {
        // Always true here, even before start(). A browser's stub is active only between start()
        // and stop().
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        // Any name gives the one applet here. A browser gives null for a name that no applet on
        // the page has.
        return applet;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
    }

    public void showDocument(URL url, String target) {
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        // setStream keeps nothing, so this is always null, where a browser returns the stream set
        // for the key.
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
