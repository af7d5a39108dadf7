/*
 * Keeps the page as an m_w by m_h ARGB pixel array and changes it in response to the client's pen
 * events. onPenDown saves the page for undo, then dabs, stamps or runs a FloodFill; onPenDrag lays
 * dabs along the path, and onPenMove ends the stroke. Each change becomes an image of the changed
 * rectangle, cut to the paper mask, which is handed to the client through clientRedraw. Resources
 * must be registered with setResource and loaded with loadResources before init, because init and
 * the painting methods read the line art, mask, texture and sticker pixels. submit encodes the
 * page as PNG and hands a form body to a Mailer.
 */
package dravaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 *  Paint core. Keeps the page, paints on it with the pen, fills it, stamps
 *  stickers, undoes and submits it, and answers its client through IPSPClient.
 *
 * @see dravaza.IPSPClient
 * @see dravaza.FloodFill
 */
public class DravaZa {

    /**
     * Values of m_mode. Only PAINT and ERASE strokes continue on drag. FLOODFILL, and STICKER when
     * stickers are not on top, go through FloodFill on pen down.
     */
    static final int PAINT = 0;             // modes
    static final int FLOODFILL = 1;
    static final int ERASE = 2;
    static final int STICKER = 3;

    /**
     * setStaticPenColor puts the modifier back to NONE. dab reads RAINBOW and WATER, and a fill
     * picks its FloodFill mode from them.
     */
    static final int NONE = 0;              // modifiers, one at a time
    static final int RAINBOW = 1;
    static final int WATER = 2;

    /**
     * Opaque ARGB pen colours, indexed by m_penColor. onPenDown also takes the starting rainbow
     * hue from the selected entry.
     */
    static final int[] COLORS = {
        0xffff0000, 0xffff8000, 0xffffff00, 0xff80ff00, 0xff008000, 0xff00c0ff,
        0xff0000ff, 0xff8000ff, 0xffff80c0, 0xff804000, 0xff808080, 0xff000000 };
    /**
     * Line widths in pixels, indexed by m_line. dab uses half the width as its radius, and
     * onPenDrag uses a quarter as the spacing between dabs, so neighbouring dabs overlap.
     */
    static final int[] LINES = { 2, 4, 8, 12, 18, 26 };

    IPSPClient m_client;
    /**
     * Top left of the page in client coordinates, and the page size. Events arrive in client
     * coordinates and are shifted by m_x, m_y into page coordinates.
     */
    int m_x, m_y, m_w, m_h;
    /**
     * When false, a sticker fills the area under the pen through FloodFill instead of being
     * stamped.
     */
    boolean m_stickersOnTop;
    /**
     * When true, paint dabs leave line-art pixels as they are. The eraser keeps line art either
     * way.
     */
    boolean m_lineArtOnTop;

    // by resource id: 1 line art, 2 paper mask, 4 crayon texture, 8 stickers
    URL[] m_urlRes = new URL[9];
    /**
     * Indexed directly by resource id, so ids run 1 to 8; loadResources starts at 1 and never
     * looks at slot 0.
     */
    Image[] m_imgRes = new Image[9];
    int[][] m_pixRes = new int[9][];
    /**
     * True while a resource is set but not yet loaded.
     */
    boolean[] m_loadRes = new boolean[9];

    int[] m_pix;        // the page
    int[] m_undoPix;    // the page before the last change
    /**
     * There is one level of undo: this is true from a pen down until the next undo or erasePage.
     */
    boolean m_canUndo;

    int m_mode = PAINT;
    int m_modifier = NONE;
    int m_brush, m_penColor, m_line, m_sticker;
    /**
     * -1 means no stroke is in progress. Drags are ignored until a pen down inside the page sets
     * this.
     */
    int m_lastX = -1, m_lastY;
    /**
     * HSB hue for rainbow strokes. onPenDrag keeps adding to it, and Color.HSBtoRGB uses only the
     * fractional part, so the colour wraps around the wheel.
     */
    float m_hue;

