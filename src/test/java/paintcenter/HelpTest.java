/*
 * Checks help mode. While in help, pressing a button shows that button's help text; helpup and
 * helpdn step through texts or lines; exit gives back the page and the button states. Help
 * contents are compared as pixel arrays read from the help rectangle of the off-screen image.
 */
package paintcenter;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class HelpTest {
    Host m_host;

    @After
    public void close() {
      m_host.close();
    }

    // what the help text area shows; it holds text drawn in black
    int[] helpArea() {
      Rectangle r = m_host.m_app.m_helpRect;
      int[] pix = ((BufferedImage)m_host.m_app.m_offI).getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
      // Requiring a black pixel stops the comparisons below from passing on an empty area.
      assertTrue(Arrays.stream(pix).anyMatch(c -> c == 0xff000000));
      return pix;
    }

    @Test
    public void helpShowsTheTextOfThePressedButtonAndStepsThroughThem() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._help);
      assertTrue(app.m_helpMode);
      assertEquals(m_host.m_params.get("helpText4"), app.m_helpStr);    // button 0, water
      int[] first = helpArea();
      m_host.click(app._undo);
      assertEquals(m_host.m_params.get("helpText1"), app.m_helpStr);
      // A different text must draw a different area.
      assertFalse(Arrays.equals(first, helpArea()));
      m_host.click(app._helpdn);
      assertEquals(m_host.m_params.get("helpText2"), app.m_helpStr);
      m_host.click(app._helpup);
      // Two steps up from helpText2 land on helpText4 again, the first text shown.
      m_host.click(app._helpup);
      assertEquals(m_host.m_params.get("helpText4"), app.m_helpStr);
      assertArrayEquals(first, helpArea());
    }

    @Test
    public void printAndSaveShowTheirInstructionsAndDownStopsAtTheLastLines() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.click(app._help);
      m_host.click(app._print);
      int[] print = helpArea();
      // Pressing down once per line is more than enough; the position stops at the line count
      // minus the visible lines.
      for (int i = 0; i < app.m_printInst.length; ++i) {
        m_host.click(app._helpdn);
      }
      assertEquals(app.m_printInst.length-app.m_linesVis, app.m_currLine);
      assertTrue(app.m_currLine > 0);
      assertFalse(Arrays.equals(print, helpArea()));
      m_host.click(app._trouble);
      assertEquals(0, app.m_currLine);
      assertFalse(Arrays.equals(print, helpArea()));
    }

    @Test
    public void exitLeavesHelpWithThePageAndButtonsAsTheyWere() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.stroke(150, 100, 350, 100);
      m_host.click(app._help);
      // In help mode the page area no longer shows the stroke.
      assertNotEquals(0xffff0000, m_host.pixel(250, 100));
      m_host.click(app._helpexit);
      assertFalse(app.m_helpMode);
      assertEquals(0xffff0000, m_host.pixel(250, 100));
      assertEquals(app.ACTIVE, app.btnState[app._color1]);
      assertEquals(app.ACTIVE, app.btnState[app._undo]);
      m_host.stroke(150, 300, 350, 300);      // the paper mask is back
      assertEquals(0xffff0000, m_host.pixel(250, 300));
    }
}
