/*
 * Checks flood fills, rainbow and water fills, and sticker placement through a Host that runs the
 * applet, sends it mouse events and reads back the shown pixels. The last test drives FloodFill
 * directly on a 4 by 6 page to check that a fill reaches an open bottom row.
 */
package paintcenter;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;

import org.junit.After;
import org.junit.Test;

import dravaza.FloodFill;

public class FillTest {
    static final int WHITE = 0xffffffff;
    static final int BLUE = 0xff0000ff;      // colour 7
    static final int STICKER = 0xffff8000;   // the placeholder stickers' colour
    Host m_host;

    @After
    public void close() {
      if (m_host != null) {
        m_host.close();
      }
    }

    void penDown(int x, int y) {
      m_host.event(Event.MOUSE_DOWN, x, y, 0);
    }

    @Test
    public void paintCanFillsUpToTheLinesAndTheEdgesOfThePaper() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      // Draws a closed square in red, the starting colour, so the fill has to go around it.
      m_host.stroke(200, 100, 300, 100, 300, 200, 200, 200, 200, 100);
      m_host.click(app._paintcan);
      m_host.click(app._color7);
      assertEquals(app.ACTIVE, app.btnState[app._paintcan]);
      penDown(150, 50);
      // Both page corners turn blue, so the fill reaches the edges of the paper.
      assertEquals(BLUE, m_host.pixel(111, 11));     // the page is 110,10 to 530,390
      assertEquals(BLUE, m_host.pixel(528, 388));
      assertEquals(BLUE, m_host.pixel(250, 250));
      assertEquals(0xffff0000, m_host.pixel(200, 150));
      // The inside of the square stays white, because the red line stops the fill.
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
      // A rainbow fill changes colour from left to right but not from top to bottom. The water
      // fill below changes in the other direction.
      assertNotEquals(m_host.pixel(150, 50), m_host.pixel(450, 50));
      assertEquals(m_host.pixel(150, 50), m_host.pixel(150, 350));

      m_host.click(app._undo);
      m_host.click(app._water);
      // The paint can is pressed again after water; the check below expects the water button to
      // stay active.
      m_host.click(app._paintcan);
      assertEquals(app.ACTIVE, app.btnState[app._water]);
      penDown(300, 200);
      assertNotEquals(WHITE, m_host.pixel(150, 50));
      assertNotEquals(m_host.pixel(150, 50), m_host.pixel(150, 350));
      assertEquals(m_host.pixel(150, 50), m_host.pixel(450, 50));

      m_host.click(app._undo);
      m_host.click(app._color9);
      m_host.click(app._rainbow);
      penDown(300, 200);
      int p = m_host.pixel(150, 50);    // the hues keep the pink's saturation
      assertEquals(0.5f, Color.RGBtoHSB(0xff & p >> 16, 0xff & p >> 8, 0xff & p, null)[1], 0.02f);
    }

    @Test
    public void aStickerIsStampedCentredOnThePen() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._sticker3);
      assertEquals(app.ACTIVE, app.btnState[app._sticker3]);
      penDown(300, 200);
      // A 40-pixel sticker centred at 300,200 covers 280 to 319 on both axes, because stamp starts
      // at the pen minus half the side. So 278 and 321 stay white.
      assertEquals(STICKER, m_host.pixel(281, 181));   // 40 x 40 around the pen
      assertEquals(STICKER, m_host.pixel(319, 219));
      assertEquals(WHITE, m_host.pixel(278, 200));
      assertEquals(WHITE, m_host.pixel(321, 200));
      m_host.click(app._undo);
      assertEquals(WHITE, m_host.pixel(300, 200));
    }

    @Test
    public void withoutStickersOnTopTheStickerFillsTheArea() throws Exception {
      // With stickers not on top, the sticker goes through FloodFill and so reaches opposite
      // corners of the page.
      m_host = new Host("stickersOnTop", "0");
      PaintCenter app = m_host.m_app;
      m_host.click(app._sticker1);
      penDown(300, 200);
      assertEquals(STICKER, m_host.pixel(150, 50));
      assertEquals(STICKER, m_host.pixel(500, 350));
    }

    @Test
    public void theFillReachesAnOpenBottomRowOfATallImage() {
      for (int mode = 11; mode <= 13; mode += 2) {   // plain and water
        int[] pix = new int[4*6];
        int[] mask = new int[4*6];
        java.util.Arrays.fill(pix, WHITE);
        for (int y = 0; y < 6; ++y) {
          mask[y*4+1] = mask[y*4+2] = -1;    // columns 0 and 3 closed, top and bottom open
        }
        // Starts in the open columns 1 and 2, at row 2, away from both open rows.
        new FloodFill(mask, pix, 4, 6).fill(1, 2, BLUE, mode);
        assertNotEquals(WHITE, pix[1]);
        // Row 5 is reached. Column 3 stays white because its mask is 0.
        assertNotEquals(WHITE, pix[5*4+2]);
        assertEquals(WHITE, pix[5*4+3]);
      }
    }
}
