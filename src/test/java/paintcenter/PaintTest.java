package paintcenter;

import static org.junit.Assert.*;

import java.awt.Event;

import org.junit.After;
import org.junit.Test;

public class PaintTest {
    static final int WHITE = 0xffffffff;
    static final int RED = 0xffff0000;      // colour 1
    Host m_host;

    @After
    public void close() {
      m_host.close();
    }

    @Test
    public void brushPaintsTheColourAndWidthAlongItsPathOnly() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._color4);
      m_host.click(app._line3);     // 8 pixels wide
      m_host.stroke(150, 100, 250, 100, 350, 100);
      int green = 0xff80ff00;
      assertEquals(green, m_host.pixel(150, 100));
      assertEquals(green, m_host.pixel(300, 104));
      assertEquals(green, m_host.pixel(350, 96));
      assertEquals(WHITE, m_host.pixel(300, 106));
      assertEquals(WHITE, m_host.pixel(300, 94));
      assertEquals(WHITE, m_host.pixel(145, 100));
      assertEquals(WHITE, m_host.pixel(355, 100));
      assertEquals(app.ACTIVE, app.btnState[app._color4]);
      assertEquals(app.ACTIVE, app.btnState[app._line3]);
    }

    @Test
    public void crayonWaterAndRainbowChangeTheStroke() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._crayon);     // red times the grey texture
      m_host.stroke(150, 50, 350, 50);
      assertEquals(0xffc00000, m_host.pixel(250, 50));

      m_host.click(app._brush);
      m_host.click(app._water);      // half red, half the white under it
      m_host.stroke(150, 150, 350, 150);
      assertEquals(0xfffe7f7f, m_host.pixel(250, 150));
      assertEquals(app.ACTIVE, app.btnState[app._water]);

      m_host.click(app._rainbow);
      assertEquals(app.ACTIVE, app.btnState[app._rainbow]);
      m_host.stroke(150, 250, 300, 250);
      assertNotEquals(RED, m_host.pixel(225, 250));
      assertNotEquals(m_host.pixel(225, 250), m_host.pixel(300, 250));

      m_host.click(app._color2);     // a colour ends the rainbow
      assertEquals(app.STATIC, app.btnState[app._rainbow]);
      assertEquals(app.ACTIVE, app.btnState[app._color2]);
    }

    @Test
    public void lineArtStaysOverPaintAndTheEraserGivesWhitePaperBack() throws Exception {
      m_host = new Host("lineArt0", Host.lineArt(100));   // page row 100 is y 110
      PaintCenter app = m_host.m_app;
      m_host.click(app._line2);
      m_host.stroke(150, 110, 350, 110);
      assertEquals(0xff000000, m_host.pixel(250, 110));
      assertEquals(RED, m_host.pixel(250, 111));
      m_host.click(app._eraser);
      assertEquals(app.ACTIVE, app.btnState[app._eraser]);
      m_host.stroke(150, 110, 350, 110);
      assertEquals(0xff000000, m_host.pixel(250, 110));
      assertEquals(WHITE, m_host.pixel(250, 111));
    }

    @Test
    public void undoByButtonAndByKeyGivesThePageBack() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      assertEquals(app.STATIC, app.btnState[app._undo]);
      m_host.stroke(150, 100, 350, 100);
      assertEquals(app.ACTIVE, app.btnState[app._undo]);
      m_host.click(app._undo);
      assertEquals(WHITE, m_host.pixel(250, 100));
      assertEquals(app.STATIC, app.btnState[app._undo]);

      m_host.stroke(150, 100, 350, 100);
      m_host.event(Event.KEY_PRESS, 0, 0, 'a');
      assertEquals(RED, m_host.pixel(250, 100));
      m_host.event(Event.KEY_PRESS, 0, 0, 26);   // Ctrl+Z
      assertEquals(WHITE, m_host.pixel(250, 100));
      assertEquals(app.STATIC, app.btnState[app._undo]);
    }

    @Test
    public void clearYesTakesThePaintingAway() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.stroke(150, 100, 350, 100);
      m_host.click(app._clear);
      m_host.click(app._dlgBtn1);
      assertEquals(WHITE, m_host.pixel(250, 100));
      assertEquals(app.STATIC, app.btnState[app._undo]);
    }
}
