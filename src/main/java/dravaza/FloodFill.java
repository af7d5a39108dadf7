/*
 * Performs a scanline flood fill in place on a row-major ARGB pixel buffer, painting the region
 * connected to a start pixel with a flat colour, a hue or shade gradient, or a tiled sticker. A
 * fill method prepares the per-column or per-row colour table, or the tiled sticker rows, and then
 * calls doFloodFill. That method seeds a circular queue of spans (x0, x1, y, dy). Each dequeued
 * span is rescanned by Request, which paints the runs it finds and queues neighbouring rows.
 * Painted spans are logged in m_Done so that ToQ drops spans that overlap work already done on the
 * same row.
 */
package dravaza;

import java.awt.Color;

public class FloodFill {

    static final boolean VERBOSE = false;

  /**
   * Paints the inclusive span first, then appends it to the done log as three shorts; ToQ relies
   * on this log to stop refilling rows.
   */
  protected final void AddToDone(short x, short x1, short y)
  {
    HorLine(x, x1, y);
    // Growth is by half, counted in shorts: with m_DoneSize 300, the log is reallocated to size
    // 450.
    if(m_toWriteIntoDone >= m_DoneSize)
      ReAllocDone((m_DoneSize >> 1) * 3);
    m_Done[m_toWriteIntoDone++] = x;
    m_Done[m_toWriteIntoDone++] = x1;
    m_Done[m_toWriteIntoDone++] = y;
  }

  // True when the pixel at (x, y) must not be filled: it differs from the start pixel,
  // is masked, or already carries the fill colour.
  public boolean Border(short x, short y)
  {
    int pixel = m_buff[y * m_w + x];
    // With _tmask, two pixels match when alpha is equal and each channel lies in the same half
    // (0-127 or 128-255), so near shades of the start colour are filled too; a mask value other
    // than -1 blocks the pixel.
    if((pixel & _tmask) == (m_InitPixel & _tmask) && m_mask[y * m_w + x] == -1)
    {
      // In mode 11 the pixel is fillable only when it is not already the flat fill colour for its
      // column.
      if(m_mode == 11)
      {
        if(pixel != m_array[x] && x >= 0 && x < m_w && y >= 0 && y <= m_h)
          return false;
        return true;
      }
      if(m_mode == 12 && pixel == m_array[x])
        return true;
      if(m_mode == 8 && pixel == m_starray[y % m_hSt * m_w + x])
        return true;
      return false;
    }
    return true;
  }

  public final int GetPixel(short x, short y)
  {
    return m_buff[x + m_w * y];
  }

  /**
   * Paints row y from x0 to x1 inclusive according to m_mode; modes other than 8, 11, 12 and 13
   * paint nothing.
   */
  public void HorLine(short x0, short x1, short y)
  {
    x1++;
    if(m_mode == 12 || m_mode == 11)
    {
      System.arraycopy(m_array, x0, m_buff, y * m_w + x0, x1 - x0);
    } else
    {
    
      // Mode 13 is a vertical gradient, so every pixel of the row takes the table entry for row y.
      if(m_mode == 13)
      {
        int pos = y * m_w + x0;
        int end = pos + (x1 - x0);
        for(; pos < end; pos++)
          m_buff[pos] = m_array[y];

      } else
      if(m_mode == 8)
      {
        // The sticker tiles vertically through y % m_hSt, and its rows are already tiled to full
        // width by fillSticker.
        int src = y % m_hSt * m_w + x0;
        int end = src + (x1 - x0);
        int dst = y * m_w + x0;
        while(src < end) 
        {
          int pixel = m_starray[src];
          
          // only fully opaque sticker pixels are copied
          if((pixel & 0xff000000) == 0xff000000)
            m_buff[dst] = pixel;
          src++;
          dst++;
        }
      }
    }
  }

  /**
   * The queue is full when m_last sits just before m_first in circular order, including the wrap
   * from m_maxIx back to 0.
   */
  public final boolean MayAdd()
  {
    if(m_last == m_maxIx)
    {
      if(m_first == 0)
        return false;
    } else
    if(m_first == m_last + 1)
        return false;
        
    return true;
  }
  
  public final void QDeQ()
  {
    // Each queue entry occupies four shorts, so slot i starts at i * 4.
    int pos = m_first << 2;
    // Removing the only entry marks the queue empty by setting m_last to -1.
    if(m_first == m_last)
      m_last = -1;
    if(++m_first > m_maxIx)
      m_first = 0;
    // The span is read out after the indices advance, so Request can enqueue new spans into the
    // slot just freed.
    Request(m_Q[pos], m_Q[pos + 1], m_Q[pos + 2], m_Q[pos + 3]);
  }

