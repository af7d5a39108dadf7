/*
 * Runs a paint applet's front end: it reads layout and artwork settings from applet parameters,
 * builds a per-pixel map of the interface and button bitmaps, then routes input to buttons, the
 * help screen, modal dialogs or the DravaZa painting core. init reads parameters, start launches a
 * thread that runs run, and run loads the images, builds buttons, interface and stickers, and
 * keeps a splash screen up for at least two seconds. Until run ends, handleEvent swallows every
 * event. All drawing goes through the off-screen buffer m_offI, and redraw copies clipped patches
 * to the screen. The flags m_helpMode and m_dialog decide which actions a button press takes.
 */
package paintcenter;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import dravaza.IPSPClient;
import dravaza.DravaZa;

/**
 *  Paint applet front end. Draws the interface, buttons, help and dialog boxes
 *  and forwards the painting input to DravaZa.
 *
 * @see dravaza.DravaZa
 * @see dravaza.IPSPClient
 * @see java.applet.Applet
 */

public class PaintCenter extends Applet implements Runnable, IPSPClient
{
    /**
     * readParameters sets both flags when a "debug" parameter is present. VERBOSE turns on console
     * tracing, and INITMSG makes run show named loading steps instead of percentages.
     */
    boolean VERBOSE=false;
    boolean INITMSG=false;
    String debugMode; 
    /**
     * Created in run, so it is null before loading starts; handleEvent ignores input until
     * m_showSplash clears, which keeps event handlers from reaching it earlier.
     */
    DravaZa m_dravaza;
    /**
     * Thirteen strings from the parameters helpText0 to helpText12, with absent ones stored as
     * empty strings; getHelpText picks an entry by button index.
     */
    String[] m_helpText;
    String[] m_hintText;
    
    /**
     * Button indexes into m_rcButton and every per-button array; index n comes from the applet
     * parameter "button"+n, so the page must list buttons in this order.
     */
    final int _water =  0;
     
    final int _undo =  1;
    final int _eraser =  2;
    final int _paintcan =  3;
    final int _color1 =  4;
    final int _color2 =  5;
    final int _color3 =  6;
    final int _color4 =  7;
    final int _color5 =  8;
    final int _color6 =  9;
    final int _color7 =  10;
    final int _color8 =  11;
    final int _color9 =  12;
    final int _color10 =  13;
    final int _color11 =  14;
    final int _color12 =  15;
    final int _brush =  16;
    final int _crayon =  17;
    final int _largeBrush =  18;
    final int _line1 =  19;
    final int _line2 =  20;
    final int _line3 =  21;
    final int _line4 =  22;
    final int _line5 =  23;
    final int _line6 =  24;
    final int _clear =  25;
    final int _blank =  26;
    final int _nextPage =  27;
    final int _help =  28;
    final int _back =  29;
    final int _sticker1 =  30;
    final int _sticker2 =  31;
    final int _sticker3 =  32;
    final int _sticker4 =  33;
    final int _sticker5 =  34;
    final int _sticker6 =  35;
    final int _sticker7 =  36;
    final int _sticker8 =  37;
    final int _sticker9 =  38;
    final int _helpexit =  39;
    final int _helpup =  40;
    final int _helpdn =  41;
    final int _dlgBtn1 =  42;
    final int _dlgBtn2 =  43;
    final int _dlgBtn3 =  44;
    final int _mail =  45;
    final int _print =  46;
    final int _trouble =  47;    
    final int _submit =  48;
    final int _rainbow =  49;
    
    /**
     * Index of the last visible sticker button; the button loops in redrawButtons and the help
     * up/down navigation stop or wrap at it.
     */
    int _laststicker =  _sticker9;

    
    /**
     * Capacity of m_rcButton; a page with more button parameters than this throws inside
     * readParameters, which then returns false.
     */
    int _totalrects =  54;

    
    String m_strSmtpServer;
    /**
     * Set in init from the code base host, and its port defaults to 80 when the URL carries none
     * (-1).
     */
    String m_strHttpServer;

    int m_intHttpPort;
    /**
     * Path and frame target for the back button; the path is joined to the document base host and
     * port when pressed, and both can be overridden by the backURL and backTarget parameters.
     */
    String m_strBackURL = "./";
    String m_strBackTarget = "_self";



    /**
     * Dialog messages and captions, each replaceable by the matching dialog* parameter in
     * readParameters.
     */
    String m_strClear = "Are you sure you want to clear the work area? You " +
        "will lose your current painting.";
    String m_strBlank = "Are you sure you want to clear the work area? You " +
        "will lose your current painting.";
    String m_strNext = "Are you sure you want to change the page? You " +
        "will lose your current painting.";
        
    String m_strClearC = "Clear This Page?";
    String m_strBlankC = "Go To Blank Page?";
    String m_strNextC = "Change The Page?";
    
    /**
     * Sound clips, resolved against the code base each time they are played.
     */
    String undo_au="audio/undo.au";
    String color_au="audio/color.au";
    String main_au="audio/main.au";
    String rainbow_au="audio/rainbow.au";

    /**
     * Button states. A button is only repainted into m_pixInterface when its state changes, so
     * setting INACTIVE forces the next setStatic or setActive call to copy its bitmap again.
     */
    static final int INACTIVE = -1;
    
    static final int STATIC = 0;
    static final int ACTIVE = 1;
    static final int ROLL = 2;

    
    /**
     * Button rectangles in applet coordinates; readParameters turns the third and fourth numbers
     * of each parameter from right and bottom edges into width and height.
     */
    Rectangle m_rcButton[];
    int[] btnState;
    
    /**
     * Per-button images for drawing straight to screen, and the same pixels as row-packed arrays
     * that copyBits writes into m_pixInterface.
     */
    Image imgStat[];
    Image imgAct[];
    Image imgRoll[];
    int pixAct[][];
    int pixStat[][];
    int pixRoll[][];
    boolean m_btnNow; 

    boolean m_false = false;
    boolean m_true = true;

    /**
     * File names per painting, taken from lineArt<n> and paperMask<n> parameters and resolved
     * against the code base.
     */
    String[] m_strPaperMask;
    String[] m_strLineArt;
    /**
     * Default artwork paths relative to the code base; readParameters replaces each one when its
     * parameter is given.
     */
    String m_strMasterInterface = "art/background.gif";
    String m_strStickers = "art/stickers.gif";
    String m_strTexture = "art/crayontexture.gif";
    String m_strSplash = "art/title.gif";
    String m_strHelpBanner = "art/help.gif";
    String m_strHelpMask = "art/helpmask.gif";
    String m_strDialogBox = "art/adlg.gif";
    String m_strDialogBtn = "art/abtn.gif";

    URL m_urlLineArt;
    URL m_urlBlankPage;
    URL m_urlPaperMask;
    URL m_urlTexture;
    URL m_urlStickers;
    URL m_urlHelpMask;
    
    Image m_imgMasterInterface;       
    Image m_imgStickers;
    Image m_imgPaperMask;
    Image m_imgSplash;
    Image m_imgHelpBanner;
    Image m_imgHelpMask;
    Image m_imgDialogBox;
    Image m_imgDialogBtn;

    /**
     * m_pixMasterInterface holds the background image as three bands of m_h rows each: active
     * buttons, rollover buttons, then static buttons. m_pixInterface is the composed current
     * screen, where a zero pixel marks paintable canvas.
     */
    int m_pixMasterInterface[]; 
    int m_pixInterface[];
    int m_pixPaperMask[];
    int m_pixStickers[];
    int m_pixSticker[];
    
    /**
     * ARGB colours; background and text colours can come from hex parameters.
     */
    int m_bkgColor = 0xffffffff;
    int m_txtColor = 0xff000000;
    int m_prgColor = 0xff0000ff;
    
    int m_w, m_h;
    int m_wStickers, m_hStickers;
    int m_wSticker, m_hSticker;
    int m_nButtons, m_nStickers;
    int m_xPage, m_yPage;
    int m_wPage, m_hPage;
    /**
     * m_currSticker indexes the whole sticker sheet, while m_stickerNum is the visible button
     * (0-based) and m_stickerPage the page of visible buttons.
     */
    int m_currSticker;
    int m_nVisStickers, m_nStickerPages;
    int m_stickerNum, m_stickerPage;
    
    /**
     * Button currently drawn in its rollover look, or -1 for none; onMouseMove restores it to
     * static when the pointer leaves.
     */
    int m_prevRollButton = -1;
    
    /**
     * Enclosing Frame, found on first use by setAWTCursor and cached.
     */
    Object m_frame;
    
    /**
     * True from init until run finishes loading; while true, paint shows the splash and
     * handleEvent drops all input. m_tSplash records when the splash image finished loading.
     */
    boolean m_showSplash = false;
    long m_tSplash;
    
    Graphics m_offG;   // Graphics of the off-screen buffer.
    Image m_offI;      // The off-screen buffer image.
    MediaTracker m_mt;
    
    /**
     * m_bndRect covers the whole applet, m_coreRect the painting page, m_dlgRect the dialog
     * centred on the page and m_helpRect the help text area.
     */
    Rectangle m_bndRect;
    Rectangle m_coreRect;
    Rectangle m_dlgRect;
    Rectangle m_helpRect;
    Rectangle[] m_safeCoreRect;
    
    /**
     * Text shown under the splash; progressMesg updates it and repaints.
     */
    String m_progressMesg;
    int m_itemNum, m_totalItems;

    /**
     * Help screen states: button descriptions, or scrolling through the print or save
     * instructions.
     */
    static final int HELP_BTNS = 0;
    static final int HELP_PRINT = 1;
    static final int HELP_SEND = 2;// save instructions
    
    boolean m_helpMode = false;
    /**
     * m_currLine is the first instruction line shown and m_linesVis how many lines fit in
     * m_helpRect.
     */
    int m_helpState;
    int m_currLine;
    int m_linesVis;
    
    /**
     * Print and save help texts, with '*' turned into line breaks; run wraps them into m_printInst
     * and m_saveInst.
     */
    String m_printStr="Print String";
    String m_saveStr="Save String";
    String[] m_printInst;
    String[] m_saveInst;
    
    String m_helpStr = "Help String";
    /**
     * Button whose help text is shown; -1 after leaving help mode.
     */
    int m_helpButton=-1;
    /**
     * Dialog types; setDialogType picks captions and button labels from them and onButtonPressed
     * picks the action.
     */
    static final int ERASE = 0;
    static final int SUBMIT = 1;            // dialog box types
    static final int SUBMIT_GETINFO = 2;
    static final int SUBMIT_STATUS = 3;
    static final int SUBMIT_SUCCESS = 4;
    static final int SUBMIT_FAILURE = 5;
    static final int BLANK_PAINTING = 6;
    static final int NEXT_PAINTING = 7;
    
