package dravaza;

import java.awt.Color;

public class FloodFill {

    static final boolean VERBOSE = false;

  protected final void AddToDone(short x, short x1, short y)
  {
    HorLine(x, x1, y);
    if(m_toWriteIntoDone >= m_DoneSize)
      ReAllocDone((m_DoneSize >> 1) * 3);
    m_Done[m_toWriteIntoDone++] = x;
    m_Done[m_toWriteIntoDone++] = x1;
    m_Done[m_toWriteIntoDone++] = y;
  }

  // True when the pixel at (i, j) must not be filled: it differs from the start pixel,
  // is masked, or already carries the fill colour.
  public boolean Border(short i, short j)
  {
    int k = m_buff[j * m_w + i];
    if((k & 0xff808080) == (m_InitPixel & 0xff808080) && m_mask[j * m_w + i] == -1)
    {
      if(m_mode == 11)
      {
        if(k != m_array[i] && i >= 0 && i < m_w && j >= 0 && j <= m_h)
          return false;
        return true;
      }
      if(m_mode == 12 && k == m_array[i])
        return true;
      if(m_mode == 8 && k == m_starray[j % m_hSt * m_w + i])
        return true;
      return false;
    }
    return true;
  }

  public final int GetPixel(short i, short j)
  {
    return m_buff[i + m_w * j];
  }

  public void HorLine(short i, short j, short k)
  {
    j++;
    if(m_mode == 12 || m_mode == 11)
    {
      System.arraycopy(m_array, i, m_buff, k * m_w + i, j - i);
    } else
    {
    
      if(m_mode == 13)
      {
        int l = k * m_w + i;
        int i1 = l + (j - i);
        for(; l < i1; l++)
          m_buff[l] = m_array[k];

      } else
      if(m_mode == 8)
      {
        int j1 = k % m_hSt * m_w + i;
        int k1 = j1 + (j - i);
        int l1 = k * m_w + i;
        while(j1 < k1) 
        {
          int i2 = m_starray[j1];
          
          // only fully opaque sticker pixels are copied
          if((i2 & 0xff000000) == 0xff000000)
            m_buff[l1] = i2;
          j1++;
          l1++;
        }
      }
    }
  }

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
    int i = m_first << 2;
    if(m_first == m_last)
      m_last = -1;
    if(++m_first > m_maxIx)
      m_first = 0;
    Request(m_Q[i], m_Q[i + 1], m_Q[i + 2], m_Q[i + 3]);
  }

  public final void QEnQ(short i, short j, short k, short l)
  {
    if(m_last < 0)
      m_first = 0;
    else if(!MayAdd())
      ReAlloc();
    if(++m_last > m_maxIx)
      m_last = 0;
    int i1 = m_last << 2;
    m_Q[i1++] = i;
    m_Q[i1++] = j;
    m_Q[i1++] = k;
    m_Q[i1] = l;
  }

  public final boolean QIsEmpty()
  {
    return m_last < 0;
  }

  // Doubles the circular queue, unrolling its entries to the start of the new array.
  public final void ReAlloc()
  {
    int i = m_maxIx * 2;
    short queue[] = new short[(i + 1) << 2];
    int j = 0;
    if(m_Q != null)
    {
      boolean flag = m_first > m_last;
      int k = Math.max(m_last, m_maxIx) + 1;
      j = 0;
      for(int j1 = m_first << 2; j1 < k << 2; j1++)
        queue[j++] = m_Q[j1];

      if(flag)
        for(int k1 = 0; k1 < 1 + m_last << 2; k1++)
          queue[j++] = m_Q[k1];

      m_last = (j >> 2) - 1;
    } else
    {
      m_last = -1;
    }
    m_Q = queue;
    m_first = 0;
    m_maxIx = i;
  }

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

  // Scans row k around the span [i, j], fills the runs found and queues the adjacent rows.
  private final void Request(short i, short j, short k, short l)
  {
    short left = i;
    for(; left < m_w && Border(left, k); left++);
    for(left--; left >= 0 && !Border(left, k); left--);
    if(left < 0)
      m_OverFlag = true;
    left++;
    if(left > j)
      return;
    short x = i > left ? i : left;
    boolean inside = left < x;
    while(true)
    {
      if(!inside)
      {
        if(x >= m_w)
          return;
        if(!Border(x, k))
        {
          inside = true;
          left = x;
          if(x == j)
            continue;
        }
        if(x >= j)
          return;
      } else
      {
        if(x >= m_w)
        {
          m_OverFlag = true;
          return;
        }
        if(Border(x, k))
        {
          inside = false;
          ToQ(left, (short)(x - 1), (short)(k + l), l);
          if(m_i > 0)
            AddToDone(left, (short)(x - 1), k);
          if(m_i > 1)
          {
            ToQ(left, (short)(i - 2), (short)(k - l), (short)(-l));
            ToQ((short)(j + 1), (short)(x - 1), (short)(k - l), (short)(-l));
          }
          if(x >= j)
            return;
        }
      }
      x++;
    }
  }

  private final void ToQ(short i, short j, short k, short l)
  {
    if(i > j || k < 0 || k >= m_h)
        return;
    int i1 = 0;
    for(i1 = 0; i1 < m_toWriteIntoDone; i1 += 3)
      if(m_Done[i1 + 2] == k && i <= m_Done[i1 + 1] && j >= m_Done[i1])
        return;

    QEnQ(i, j, k, l);       
  }

  public final boolean doFloodFill(short i, short j)
  {
    m_InitPixel = m_buff[j * m_w + i];
    m_maxIx = m_h * 2;
    m_Q = null;
    ReAlloc();
    m_OverFlag = false;
    m_Done = null;
    ReAllocDone(m_h * 3);
    ToQ(i, i, j, (short) -1);
    ToQ(i, i, j, (short) 1);
    for(m_i = 0; m_last >= 0; m_i++)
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
      for(int x1 = 0; x1 < m_w; x1++)
        m_starray[i1++] = array[i2 + x1 % m_wSt];
    }
    doFloodFill((short) x, (short) y);
  }

  public FloodFill(int[] imask, int[] idata, int i, int j)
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
    m_w = i;
    m_h = j;
    m_array = new int[Math.max(i, j)];
    m_size = m_w * m_h;
  }

  final int _tmask = 0xff808080;
  protected int m_InitPixel;
  protected short m_Done[];
  private int m_toWriteIntoDone;
  private int m_DoneSize;
  private short m_Q[];
  private int m_i;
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