  public final void QEnQ(short x0, short x1, short y, short dy)
  {
    // When the queue is empty, both indices restart at slot 0.
    if(m_last < 0)
      m_first = 0;
    else if(!MayAdd())
      ReAlloc();
    if(++m_last > m_maxIx)
      m_last = 0;
    int pos = m_last << 2;
    m_Q[pos++] = x0;
    m_Q[pos++] = x1;
    m_Q[pos++] = y;
    m_Q[pos] = dy;
  }

  public final boolean QIsEmpty()
  {
    return m_last < 0;
  }

  // Doubles the circular queue, unrolling its entries to the start of the new array.
  public final void ReAlloc()
  {
    // With m_maxIx 3, m_first 2 and m_last 1 (full and wrapped), slots 2, 3, 0 and 1 are copied in
    // that order; the result is m_last 3, m_first 0 and m_maxIx 6.
    int maxIx = m_maxIx * 2;
    short queue[] = new short[(maxIx + 1) << 2];
    int n = 0;
    if(m_Q != null)
    {
      boolean wrapped = m_first > m_last;
      int end = Math.max(m_last, m_maxIx) + 1;
      for(int src = m_first << 2; src < end << 2; src++)
        queue[n++] = m_Q[src];

      if(wrapped)
        for(int src = 0; src < 1 + m_last << 2; src++)
          queue[n++] = m_Q[src];

      m_last = (n >> 2) - 1;
    } else
    {
      m_last = -1;
    }
    m_Q = queue;
    m_first = 0;
    m_maxIx = maxIx;
  }

  /**
   * Allocates 3 * size shorts while m_DoneSize records size, so the growth check in AddToDone
   * triggers well before the array is full.
   */
  public final void ReAllocDone(int size)
  {
    short[] done = new short[3 * size];
    if (m_Done != null)
    {
      for (int j = 0; j < m_toWriteIntoDone; ++j)
        done[j] = m_Done[j];
    }
    else
      m_toWriteIntoDone = 0;
    m_Done = done;
    m_DoneSize = size;
  }

  // Scans row y around the span [x0, x1], fills the runs found and queues the adjacent rows.
  private final void Request(short x0, short x1, short y, short dy)
  {
    // Skips border pixels to the right of x0, then walks left over fillable pixels. This gives the
    // start of the run containing x0, or of the first run to its right.
    short left = x0;
    for(; left < m_w && Border(left, y); left++);
    for(left--; left >= 0 && !Border(left, y); left--);
    // Reaching column -1 means the region touches the left edge, which makes doFloodFill return
    // false.
    if(left < 0)
      m_OverFlag = true;
    left++;
    if(left > x1)
      return;
    short x = x0 > left ? x0 : left;
    // The scan starts inside a run only when that run began left of x0.
    boolean inside = left < x;
    while(true)
    {
      if(!inside)
      {
        if(x >= m_w)
          return;
        if(!Border(x, y))
        {
          inside = true;
          left = x;
          // When the run starts at x1, the loop repeats without advancing so the same pixel is
          // handled in the inside branch.
          if(x == x1)
            continue;
        }
        if(x >= x1)
          return;
      } else
      {
        if(x >= m_w)
        {
          // Reaching the right edge while inside a run flags overflow and stops, without queuing
          // or painting that run.
          m_OverFlag = true;
          return;
        }
        if(Border(x, y))
        {
          inside = false;
          ToQ(left, (short)(x - 1), (short)(y + dy), dy);
          // The first dequeued request (m_request 0) only queues; painting starts with the second.
          if(m_request > 0)
            AddToDone(left, (short)(x - 1), y);
          if(m_request > 1)
          {
            // Parts of the run that stick out past the parent span are sent back toward the row
            // they came from, so regions that bend around are reached.
            ToQ(left, (short)(x0 - 2), (short)(y - dy), (short)(-dy));
            ToQ((short)(x1 + 1), (short)(x - 1), (short)(y - dy), (short)(-dy));
          }
          if(x >= x1)
            return;
        }
      }
      x++;
    }
  }

  private final void ToQ(short x0, short x1, short y, short dy)
  {
    if(x0 > x1 || y < 0 || y >= m_h)
        return;
    // Skips a span that overlaps any logged span on the same row; the check is linear in the
    // number of painted spans.
    for(int n = 0; n < m_toWriteIntoDone; n += 3)
      if(m_Done[n + 2] == y && x0 <= m_Done[n + 1] && x1 >= m_Done[n])
        return;

    QEnQ(x0, x1, y, dy);       
  }

  public final boolean doFloodFill(short x, short y)
  {
    m_InitPixel = m_buff[y * m_w + x];
    // ReAlloc doubles this, so the queue starts with 4 * m_h + 1 slots.
    m_maxIx = m_h * 2;
    m_Q = null;
    ReAlloc();
    m_OverFlag = false;
    m_Done = null;
    ReAllocDone(m_h * 3);
    // The start pixel is seeded twice, once for each vertical direction.
    ToQ(x, x, y, (short) -1);
    ToQ(x, x, y, (short) 1);
    // Runs until QDeQ finds the queue empty; each Request may enqueue more spans.
    for(m_request = 0; m_last >= 0; m_request++)
      QDeQ();

    m_Q = null;
    if(m_OverFlag)
      return false;
    else
      return true;
  }

