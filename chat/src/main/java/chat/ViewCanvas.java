/*
 * Draws a first-person picture of the current room from HistoryEntry records: the live snapshot,
 * or the history at the pause date while paused. The record whose userId is the current user's is
 * the viewer. Each paint fills sky and floor in an off-screen buffer, builds the four walls in
 * world coordinates, moves and turns them to the viewer's eye, then clips, projects, sorts and
 * draws them. Next it draws the other users in sight, farthest first, through drawUser, and
 * finally the viewer's own balloon, before copying the buffer to the screen.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
  * The 3D view of the current room from the current user's position and
  * heading: the walls, the users in sight with their balloons, and the own
  * balloon.  While the history is paused, it shows the recorded snapshot.
  */

public class ViewCanvas extends Canvas {
  /**
   * Heights in room units: the eye is 10 above the floor, walls are 30 high and avatars are drawn
   * 14 high.
   */
  private static final double EYE_HEIGHT = 10, WALL_HEIGHT = 30, AVATAR_HEIGHT = 14;
  private static final Color FLOOR_COLOR = new Color(0x8a7a66);
  private static final Light LIGHT = new Light(new Vertex3D(0, 0, -1), 1);
  /**
   * Five planes made by plane(): one with offset 2 along z and four through the eye that lean on
   * z; walls are cut to them before projection.
   */
  private static final Plane3D[] CLIP_PLANES = {
    plane(0, 0, 1, 2), plane(-1, 0, 1, 0), plane(1, 0, 1, 0), plane(0, -1, 1, 0), plane(0, 1, 1, 0)
  };

  private ChatApplet applet;
  /**
   * Reused between paints and rebuilt only when the canvas size changes.
   */
  private Image buffer;

  public ViewCanvas(ChatApplet applet) {
    this.applet = applet;
  }

  private static Plane3D plane(double x, double y, double z, double offset) {
    Plane3D plane = new Plane3D();
    plane.origin = new Vertex3D(x, y, z);
    plane.offset = offset;
    return plane;
  }