    boolean m_dialog = false;
    int m_dialogType;
    String m_strDlgCaption;
    String m_strDlgMesg;
    String m_strDlgBtn1;
    String m_strDlgBtn2;
    String m_strDlgBtn3;
    /**
     * Five contest questions; m_infoNum points at the question being asked and the slot in
     * m_strInfo its answer fills.
     */
    String[] m_strInfoQ = { "What is your name?", "How old are you?", "What city do you live in?",
        "What state do you live in?", "What is your e-mail address?" };
    String[] m_strInfo = new String[5];    // the answers, in m_tf
    int m_infoNum;

  
    // normal fonts
    Font m_fnt;             // regular font
    Font m_fnt2;            // bold font
    Font m_fntProgress;     // font for progress display
    Font m_fntTitleBar;     // font for dialog box title bar
    FontMetrics m_fm;
    FontMetrics m_fm2;
    FontMetrics m_fmProgress;
    FontMetrics m_fmTitleBar;

    /**
     * Loader thread that runs run; start creates it once.
     */
    Thread m_motor;
    /**
     * Set when readParameters fails; start then never launches the loader and the splash shows the
     * error message.
     */
    boolean m_initError;
    /**
     * Flags per button set by setActive, setStatic and setRoll; redrawButtons allocates a fresh
     * array each call and repaints only flagged buttons.
     */
    boolean m_chgBtn[];
    Image m_imgPatch;
    
    /**
     * Time of the last start call; stop ignores calls that come within a second of it.
     */
    long m_tRestart;

    int m_currPainting;
    int m_numPaintings;
    int m_numStickers; 
    boolean m_hasBack;    
    boolean m_hasSubmit;
    /**
     * m_ns is true when the browser parameter is absent or "NS"; redraw then zeroes the first
     * pixel of each patch while it builds the image. m_drawAll disables the corner test in redraw.
     */
    boolean m_ns;
    boolean m_drawAll = true;
    boolean m_stickersOnTop = true;
    /**
     * True only while a press that began on the page, not on a button, is being dragged.
     */
    boolean m_dragOk = false;

    /**
     * Text field for contest answers; drawDialogBox shows it only in the SUBMIT_GETINFO dialog.
     */
    TextField m_tf=new TextField("");
    
    /**
     * Callback from the core: copies its image into the off-screen buffer with its top-left corner
     * at rect's corner, then copies that part of the buffer to the screen. Taking a new Graphics
     * each time keeps earlier clips from shrinking this one.
     */
    public void clientRedraw(Image img, Rectangle rect) {
    	if (VERBOSE) 
    		System.out.println("clientRedraw rc="+rect);
      m_offG = m_offI.getGraphics();
      m_offG.clipRect(rect.x, rect.y, rect.width, rect.height);
      m_offG.drawImage(img, rect.x, rect.y, null);

      Graphics g = getGraphics();
      g.clipRect(rect.x, rect.y, rect.width, rect.height);
      g.drawImage(m_offI, 0, 0, null);
    }

    /**
     * Copies a row-packed button bitmap into m_pixInterface row by row, stepping m_w per row in
     * the destination. For a button at (10,20) with m_w 600 the first row lands at 20*600+10 =
     * 12010. The array must hold at least width*height pixels.
     */
    private void copyBits(int[] pix, int n) {
	    int dst = m_rcButton[n].x+m_rcButton[n].y*m_w;
      int src = 0;
      for (int r = 0; r < m_rcButton[n].height; ++r) {
        System.arraycopy(pix,src, m_pixInterface,dst, m_rcButton[n].width);
        src += m_rcButton[n].width;
        dst += m_w;
      }
    }
    

    //------ createStickerBtn() ------------------------------------
    private void createStickerBtn(int n, int id) {
      int wBtn = m_rcButton[id].width;
      int hBtn = m_rcButton[id].height;
      
      // Marked INACTIVE so that the next redrawButtons copies the new bitmap into m_pixInterface.
      btnState[id] = INACTIVE;
      
      int rowsPerCol = m_hStickers/m_hSticker;
      int row = n%rowsPerCol;
      int col = n/rowsPerCol;
      int x0 = m_wSticker*col;
      int y0 = m_hSticker*row;
      
      int[] pix = new int[m_wSticker*m_hSticker];
      
      // Cuts the sticker out of the sheet: the source steps a full sheet row (m_wStickers) per
      // line, the destination one sticker row.
      for (int dst = 0, src = y0*m_wStickers+x0, y = 0;
        y < m_hSticker; ++y, dst += m_wSticker, src += m_wStickers)
      {
        System.arraycopy(m_pixStickers, src, pix, dst, m_wSticker);
      }

      pixStat[id] = new int[wBtn*hBtn];
      pixAct[id] = new int[wBtn*hBtn];
      pixRoll[id] = new int[wBtn*hBtn];
      
      // Each look gets its own pixel array, so the images and the bitmaps copyBits later uses stay
      // separate for each state.
      scaleSticker(pixStat[id], wBtn, hBtn, pix, m_wSticker, m_hSticker, STATIC);
      imgStat[id] = createImage(new MemoryImageSource(wBtn, hBtn, pixStat[id], 0, wBtn));
      
      scaleSticker(pixAct[id], wBtn, hBtn, pix, m_wSticker, m_hSticker, ACTIVE);
      imgAct[id] = createImage(new MemoryImageSource(wBtn, hBtn, pixAct[id], 0, wBtn));
      
      scaleSticker(pixRoll[id], wBtn, hBtn, pix, m_wSticker, m_hSticker, ROLL);
      imgRoll[id] = createImage(new MemoryImageSource(wBtn, hBtn, pixRoll[id], 0, wBtn));
    }    
    
    
    /**
     * Draws straight to the screen, bypassing the buffer, so the button shows its pressed look
     * before any slower work that follows.
     */
    public void drawActive(int ndx) {
      Graphics g = getGraphics();
      g.drawImage(imgAct[ndx], m_rcButton[ndx].x, m_rcButton[ndx].y, null);
    }
   
    /**
     * Paints the dialog into g: the text field shows only when asking contest questions, the
     * caption is centred in yellow on the title bar, the message wraps into a 190 by 60 box, and
     * each button with a non-null label gets its image and centred text.
     */
    public void drawDialogBox(Graphics g) {
    	m_tf.show(m_dialogType == SUBMIT_GETINFO);
        g.drawImage(m_imgDialogBox, m_dlgRect.x, m_dlgRect.y, null);
        
        int w;
        
        if (m_strDlgCaption != null) {
          g.setColor(Color.yellow);
          w = m_fmTitleBar.stringWidth(m_strDlgCaption);
          g.setFont(m_fntTitleBar);
          g.drawString(m_strDlgCaption, 
            m_dlgRect.x+m_dlgRect.width/2-w/2,
            m_dlgRect.y+(16+(m_fm.getAscent()/2)));        
        }
          
        if (m_strDlgMesg != null) {
          g.setColor(Color.black);
          Rectangle rcText = new Rectangle(m_dlgRect.x+15, m_dlgRect.y+m_fm.getHeight()+40, 190, 60);
          // Only as many lines as fit in 60 pixels at the current font height are kept; getLines
          // drops the rest of the message.
          String[] lines = getLines(m_strDlgMesg, m_fm, rcText.width, rcText.height/m_fm.getHeight());
          g.setFont(m_fnt);
          for (int i = 0; i < lines.length; ++i) {
            if (lines[i] != null) {
              g.drawString(lines[i], 
                rcText.x, rcText.y+i*m_fm.getHeight());    
            }
          }
        }

        // A null label leaves the button undrawn; onButtonPressed also ignores presses on it, so
        // labels double as the enabled state.
        if (m_strDlgBtn1 != null) {
          g.drawImage(m_imgDialogBtn, m_rcButton[_dlgBtn1].x, m_rcButton[_dlgBtn1].y, null);
          w = m_fm.stringWidth(m_strDlgBtn1);
          g.setFont(m_fnt);
          g.drawString(m_strDlgBtn1, 
            m_rcButton[_dlgBtn1].x+(m_rcButton[_dlgBtn1].width-w)/2, 
            m_rcButton[_dlgBtn1].y+(m_rcButton[_dlgBtn1].height+m_fm.getAscent())/2);        
        }
        
        if (m_strDlgBtn2 != null) {
          g.drawImage(m_imgDialogBtn, m_rcButton[_dlgBtn2].x, m_rcButton[_dlgBtn2].y, null);
          w = m_fm.stringWidth(m_strDlgBtn2);
          g.setFont(m_fnt);
          g.drawString(m_strDlgBtn2, 
            m_rcButton[_dlgBtn2].x+(m_rcButton[_dlgBtn2].width-w)/2, 
            m_rcButton[_dlgBtn2].y+(m_rcButton[_dlgBtn2].height+m_fm.getAscent())/2);        
        }
        
        if (m_strDlgBtn3 != null) {
          g.drawImage(m_imgDialogBtn, m_rcButton[_dlgBtn3].x, m_rcButton[_dlgBtn3].y, null);
          w = m_fm.stringWidth(m_strDlgBtn3);
          g.setFont(m_fnt);
          g.drawString(m_strDlgBtn3, 
            m_rcButton[_dlgBtn3].x+(m_rcButton[_dlgBtn3].width-w)/2, 
            m_rcButton[_dlgBtn3].y+(m_rcButton[_dlgBtn3].height+m_fm.getAscent())/2);        
        }
    }
    
    
    public void drawRoll(int ndx) {
      Graphics g = getGraphics();
      g.drawImage(imgRoll[ndx], m_rcButton[ndx].x, m_rcButton[ndx].y, null);
    }
    
    
    public void drawStatic(int ndx) {
      Graphics g = getGraphics();
      g.drawImage(imgStat[ndx], m_rcButton[ndx].x, m_rcButton[ndx].y, null);
    }

    
   /**
    * Maps a button index to its help text. Rainbow and all colour buttons share entry 5, brush and
    * crayon share entry 6, stickers 1 to 4 share entry 9, and any index not listed returns an
    * empty string.
    */
   public String getHelpText(int n) {
      String rtnStr = "";  
      if (n==_nextPage)
         rtnStr = m_helpText[0]; 
      else if (n == _undo)
         rtnStr = m_helpText[1];
      else if (n == _eraser) 
         rtnStr = m_helpText[2];
      else if (n == _paintcan) 
         rtnStr = m_helpText[3];
      else if (n == _water) 
         rtnStr = m_helpText[4];
      else if (n ==_rainbow) 
         rtnStr = m_helpText[5];
      else if (n>=_color1&&n<=_color12) 
         rtnStr = m_helpText[5];
      else if (n>=_brush&&n<=_crayon) 
         rtnStr = m_helpText[6];
      else if (n==_largeBrush) 
         rtnStr = m_helpText[7];
      else if (n>=_sticker1&&n<=_sticker4) 
         rtnStr = m_helpText[9];
      else if (n==_submit) 
         rtnStr = m_helpText[10];
      else if (n==_help) 
         rtnStr = m_helpText[11];
      else if (n == _back) 
         rtnStr = m_helpText[12];
      return rtnStr;
    }

