// Stands in for the web browser that hosts an applet: it puts the applet in a Frame, answers
// getParameter from name=value arguments, gives a code base on this machine (http://localhost/)
// and prints what showDocument would open.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Usage: java AppletViewer AppletClass [name=value ...] (codebase=, width=, height= too). */
@SuppressWarnings({"removal", "deprecation"})
public class AppletViewer implements AppletStub, AppletContext {
  private final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, InputStream> streams = new HashMap<>();
  private final URL codeBase;
  private final Applet applet;
  private final Frame frame;
  private boolean active;

  private AppletViewer(String[] args) throws ReflectiveOperationException, MalformedURLException {
    for (int i = 1; i < args.length; i++) {
      int equals = args[i].indexOf('=');
      if (equals > 0) {
        parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
      }
    }
    codeBase = new URL(parameters.getOrDefault("codebase", "http://localhost/"));
    applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    frame = new Frame(args[0]);
  }

  /** Creates, initializes and starts the applet named by args[0] and shows it in a frame. */
  public static Applet open(String[] args)
      throws ReflectiveOperationException, MalformedURLException {
    AppletViewer viewer = new AppletViewer(args);
    Applet applet = viewer.applet;
    Frame frame = viewer.frame;
    applet.setStub(viewer);
    Dimension size = new Dimension(viewer.size("width", 400), viewer.size("height", 300));
    applet.setPreferredSize(size);
    applet.setSize(size);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        viewer.active = false;
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    applet.init();
    viewer.active = true;
    applet.start();
    frame.pack();
    frame.setVisible(true);
    return applet;
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: java AppletViewer AppletClass [name=value ...]");
      System.exit(2);
    }
    open(args);
  }

  private int size(String name, int otherwise) {
    String value = parameters.get(name);
    return value == null ? otherwise : Integer.parseInt(value.trim());
  }

  // AppletStub
  @Override public boolean isActive() { return active; }
  // The document base here is the code base itself, whereas a browser gives the URL of the page
  // that holds the applet.
  @Override public URL getDocumentBase() { return codeBase; }
  @Override public URL getCodeBase() { return codeBase; }
  @Override public String getParameter(String name) { return parameters.get(name); }
  @Override public AppletContext getAppletContext() { return this; }

  @Override
  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
  }

  // AppletContext
  @Override public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  @Override public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  @Override public void showDocument(URL url) { showDocument(url, "_self"); }

  @Override
  public void showDocument(URL url, String target) {
    // Only prints the URL and target, where a browser would show the document in the named window
    // or frame.
    System.out.println("showDocument: " + url + " " + target);
  }

  @Override
  public Applet getApplet(String name) {
    return name.equals(getParameter("name")) ? applet : null;
  }

  @Override
  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(Collections.singleton(applet));
  }

  // Prints the message to standard output instead of showing it in a browser status line.
  @Override public void showStatus(String status) { System.out.println("status: " + status); }
  @Override public void setStream(String key, InputStream stream) { streams.put(key, stream); }
  @Override public InputStream getStream(String key) { return streams.get(key); }
  @Override public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
