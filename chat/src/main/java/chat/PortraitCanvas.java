/*
 * Draws an optional image inside the canvas, fitted to keep its aspect ratio, scaled by scale and
 * centred, with an optional two-pixel border.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class PortraitCanvas extends Canvas {
  Image image;
  double scale;
  boolean showBorder;
  Color borderColor;

  public PortraitCanvas() {
    this(null);
  }

  public PortraitCanvas(Image image) {
    super();
    scale = 1;
    this.image = image;
    showBorder = false;
    borderColor = Color.black;
  }

  public Rectangle getImageBounds() {
    int width = getSize().width, height = getSize().height;
    if (image!=null) {
      // ar compares the canvas aspect ratio with the image's; above 1 the canvas is relatively
      // wider, so height limits the size. For a 200x100 canvas, a 100x100 image and scale 1: ar is
      // 2, size 100x100, x is 50 and y is 0.
      double ar = ((float) width/getSize().height)/
          ((float) image.getWidth(this)/image.getHeight(this));
      Rectangle result = new Rectangle();
      if (ar>1) {
        result.x = (int) (width*(1-scale/ar)/2);
        result.y = (int) (height*(1-scale)/2);
        result.width = (int) (width*scale/ar);
        result.height = (int) (height*scale);
      } else {
        result.x = (int) (width*(1-scale)/2);
        result.y = (int) (height*(1-scale*ar)/2);
        result.width = (int) (width*scale);
        result.height = (int) (height*scale*ar);
      }
      return result;
    }
    // With no image the result is an empty rectangle at the origin.
    return new Rectangle();
  }

  public void paint(Graphics g) {
    if (image != null) {
      Rectangle r = getImageBounds();
      g.drawImage(image, r.x, r.y, r.width, r.height, this);
      if (showBorder) {
        g.setColor(borderColor);
        g.drawRect(r.x, r.y, r.width-1, r.height-1);
        g.drawRect(r.x+1, r.y+1, r.width-3, r.height-3);
      }
    }
  }

  public void setShowBorder(boolean showBorder) {
    this.showBorder = showBorder;
    repaint();
  }

  public void setBorderColor(Color color) {
    borderColor = color;
    repaint();
  }

  public void setImage(Image i) {
    image = i;
    repaint();
  }

  /**
   * Requests no repaint, so the new scale shows at the next paint.
   */
  public void setScale(double scale) {
    this.scale = scale;
  }
}