    /**
     * Loads the image, blocks until the MediaTracker reports it done, grabs its pixels and returns
     * a new image built from that pixel array, so later users read memory instead of the network.
     * An interrupted wait or failed grab is ignored and the result is built from whatever pixels
     * were grabbed.
     */
    public Image getImage(URL url) {
        Image newImage = super.getImage(url);
        if(newImage == null) {
            return(null);
        } else { // wait for the image to load completely before grabbing its pixels
            MediaTracker mediaTracker = new MediaTracker(this);
            mediaTracker.addImage(newImage, 0);
            try {
                mediaTracker.waitForID(0);
            } catch (InterruptedException e) {}
        }
        int w = newImage.getWidth(this);
        int h = newImage.getHeight(this);
        int[] pixels = new int[w * h];
        PixelGrabber pg = new PixelGrabber(newImage, 0, 0, w, h, pixels, 0, w);
        try {
            pg.grabPixels();
        } catch (Exception e) {
        }
        newImage = createImage(new MemoryImageSource(w, h, pixels, 0, w));
        return(newImage);
    }

    /**
     * Resolves imgName against url; a malformed result yields null instead of an exception.
     */
    public Image getImage(URL url, String imgName) {
    	try {
          return getImage(new URL(url, imgName));
    	}
    	catch(MalformedURLException e)
    	{
	        return null;
    	}
      
    }

    /**
     * Parses the named parameter in the given radix, or returns dflt when it is absent. Malformed
     * numbers throw NumberFormatException, which readParameters turns into a false result. For
     * "visStickers" = "9" in radix 10 it returns 9.
     */
    private int getInt(String s, int radix, int dflt) {
      String str = getParameter(s);
      if (str != null) {
         return Integer.parseInt(str, radix);
      }
      else {
         return dflt;
      }
    }
    
    /**
     * Greedy word wrap into at most maxLines lines. Character widths add up until the line reaches
     * width, a newline appears or the text ends. If a space was seen, the line is cut just after
     * the last space, so the space stays on the line. A line without spaces keeps the character
     * that reached the width. A newline ends the line without backing up and is removed. The rest
     * of the text is then wrapped again from its start.
     */
    private String[] getLines(String s, FontMetrics fm, int width, int maxLines) {
      int lw = 0;
      int ndx = 0; // 0-based
      int nLines = 0;
      int lpos = -1;
      
      String[] rtnVal = new String[maxLines]; 
      
      while (nLines < maxLines) {
        while (lw < width) {
          char ch = s.charAt(ndx);  // 0-based
          lw += fm.charWidth(ch);
          if (ch == ' ') { // space char
            lpos = ndx;
          }
          if (ch == '\n') { // line break char
            lpos = -1;
            ++ndx;
            break; // go to next line
          }
          ++ndx;
          
          if (ndx == s.length()) { // ran out of chars in string
            break; // go to next line
          }
        }
        
        // Backing up is skipped at the end of the text, so a short final line keeps every
        // character.
        if (lpos != -1) { // found a space
          if (ndx != s.length()) { // not 1 past last valid char
            ndx = lpos+1;
            lpos = -1;
          }
        }

        String str = s.substring(0, ndx); // from 0, one past ndx
        if (str.indexOf("\n") == -1) {
          rtnVal[nLines++] = str;
        }
        else {
          // A line ending in the newline that stopped the scan drops it; the newline is always its
          // last character.
          rtnVal[nLines++] = str.substring(0, str.length()-1);
        }

        if (ndx == s.length()) {
          break;
        }
        
        s = s.substring(ndx); 
        lw = 0;
        ndx = 0;   
      }
      
      // Trims the result to the lines produced, so callers can read its length as the line count.
      if (nLines != rtnVal.length) {
        String[] srtn = new String[nLines];
        System.arraycopy(rtnVal, 0, srtn, 0, nLines);
        rtnVal = srtn;
      }
      
      return rtnVal;
    }


    /**
     * Fits as many lines as the rectangle's height divided by the font height.
     */
    private String[] getLines(String s, FontMetrics fm, Rectangle rect) {
    	return getLines(s, fm, rect.width, rect.height/fm.getHeight());
    }
    
    //------ getMedia() ------------------------------------
    private void getMedia(int from, int to) {
      for (int i = from; i<=to; ++i) {
        try {
          m_mt.waitForID(i);
        }
        catch (InterruptedException ex) {
          showStatus("The loading process was interrupted.");
          System.out.println("The loading process was interrupted.");
        }
      }
      if (m_mt.isErrorAny()) {
        showStatus("Error loading images! -- Try to reload ");
        progressMesg("Error loading images! -- Try to reload ");
      }
    }
    
    
    /**
     * Parses a parameter of the form "x,y,w,h" into a Rectangle taken as is. It returns null when
     * the parameter is absent or has fewer than three commas, and throws NumberFormatException on
     * a non-numeric field. For "10,20,110,60" it returns (10,20,110,60); button and help callers
     * then turn 110 and 60 into width 100 and height 40.
     */
    private Rectangle getRect(String s) {
      int c1, c2, c3;
      String str = getParameter(s);
      if (VERBOSE)
      	System.out.println("s="+s);
      if (str != null) {
        c1 = str.indexOf(",");
        if (c1 == -1) {
          return null;
        }
        else {
          c2 = str.indexOf(",", c1+1);
          if (c2 == -1) {
            return null;
          }
          else {
            c3 = str.indexOf(",", c2+1);
            if (c3 == -1) {
            	return null;
            }
            else {
              int x = Integer.parseInt(str.substring(0, c1));
              int y = Integer.parseInt(str.substring(c1+1, c2));
              int w = Integer.parseInt(str.substring(c2+1, c3));
              int h = Integer.parseInt(str.substring(c3+1));
              Rectangle rc = new Rectangle(x, y, w, h);
              if (VERBOSE)
              	System.out.println(x+","+y+","+w+","+h+"/"+rc);
              return rc;
            }
          }
        }
      }
      else {
        return null;
      }
    }
    
    /**
     * Dispatches AWT 1.0 style events; every event is consumed while the splash is up, and the
     * types not listed go to the default handler.
     */
    public boolean handleEvent(Event e) {
      if (m_showSplash) {
        return true;
      }
      
      int id = e.id;
      switch (id) {
        case Event.MOUSE_DOWN:
          onMouseDown(e.x, e.y);
          // Keyboard focus returns to the applet after a click unless the answer field is showing,
          // so typing still reaches the field.
          if (!m_tf.isVisible())
            requestFocus();    // the keyboard, as a click gave it in the browser
          break;
        case Event.MOUSE_UP:
          onMouseUp(e.x, e.y);
          break;
        case Event.MOUSE_MOVE:
          onMouseMove(e.x, e.y);
          break;
        case Event.MOUSE_DRAG:
          onMouseDrag(e.x, e.y);
          break;
        case Event.KEY_PRESS:
          onKeyPress(e.key);
          break;
        default:
          return super.handleEvent(e);
        } 
      return true;
    }
    
    
    //------ init() ------------------------------------
    public void init ()
    {
      setLayout(null);
      m_showSplash = true;
      m_fntTitleBar = new Font("helvetica", Font.BOLD, 14);
      m_fmTitleBar = getFontMetrics(m_fntTitleBar);
      m_fntProgress = new Font("helvetica", Font.BOLD, 12);
      m_fmProgress = getFontMetrics(m_fntProgress);
      m_fnt = new Font("helvetica", Font.PLAIN, 11);
      m_fm = getFontMetrics(m_fnt);
      m_fnt2 = new Font("helvetica", Font.BOLD, 16);
      m_fm2 = getFontMetrics(m_fnt2);
      m_w = size().width;
      m_h = size().height;
      
      if (!readParameters()) {
        m_progressMesg = "Incorrect applet parameter(s), please reconfigure the HTML page.";
        m_initError = true;
        return;
      }
      
      setBackground(new Color(m_bkgColor));
      
      URL url = getCodeBase();
      m_strHttpServer = url.getHost();
      m_intHttpPort = url.getPort();
      if (m_intHttpPort == -1) {
        m_intHttpPort = 80;
      }
    }
    
    //------ isCanvas() ------------------------------------
    private boolean isCanvas(int x, int y) {
      if (m_pixInterface[x+y*m_w] != 0) {
        return false;
      }
      else {
        return true;
      }
    }
    
    //------ isInterface() ------------------------------------
    private boolean isInterface(int x, int y) {
      if ((m_pixInterface[x+y*m_w]&0xff) != 0xff) {
        return false;
      }
      else {
        return true;
      }
    }
    
    //------ makeButtons() ------------------------------------
    private void makeButtons() {
      int row;
      int src, dst;
      
       btnState = new int[m_nButtons];
       imgAct = new Image[m_nButtons];
       imgStat = new Image[m_nButtons];
       imgRoll = new Image[m_nButtons];
       pixAct = new int[m_nButtons][0];
       pixStat = new int[m_nButtons][0];
       pixRoll = new int[m_nButtons][0];
      
      for (int i = 0; i < m_nButtons; ++i) {
        btnState[i] = INACTIVE;
        imgAct[i] = null;
        imgStat[i] = null;
        imgRoll[i] = null;
        pixAct[i] = null;
        pixStat[i] = null;
        pixRoll[i] = null;
      }
      
     for (int i = 0; i <= _rainbow; ++i) {
        if (m_rcButton[i].width > 0 && m_rcButton[i].height > 0) {
          // Each look starts m_h rows further down the master image. For a button at (10,20) with
          // m_w 600 and m_h 400, the rollover image starts at (20+400)*600+10 = 252010.
          imgAct[i] = createImage(new MemoryImageSource(m_rcButton[i].width, m_rcButton[i].height, 
            m_pixMasterInterface, 
            m_rcButton[i].y*m_w+m_rcButton[i].x, 
            m_w));
          imgRoll[i] = createImage(new MemoryImageSource(m_rcButton[i].width, m_rcButton[i].height, 
            m_pixMasterInterface, 
            (m_rcButton[i].y+m_h)*m_w+m_rcButton[i].x, 
            m_w));
          imgStat[i] = createImage(new MemoryImageSource(m_rcButton[i].width, m_rcButton[i].height, 
            m_pixMasterInterface, 
            (m_rcButton[i].y+m_h*2)*m_w+m_rcButton[i].x, 
            m_w));
          
          pixStat[i] = new int[m_rcButton[i].width*m_rcButton[i].height];
          pixAct[i] = new int[m_rcButton[i].width*m_rcButton[i].height];
          pixRoll[i] = new int[m_rcButton[i].width*m_rcButton[i].height];
          
          // Only the active and static bitmaps are copied here; sticker buttons get all three
          // bitmaps from createStickerBtn, which run calls afterwards.
          for (dst = 0, src = m_rcButton[i].x+m_rcButton[i].y*m_w, row = 0; 
            row < m_rcButton[i].height; ++row, src += m_w, dst += m_rcButton[i].width) {
            System.arraycopy(m_pixMasterInterface, src, pixAct[i], dst, m_rcButton[i].width);
          }
          
          for (dst = 0, src = m_rcButton[i].x+(m_rcButton[i].y+m_h*2)*m_w, row = 0; 
            row < m_rcButton[i].height; ++row, src += m_w, dst += m_rcButton[i].width) {
            System.arraycopy(m_pixMasterInterface, src, pixStat[i], dst, m_rcButton[i].width);
          }
        }
      }
    }

      
    
