/*
 * Drives PaintCenter's submit dialogs through Host and checks what arrives at a local HTTP server
 * bound to Mailer.PORT under Mailer.CGISCRIPT. The first test records each request body, leaves
 * the dialog once by No and once by Cancel, then answers all five prompts and decodes the posted
 * url-encoded fields and base64 PNG. The second test starts no server and expects the failure
 * dialog. waitForDialog polls because the result dialog may appear some time after the last click.
 */
package paintcenter;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import dravaza.Mailer;

public class SubmitTest {
    Host m_host;
    HttpServer m_server;
    /**
     * Request bodies as ASCII text in arrival order; a completed submission should add exactly
     * one.
     */
    final List<String> m_posts = new ArrayList<>();

    @After
    public void close() {
      m_host.close();
      // Only the first test creates a server, so this is null after the second.
      if (m_server != null) {
        m_server.stop(0);
      }
    }

    void waitForDialog(int type) throws InterruptedException {
      // Stops when the type matches or after 10000 ms, so a timeout falls through to the assertion
      // and fails it.
      for (long t = System.currentTimeMillis(); m_host.m_app.m_dialogType != type && System.currentTimeMillis()-t < 10000; ) {
        Thread.sleep(50);
      }
      assertEquals(type, m_host.m_app.m_dialogType);
    }

    /**
     * The first _dlgBtn1 click moves from the opening question to the first prompt; each answer
     * after that needs the text field visible and is confirmed with _dlgBtn1.
     */
    void submit(String... answers) throws InterruptedException {
      PaintCenter app = m_host.m_app;
      m_host.click(app._submit);
      m_host.click(app._dlgBtn1);
      for (String answer : answers) {
        assertTrue(app.m_tf.isVisible());
        app.m_tf.setText(answer);
        m_host.click(app._dlgBtn1);
      }
    }

    @Test
    public void theEntryReachesTheSiteWithTheAnswersAndThePainting() throws Exception {
      m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", Mailer.PORT), 0);
      m_server.createContext(Mailer.CGISCRIPT, ex -> {
        m_posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
        // A length of -1 sends the 200 with no body.
        ex.sendResponseHeaders(200, -1);
        ex.close();
      });
      m_server.start();
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.stroke(150, 100, 350, 100);

      m_host.click(app._submit);
      m_host.click(app._dlgBtn2);           // No
      assertFalse(app.m_dialog);
      // Gives only the first answer before cancelling on the second prompt.
      submit("Ann");
      m_host.click(app._dlgBtn2);           // Cancel
      assertFalse(app.m_dialog);
      assertFalse(app.m_tf.isVisible());

      submit("Ann Lee", "8", "Springfield", "IL", "ann@example.com");
      waitForDialog(app.SUBMIT_SUCCESS);
      assertFalse(app.m_tf.isVisible());
      assertEquals(1, m_posts.size());
      Map<String, String> fields = new HashMap<>();
      for (String pair : m_posts.get(0).split("&")) {
        // Splits at the first '=' only, so a value that still holds '=' stays whole.
        String[] kv = pair.split("=", 2);
        fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
      }
      assertEquals("Ann Lee", fields.get("name"));
      assertEquals("8", fields.get("age"));
      assertEquals("Springfield", fields.get("city"));
      assertEquals("IL", fields.get("state"));
      assertEquals("ann@example.com", fields.get("email"));
      BufferedImage painting = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(fields.get("painting"))));
      assertEquals(420, painting.getWidth());
      assertEquals(0xffff0000, painting.getRGB(140, 90));   // the stroke at 250,100
      // A pixel away from the stroke must stay opaque white.
      assertEquals(0xffffffff, painting.getRGB(140, 150));
      m_host.click(app._dlgBtn2);           // OK
      assertFalse(app.m_dialog);
    }

    @Test
    public void withNoSiteTheFailureIsShown() throws Exception {
      // No server is started, so this submission is expected to fail.
      m_host = new Host();
      submit("Ann Lee", "8", "Springfield", "IL", "ann@example.com");
      waitForDialog(m_host.m_app.SUBMIT_FAILURE);
      m_host.click(m_host.m_app._dlgBtn2);
      assertFalse(m_host.m_app.m_dialog);
    }
}
