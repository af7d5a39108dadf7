/*
 * Checks painting through a Host: stroke colour and width; crayon, water and rainbow strokes; line
 * art kept over paint; the eraser; undo by button and by key; and clearing. One test sends real
 * mouse and keyboard input through java.awt.Robot to see where the keystrokes go.
 */
package paintcenter;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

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
      // Width 8 gives a dab radius of 4, so rows 96 to 104 are painted and rows 94 and 106 are
      // not. The ends reach 4 pixels past the end points but not 5.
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
      // Each channel loses its low bit before halving: 0x7f0000+0x7f7f7f = 0xfe7f7f.
      assertEquals(0xfffe7f7f, m_host.pixel(250, 150));
      assertEquals(app.ACTIVE, app.btnState[app._water]);

      m_host.click(app._rainbow);
      assertEquals(app.ACTIVE, app.btnState[app._rainbow]);
      m_host.stroke(150, 250, 300, 250);
      // The rainbow hue moves along the stroke, so two points on it differ.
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
      // The black line at page row 100 stays black under the red stroke, while the row below it
      // turns red.
      assertEquals(0xff000000, m_host.pixel(250, 110));
      assertEquals(RED, m_host.pixel(250, 111));
      m_host.click(app._eraser);
      assertEquals(app.ACTIVE, app.btnState[app._eraser]);
      m_host.stroke(150, 110, 350, 110);
      // The eraser keeps the line art and turns the paint back into white.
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
      // A key that is neither backspace nor Ctrl+Z leaves the paint in place.
      m_host.event(Event.KEY_PRESS, 0, 0, 'a');
      assertEquals(RED, m_host.pixel(250, 100));
      m_host.event(Event.KEY_PRESS, 0, 0, 26);   // Ctrl+Z
      assertEquals(WHITE, m_host.pixel(250, 100));
      assertEquals(app.STATIC, app.btnState[app._undo]);
    }

    // real clicks and keys, as a user gives them: a click gives the applet the keyboard,
    // but not while the contest text field is shown
    @Test
    public void aClickGivesTheKeysToTheAppletButNotWhileTheFieldIsShown() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      Robot robot = new Robot();
      // Robot waits 50 ms after each action it generates.
      robot.setAutoDelay(50);
      Point p = app.getLocationOnScreen();
      robot.mouseMove(p.x+150, p.y+100);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseMove(p.x+350, p.y+100);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      assertEquals(RED, m_host.pixel(250, 100));
      // Backspace only undoes if the real click gave the applet the keyboard.
      robot.keyPress(KeyEvent.VK_BACK_SPACE);
      robot.keyRelease(KeyEvent.VK_BACK_SPACE);
      robot.waitForIdle();
      assertEquals(WHITE, m_host.pixel(250, 100));

      m_host.click(app._submit);
      m_host.click(app._dlgBtn1);
      Rectangle f = app.m_tf.getBounds(), next = app.m_rcButton[app._dlgBtn1];
      robot.mouseMove(p.x+f.x+f.width/2, p.y+f.y+f.height/2);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.keyPress(KeyEvent.VK_A);
      robot.keyRelease(KeyEvent.VK_A);
      robot.mouseMove(p.x+next.x+next.width/2, p.y+next.y+next.height/2);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.keyPress(KeyEvent.VK_B);     // the next answer, straight into the field
      robot.keyRelease(KeyEvent.VK_B);
      robot.waitForIdle();
      // The first dialog button stored "a" as the first answer, and "b" then went straight into
      // the field, because that click did not take the keys away from it.
      assertEquals("a", app.m_strInfo[0]);
      assertEquals("b", app.m_tf.getText());
    }

    @Test
    public void clearYesTakesThePaintingAway() throws Exception {
      m_host = new Host();
      PaintCenter app = m_host.m_app;
      m_host.stroke(150, 100, 350, 100);
      m_host.click(app._clear);
      m_host.click(app._dlgBtn1);
      assertEquals(WHITE, m_host.pixel(250, 100));
      // Clearing also leaves nothing to undo.
      assertEquals(app.STATIC, app.btnState[app._undo]);
    }
}