    //------ makeInterface() ------------------------------------
    private void makeInterface() {
      int x = 0;
      int y = 0;
      
      m_pixInterface = new int[m_w*m_h];
      for (y = 0; y < m_h; ++y) {
        for (x = 0; x < m_w; ++x) {
          if (m_coreRect.inside(x, y)) {
            if (m_pixPaperMask[(x-m_xPage)+(y-m_yPage)*m_wPage] == 0xffffffff) {
              m_pixInterface[x+y*m_w] = 0;
            }
            else {
              m_pixInterface[x+y*m_w] = m_pixMasterInterface[x+(y+m_h*2)*m_w];
            }
          }
          else {
            m_pixInterface[x+y*m_w] = m_pixMasterInterface[x+(y+m_h*2)*m_w];
          }
        }
      }
    }

    
    //------ makeStickers() ------------------------------------
    private void makeStickers() {
      int n0 = (m_nVisStickers*m_stickerPage)%m_nStickers;
      int n1 = (m_nStickers+n0+1)%m_nStickers;
      int n2 = (m_nStickers+n1+1)%m_nStickers;
      int n3 = (m_nStickers+n2+1)%m_nStickers;
      int n4 = (m_nStickers+n3+1)%m_nStickers;
      int n5 = (m_nStickers+n4+1)%m_nStickers;
      int n6 = (m_nStickers+n5+1)%m_nStickers;
      int n7 = (m_nStickers+n6+1)%m_nStickers;
      int n8 = (m_nStickers+n7+1)%m_nStickers;
      createStickerBtn(n0, _sticker1);
      createStickerBtn(n1, _sticker2);
      createStickerBtn(n2, _sticker3);
      createStickerBtn(n3, _sticker4);
      createStickerBtn(n4, _sticker5);
      createStickerBtn(n5, _sticker6);
      createStickerBtn(n6, _sticker7);
      createStickerBtn(n7, _sticker8);
      createStickerBtn(n8, _sticker9);
    }


    //------ onButtonPressed() ------------------------------------
    private void onButtonPressed(int n)  {
      if (VERBOSE)
        System.out.println("onButtonPressed n="+n);
      if (m_helpMode) {
        // Leaving help restores the painting's paper mask if help had swapped it in, rebuilds the
        // interface, and marks stickers INACTIVE so redrawButtons paints them over the rebuilt
        // map.
        if (n == _helpexit) { // exit help
          m_helpMode = false;
          m_helpButton=-1;
          m_helpState=HELP_BTNS;
          m_currLine=0;
          m_helpStr="";
          if (!m_urlPaperMask.sameFile(m_urlHelpMask)) {
            if (VERBOSE)
              System.out.println("Loading new mask...");
            m_dravaza.setResource(m_urlPaperMask, 2);
            try {
    		    m_dravaza.loadResources();
    	    }
    	    catch (Exception e) {
			    e.printStackTrace();
    	    }
            m_pixPaperMask = (int[])m_dravaza.getResource(2, 1);   
            makeInterface();
            for (int id = _sticker1; id <= _laststicker; ++id) {
              btnState[id] = INACTIVE;
            }
          }
          redrawButtons(false);
          redraw(m_bndRect);
        }
        else if (n == _helpup) { // up
          if (m_helpState == HELP_BTNS) {
            m_helpButton=m_helpButton-1;
            if (VERBOSE)
              System.out.println("_helpup "+m_helpButton);    
            if ((m_helpButton==_back&&!m_hasBack ||
            	 m_helpButton==_submit&&!m_hasSubmit))
            	m_helpButton=m_helpButton-1;  
            if(m_helpButton<0)
              m_helpButton=_laststicker;
            m_helpStr = getHelpText(m_helpButton);
          }
          else {
              m_currLine = m_currLine - 1;
              if (m_currLine < 0) {
                m_currLine = 0;
              }
          }
          redraw(m_coreRect);
        }
        else if (n == _helpdn) { // down
          // Steps forward through the buttons with wrap-around, skipping hidden back and submit
          // buttons.
          if (m_helpState == HELP_BTNS) {
            m_helpButton=(m_helpButton+1)%(_laststicker+1);  
            if ((m_helpButton==_back&&!m_hasBack  
              ||m_helpButton==_submit&&!m_hasSubmit))
              	m_helpButton=m_helpButton+1;
            m_helpButton=m_helpButton%34;  
            m_helpStr = getHelpText(m_helpButton);
          }
          else {
            // Scrolling down stops at the line count minus m_linesVis, so the last screen of
            // instructions stays full.
            m_currLine = m_currLine + 1;
            if (m_helpState == HELP_PRINT) {
              if (m_currLine > (m_printInst.length-m_linesVis)) {
                m_currLine = (m_printInst.length-m_linesVis);
              }
            }
            else if (m_helpState == HELP_SEND) {
              if (m_currLine > (m_saveInst.length-m_linesVis)) {
                m_currLine = (m_saveInst.length-m_linesVis);
              }
            }
          }
          redraw(m_coreRect);
        }
        else if (n == _print) { // print instructions
          m_helpState = HELP_PRINT;
          m_currLine = 0;
          redraw(m_coreRect);
        }
        else if (n == _trouble) { // save instructions      
          m_helpState = HELP_SEND;
          m_currLine = 0;
          redraw(m_coreRect);
        }
        else {
          m_helpState = HELP_BTNS;
          m_helpStr = getHelpText(n);
          m_helpButton=n;
          redraw(m_coreRect);
        }
      }
      
      else 
      if (m_dialog) {
        switch (n) {
          case _dlgBtn1:
            if (m_strDlgBtn1 == null) {
              return;
            }
            // Yes on Clear reloads the current painting's line art and mask, rebuilds the
            // interface from the new mask, erases the page and resets the sticker choice to the
            // first sticker. The order matters: resources load before getResource reads the mask,
            // and makeInterface needs that mask.
            if (m_dialog) {
              if (m_dialogType == ERASE) {
                m_dialog = false;                
                setAWTCursor(Frame.WAIT_CURSOR);
                m_currPainting = m_currPainting % m_numPaintings;
                try {
                  m_urlLineArt = new URL(getCodeBase(), m_strLineArt[m_currPainting]);
                  m_urlPaperMask = new URL(getCodeBase(), m_strPaperMask[m_currPainting]);
                }
                catch(MalformedURLException e) {
                	e.printStackTrace();
                }
                m_dravaza.setResource(m_urlLineArt, 1);
                m_dravaza.setResource(m_urlPaperMask, 2);
                try {
		            m_dravaza.loadResources();
	            }
	            catch (Exception e) {
				    e.printStackTrace();             
	            }
                m_pixPaperMask = (int[])m_dravaza.getResource(2, 1);  
                makeInterface();
                m_dravaza.erasePage();
                m_stickerPage = 0;
                m_stickerNum = 0;
                m_currSticker = 0;
                if (m_dravaza.inStickerMode()) {
                    m_dravaza.setSticker(m_currSticker);
                }
                makeStickers();
                play(getCodeBase(), undo_au);

                setAWTCursor(Frame.CROSSHAIR_CURSOR);
                redrawButtons(false);
                redraw(m_bndRect);
              }

              else if (m_dialogType == BLANK_PAINTING) {
                m_dialog = false;                
                setAWTCursor(Frame.WAIT_CURSOR);  
               
                // the blank page is the last painting
                m_currPainting = m_numPaintings-1;
                m_currPainting = m_currPainting % m_numPaintings;
                try {
                  m_urlLineArt = new URL(getCodeBase(), m_strLineArt[m_currPainting]);
                  m_urlPaperMask = new URL(getCodeBase(), m_strPaperMask[m_currPainting]);
                }
                catch(MalformedURLException e) {
                	e.printStackTrace();
                }
                m_dravaza.setResource(m_urlLineArt, 1);
                m_dravaza.setResource(m_urlPaperMask, 2);
                try {
		            m_dravaza.loadResources();
	            }
	            catch (Exception e) {
				    e.printStackTrace();             
	            }
                m_pixPaperMask = (int[])m_dravaza.getResource(2, 1);  
                makeInterface();
                m_dravaza.erasePage();
                m_stickerPage = 0;
                m_stickerNum = 0;
                m_currSticker = 0;
                if (m_dravaza.inStickerMode()) {
                    m_dravaza.setSticker(m_currSticker);
                }
                makeStickers();

                play(getCodeBase(), undo_au);

                setAWTCursor(Frame.CROSSHAIR_CURSOR);
                redrawButtons(false);
                redraw(m_bndRect);
              }

              else if (m_dialogType == NEXT_PAINTING) {
                m_dialog = false;                
                setAWTCursor(Frame.WAIT_CURSOR);   
                // Advances to the next painting and wraps to 0 on reaching the last index, so the
                // blank page is left out of the rotation. With 4 pages the order is 0, 1, 2, 0.
                m_currPainting++; // increment line art here
                if (m_currPainting >= m_numPaintings-1) 
                  m_currPainting = 0;
                m_currPainting = m_currPainting % m_numPaintings;
              
                try {
                  m_urlLineArt = new URL(getCodeBase(), m_strLineArt[m_currPainting]);
                  m_urlPaperMask = new URL(getCodeBase(), m_strPaperMask[m_currPainting]);
                }
                catch(MalformedURLException e) {
                	e.printStackTrace();
                }
                m_dravaza.setResource(m_urlLineArt, 1);
                m_dravaza.setResource(m_urlPaperMask, 2);
                try {
		            m_dravaza.loadResources();
	            }
	            catch (Exception e) {
				    e.printStackTrace();     
	            }
                m_pixPaperMask = (int[])m_dravaza.getResource(2, 1);   
                makeInterface();
                m_dravaza.erasePage();
                m_stickerPage = 0;
                m_stickerNum = 0;
                m_currSticker = 0;
                if (m_dravaza.inStickerMode()) {
                    m_dravaza.setSticker(m_currSticker);
                }
                makeStickers();

                play(getCodeBase(), undo_au);

                setAWTCursor(Frame.CROSSHAIR_CURSOR);
                redrawButtons(false);
                redraw(m_bndRect);
              }

              else if (m_dialogType == SUBMIT) {
                m_infoNum = 0;
                m_tf.setText("");
                setDialogType(SUBMIT_GETINFO);
                redraw(m_coreRect);
              }

              else if (m_dialogType == SUBMIT_GETINFO) {
                // Stores the answer and moves on. m_infoNum grows before setDialogType reads it,
                // and after the fifth answer the dialog switches to the status view and the five
                // answers go to the core. Its progress comes back through onSubmitProgress.
                m_strInfo[m_infoNum++] = m_tf.getText();
                m_tf.setText("");
                setDialogType((m_infoNum < m_strInfo.length) ? SUBMIT_GETINFO : SUBMIT_STATUS);
                redraw(m_coreRect);
                if (m_infoNum == m_strInfo.length) {
                  m_dravaza.submit(m_strInfo[0], m_strInfo[1], m_strInfo[2], m_strInfo[3], m_strInfo[4]);
                }
              }
            }
            break;
          // The second button (No, Cancel or OK) always closes the dialog and hides the answer
          // field.
          case _dlgBtn2:
            if (m_strDlgBtn2 == null) {
              return;
            }
            if (m_dialog) {
              if (m_dialogType == SUBMIT_SUCCESS ||
                m_dialogType == SUBMIT_FAILURE) {
                if (m_tf != null) {                
                  m_tf.hide();
                  redraw(m_coreRect);
                }
                m_dialog = false;
              	redraw(m_coreRect);
              }
              else {
                m_dialog = false;
                m_tf.hide();
              	redraw(m_coreRect);
              }
            }
            break;
          case _dlgBtn3:
            if (m_strDlgBtn3 == null) {
              return;
            }
            if (m_dialog) {
              m_dialog = false;              
              redraw(m_coreRect);
            }
            break;
        }
      }
      else {
        switch (n) {
          // In painting mode each tool plays its sound, sets the core's mode, then
          // redrawButtons(true) repaints only buttons whose state changed.
          case _rainbow:
            play(getCodeBase(), rainbow_au);
            m_dravaza.setRainbowModifier();
            redrawButtons(true);
            break;
           case _eraser:
            play(getCodeBase(), main_au);
            m_dravaza.setEraseMode();
            redrawButtons(true);
            break;
          case _undo:
            // Undo is only taken when the core has something to undo; the wait cursor covers the
            // full redraw.
            if (m_dravaza.canUndo()) {
              setAWTCursor(Frame.WAIT_CURSOR);
              play(getCodeBase(), undo_au);
              m_dravaza.undo();
              redraw(m_bndRect);
              setAWTCursor(Frame.CROSSHAIR_CURSOR);
            }
            break;
          case _water:
        	  play(getCodeBase(), main_au);
        	  // Water re-applies the current brush before turning on the water modifier.
        	  m_dravaza.setStaticBrush(m_dravaza.getCurrStaticBrush());
        	  m_dravaza.setWaterModifier();
        	  redrawButtons(true);
        	  break;
          case _brush:
          case _crayon:
            play(getCodeBase(), main_au);
            // Brush and crayon are brush indexes 0 and 1, and the current pen colour is applied
            // again with the new brush.
            m_dravaza.setStaticBrush(n-_brush);
            m_dravaza.setStaticPenColor(m_dravaza.getCurrStaticPenColor());
            redrawButtons(true);
            break;
          case _paintcan:
          	play(getCodeBase(), main_au);
            m_dravaza.setFloodFillMode();
            redrawButtons(true);
            break;
          case _color1:
          case _color2:
          case _color3:
          case _color4:
          case _color5:
          case _color6:
          case _color7:
          case _color8:
          case _color9:
          case _color10:
          case _color11:
          case _color12:
          	play(getCodeBase(), color_au);
            // The twelve colour buttons map to pen colours 0 to 11.
            m_dravaza.setStaticPenColor(n-_color1);
            redrawButtons(true);
            break;
          case _line1:
          case _line2:
          case _line3:
          case _line4:
          case _line5:
          case _line6:
            play(getCodeBase(), main_au);
            // The six line buttons map to line indexes 0 to 5.
            m_dravaza.setStaticLine(n-_line1);
            redrawButtons(true);
            break;

          case _sticker1:
          case _sticker2:
          case _sticker3:
          case _sticker4:
          case _sticker5:
          case _sticker6:
          case _sticker7:
          case _sticker8:
          case _sticker9:
            // The sticker button shows pressed at once, then setStickerNum turns its position into
            // an index on the whole sheet using the current page.
            play(getCodeBase(), main_au);
            drawActive(n);
            setStickerNum(n - _sticker1);
            redrawButtons(true);
            break;
          case _nextPage:
  		    m_dialog = true;
		    setDialogType(NEXT_PAINTING);
            redraw(m_coreRect);
	   	    break;
          case _back:
          	{
              URL url=null;
              URL documentBase = getDocumentBase();
          
              try
              {
                  // The back link uses http on the document's host and port with the configured
                  // path; a malformed URL is printed and nothing opens.
                  url = new URL("http", documentBase.getHost(), documentBase.getPort(), m_strBackURL);
              }
              catch (MalformedURLException ex)
              {
                  ex.printStackTrace();
              }
              if(url!=null)
              {
                  if(m_strBackTarget != null)
                     getAppletContext().showDocument(url, m_strBackTarget);
                  else
                     getAppletContext().showDocument(url);
              }
          	}
            break;
            
          case _clear:
  		    m_dialog = true;
		    setDialogType(ERASE);
            redraw(m_coreRect);
		    break;
		    
          case _blank:
  		    m_dialog = true;
            setDialogType(BLANK_PAINTING);
            redraw(m_coreRect);
		    break;
		    
          case _submit:
            m_dialog = true;
            setDialogType(SUBMIT);
            redraw(m_coreRect);
            break;
          case _help:
            // Help opens on the first button's text and swaps in the help mask when it differs
            // from the painting's, marking stickers INACTIVE so they are repainted over the new
            // map.
            m_helpMode = true;
           	m_helpButton=0;
            m_helpStr = getHelpText(0);
            if (!m_urlHelpMask.sameFile(m_urlPaperMask)) {
              System.out.println("Loading new mask...");
              m_dravaza.setResource(m_urlHelpMask, 2);
              try {
      		    m_dravaza.loadResources();
      	    }
      	    catch (Exception e) {
				    e.printStackTrace(); 
      	    }
              m_pixPaperMask = (int[])m_dravaza.getResource(2, 1);   
              makeInterface();
              for (int id = _sticker1; id <= _laststicker; ++id) {
                btnState[id] = INACTIVE;
              }
            }
            redrawButtons(false);
            redraw(m_bndRect);
            break;
        }
      }
      if (VERBOSE) 
      	System.out.println("onButtonPressed n="+n);
    }

