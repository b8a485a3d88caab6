/*
 * Draws four arrow images in a cross and turns mouse presses on them into movement of the current
 * user: top and bottom step forward and back along the heading, while left and right turn it. A
 * press does one step at once and starts a thread that repeats that step every 100 ms until
 * release or the next press. The mouse handlers, paint and the repeat loop share pendingEvent,
 * thread and the hit areas under the object's lock.
 */
package chat;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class NavigationCanvas extends Canvas
    implements MouseListener, MouseMotionListener, Runnable {
  private Image topImage, bottomImage, leftImage, rightImage;
  /**
   * Hit areas for the arrows; each stays null until its image is non-null and updateBounds has
   * run, which is why navigate checks for null.
   */
  private Rectangle topBounds, bottomBounds, leftBounds, rightBounds;
  private ChatApplet applet;
  /**
   * Only the thread stored here keeps repeating; an older loop sees the mismatch and returns.
   */
  private Thread thread;
  /**
   * The press being replayed; null means no button is held.
   */
  private MouseEvent pendingEvent;
  private static final int repeatDelay = 100;

  public NavigationCanvas(ChatApplet applet) {
    this.applet = applet;
    // The set*Image methods replace these images; paint and updateBounds skip any that are null.
    topImage = createImage(ChatRepository.arrowSize.width, ChatRepository.arrowSize.height);
    bottomImage = createImage(ChatRepository.arrowSize.width, ChatRepository.arrowSize.height);
    leftImage = createImage(ChatRepository.arrowSize.width, ChatRepository.arrowSize.height);
    rightImage = createImage(ChatRepository.arrowSize.width, ChatRepository.arrowSize.height);
    updateBounds();
    addMouseListener(this);
    addMouseMotionListener(this);
    // Created but not started; each press replaces it with a fresh, started thread.
    thread = new Thread(this);
  }

  private Dimension computeSize() {
    // Room for a three-by-three grid of arrow cells, whose middle cell stays empty, plus a
    // 20-pixel margin.
    return new Dimension(20+ChatRepository.arrowSize.width*3, 20+ChatRepository.arrowSize.height*3);
  }

  public Dimension getMinimumSize() {
    return computeSize();
  }

  public Dimension getPreferredSize() {
    return computeSize();
  }

  /**
   * Steps 4 units along the heading in degrees, truncating each component. With heading 0, top
   * gives (x+4, y); with heading 90 it gives (x, y-4); with heading 45 both 2.83 values truncate
   * to 2, giving (x+2, y-2). Bottom reverses both signs. The areas are tested bottom, top, left,
   * then right, and the first that contains the point wins.
   */
  public synchronized void navigate(MouseEvent e) {
    if (bottomBounds!=null && bottomBounds.contains(e.getPoint())) {
      applet.setUserPosition(applet.getCurrentUser().getId(),
          new Point(
              applet.getCurrentUser().getPosition().x -
              (int) (4*Math.cos(applet.getCurrentUser().getHeading()*Math.PI/180)),
              applet.getCurrentUser().getPosition().y +
              (int) (4*Math.sin(applet.getCurrentUser().getHeading()*Math.PI/180))),
          true);
    } else if (topBounds!=null && topBounds.contains(e.getPoint())) {
      applet.setUserPosition(applet.getCurrentUser().getId(),
          new Point(
              applet.getCurrentUser().getPosition().x +
              (int) (4*Math.cos(applet.getCurrentUser().getHeading()*Math.PI/180)),
              applet.getCurrentUser().getPosition().y -
              (int) (4*Math.sin(applet.getCurrentUser().getHeading()*Math.PI/180))),
          true);
    } else if (leftBounds!=null && leftBounds.contains(e.getPoint())) {
      // Left adds 4 degrees and right subtracts 4; no wrapping into a range happens here.
      applet.setUserHeading(applet.getCurrentUser().getId(),
          applet.getCurrentUser().getHeading()+4, true);
    } else if (rightBounds!=null && rightBounds.contains(e.getPoint())) {
      applet.setUserHeading(applet.getCurrentUser().getId(),
          applet.getCurrentUser().getHeading()-4, true);
    }
  }

  public synchronized void mouseClicked(MouseEvent e) {
  }

  public synchronized void mouseDragged(MouseEvent e) {
    navigate(e);
  }

  public synchronized void mouseEntered(MouseEvent e) {
  }

  public synchronized void mouseExited(MouseEvent e) {
  }

  public synchronized void mouseMoved(MouseEvent e) {
  }

  public synchronized void mousePressed(MouseEvent e) {
    navigate(e);
    // Saves the event and replaces the thread, so any earlier repeat loop exits at its next check.
    pendingEvent = e;
    thread = new Thread(this);
    thread.start();
  }

  public synchronized void mouseReleased(MouseEvent e) {
      // Clearing the event stops the repeat loop within one delay.
      pendingEvent = null;
  }

  public synchronized void paint(Graphics g) {
    // Recomputed on every paint so the hit areas follow resizing and image changes.
    updateBounds();
    if (topImage!=null)
      g.drawImage(topImage, topBounds.x, topBounds.y, this);
    if (leftImage!=null)
      g.drawImage(leftImage, leftBounds.x, leftBounds.y, this);
    if (rightImage!=null)
      g.drawImage(rightImage, rightBounds.x, rightBounds.y, this);
    if (bottomImage!=null)
      g.drawImage(bottomImage, bottomBounds.x, bottomBounds.y, this);
  }

  /**
    * Repeats the last pressed navigation step while the button is held; ends
    * when it is released or pressed again.
    */
  public void run() {
    while (true) {
      try {
        // Sleeps outside the lock so the mouse handlers are not held up; an interrupt only ends
        // the wait early.
        Thread.sleep (repeatDelay);
      } catch (InterruptedException e) {
      }
      synchronized (this) {
        // Both checks run under the lock, so a release or a new press made during the sleep takes
        // effect before the next step.
        if (pendingEvent==null || thread!=Thread.currentThread())
          return;
        navigate(pendingEvent);
      }
    }
  }

  public void setBottomImage(Image bottomImage) {
    this.bottomImage = bottomImage;
    repaint();
  }

  public void setTopImage(Image topImage) {
    this.topImage = topImage;
    repaint();
  }

  public void setLeftImage(Image leftImage) {
    this.leftImage = leftImage;
    repaint();
  }

  public void setRightImage(Image rightImage) {
    this.rightImage = rightImage;
    repaint();
  }

  private synchronized void updateBounds() {
    // The top arrow is centred horizontally with its top edge 1.5 arrow heights above the centre.
    // The bottom arrow starts half an arrow below the centre, and left and right mirror this
    // across the horizontal axis. Positions come from arrowSize, but each rectangle takes its
    // width and height from its own image.
    if (topImage!=null)
      topBounds = new Rectangle(
          (getSize().width-topImage.getWidth(this))/2,
          getSize().height/2-ChatRepository.arrowSize.height*3/2,
          topImage.getWidth(this),
          topImage.getHeight(this));
    if (leftImage!=null)
      leftBounds = new Rectangle(
          getSize().width/2-ChatRepository.arrowSize.width*3/2,
          (getSize().height-leftImage.getHeight(this))/2,
          leftImage.getWidth(this),
          leftImage.getHeight(this));
    if (rightImage!=null)
      rightBounds = new Rectangle(
          getSize().width/2+ChatRepository.arrowSize.width/2,
          (getSize().height-rightImage.getHeight(this))/2,
          rightImage.getWidth(this),
          rightImage.getHeight(this));
    if (bottomImage!=null)
      bottomBounds = new Rectangle(
          (getSize().width-bottomImage.getWidth(this))/2,
          getSize().height/2+ChatRepository.arrowSize.height/2,
          bottomImage.getWidth(this),
          bottomImage.getHeight(this));
  }
}