  /**
   * Calls paint without clearing, since the buffer covers the whole canvas anyway; this avoids a
   * flash of the background colour.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    final int width = getSize().width, height = getSize().height, cx = width/2;
    if (buffer==null || buffer.getWidth(this)!=width || buffer.getHeight(this)!=height)
      buffer = createImage(width, height);
    Graphics b = buffer.getGraphics();
    Room room = applet.getCurrentRoom();
    Vector entries = applet.isPaused() ? applet.getHistoryAt(applet.getPauseDate()) : applet.getSnapshot();
    HistoryEntry viewer = null;
    // If the current user has no entry, the viewer stays null and only sky and floor are drawn.
    for (int i=0; i<entries.size(); i++)
      if (((HistoryEntry) entries.elementAt(i)).userId == applet.getCurrentUserId())
        viewer = (HistoryEntry) entries.elementAt(i);
    Color sky = ChatRepository.BACKGROUND_COLOR;
    // Catching RuntimeException covers a null room, a null background and text that is not a
    // colour number; each of these keeps the default sky.
    try {
      sky = Color.decode(room.getBackground());
    } catch (RuntimeException e) {
    }
    ChatUtil.fillBackground(b, new Rectangle(0, 0, width, height/2), sky);
    // Using height - height/2 for the floor leaves no gap on odd heights: at a height of 101, the
    // sky takes rows 0 to 49 and the floor takes rows 50 to 100.
    ChatUtil.fillBackground(b, new Rectangle(0, height/2, width, height - height/2), FLOOR_COLOR);
    if (viewer != null && room != null) {
      // Rotates about y by heading - 90. At heading 90 the rotation is 0, so the view looks toward
      // smaller room y, which is up the screen.
      Orientation o = new Orientation(0, viewer.heading - 90, 0);
      Object3D walls = new Object3D();
      // Room y maps to negative z, so the far walls lie at z = d, which is below zero.
      double w = room.getSize().width, d = -room.getSize().height;
      walls.addPolygon(new Square3D(new Vertex3D(0, 0, 0), new Vertex3D(w, WALL_HEIGHT, 0)));
      walls.addPolygon(new Square3D(new Vertex3D(w, 0, 0), new Vertex3D(w, WALL_HEIGHT, d)));
      walls.addPolygon(new Square3D(new Vertex3D(w, 0, d), new Vertex3D(0, WALL_HEIGHT, d)));
      walls.addPolygon(new Square3D(new Vertex3D(0, 0, d), new Vertex3D(0, WALL_HEIGHT, 0)));
      // Puts the eye at the origin: x is taken relative to the viewer, the floor lies EYE_HEIGHT
      // below, and z becomes viewer.y minus the room y, the same mapping used for users below.
      walls.translate(new Vertex3D(-viewer.position.x, -EYE_HEIGHT, viewer.position.y));
      walls.applyOrientation(o);
      // clip returns a new object, so the result is assigned back.
      walls = walls.clip(CLIP_PLANES);
      walls.project(width, height, LIGHT, false);
      walls.sortByDepth();
      walls.draw(b);
      // The users in sight, the farthest first.
      Vector others = new Vector();
      Vector depths = new Vector();
      for (int i=0; i<entries.size(); i++) {
        HistoryEntry entry = (HistoryEntry) entries.elementAt(i);
        // The feet of each user sit on the floor, EYE_HEIGHT below the eye; v is the user's place
        // in view coordinates.
        Vertex3D v = new Vertex3D(entry.position.x - viewer.position.x, -EYE_HEIGHT, viewer.position.y - entry.position.y);
        v.applyOrientation(o);
        // Users less than 4 in front, or behind, are skipped, which also keeps the divisions in
        // drawUser away from zero.
        if (entry != viewer && v.z > 4 && applet.isInSight(viewer.position, viewer.heading, entry.position)) {
          int at = 0;
          while (at<depths.size() && ((Vertex3D) depths.elementAt(at)).z > v.z) at++;
          others.insertElementAt(entry, at);
          depths.insertElementAt(v, at);
        }
      }
      for (int i=0; i<others.size(); i++)
        drawUser(b, (HistoryEntry) others.elementAt(i), (Vertex3D) depths.elementAt(i), viewer.position, cx, height/2);
      // Drawn last, so the viewer's own balloon always sits on top at the lower left.
      new Balloon(new Rectangle(10, height - 90, 200, 80), viewer.message, viewer.color, Balloon.ALIGN_LEFT).paint(b);
    }
    b.dispose();
    g.drawImage(buffer, 0, 0, this);
  }

  /**
    * Draws a user at its place in the view, facing the viewer or not, with its
    * name and its message.
    */
  private void drawUser(Graphics b, HistoryEntry entry, Vertex3D v, Point viewerPosition, int cx, int cy) {
    User user = applet.getUser(entry.userId);
    // The user faces the viewer when the angle from the user to the viewer lies within 90 degrees
    // either side of the user's heading.
    boolean front = ChatUtil.isAngleBetween(ChatUtil.getAngle(entry.position, viewerPosition),
        ChatUtil.subtractAngle(entry.heading, 90), ChatUtil.addAngle(entry.heading, 90));
    Image avatar;
    // With no User for the id, the applet's default avatars are used.
    if (user == null)
      avatar = front ? applet.getAvatar(entry.mood) : applet.getBackAvatar();
    else if (front)
      avatar = applet.getUserAvatar(entry.userId, entry.mood);
    else
      avatar = user.getBackAvatar() != null ? applet.getUserBackAvatar(entry.userId) : applet.getBackAvatar();
    // Perspective divide by depth. With cx 400 and v = (50, -10, 100): x = 600, floor = cy + 40,
    // and h below = 400*14/100 = 56.
    int x = (int) (cx + cx*v.x/v.z), floor = (int) (cy - cx*v.y/v.z);
    int h = (int) (cx*AVATAR_HEIGHT/v.z);
    // Keeps the image's aspect ratio once its size is known, otherwise uses 2/3 of h; Math.max
    // avoids a division by zero.
    int w = avatar.getWidth(this) > 0 ? h*avatar.getWidth(this)/Math.max(1, avatar.getHeight(this)) : h*2/3;
    b.drawImage(avatar, x - w/2, floor - h, w, h, this);
    b.setColor(entry.color);
    if (user != null)
      b.drawString(user.getName(), x - w/2, floor + 12);
    // The balloon is centred over the avatar's head.
    new Balloon(new Rectangle(x - 70, floor - h - 75, 140, 75), entry.message, entry.color).paint(b);
  }
}