    // key input is handled by the core
    public void onKeyPress(int n) {
        // The key code shows in the status bar; the core only receives keys outside help and
        // dialogs.
        showStatus("key="+n);
      if (!m_helpMode&&!m_dialog)
        m_dravaza.onKeyPress(n);
    }
     
      //------ onMouseDown() ------------------------------------
    public void onMouseDown(int x, int y) {
      int n;
      if ((n = whatButton(x, y)) == -1) {
        if (m_helpMode||m_dialog) {
          return;
        }
        if (m_coreRect.inside(x,y)) {
          if(VERBOSE)
           showStatus("onMouseDown!"+System.currentTimeMillis());     
          m_dragOk = true;
          m_dravaza.onPenDown(x, y);
          return;
        }
        else {
          m_dragOk = false;
          return;
        }
      }
      else {
        onButtonPressed(n);
        m_dragOk = false;
      }
    }
    
    //------ onMouseDrag() ------------------------------------
    public void onMouseDrag(int x, int y) {
      if (!m_dragOk) {
        return;
      }
      else if (!m_helpMode&&!m_dialog&&m_bndRect.inside(x,y)&&(m_pixInterface[x+y*m_w] == 0)) {
        m_dravaza.onPenDrag(x, y);
      }
    }
  
  
    //------ onMouseMove() ------------------------------------
    public void onMouseMove(int x, int y) {
      int n = -1;
      if (m_helpMode||m_dialog) {
        return;
      }  
      if ((m_pixInterface[x+y*m_w] == 0)) {
        m_dravaza.onPenMove(x, y, false);
        if (m_prevRollButton >= 0) {
          if (btnState[m_prevRollButton] == STATIC)
            drawStatic(m_prevRollButton);
          m_prevRollButton = -1;
        }
      }
      else {
        if ((n = whatButton(x, y)) != -1) {
          m_dravaza.onPenMove(x, y, true);
          // Staying on the same button skips redrawing, so the rollover image is drawn once per
          // entry.
          if (m_prevRollButton == n) {
            return;
          }
          if (m_prevRollButton >= 0) {
            if (btnState[m_prevRollButton] == STATIC)
              drawStatic(m_prevRollButton);
          }
          if (n >= 0) {
            if (n != _undo && btnState[n] == STATIC
            	|| n == _undo && !m_dravaza.canUndo()) {
              drawRoll(n);
            }
          }
          m_prevRollButton = n;
        }
        else {    
          if (m_prevRollButton >= 0) {
            if (btnState[m_prevRollButton] == STATIC) {
              drawStatic(m_prevRollButton);
            }
          }
          m_prevRollButton = -1;
        }
      }
    }
    
    
    //------ onMouseUp() ------------------------------------
    public void onMouseUp(int x, int y)  {
    }
    
    public void onProgress(String s, int n, int totalBytes) {
    }
    
