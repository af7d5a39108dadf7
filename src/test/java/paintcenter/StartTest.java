/*
 * Checks start-up and page changes. After the Host starts the applet, the splash is gone and the
 * first page shows. Next and Blank load their pages only after the dialog's first button, while
 * the second button leaves the page and its paint as they were. The tests also check that the
 * button under the pointer rolls over and that Back hands a URL to showDocument.
 */
package paintcenter;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Rectangle;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    Host m_host;

    @After
    public void close() {
      m_host.close();
    }

    @Test
    public void startLeavesTheSplashAndShowsTheFirstPage() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      assertFalse(app.m_showSplash);
      assertTrue(app.m_urlLineArt.toString().endsWith("art/page0.gif"));
      assertEquals(0xffffffff, m_host.pixel(300, 200));     // paper
      assertEquals(0xffc8d0e0, m_host.pixel(20, 400));      // interface
    }

    @Test
    public void nextAndBlankLoadTheirPagesAfterYes() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._nextPage);
      assertTrue(app.m_dialog);
      m_host.click(app._dlgBtn1);
      assertFalse(app.m_dialog);
      assertTrue(app.m_urlLineArt.toString().endsWith("art/page1.gif"));
      m_host.click(app._blank);
      m_host.click(app._dlgBtn1);
      assertTrue(app.m_urlLineArt.toString().endsWith("art/blank.gif"));
      m_host.click(app._nextPage);   // from the blank page Next goes back to the first
      m_host.click(app._dlgBtn1);
      assertTrue(app.m_urlLineArt.toString().endsWith("art/page0.gif"));
    }

    @Test
    public void noLeavesThePageAsItWas() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.stroke(150, 100, 300, 100);
      int painted = m_host.pixel(200, 100);
      assertNotEquals(0xffffffff, painted);
      // Each of these buttons opens the dialog, and the second dialog button cancels it.
      for (int button : new int[] { app._nextPage, app._blank, app._clear }) {
        m_host.click(button);
        assertEquals(0xff8090c0, m_host.pixel(210, 130));    // the dialog box
        m_host.click(app._dlgBtn2);
        assertFalse(app.m_dialog);
        assertTrue(app.m_urlLineArt.toString().endsWith("art/page0.gif"));
        assertEquals(painted, m_host.pixel(200, 100));
      }
    }

    @Test
    public void theButtonUnderThePointerRollsOver() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      Rectangle r = app.m_rcButton[app._color3];
      m_host.event(Event.MOUSE_MOVE, r.x+1, r.y+1, 0);
      assertEquals(app._color3, app.m_prevRollButton);
      m_host.event(Event.MOUSE_MOVE, 300, 200, 0);
      // Off all buttons, the rollover index goes back to -1.
      assertEquals(-1, app.m_prevRollButton);
    }

    @Test
    public void backHandsBackURLToTheBrowser() throws Exception {
      m_host = new Host();
      m_host.click(m_host.m_app._back);
      // Host records the URL given to showDocument; only its path is compared.
      assertEquals("/index.html", m_host.m_shown.getPath());
    }
}