    public DravaZa(IPSPClient client, int x, int y, int w, int h, boolean stickersOnTop, boolean lineArtOnTop) {
      m_client = client;
      m_x = x;
      m_y = y;
      m_w = w;
      m_h = h;
      m_stickersOnTop = stickersOnTop;
      m_lineArtOnTop = lineArtOnTop;
    }

    public static Image createOffScreenBuffer(Component c, int w, int h) {
      return c.createImage(w, h);
    }

    /**
     * Copies img's pixels into pix as ARGB. On failure or interrupt it prints the name and returns
     * false, so the caller decides how to fail.
     */
    public static boolean grabPixels(String name, Image img, int x, int y, int w, int h, int[] pix, int off, int scan) {
      try {
        if (new PixelGrabber(img, x, y, w, h, pix, off, scan).grabPixels()) {
          return true;
        }
      }
      catch (InterruptedException e) {
      }
      System.out.println("Can't grab the pixels of " + name);
      return false;
    }

    //------ resources ------------------------------------
    public void setResource(URL url, int id) {
      m_urlRes[id] = url;
      m_loadRes[id] = true;
    }

    /**
     * Counts the pending resources first so that onProgress can report n of total, then loads them
     * in increasing id order. The first one that cannot be read or grabbed throws. Resources
     * loaded before it stay loaded and are no longer pending.
     */
    public void loadResources() throws IOException {
      int total = 0;
      for (int id = 1; id < m_loadRes.length; ++id) {
        if (m_loadRes[id]) {
          ++total;
        }
      }
      for (int id = 1, n = 0; id < m_loadRes.length; ++id) {
        if (m_loadRes[id]) {
          Image img = m_client.getImage(m_urlRes[id]);
          // A null image, or one whose size is not yet known, gives -1; the check below turns that
          // into an IOException.
          int w = (img == null) ? -1 : img.getWidth(null);
          int h = (img == null) ? -1 : img.getHeight(null);
          // Math.max keeps the array size from going negative when w or h is -1.
          int[] pix = new int[Math.max(w*h, 0)];
          if (w <= 0 || h <= 0 || !grabPixels(m_urlRes[id].toString(), img, 0, 0, w, h, pix, 0, w)) {
            throw new IOException("Can't load " + m_urlRes[id]);
          }
          m_imgRes[id] = img;
          m_pixRes[id] = pix;
          // Cleared so that a later call loads only the ids set again by setResource.
          m_loadRes[id] = false;
          m_client.onProgress(m_urlRes[id].toString(), ++n, total);
        }
      }
    }

    /**
     * Type 0 returns the Image; any other type returns the grabbed pixel array.
     */
    public Object getResource(int id, int type) {
      if (type == 0) {
        return m_imgRes[id];
      }
      return m_pixRes[id];
    }

    //------ page ------------------------------------
    public void init() {
      // The line art and the mask are read with the same x+y*m_w index as these arrays, so they
      // must have the page's size.
      m_pix = new int[m_w*m_h];
      m_undoPix = new int[m_w*m_h];
      erasePage();
    }

    // lays the line art on white paper
    public void erasePage() {
      int[] lineArt = m_pixRes[1];
      for (int i = 0; i < m_pix.length; ++i) {
        // Any pixel with nonzero alpha counts as line art and is copied as is. Fully transparent
        // pixels become opaque white paper.
        m_pix[i] = ((lineArt[i] & 0xff000000) != 0) ? lineArt[i] : 0xffffffff;
      }
      m_canUndo = false;
    }