    /**
     * Turns submit progress into a dialog: a negative percentage is failure, below 100 is still
     * sending, and 100 or more is success. For -1 the core's message is added to the failure text;
     * for 40 the sending dialog stays up.
     */
    public void onSubmitProgress(int pct, String s) {
      setDialogType((pct < 0) ? SUBMIT_FAILURE : (pct < 100) ? SUBMIT_STATUS : SUBMIT_SUCCESS);
      if (pct < 0) {
        m_strDlgMesg = m_strDlgMesg + " " + s;
      }
      redraw(m_coreRect);
    }
  

  
    //------ paint() ------------------------------------
    public void paint (Graphics g)
    {
      if (m_showSplash) {
        if(m_offG != null) {
          m_offG.setColor(new Color(m_bkgColor));
          m_offG.fillRect(0, 0, m_w, m_h);  
          if (m_imgSplash != null) {
            m_offG.drawImage(m_imgSplash, 
              (m_w-m_imgSplash.getWidth(null))/2, 
              (m_h-m_imgSplash.getHeight(null))/2-15, 
              null);
            if (m_progressMesg != null) {
              m_offG.setColor(new Color(m_prgColor));
              m_offG.setFont(m_fntProgress);
              int w = m_fm.stringWidth(m_progressMesg);
              m_offG.drawString(m_progressMesg, (m_w-w)/2, (m_h+m_imgSplash.getHeight(null))/2+35);
            }
          }
          g.drawImage(m_offI, 0, 0, this);
        }
        else {
          g.setColor(new Color(m_bkgColor));
          g.fillRect(0, 0, m_w, m_h);
          if (m_progressMesg != null) {
            g.setColor(new Color(m_txtColor));
            g.setFont(m_fnt);
            int w = m_fm.stringWidth(m_progressMesg);
            g.drawString(m_progressMesg, (m_w-w)/2, (m_h-m_fm.getAscent())/2);
          }
        }
      }
      else {
        g.drawImage(m_offI, 0, 0, null);
      }
    }

    
    /**
     * Draws s as wrapped lines starting at baseline y, centred on x when isCentered. At each space
     * it measures the text since the line start up to the character before that space. If that is
     * wider than width, it draws up to the previous space and moves down 14 pixels. A '#' forces a
     * break and moves down 24 pixels, so "Tools#Pick a colour" draws "Tools" and then "Pick a
     * colour" below it.
     */
    public void placeText(int x,int y, int width, String s, boolean isCentered, Graphics g, Font fn) {
    	int lastSpace=-1;
    	int pos=0;
    	for (int i=0;i<s.length();++i) {
    		if (s.charAt(i)==' ') {
    			String st=s.substring(pos,i-1);
    			if (getFontMetrics(fn).stringWidth(st)>width) {
    				
    				String newString=s.substring(pos, lastSpace);
    				pos=lastSpace+1;
    				if (isCentered)
    					g.drawString(newString,x-getFontMetrics(fn).stringWidth(newString)/2,y);
    				else
    					g.drawString(newString,x,y);
    					
    				y+=14;
    			}
    			lastSpace=i;
    		}
    		else if (s.charAt(i)=='#') {
    			String st=s.substring(pos,i);
    			if (isCentered)
    				g.drawString(st,x-getFontMetrics(fn).stringWidth(st)/2,y);
    			else
    				g.drawString(st,x,y);	
    			y+=24;
    			lastSpace=i;
    			pos=i+1;
    		}	
    	}	
    	String st=s.substring(pos,s.length());
    	if (isCentered)
    		g.drawString(st,x-getFontMetrics(fn).stringWidth(st)/2,y);	
    	else
    		g.drawString(st,x,y);
    }
    
    /**
     * Called from the loader thread; repaint schedules paint, which shows the message under the
     * splash.
     */
    public void progressMesg(String s) {
      m_progressMesg = s;
      repaint();
    }
    
    //------ readParameters() ------------------------------------
    private boolean readParameters() {
      m_rcButton = new Rectangle[_totalrects];
      
      Rectangle rc;
      
      try {
	  if (getParameter("dialogClear")!=null) {
		m_strClear = getParameter("dialogClear");
	  }
	  
	  if (  getParameter("dialogBlank")!=null) {
		m_strBlank = getParameter("dialogBlank");  
	  }
	  
	  if (  getParameter("dialogNext")!=null) {
		m_strNext= getParameter("dialogNext");
	  }
	  
	  if (  getParameter("dialogClearC")!=null) {
		m_strClearC = getParameter("dialogClearC");
	  }
	  
	  if (  getParameter("dialogBlankC")!=null) {
		m_strBlankC = getParameter("dialogBlankC");
	  }
	  
	  if (  getParameter("dialogNextC")!=null) {
		m_strNextC = getParameter("dialogNextC");
	  }
	  
	  
	  if (  getParameter("printHelp")!=null) {
		m_printStr = getParameter("printHelp");
      	// '*' in the parameter stands for a line break, since getLines wraps on '\n'.
      	m_printStr=m_printStr.replace('*','\n');
	  }
	  
	  if (  getParameter("saveHelp")!=null) {
		m_saveStr = getParameter("saveHelp");
		m_saveStr=m_saveStr.replace('*','\n');	
	  } 
	  
	  m_helpText = new String[13];
	  for (int i = 0; i < m_helpText.length; ++i) {
		m_helpText[i] = (getParameter("helpText"+i) != null) ? getParameter("helpText"+i) : "";
	  }
	  
	   if (  getParameter("backURL") !=null) {
	   m_strBackURL = getParameter("backURL");
	   }
	   if(getParameter("backTarget") !=null)
	      m_strBackTarget = getParameter("backTarget");
	  
      if(getParameter("debug") != null)
      {
    	VERBOSE=true;
    	INITMSG=true;
      }

      String s;
      // Missing browser parameter counts as "NS".
      m_ns = ((s = getParameter("browser")) == null || (s.equals("NS")));
      m_bkgColor = getInt("bkgColor", 16, 0xffffffff);
      m_txtColor = getInt("txtColor", 16, 0xff000000);
      if (  (s = getParameter("title")) != null) {
    	  m_strSplash = s;
      }
      
      if (  (s = getParameter("bkgImage")) != null) {
    	  m_strMasterInterface = s;
      }
      if (  (s = getParameter("helpBanner")) != null) {
    	  m_strHelpBanner = s;
      }
      if (  (s = getParameter("helpMask")) != null) {
    	m_strHelpMask = s; 
      } 
      if (  (s = getParameter("dialogBox")) != null) {
        	  m_strDialogBox = s;
      }
      if (  (s = getParameter("dialogBtn")) != null) {
        	  m_strDialogBtn = s;
      }
      
      try {
      	// The help mask URL is built here once; the help and exit paths compare it to the
      	// painting's mask with sameFile.
      	m_urlHelpMask = new URL(getCodeBase(), m_strHelpMask);  
      }
      catch (MalformedURLException e) {
		e.printStackTrace();
      }
      
      m_nVisStickers = getInt("visStickers", 10, 9);
             
      switch (m_nVisStickers)
      {
        case 1:
          _laststicker = _sticker1;
        case 2:
          _laststicker = _sticker2;
        case 3:
          _laststicker = _sticker3;
        case 4:
          _laststicker = _sticker4;
        case 5:
          _laststicker = _sticker5;
        case 6:
          _laststicker = _sticker6;
        case 7:
          _laststicker = _sticker7;
        case 8:
          _laststicker = _sticker8;
        case 9:
          _laststicker = _sticker9;
      }
      
      // One painting and nine stickers when the parameters are absent.
      m_numPaintings = getInt("pages", 10, 1);
      m_numStickers = getInt("stickers", 10, 9);
      
      m_helpRect = getRect("helpRect");
      // helpRect's last two numbers are right and bottom edges: "20,30,220,130" becomes width 200,
      // height 100.
      m_helpRect.resize(m_helpRect.width-m_helpRect.x, m_helpRect.height-m_helpRect.y);
      
      rc = getRect("stickerSize");
      
      m_wSticker = rc.width;
      m_hSticker = rc.height;
      
      rc = getRect("pagePos");

      m_xPage = rc.x;
      m_yPage = rc.y;
      m_wPage = rc.width;
      m_hPage = rc.height;
      
      // stickerSize and pagePos are read as real widths and heights, unlike button and help
      // rectangles.
      m_coreRect = new Rectangle(m_xPage, m_yPage, m_wPage, m_hPage);
      
      int n;
      String str;
      
      n = 0;
      
      
      m_strLineArt = new String[m_numPaintings];
      m_strPaperMask = new String[m_numPaintings];
      m_safeCoreRect = new Rectangle[m_numPaintings];
     
      // Name lists stop at the first missing index or at m_numPaintings, whichever comes first.
      for (n = 0; (str=getParameter("lineArt"+n)) != null && n < m_numPaintings; ++n) {
        m_strLineArt[n] = str;
      }
      for (n = 0; (str=getParameter("paperMask"+n)) != null && n < m_numPaintings; ++n) {
        m_strPaperMask[n] = str;
      }
      for (n = 0; n < m_numPaintings; ++n) {
        // A painting without its own safeRect parameter uses the whole page rectangle.
        rc = getRect("safeRect"+n);
        if (rc == null) {
          rc = m_coreRect;
        }
        m_safeCoreRect[n] = rc;
      }
      if ((s = getParameter("stickersImage")) != null) {
        m_strStickers = s;
      }
	  if ((s = getParameter("textureImage")) != null) {
		m_strTexture = s;
	  }
      
      n = 0;
      // Buttons are read in order until the first missing "button"+n, so the count is the length
      // of that unbroken run.
      while ((rc = getRect("button"+n)) != null) {
        rc.resize(rc.width-rc.x, rc.height-rc.y);
        m_rcButton[n++] = rc;
      }
      
      m_nButtons = n;
      
      
      if (VERBOSE)
        System.out.println("Buttons = " + m_nButtons);        

      Rectangle rcZero = new Rectangle(0, 0, 0, 0);

      // A button given as 0,0,0,0 is treated as absent; whatButton and help navigation then skip
      // back or submit.
      m_hasBack = (!m_rcButton[_back].equals(rcZero));
      
      m_hasSubmit = (!m_rcButton[_submit].equals(rcZero));


      // optimize of 0 or less, the default, turns off the corner test in redraw.
      m_drawAll = getInt("optimize", 10, 0) <= 0;
      
      m_stickersOnTop = getInt("stickersOnTop", 10, 1) > 0;
      
      return true;
      }
      
      catch (Exception e) {
      	e.printStackTrace();
      	return false;
      }
      
    }

