package chat;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
  * Canvas showing an image aligned by its style (<code>Label.LEFT</code>,
  * <code>CENTER</code> or <code>RIGHT</code>); once attached to a page, a
  * click shows that page.
  */

public class ImageCanvas extends Canvas {
  private Image image;
  private int style;
  private ChatApplet applet;
  private String page;

  /**
   * A click does nothing until attach() has supplied an applet. A page that does not form a valid
   * URL against the code base is ignored.
   */
  public ImageCanvas(Image image, int style) {
    this.image = image;
    this.style = style;
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          if (applet != null)
            applet.showPage(new URL(applet.getCodeBase(), page), "_blank");
        } catch (MalformedURLException ex) {
        }
      }
    });
  }

  /**
    * Links the canvas to a page, relative to the applet's code base.
    */
  public void attach(ChatApplet applet, String page) {
    this.applet = applet;
    this.page = page;
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /**
    * Returns a new canvas with the same image, style and page.
    */
  public Object clone() {
    ImageCanvas canvas = new ImageCanvas(image, style);
    // An unattached canvas clones as unattached and keeps the default cursor.
    if (applet != null)
      canvas.attach(applet, page);
    return canvas;
  }

  public Dimension getPreferredSize() {
    // Image.getWidth/getHeight return -1 while the image is still loading, so the size is only
    // right once it has loaded.
    return new Dimension(image.getWidth(this), image.getHeight(this));
  }

  public void paint(Graphics g) {
    // Label.LEFT, CENTER and RIGHT are 0, 1 and 2, so style/2 takes none, half or all of the free
    // width. Example: a 100 wide canvas with a 40 wide centred image gives x = 60*1/2 = 30.
    g.drawImage(image, (getSize().width - image.getWidth(this))*style/2,
        (getSize().height - image.getHeight(this))/2, this);
  }
}
