/*
 * Shows the current user's avatar shrunk in the middle, with one mood icon per mood on a ring
 * around it. The user picks a mood by pressing or dragging on the dial with any button but the
 * right one, or by choosing from a popup menu opened with a right click. paint rebuilds that popup
 * from the mood names each time, so a menu item's index is its mood index, and it draws through an
 * offscreen buffer. The canvas keeps no mood of its own: every change goes to the applet's
 * setUserMood, and paint reads the current mood back from the applet.
 */
package chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.SwingUtilities;

/**
  * The mood chooser.
  */

public class MoodCanvas extends PortraitCanvas implements MouseListener, MouseMotionListener, ActionListener {
  /**
   * The portrait fills 60 percent of the canvas in its limiting dimension, which leaves the outer
   * band free for the ring of mood icons.
   */
  private static final double portraitScale = 0.6000000000000001;

  private ChatApplet applet;
  /**
   * Offscreen image kept between paints and reallocated only when the canvas size changes.
   */
  private Image buffer;
  private PopupMenu moodMenu;

  public MoodCanvas(ChatApplet applet) {
    super();
    super.scale = portraitScale;
    this.applet = applet;
    moodMenu = new PopupMenu();
    add(moodMenu);
    addMouseListener(this);
    addMouseMotionListener(this);
    moodMenu.addActionListener(this);
  }

  /**
   * Maps the chosen label back to a mood index by its position in the menu; if labels repeat,
   * setUserMood is called once for each matching item. This path passes the applet's connection
   * state, while the mouse paths always pass true.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == moodMenu) {
      for (int i=0; i<moodMenu.getItemCount(); i++)
        if (moodMenu.getItem(i).getLabel().equals(e.getActionCommand()))
          applet.setUserMood(applet.getCurrentUserId(), i, applet.isConnected());
      return;
    }
  }

  /**
    * Returns the mood whose sector of the dial contains the given point.
    */
  public int moodAt(Point mousePt) {
    // Takes the angle of the point around the canvas centre and rotates it by 90 degrees plus half
    // a sector, so sector edges fall halfway between icons. It then scales the result to an index
    // with integer arithmetic. With 8 moods the offset is 90 + 360/8/2 = 112 (integer division),
    // and angle*8/360 picks one of the 8 slots. A mood count of zero would divide by zero.
    return ChatUtil.rotateAngle(ChatUtil.getAngle(
        new Point(getSize().width/2, getSize().height/2), mousePt),
        90 + 360/applet.getCurrentUser().getNrOfMoods()/2
    ) * applet.getCurrentUser().getNrOfMoods()/360;
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    // Right-button drags are left to the popup. Other drags set a mood only when the sector under
    // the pointer differs from the current mood, so moving within one sector sends no repeated
    // updates.
    if (!SwingUtilities.isRightMouseButton(e))
      if (moodAt(e.getPoint()) != applet.getCurrentUser().getMood())
        applet.setUserMood(applet.getCurrentUser().getId(),
            moodAt(e.getPoint()), true);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    if (!SwingUtilities.isRightMouseButton(e))
      if (moodAt(e.getPoint()) != applet.getCurrentUser().getMood())
        applet.setUserMood(applet.getCurrentUser().getId(),
            moodAt(e.getPoint()), true);
  }

  public void mouseReleased(MouseEvent e) {
    // The popup opens at the pointer when the right button is released; other buttons get the same
    // sector check as press and drag.
    if (SwingUtilities.isRightMouseButton(e))
      moodMenu.show(this, e.getX(), e.getY());
    else
      if (moodAt(e.getPoint()) != applet.getCurrentUser().getMood())
        applet.setUserMood(applet.getCurrentUser().getId(),
            moodAt(e.getPoint()), true);
  }

  public void paint(Graphics g) {
    int i;
    // Rebuilt on every paint so the menu follows the current user's mood list.
    moodMenu.removeAll();
    for (i=0; i<applet.getCurrentUser().getNrOfMoods(); i++)
      moodMenu.add(applet.getCurrentUser().getMoodName(i));
    final int width = getSize().width, height = getSize().height;
    if (buffer==null || buffer.getWidth(this)!=width || buffer.getHeight(this)!=height)
      buffer = createImage(width, height);
    Graphics b = buffer.getGraphics();
    b.setColor(getBackground());
    b.fillRect(0, 0, width, height);
    // Calls this class's setImage, which skips the repaint that the inherited setter would request
    // from inside paint.
    setImage(applet.getUserMoodAvatar(applet.getCurrentUserId()));
    super.paint(b);
    b.setColor(Color.darkGray);
    b.drawOval(ChatRepository.moodIconSize.width/2, ChatRepository.moodIconSize.height/2,
        width-ChatRepository.moodIconSize.width, height-ChatRepository.moodIconSize.height);
    b.setColor(Color.black);
    for (i=0; i<applet.getCurrentUser().getNrOfMoods(); i++) {
      // Icon i is centred at an angle of i*360/n whole degrees, with x from the sine and y from
      // the cosine, on an ellipse inset by half an icon. Mood 0 therefore sits straight below the
      // centre, and with 4 moods mood 1 sits at the right edge.
      b.drawImage(applet.getMoodIcon(i),
          (int) (width/2 +
          Math.sin(i*360/applet.getCurrentUser().getNrOfMoods()*Math.PI/180) *
          (width/2-ChatRepository.moodIconSize.width/2)) - ChatRepository.moodIconSize.width/2,
          (int) (height/2 +
          Math.cos(i*360/applet.getCurrentUser().getNrOfMoods()*Math.PI/180) *
          (height/2-ChatRepository.moodIconSize.height/2) - ChatRepository.moodIconSize.height/2), this);
      // The current mood is ringed by two nested ovals one pixel apart, which draws a two-pixel
      // outline.
      if (i == applet.getCurrentUser().getMood()) {
        b.drawOval((int) (width/2 +
          Math.sin(i*360/applet.getCurrentUser().getNrOfMoods()*Math.PI/180) *
          (width/2-ChatRepository.moodIconSize.width/2)) - ChatRepository.moodIconSize.width/2,
            (int) (height/2 +
          Math.cos(i*360/applet.getCurrentUser().getNrOfMoods()*Math.PI/180) *
          (height/2-ChatRepository.moodIconSize.height/2)) - ChatRepository.moodIconSize.height/2,
          ChatRepository.moodIconSize.width-1, ChatRepository.moodIconSize.height-1);
        b.drawOval((int) (width/2 +
          Math.sin(i*360/applet.getCurrentUser().getNrOfMoods()*Math.PI/180) *
          (width/2-ChatRepository.moodIconSize.width/2)) - ChatRepository.moodIconSize.width/2+1,
            (int) (height/2 +
          Math.cos(i*360/applet.getCurrentUser().getNrOfMoods()*Math.PI/180) *
          (height/2-ChatRepository.moodIconSize.height/2)) - ChatRepository.moodIconSize.height/2+1,
          ChatRepository.moodIconSize.width-3, ChatRepository.moodIconSize.height-3);
      }
    }
    b.dispose();
    // The finished frame reaches the screen in one copy, so partial drawing is never shown.
    g.drawImage(buffer, 0, 0, this);
  }

    /**
     * Replaces the portrait without requesting a repaint, which suits calls made from inside
     * paint.
     */
    public void setImage(Image img) {
	super.image = img;
    }
}