  public void fill(int x, int y, int color, int mode)
  {
    m_mode = mode;
    if(m_mode == 12)
    {
      float[] colors = Color.RGBtoHSB(255 & color >> 16, 255 & color >> 8, 255 & color, null);
      float h = colors[0];
      float s = colors[1];
      float v = colors[2];
      
     
      // The hue shifts by 0.004 per column, so 50 columns move it 0.2, wrapping within [0, 1]; the
      // start column itself already takes one step down.
      for(int i = x; i >= 0; i--)
      {
        h -= .2f / 50f;
        if(h < 0.0f)
		{
          h += 1.0f;
		}
        m_array[i] = Color.HSBtoRGB(h, s, v);
      }

      float ih = colors[0];
      for(int i = x + 1; i < m_w; i++)
      {
        ih += .2f / 50f;
        if(ih > 1.0f)
        {
          ih--;
        }
        m_array[i] = Color.HSBtoRGB(ih, s, v);
      }

    } else if(m_mode == 11)
    {
      // The colour is passed through HSB so that the table entries come back fully opaque.
      float[] colors = Color.RGBtoHSB(0xff & color >> 16, 0xff & color >> 8, 0xff & color, null);
      float h = colors[0];
      float s = colors[1];
      float v = colors[2];
      for(int i = 0; i < m_w; i++)
        m_array[i] = Color.HSBtoRGB(h, s, v);

    } else if(m_mode == 13)
    {
      float[] colors = Color.RGBtoHSB(255 & color >> 16, 255 & color >> 8, 255 & color, null);
      float h = colors[0];
      float s = colors[1];
      float v = colors[2];
      // Above the start row, saturation drops 0.004 per row; below it, brightness drops 0.005 per
      // row. Both clamp at 0.
      for(int i = y; i >= 0; i--)
      {
        s -= 0.2000F / 50F;
        if(s < 0.0F)
  	{
          s = 0.0F;
	}
        m_array[i] = Color.HSBtoRGB(h, s, v);
      }

     s = colors[1];
     for(int i = y + 1; i < m_h; i++)
      {
	v -= 0.2500F / 50F;
        if(v < 0.0F)
          v = 0.0F;
        m_array[i] = Color.HSBtoRGB(h, s, v);
      }

    }
    doFloodFill((short) x, (short) y);
  }

  public void fillSticker(int x, int y, int[] array, int wSt, int hSt)
  {
    m_mode = 8;
    // The tile buffer is reallocated only when the sticker size changes; it always spans the full
    // image width.
    if(m_wSt != wSt || m_hSt != hSt || m_starray == null)
    {
      m_wSt = wSt;
      m_hSt = hSt;
      m_stsize = m_w * m_hSt;
      m_starray = new int[m_stsize];
    }
    // tile the sticker horizontally across the full image width
    for(int y1 = 0; y1 < m_hSt; y1++)
    {
      int i1 = y1 * m_w;
      int i2 = y1 * m_wSt;
      // Columns repeat modulo the sticker width: with wSt 3, columns 0 to 3 take sticker columns
      // 0, 1, 2, 0.
      for(int x1 = 0; x1 < m_w; x1++)
        m_starray[i1++] = array[i2 + x1 % m_wSt];
    }
    doFloodFill((short) x, (short) y);
  }

  public FloodFill(int[] imask, int[] idata, int w, int h)
  {
    m_Done = null;
    m_toWriteIntoDone = 0;
    m_DoneSize = 0;
    m_Q = null;
    m_mode = 0;
    m_hSt = 0;
    m_wSt = 0;
    m_stsize = 0;
    m_mask = imask;
    m_buff = idata;
    m_w = w;
    m_h = h;
    // Sized so it can hold one entry per column (modes 11 and 12) or per row (mode 13).
    m_array = new int[Math.max(w, h)];
    m_size = m_w * m_h;
  }

  final int _tmask = 0xff808080;
  protected int m_InitPixel;
  protected short m_Done[];
  private int m_toWriteIntoDone;
  private int m_DoneSize;
  private short m_Q[];
  private int m_request;
  private int m_first;
  private int m_last;
  private int m_maxIx;
  private boolean m_OverFlag;
  private int m_mask[];
  protected int m_buff[];
  protected int m_w;
  protected int m_h;
  private int m_array[];

  private int m_starray[];
  private int m_size;
  private int m_mode;
  private int m_hSt;
  private int m_wSt;
  private int m_stsize;
}
