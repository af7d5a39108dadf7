package paintcenter;

import static org.junit.Assert.*;

import java.awt.Event;

import org.junit.After;
import org.junit.Test;

public class FillTest {
    static final int WHITE = 0xffffffff;
    static final int BLUE = 0xff0000ff;      // colour 7
    static final int STICKER = 0xffff8000;   // the placeholder stickers' colour
    Host m_host;

    @After
    public void close() {
      m_host.close();
    }

    void penDown(int x, int y) {
      m_host.event(Event.MOUSE_DOWN, x, y, 0);
    }

    @Test
    public void paintCanFillsUpToTheLinesAndTheEdgesOfThePaper() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.stroke(200, 100, 300, 100, 300, 200, 200, 200, 200, 100);
      m_host.click(app._paintcan);
      m_host.click(app._color7);
      assertEquals(app.ACTIVE, app.btnState[app._paintcan]);
      penDown(150, 50);
      assertEquals(BLUE, m_host.pixel(111, 11));     // the page is 110,10 to 530,390
      assertEquals(BLUE, m_host.pixel(528, 388));
      assertEquals(BLUE, m_host.pixel(250, 250));
      assertEquals(0xffff0000, m_host.pixel(200, 150));
      assertEquals(WHITE, m_host.pixel(250, 150));
      m_host.click(app._undo);
      assertEquals(WHITE, m_host.pixel(150, 50));
      assertEquals(0xffff0000, m_host.pixel(200, 150));
    }

    @Test
    public void rainbowFillVariesAcrossAndWaterFillDown() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._paintcan);
      m_host.click(app._rainbow);
      penDown(300, 200);
      assertNotEquals(WHITE, m_host.pixel(150, 50));
      assertNotEquals(m_host.pixel(150, 50), m_host.pixel(450, 50));
      assertEquals(m_host.pixel(150, 50), m_host.pixel(150, 350));

      m_host.click(app._undo);
      m_host.click(app._water);
      m_host.click(app._paintcan);
      assertEquals(app.ACTIVE, app.btnState[app._water]);
      penDown(300, 200);
      assertNotEquals(WHITE, m_host.pixel(150, 50));
      assertNotEquals(m_host.pixel(150, 50), m_host.pixel(150, 350));
      assertEquals(m_host.pixel(150, 50), m_host.pixel(450, 50));
    }

    @Test
    public void aStickerIsStampedCentredOnThePen() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._sticker3);
      assertEquals(app.ACTIVE, app.btnState[app._sticker3]);
      penDown(300, 200);
      assertEquals(STICKER, m_host.pixel(281, 181));   // 40 x 40 around the pen
      assertEquals(STICKER, m_host.pixel(319, 219));
      assertEquals(WHITE, m_host.pixel(278, 200));
      assertEquals(WHITE, m_host.pixel(321, 200));
      m_host.click(app._undo);
      assertEquals(WHITE, m_host.pixel(300, 200));
    }

    @Test
    public void withoutStickersOnTopTheStickerFillsTheArea() throws Exception {
      m_host = new Host("stickersOnTop", "0");
      PaintCenter app = m_host.m_app;
      m_host.click(app._sticker1);
      penDown(300, 200);
      assertEquals(STICKER, m_host.pixel(150, 50));
      assertEquals(STICKER, m_host.pixel(500, 350));
    }
}