    // ((((((((((((((((((((((((((((((((((((((((((((((((((((
    // * * * *     redraw( Rectangle )     * * * *
    // ((((((((((((((((((((((((((((((((((((((((((((((((((((
    private void redraw(Rectangle rect) {
      int topLeft = m_pixInterface[rect.x+m_w*rect.y];
      int topRight = m_pixInterface[rect.x+rect.width-1+m_w*rect.y];
      int bottomLeft = m_pixInterface[rect.x+m_w*(rect.y+rect.height-1)];
      int bottomRight = m_pixInterface[(rect.x+rect.width-1)+m_w*(rect.y+rect.height-1)];
      // With m_drawAll off, the interface patch is skipped when the four corner values add up to
      // zero, as when every corner is canvas and the core will paint the area.
      if (m_drawAll || 
        	topLeft + topRight + bottomLeft + bottomRight 
        	!= 0) 
      {
        m_offG = m_offI.getGraphics();
        m_offG.clipRect(rect.x, rect.y, rect.width, rect.height);
        
        int pos = rect.x+rect.y*m_w;
        int c = m_pixInterface[pos];
        if (m_ns) {
          m_pixInterface[pos] = 0;
        }
        // The patch reads m_pixInterface straight from the rectangle's first pixel with stride
        // m_w, so no copy is made; the image is flushed right after drawing.
        m_imgPatch = createImage(new MemoryImageSource(rect.width, rect.height, 
          m_pixInterface, pos, m_w));
        m_offG.drawImage(m_imgPatch, rect.x, rect.y, this);
        m_imgPatch.flush();
        m_imgPatch = null;
        if (m_ns) {
          m_pixInterface[pos] = c;
        }
      }

      m_offG = m_offI.getGraphics();
      m_offG.clipRect(rect.x, rect.y, rect.width, rect.height);
      if (m_helpMode) { // help banner
        m_offG.drawImage(m_imgHelpBanner, m_xPage, m_yPage, null);
        m_offG.setColor(new Color(m_txtColor));
        m_offG.setFont(m_fnt);
        if (m_helpState == HELP_BTNS) {
          placeText(m_helpRect.x+m_helpRect.width/2, m_helpRect.y+m_fm.getAscent(), m_helpRect.width,
            m_helpStr, true, m_offG, m_fnt);
        }
        else {
          String[] inst = (m_helpState == HELP_PRINT) ? m_printInst : m_saveInst;
          // Shows up to m_linesVis instruction lines starting at m_currLine, stopping early at the
          // end of the list.
          for (int i = 0; i < m_linesVis && m_currLine+i < inst.length; ++i) {
            m_offG.drawString(inst[m_currLine+i], m_helpRect.x, m_helpRect.y+m_fm.getAscent()+i*m_fm.getHeight());
          }
        }
      }
      if (!m_helpMode && !m_dialog && rect.intersects(m_coreRect)) {
       m_dravaza.serverRedraw(m_offG, rect);
      }
      if (m_dialog) {
        drawDialogBox(m_offG);
      }
      Graphics g = getGraphics();
      g.clipRect(rect.x, rect.y, rect.width, rect.height);
      g.drawImage(m_offI, 0, 0, null);
    }

    // ((((((((((((((((((((((((((((((((((((((((((((((((((((
    // * * * * * *     redrawButtons()      * * * * * * 
    // ((((((((((((((((((((((((((((((((((((((((((((((((((((
    private void redrawButtons(boolean btnNow) {
      if (VERBOSE)
        System.out.println("redrawButtons()...");

      m_chgBtn = new boolean[m_nButtons];
      int colorBtn = m_dravaza.getCurrStaticPenColor()+_color1;
      int brushBtn = m_dravaza.getCurrStaticBrush()+_brush;
      int lineBtn = m_dravaza.getCurrStaticLine()+_line1; 
      
      for (int i = 0; i <= _laststicker; ++i) {
        setStatic(i);
      }
      setStatic(_rainbow);

      // In help mode only undo is set active and nothing is repainted here; help callers pass
      // false and redraw the whole applet afterwards.
      if (m_helpMode) {
        setActive(_undo);
        return;
      }

      if (m_dravaza.canUndo()) {
        setActive(_undo);
      }
      if (m_dravaza.inPaintMode()) { 
      	setActive(brushBtn);
        setActive(lineBtn);
        if(m_dravaza.inRainbowModifier()){
        	setActive(_rainbow);
        	
        	}
        else{
        	if(m_dravaza.inWaterModifier())
        		setActive(_water);
        	else
        		setActive(colorBtn);
        
        }
      }	
      else if (m_dravaza.inFloodFillMode()) {
      	setActive(_paintcan);
      	if(m_dravaza.inRainbowModifier()){
        	setActive(_rainbow);
       }
       else{
		// Flood fill with water lights both the water button and the current colour.
		if(m_dravaza.inWaterModifier()){
			setActive(_water);
			setActive(colorBtn);
		}
		else
			setActive(colorBtn);
       }
      }

      else if (m_dravaza.inEraseMode()) {
        setActive(_eraser);
      }
      else if (m_dravaza.inStickerMode()) {
        setActive(_sticker1+m_stickerNum);
      }
      if (btnNow) {
        for (int i = 0; i <= _laststicker; ++i) {
          if (m_chgBtn[i]) {
            redraw(m_rcButton[i]);
          }
        }
        if (m_chgBtn[_rainbow]) {
          redraw(m_rcButton[_rainbow]);
        }
      }
    }

    //------ run() ------------------------------------
    public void run() { 
      m_offI = DravaZa.createOffScreenBuffer(this, m_w, m_h);
      if(m_offI != null) {
        m_offG = m_offI.getGraphics();
      }
      m_mt = new MediaTracker(this);
      // The splash is loaded and waited for first, and its finish time starts the two-second
      // minimum display.
      m_mt.addImage(m_imgSplash = getImage(getCodeBase(), m_strSplash), 0);
      getMedia(0, 0);
      m_tSplash = System.currentTimeMillis();
      m_progressMesg = "Please wait while Paint Center loads...";
      repaint();
      
      // Up to 1000 lines are kept for each instruction text.
      m_printInst = getLines(m_printStr, m_fm, m_helpRect.width, 1000);
      m_saveInst = getLines(m_saveStr, m_fm, m_helpRect.width, 1000);
      m_currLine = 0;
      
      m_linesVis = m_helpRect.height/m_fm.getHeight();
      
      m_bndRect = new Rectangle(0, 0, m_w, m_h);

      m_dravaza = new DravaZa(PaintCenter.this, m_xPage, m_yPage, m_wPage, m_hPage, m_stickersOnTop, true);     
      if(INITMSG)
      	progressMesg("Loading settings...");
      else
      	progressMesg("Please wait while Paint Center loads... 05%");
      m_currPainting = 0;

      try {
        m_urlLineArt = new URL(getCodeBase(), m_strLineArt[m_currPainting]);
        m_urlPaperMask = new URL(getCodeBase(), m_strPaperMask[m_currPainting]);
        m_urlTexture = new URL(getCodeBase(), m_strTexture);
        m_urlStickers = new URL(getCodeBase(), m_strStickers);
      }
      catch(MalformedURLException e) {
		e.printStackTrace();		
	    progressMesg(e.getMessage());
      }

      m_dravaza.setResource(m_urlLineArt, 1);
      m_dravaza.setResource(m_urlPaperMask, 2);
      m_dravaza.setResource(m_urlTexture, 4);
      m_dravaza.setResource(m_urlStickers, 8);
      try {
        m_dravaza.loadResources();
      } 
      catch(IOException e) {
        e.printStackTrace();
        progressMesg(e.getMessage());
      }

	  if(INITMSG)
	    progressMesg("Initializing core...");
	  else
	    progressMesg("Please wait while Paint Center loads... 12%");
      m_dravaza.init();

      if(INITMSG)
      	progressMesg("Initializing core...Done.");
      else
      	progressMesg("Please wait while Paint Center loads... 18%");

	  if(INITMSG)
      	progressMesg("Loading artwork...");
      else
      	progressMesg("Please wait while Paint Center loads... 27%");
      m_imgPaperMask = (Image)m_dravaza.getResource(2, 0);   
      m_imgStickers = (Image)m_dravaza.getResource(8, 0);   
      m_pixPaperMask = (int[])m_dravaza.getResource(2, 1);  
      m_pixStickers = (int[])m_dravaza.getResource(8, 1);   
      m_wStickers = m_imgStickers.getWidth(null);
      m_hStickers = m_imgStickers.getHeight(null);
      
      m_nStickers = m_numStickers;  
      // Whole pages only: 20 stickers with 9 visible gives 2 pages.
      m_nStickerPages = m_nStickers/m_nVisStickers;
      
	  if(INITMSG)
      	progressMesg("Getting master interface...");
      else
      	progressMesg("Please wait while Paint Center loads... 35%");
      m_mt.addImage(m_imgMasterInterface = getImage(getCodeBase(), m_strMasterInterface), 0);
	  if(INITMSG)
      	progressMesg("Getting help banner...");
      else
      	progressMesg("Please wait while Paint Center loads... 42%");
      m_mt.addImage(m_imgHelpBanner = getImage(getCodeBase(), m_strHelpBanner), 0);
	  if(INITMSG)
      	progressMesg("Getting help mask...");
      else
      	progressMesg("Please wait while Paint Center loads... 50%");
      m_mt.addImage(m_imgHelpMask = getImage(getCodeBase(), m_strHelpMask), 0);
	  if(INITMSG)
      	progressMesg("Getting dialog box...");
      else
      	progressMesg("Please wait while Paint Center loads... 58%");
      m_mt.addImage(m_imgDialogBox = getImage(getCodeBase(), m_strDialogBox), 0);

	  if(INITMSG)
      	progressMesg("Getting dialog button...");
      else
      	progressMesg("Please wait while Paint Center loads... 64%");
      m_mt.addImage(m_imgDialogBtn = getImage(getCodeBase(), m_strDialogBtn), 0);

      
      // Every image above shares tracker ID 0, so this single wait covers all of them.
      getMedia(0, 0);
      
	  if(INITMSG)
      	progressMesg("Allocating memory...");
      else
      	progressMesg("Please wait while Paint Center loads... 72%");
      // The master image holds three bands of m_h rows, so its pixels are grabbed as m_w by 3*m_h.
      m_pixMasterInterface = new int[m_w*(m_h*3)];
      DravaZa.grabPixels("m_pixMasterInterface", m_imgMasterInterface, 0, 0, m_w, m_h*3, m_pixMasterInterface, 0, m_w);
	  if(INITMSG)
      	progressMesg("Allocating memory...Done.");
      else
      	progressMesg("Please wait while Paint Center loads... 79%");
      
      // Centres the dialog on the page: a 240 by 160 box on a 400 by 300 page at (100,50) lands at
      // (180,120).
      m_dlgRect = new Rectangle(m_xPage+m_wPage/2-m_imgDialogBox.getWidth(null)/2, 
        m_yPage+m_hPage/2-m_imgDialogBox.getHeight(null)/2, 
        m_imgDialogBox.getWidth(null), m_imgDialogBox.getHeight(null));
      m_tf.setBounds(m_dlgRect.x+15, m_dlgRect.y+100, m_dlgRect.width-30, 24);
      m_tf.hide();
      // The answer field sits 100 pixels below the dialog top, 15 pixels in from each side, and is
      // added hidden.
      add(m_tf);
      
	  if(INITMSG)
      	progressMesg("Making interface... almost done!");
      else
      	progressMesg("Please wait while Paint Center loads... 88%");
      makeButtons();
      makeInterface();
      makeStickers();
	  if(INITMSG)	
      	progressMesg("Making interface... done!");
      else
      	progressMesg("Please wait while Paint Center loads... 99%");
      
      if (m_imgMasterInterface != null) {
          m_imgMasterInterface.flush();
      }
      if (m_imgPaperMask != null) {
          m_imgPaperMask.flush();
      }
      if (m_imgStickers != null) {
          m_imgStickers.flush();
      }
      
      progressMesg("Have Fun!");
      setAWTCursor(Frame.CROSSHAIR_CURSOR);

      // Keeps the splash up until two seconds have passed since it loaded, checking every 250 ms.
      while (System.currentTimeMillis()-m_tSplash < 2000) {
        try {
          Thread.sleep(250);
        }
        catch (InterruptedException ex) {
        }
      }

      m_showSplash = false;
      
      if (m_imgSplash != null) {
        m_imgSplash.flush();
      }
      
      // The buffer is cleared to white before the first full redraw, so splash pixels do not show
      // through canvas areas.
      m_offG.setColor(Color.white);
      m_offG.fillRect(0, 0, m_w, m_h);
      redrawButtons(false);
      redraw(m_bndRect);
    }
      
