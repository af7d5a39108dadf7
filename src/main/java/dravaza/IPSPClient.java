package dravaza;

import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

/**
 *  The calls the core makes on its client, the applet.
 *
 * @see dravaza.DravaZa
 */
public interface IPSPClient {

    public Image getImage(URL url);

    // img is the changed part of the page; its top left is drawn at rect's top left
    public void clientRedraw(Image img, Rectangle rect);

    public boolean updateUI(int type);

    public void onProgress(String s, int n, int totalBytes);

    public void onSubmitProgress(int pct, String s);
}