    // the page's part in r (page coordinates), transparent outside the paper
    private Image makeImage(Rectangle r) {
      int[] mask = m_pixRes[2];
      BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < r.height; ++y) {
        for (int x = 0, i = r.x+(r.y+y)*m_w; x < r.width; ++x, ++i) {
          // Only mask pixels equal to -1 (0xffffffff) count as paper. Everything else is drawn
          // fully transparent.
          img.setRGB(x, y, (mask[i] == -1) ? m_pix[i] : 0);
        }
      }
      return img;
    }

    public void serverRedraw(Graphics g, Rectangle rect) {
      // Shifts the client rectangle into page coordinates and clips it to the page. For example,
      // with the page at 110,10 and 420 by 380, a 50 by 50 rect at 100,0 becomes 40 by 40 at 0,0,
      // and is drawn back at 110,10.
      Rectangle r = new Rectangle(rect.x-m_x, rect.y-m_y, rect.width, rect.height).intersection(new Rectangle(0, 0, m_w, m_h));
      if (!r.isEmpty()) {
        g.drawImage(makeImage(r), r.x+m_x, r.y+m_y, null);
      }
    }

    // hands the changed part r (page coordinates) to the client
    private void redrawPage(Rectangle r) {
      // Dab and stamp rects can stick out past the page edge, so they are clipped first. updateUI
      // is still called when nothing is left to draw.
      r = r.intersection(new Rectangle(0, 0, m_w, m_h));
      if (!r.isEmpty()) {
        m_client.clientRedraw(makeImage(r), new Rectangle(r.x+m_x, r.y+m_y, r.width, r.height));
      }
      m_client.updateUI(0);
    }

    //------ modes ------------------------------------
    public void setStaticBrush(int n) {
      m_mode = PAINT;
      m_brush = n;
    }

    public int getCurrStaticBrush() {
      return m_brush;
    }

    /**
     * A new colour ends rainbow and water, and it takes erase and sticker back to paint.
     * Flood-fill mode is kept, so the next fill uses the new colour.
     */
    public void setStaticPenColor(int n) {
      m_penColor = n;
      m_modifier = NONE;
      if (m_mode == ERASE || m_mode == STICKER) {
        m_mode = PAINT;
      }
    }

    public int getCurrStaticPenColor() {
      return m_penColor;
    }

    public void setStaticLine(int n) {
      m_line = n;
    }

    public int getCurrStaticLine() {
      return m_line;
    }

    public void setFloodFillMode() {
      m_mode = FLOODFILL;
    }

    public void setEraseMode() {
      m_mode = ERASE;
    }

    public void setSticker(int n) {
      m_mode = STICKER;
      m_sticker = n;
    }

    public void setRainbowModifier() {
      m_modifier = RAINBOW;
    }

    public void setWaterModifier() {
      m_modifier = WATER;
    }

    public boolean inPaintMode() {
      return m_mode == PAINT;
    }

    public boolean inFloodFillMode() {
      return m_mode == FLOODFILL;
    }

    public boolean inEraseMode() {
      return m_mode == ERASE;
    }

    public boolean inStickerMode() {
      return m_mode == STICKER;
    }

    public boolean inRainbowModifier() {
      return m_modifier == RAINBOW;
    }

    public boolean inWaterModifier() {
      return m_modifier == WATER;
    }

    //------ pen ------------------------------------
    public void onPenDown(int x, int y) {
      int px = x-m_x;
      int py = y-m_y;
      if (px < 0 || py < 0 || px >= m_w || py >= m_h) {
        return;
      }
      // The whole page is saved before any change, so undo brings back the page as it was before
      // this pen down and any drag that follows it.
      System.arraycopy(m_pix, 0, m_undoPix, 0, m_pix.length);
      m_canUndo = true;
      m_lastX = px;
      m_lastY = py;
      int c = COLORS[m_penColor];
      // The rainbow starts at the hue of the chosen pen colour. The shifts pick red, green and
      // blue out of the ARGB value.
      m_hue = Color.RGBtoHSB(0xff & c >> 16, 0xff & c >> 8, 0xff & c, null)[0];
      if (m_mode == FLOODFILL || m_mode == STICKER && !m_stickersOnTop) {
        // The fill gets its own copy of the mask, with the outermost rows and columns set to 0,
        // meaning not paper. The shared mask that dab and stamp read stays unchanged.
        int[] mask = m_pixRes[2].clone();
        for (int i = 0; i < m_w; ++i) {
          mask[i] = mask[i+(m_h-1)*m_w] = 0;
        }
        for (int i = 0; i < m_h; ++i) {
          mask[i*m_w] = mask[i*m_w+m_w-1] = 0;
        }
        FloodFill ff = new FloodFill(mask, m_pix, m_w, m_h);
        if (m_mode == STICKER) {
          // Stickers are stacked vertically in one image, each side by side pixels, where side is
          // the image width. Sticker n therefore starts at n*side*side in the pixel array.
          int side = m_imgRes[8].getWidth(null);
          int[] sticker = new int[side*side];
          System.arraycopy(m_pixRes[8], m_sticker*side*side, sticker, 0, sticker.length);
          ff.fillSticker(px, py, sticker, side, side);
        }
        else {
          ff.fill(px, py, c, (m_modifier == RAINBOW) ? 12 : (m_modifier == WATER) ? 13 : 11);
        }
        // The whole page is redrawn because the filled area's bounds are not known here.
        redrawPage(new Rectangle(0, 0, m_w, m_h));
      }
      else if (m_mode == STICKER) {
        redrawPage(stamp(px, py));
      }
      else {
        redrawPage(dab(px, py));
      }
    }

    public void onPenDrag(int x, int y) {
      // Only paint and erase strokes continue, and only after a pen down inside the page.
      if (m_lastX < 0 || (m_mode != PAINT && m_mode != ERASE)) {
        return;
      }
      int px = x-m_x;
      int py = y-m_y;
      int step = Math.max(1, LINES[m_line]/4);
      int n = Math.max(Math.abs(px-m_lastX), Math.abs(py-m_lastY))/step;
      Rectangle r = new Rectangle(px, py, 0, 0);
      for (int i = 1; i <= n; ++i) {
        m_hue += step/250.0f;   // a turn of the colour wheel every 250 pixels
        r.add(dab(m_lastX+(px-m_lastX)*i/n, m_lastY+(py-m_lastY)*i/n));
      }
      // A move shorter than one step draws nothing and keeps the last point, so small moves add up
      // until they reach a step.
      if (n > 0) {
        m_lastX = px;
        m_lastY = py;
        redrawPage(r);
      }
    }

    public void onPenMove(int x, int y, boolean onButton) {
      m_lastX = -1;   // the stroke ends
    }

    // paints a round dab of the line width at (px, py); returns the changed rect
    private Rectangle dab(int px, int py) {
      // The eraser paints white; rainbow paints the current hue at full saturation and brightness.
      int r = LINES[m_line]/2;
      int c = (m_mode == ERASE) ? 0xffffffff
        : (m_modifier == RAINBOW) ? Color.HSBtoRGB(m_hue, 1.0f, 1.0f) : COLORS[m_penColor];
      int[] mask = m_pixRes[2];
      int[] lineArt = m_pixRes[1];
      int[] tex = m_pixRes[4];
      int wTex = m_imgRes[4].getWidth(null);
      // The texture tiles the page, since x and y are taken modulo its size.
      int hTex = tex.length/wTex;
      for (int y = Math.max(py-r, 0); y <= py+r && y < m_h; ++y) {
        for (int x = Math.max(px-r, 0); x <= px+r && x < m_w; ++x) {
          int i = x+y*m_w;
          // Skips pixels off the paper and pixels outside the circle of radius r. For example,
          // with r 4 the point 4 straight up is painted, but the corner at 4,4 is not, since 32 >
          // 16.
          if (mask[i] != -1 || (x-px)*(x-px)+(y-py)*(y-py) > r*r) {
            continue;
          }
          int d = c;
          if (m_mode == PAINT && m_brush == 1) {  // crayon: pen colour times the texture
            d = multiply(d, tex[x%wTex+(y%hTex)*wTex]);
          }
          if (m_mode == PAINT && m_modifier == WATER) {  // half pen colour, half what is under it
            // 0xfefefe drops each channel's low bit before halving, so the two halves add without
            // carrying into the next channel. Red over white gives 0x7f0000+0x7f7f7f = 0xfe7f7f.
            // Mixing with m_undoPix, the page before the stroke, means overlapping dabs do not mix
            // again.
            d = 0xff000000 | ((d & 0xfefefe)>>1)+((m_undoPix[i] & 0xfefefe)>>1);
          }
          if ((m_lineArtOnTop || m_mode == ERASE) && (lineArt[i] & 0xff000000) != 0) {
            d = lineArt[i];
          }
          m_pix[i] = d;
        }
      }
      // The rect covers the full square even where the loops were clipped; redrawPage clips it.
      return new Rectangle(px-r, py-r, r+r+1, r+r+1);
    }

    /**
     * Multiplies each colour channel and scales back by 255, always giving an opaque result. For
     * example, a red of 255 times a texture channel of 192 gives 192.
     */
    private static int multiply(int c, int t) {
      int rgb = 0xff000000;
      for (int shift = 0; shift < 24; shift += 8) {
        rgb |= ((0xff & c >> shift)*(0xff & t >> shift)/255) << shift;
      }
      return rgb;
    }

    // stamps the sticker's opaque pixels centred on (px, py); returns the changed rect
    private Rectangle stamp(int px, int py) {
      int side = m_imgRes[8].getWidth(null);
      int[] mask = m_pixRes[2];
      int x0 = px-side/2;
      int y0 = py-side/2;
      for (int y = Math.max(y0, 0); y < y0+side && y < m_h; ++y) {
        for (int x = Math.max(x0, 0); x < x0+side && x < m_w; ++x) {
          // Row y-y0 of sticker m_sticker within the stacked sticker image.
          int c = m_pixRes[8][(m_sticker*side+y-y0)*side+x-x0];
          // Only opaque sticker pixels that fall on paper are copied; any partly transparent pixel
          // leaves the page unchanged.
          if (mask[x+y*m_w] == -1 && (c & 0xff000000) == 0xff000000) {
            m_pix[x+y*m_w] = c;
          }
        }
      }
      return new Rectangle(x0, y0, side, side);
    }

    //------ undo ------------------------------------
    public boolean canUndo() {
      return m_canUndo;
    }

    /**
     * Restores the saved page once. Further undos do nothing until the next pen down.
     */
    public void undo() {
      if (m_canUndo) {
        System.arraycopy(m_undoPix, 0, m_pix, 0, m_pix.length);
        m_canUndo = false;
        redrawPage(new Rectangle(0, 0, m_w, m_h));
      }
    }

    // Backspace or Ctrl+Z undoes
    public void onKeyPress(int key) {
      if (key == 8 || key == 26) {
        undo();
      }
    }

    //------ submit() ------------------------------------
    public void submit(String name, String age, String city, String state, String email) {
      // TYPE_INT_RGB drops the alpha of the page pixels before PNG encoding.
      BufferedImage img = new BufferedImage(m_w, m_h, BufferedImage.TYPE_INT_RGB);
      img.setRGB(0, 0, m_w, m_h, m_pix, 0, m_w);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.setUseCache(false);   // the sandbox allows no cache file
      try {
        ImageIO.write(img, "png", png);
      }
      catch (IOException e) {
        // An encoding failure is reported to the client as progress -1 with the message, and
        // nothing is sent.
        m_client.onSubmitProgress(-1, e.getMessage());
        return;
      }
      // Every field is URL-encoded, including the Base64 PNG, whose + and / characters would
      // otherwise be misread in a form body.
      String body = "name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
        + "&age=" + URLEncoder.encode(age, StandardCharsets.UTF_8)
        + "&city=" + URLEncoder.encode(city, StandardCharsets.UTF_8)
        + "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)
        + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
        + "&painting=" + URLEncoder.encode(Base64.getEncoder().encodeToString(png.toByteArray()), StandardCharsets.UTF_8);
      Mailer mailer = new Mailer(name, age, city, state, email, body);
      mailer.m_client = m_client;
      mailer.mail();
    }
}
