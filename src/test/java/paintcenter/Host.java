package paintcenter;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  Starts PaintCenter as its host does: in a frame, with an AppletStub that hands it the
 *  parameters of site/paintcenter.jnlp and the codebase site/, init() then start().
 */
class Host {
    final Frame m_frame = new Frame("Paint Center");
    final PaintCenter m_app = new PaintCenter();
    final Map<String, String> m_params = new HashMap<>();
    URL m_shown;    // what showDocument was handed

    // overrides: parameter name, value, ...
    Host(String... overrides) throws Exception {
      // Reads the parameters from site/paintcenter.jnlp relative to the working directory.
      NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File("site/paintcenter.jnlp")).getElementsByTagName("param");
      for (int i = 0; i < nl.getLength(); ++i) {
        Element e = (Element)nl.item(i);
        m_params.put(e.getAttribute("name"), e.getAttribute("value"));
      }
      // Overrides come in name/value pairs and replace the jnlp values.
      for (int i = 0; i < overrides.length; i += 2) {
        m_params.put(overrides[i], overrides[i+1]);
      }
      URL codeBase = new File("site").toURI().toURL();
      // One proxy serves as both stub and context; getAppletContext returns the proxy itself.
      Object stub = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, m, a) -> {
          switch (m.getName()) {
            case "getParameter": return m_params.get(a[0]);
            case "getCodeBase": case "getDocumentBase": return codeBase;
            case "getAppletContext": return proxy;
            case "getImage": return Toolkit.getDefaultToolkit().getImage((URL)a[0]);
            case "showDocument": m_shown = (URL)a[0]; return null;
            case "isActive": return true;
            // Any other method gets null, which throws for a method with a primitive return type.
            default: return null;
          }
        });
      m_app.setStub((AppletStub)stub);
      m_frame.setLayout(null);
      m_frame.add(m_app);
      m_app.setBounds(0, 0, 640, 480);
      m_frame.setSize(640, 480);
      m_frame.setVisible(true);
      m_app.init();
      m_app.start();
      // Waits up to 20 s for the motor thread.
      m_app.m_motor.join(20000);   // the splash, then the interface
    }

    void close() {
      m_frame.dispose();
    }

    void event(int id, int x, int y, int key) {
      // Calls handleEvent directly, past the event queue, so its effect is done when this returns.
      m_app.handleEvent(new Event(m_app, 0, id, x, y, key, 0));
    }

    void click(int button) {
      Rectangle r = m_app.m_rcButton[button];
      // A press at the button's centre, with no release.
      event(Event.MOUSE_DOWN, r.x+r.width/2, r.y+r.height/2, 0);
    }

    // a pen stroke from the first point through the others, then a move that ends it
    void stroke(int... xy) {
      event(Event.MOUSE_DOWN, xy[0], xy[1], 0);
      for (int i = 2; i < xy.length; i += 2) {
        event(Event.MOUSE_DRAG, xy[i], xy[i+1], 0);
      }
      event(Event.MOUSE_MOVE, xy[xy.length-2], xy[xy.length-1], 0);
    }

    // what the applet shows at (x, y)
    int pixel(int x, int y) {
      // The applet's offscreen buffer, read as a BufferedImage.
      return ((BufferedImage)m_app.m_offI).getRGB(x, y);
    }

    // a page-sized line art GIF with a black line across page row y, transparent elsewhere
    static String lineArt(int y) throws Exception {
      // Both palette entries are black; index 0 is transparent, so sample 1 draws the opaque line.
      byte[] black = { 0, 0 };
      // 420 x 380 is the page size.
      BufferedImage img = new BufferedImage(420, 380, BufferedImage.TYPE_BYTE_BINARY,
        new IndexColorModel(1, 2, black, black, black, 0));
      for (int x = 0; x < 420; ++x) {
        img.getRaster().setSample(x, y, 0, 1);
      }
      File f = File.createTempFile("lineart", ".gif");
      f.deleteOnExit();
      ImageIO.write(img, "gif", f);
      return f.toURI().toString();
    }
}