    /**
     * Scales a sticker into a button bitmap by nearest neighbour. The output starts filled with -1
     * (every bit set), and source pixels with zero alpha are skipped. The style picks the margin:
     * 2 for static, 4 for active, which also gets a one-pixel red frame, and 0 for rollover. The
     * scale divides the source size by the output size minus twice the margin: a 40-wide sticker
     * in a 44-wide static button gives 40/40 = 1.0.
     */
    private void scaleSticker(int pixOut[], int wOut, int hOut, int pixIn[],
      int win, int hin, int style) {
      
      int transparent = -1;
      int indent = 0;
      
      int[] pixOutTmp = new int[wOut*hOut];
      
      for (int i = 0; i < pixOutTmp.length; ++i) {
        pixOutTmp[i] = transparent;
      }
 
      if (style == STATIC) {  
        indent = 2;
        System.arraycopy(pixOutTmp, 0, pixOut, 0, pixOutTmp.length);
      }
      else if (style == ACTIVE) {
        indent = 4;
      	System.arraycopy(pixOutTmp, 0, pixOut, 0, pixOutTmp.length);

        // red frame around the active sticker
        int src = 0;
        int dst = wOut*(hOut-1);
        for (int i = 0; i < wOut; ++i) {
          pixOut[dst++] = 0xffff0000;
          pixOut[src++] = 0xffff0000;
        }   
        
        src = 0;
        dst = wOut-1;
        for (int i = 0; i < hOut; ++i) {
          pixOut[dst] = 0xffff0000;
          pixOut[src] = 0xffff0000;
          src += wOut;
          dst += wOut;
        } 
      }
      else if (style == ROLL) {
        indent = 0;
        System.arraycopy(pixOutTmp, 0, pixOut, 0, pixOutTmp.length);
      }
      
      float hscale = hin/(float)(hOut-indent-indent);
      float wscale = win/(float)(wOut-indent-indent);
  
      float fDstX, fDstY; 
      int y = indent;
      int x = indent;
      
      // Row y, starting at the margin, reads source row (int)fDstY, which grows by hscale per
      // output row; columns step fDstX by wscale the same way.
      for (fDstY = 0.0f; y < hOut-indent-indent; ++y, fDstY += hscale) {
        int dst = y*wOut+indent;
        int src = (int)fDstY*win;
        for (fDstX = 0.0f, x = indent; x < wOut-indent-indent; ++x, ++dst, fDstX += wscale) {
          int clr = pixIn[src+(int)fDstX];
          if ((clr & 0xff000000) != 0) {
            pixOut[dst] = clr;
          }
        }
      }
    }
    
    //------ setAWTCursor() ------------------------------------
    private void setAWTCursor(int nCursor) { 
      if (m_frame == null) {
        m_frame = getParent();
        while (!(m_frame instanceof Frame)) {
          m_frame = ((Component)m_frame).getParent();
        }
      }
      if(nCursor != ((Frame)m_frame).getCursorType())
        ((Frame)m_frame).setCursor(nCursor);
    }
    
    /**
     * Sets a button active, copies its active bitmap into m_pixInterface and flags it, returning
     * whether anything changed. The screen only updates when a caller redraws that rectangle, and
     * m_chgBtn must already exist.
     */
    public boolean setActive(int id) {
      if (btnState[id] != ACTIVE) {
        btnState[id] = ACTIVE;
        copyBits(pixAct[id], id);
        m_chgBtn[id] = true;
        return true;
      }
      else {
        return false;
      }
    }
    
    /**
     * Sets caption, message and up to three button labels for the given dialog type; a null label
     * hides that button. SUBMIT_GETINFO reads m_strInfoQ[m_infoNum], so m_infoNum must be below 5
     * when this type is set.
     */
    public void setDialogType(int type) {
    	m_dialogType = type;
    	if (m_dialogType == ERASE) {
        	m_strDlgCaption = m_strClearC;
        	m_strDlgMesg = m_strClear;
        	m_strDlgBtn1 = "Yes";
        	m_strDlgBtn2 = "No";
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == NEXT_PAINTING) {
        	m_strDlgCaption = m_strNextC;
        	m_strDlgMesg = m_strNext;
        	m_strDlgBtn1 = "Yes";
        	m_strDlgBtn2 = "No";
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == BLANK_PAINTING) {
        	m_strDlgCaption = m_strBlankC;
        	m_strDlgMesg = m_strBlank;
        	m_strDlgBtn1 = "Yes";
        	m_strDlgBtn2 = "No";
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == SUBMIT) {
        	m_strDlgCaption = "Enter The Contest?";
        	m_strDlgMesg = "Do you want to send your painting to the contest?";
        	m_strDlgBtn1 = "Yes";
        	m_strDlgBtn2 = "No";
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == SUBMIT_GETINFO) {
        	m_strDlgCaption = "Enter The Contest";
        	m_strDlgMesg = m_strInfoQ[m_infoNum];
        	m_strDlgBtn1 = "Next";
        	m_strDlgBtn2 = "Cancel";
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == SUBMIT_STATUS) {
        	m_strDlgCaption = "Sending...";
        	m_strDlgMesg = "Please wait while your painting is sent to the contest.";
        	m_strDlgBtn1 = null;
        	m_strDlgBtn2 = null;
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == SUBMIT_SUCCESS) {
        	m_strDlgCaption = "Thank You!";
        	m_strDlgMesg = "Your painting has been entered in the contest.";
        	m_strDlgBtn1 = null;
        	m_strDlgBtn2 = "OK";
        	m_strDlgBtn3 = null;
        }
    	if (m_dialogType == SUBMIT_FAILURE) {
        	m_strDlgCaption = "Sorry!";
        	m_strDlgMesg = "Your painting could not be sent.";
        	m_strDlgBtn1 = null;
        	m_strDlgBtn2 = "OK";
        	m_strDlgBtn3 = null;
        }
    }
    
    /**
     * Same as setActive but with the rollover bitmap.
     */
    public boolean setRoll(int id) {
      if (btnState[id] != ROLL) {
        btnState[id] = ROLL;
        copyBits(pixRoll[id], id);
        m_chgBtn[id] = true;
        return true;
      }
      else {
        return false;
      }
    }
    
    /**
     * Same as setActive but with the static bitmap; redrawButtons calls it on every button before
     * marking the active ones.
     */
    public boolean setStatic(int id) { 
      if (btnState[id] != STATIC) {
        btnState[id] = STATIC;
        copyBits(pixStat[id], id);
        m_chgBtn[id] = true;
        return true;
      }
      else {
        return false;
      }
    }
    
    /**
     * Turns a visible button position into a sheet index: with 9 visible, page 1 and 20 stickers,
     * button 3 gives (3+9)%20 = 12.
     */
    private void setStickerNum(int n) { // index of the visible sticker button
      m_stickerNum = n;
      m_currSticker = (m_stickerNum + m_nVisStickers*m_stickerPage)%m_nStickers;
      m_dravaza.setSticker(m_currSticker);  
    }
    
    /**
     * Wraps the page number into range, so with 2 pages n=-1 gives page 1; it needs at least one
     * full page to avoid dividing by zero.
     */
    private void setStickerPage(int n) {
      m_stickerPage = (m_nStickerPages + n)%m_nStickerPages;
      m_currSticker=(m_stickerNum + m_nVisStickers*m_stickerPage)%m_nStickers;
      m_dravaza.setSticker(m_currSticker);
      
    }
    
    /**
     * Starts the loader once, only during the splash and only if parameters were read.
     */
    public void start () {
        m_tRestart = System.currentTimeMillis();
        if (m_showSplash&&!m_initError&&m_motor == null) {
          m_motor = new Thread(this);
          m_motor.start();
        }  
    }
  
    public void stop () {
        // ignore a stop that follows a start too closely
        if (System.currentTimeMillis() - m_tRestart < 1000) return;
                if (m_motor != null)  {   
                      m_motor.stop();
                     m_motor = null;
                  }                 
      }   
    
    //------ update() ------------------------------------
    public void update(Graphics g)  {
      paint(g);
    }

    /**
     * Core callback: for type 0 after the splash it syncs the undo button with whether undo is
     * possible and repaints it. It always returns true.
     */
    public boolean updateUI(int type) {
      if (!m_showSplash&&type == 0) {
        if (m_dravaza.canUndo()){
          setActive(_undo);
          }
        else {
          setStatic(_undo);
          }
        redraw(m_rcButton[_undo]);
      }
      return true;
    }
    
      //------ whatButton() ------------------------------------
    private int whatButton(int x, int y) {
      for (int i = 0; i < m_nButtons; ++i) {
        if ((m_rcButton[i].inside(x, y))) {
          if (i==_back && !m_hasBack || i==_submit && !m_hasSubmit) {
            return -1;
          }
          if (!m_dialog && (i==_dlgBtn1||i==_dlgBtn2|| i==_dlgBtn3)) {
            return -1;
          }
          if (!m_helpMode && (i==_mail||i==_print||i==_trouble||i==_helpexit||i==_helpdn||i==_helpup)) {
            return -1;
          }
          return i;
        }
      }
      return -1;
    }
    
  }
