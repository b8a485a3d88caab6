/*
 * Holds the whole chat world in memory and connects it to the login panel, the chat window and the
 * network client. Users and rooms live in two id-keyed tables, and each room also keeps the names
 * of the users inside it, so moveUser keeps both sides in step. Each state change follows the same
 * path: update the model, tell the frame through the notify methods (they do nothing until the
 * frame exists), send an event when asked and connected, and record a history snapshot when the
 * current room is affected. init loads images, then setupWorld builds the starting rooms, the
 * local user, the simulator bots and, last, the frame.
 */
package chat;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Nearly every method that reads or changes users, rooms or history is synchronized on the applet,
 * so network, simulator and UI threads see one consistent world.
 */
public class ChatApplet extends Applet implements Runnable, ChatRepository {

  private LoginPanel loginPanel;
  private ChatFrame frame;
  private ChatClient client;
  private Image[] moodIcons, avatars;
  private Image defaultAvatar, emptyImage, backAvatar, loadingImage;
  /**
   * Tables keyed by numeric id; users maps an id to a User and rooms maps an id to a Room.
   */
  private IntegerHashtable users, rooms, cache;
  /**
   * The id of the local user; it starts at 0, the same id that setupWorld gives the first user.
   */
  private int currentUserId;
  private Date pauseDate, startDate;
  private boolean paused, running;
  private String status;
  private Simulator simulator;
  private HistoryPanel historyPanel;
  /**
   * Maps the Date of each snapshot to a Vector of HistoryEntry for the current room; it is
   * replaced when the current user leaves that room.
   */
  private Hashtable history;
  /**
   * Timer thread that runs this object's run method to put the current user's mood back to 0.
   */
  private Thread moodThread;
  private ImageCanvas canvas;
  /**
   * Created on first use and shared by every waiting loadImage call.
   */
  private MediaTracker tracker;

  public synchronized void addRoom(Room room) {
    rooms.put(room.getId(), room);
    notifyRoomsChanged();
    refreshRooms();
  }

  public synchronized void addUser(User user) {
    users.put(user.getId(), user);
    moveUser(user.getId(), user.getRoom(), false);
    // Only users in the room on screen affect the view, and the user list refreshes only for the
    // local user or someone the local user can see.
    if (user.getRoom() == getCurrentRoomId()) {
      notifyViewChanged();
      if (user.getId() == getCurrentUserId() || isInRange(getCurrentUserId(), user.getId())) {
        notifyUsersChanged();
      }
    }
  }

  public boolean isRunning() {
    return running;
  }

  public synchronized void createRoom() {
    // Connected rooms get the temporary id -1 until the server answers through updateRoom; offline
    // rooms take the next free id, so keys 0 to 7 give 8.
    int roomId = (isConnected() ? -1 : rooms.getMaxKey() + 1);
    Room room = new Room(
      roomId, decode("^9\027ou\1773\015"),
      ROOM_SIZE);
    // Adds the lowest free number to the base name, so if the base name and that name plus 1 both
    // exist, the new room gets the suffix 2.
    if (hasRoom(room.getName())) {
      int suffix;
      for (suffix = 1; hasRoom(room.getName() + suffix); suffix++);
      room.setName(room.getName() + suffix);
    }
    room.setAdministrator(getCurrentUser().getName());
    room.setDemo(!isConnected());
    addRoom(room);
    // The creator moves into the new room right away, before the server has confirmed it when
    // connected.
    moveUser(getCurrentUserId(), roomId, false);
    if (frame != null) {
      frame.showRoom(roomId);
    }
  }

  public void destroy() {
    // destroy and stop test the same system property with opposite conditions, so for a given
    // property value only one of them calls shutdown.
    if (System.getProperty(decode("z=\026.)f9\016+hb")).indexOf(decode("^9\024<dq,\005"))!=-1) {
      shutdown();
    }
  }

  public void notifyRoomChanged(int roomId) {
    if (frame != null) {
      frame.showRoom(roomId);
    }
  }

  public void notifyUserChanged(int userId) {
    if (frame != null) {
      frame.showUser(userId);
    }
  }

  /**
   * Stores the pause time and redraws, so views can use getPauseDate and getHistoryAt to show the
   * room as it was then.
   */
  public synchronized void pauseAt(Date date) {
    paused = true;
    pauseDate = date;
    notifyUsersChanged();
    notifyViewChanged();
  }

  public synchronized void resume() {
    paused = false;
    pauseDate = null;
    notifyUsersChanged();
    notifyViewChanged();
  }

  public void refreshRooms() {
    if (frame != null) {
      frame.refreshRooms();
    }
  }

  public synchronized void removeRoom(int roomId, boolean send) {
    Room room = getRoom(roomId);
    if (room != null) {
      // Each user moves to room 0 first so that removeRoomIfEmpty finds the room empty; a user
      // refused by room 0's access check stays, and the room is then kept.
      Enumeration e = getUserIdsInRoom(roomId).elements();
      while (e.hasMoreElements()) {
        moveUser(((Integer)e.nextElement()).intValue(), 0, send);
      }
      removeRoomIfEmpty(roomId);
      if (send) {
        client.send(new RoomRemoveEvent(roomId));
      }
    }
  }

  private synchronized void recordHistory() {
    // Keys are Dates, and Dates are equal when their milliseconds match, so two snapshots in the
    // same millisecond keep only the later one.
    history.put(new Date(), getSnapshot());
  }

  public synchronized IntegerHashtable getUsers() {
    return users;
  }

  public int getAngleBetween(int userId1, int userId2) {
    return ChatUtil.getAngle(getUser(userId1).getPosition(), getUser(userId2).getPosition());
  }

  public int getAngleTo(int userId, Point position) {
    return ChatUtil.getAngle(getUser(userId).getPosition(), position);
  }

  public int getAngle(Point position1, Point position2) {
    return ChatUtil.getAngle(position1, position2);
  }

  public Date getStartDate() {
    return startDate;
  }

  public ChatClient getClient() {
    return client;
  }

  public synchronized Room getCurrentRoom() {
    return getRoom(getCurrentUser().getRoom());
  }

  public synchronized int getCurrentRoomId() {
    try {
      return getCurrentUser().getRoom();
    }
    catch (Exception ex) {
      return 0;
    }
  }

  public synchronized Vector getSnapshot() {
    // One timestamp is shared by every entry, so the whole room is stored as a single moment.
    Date date = new Date();
    Vector vector = new Vector();
    Vector userIds = getUserIdsInRoom(getCurrentRoomId());
    for (int i = 0; i < userIds.size(); i++) {
      User user = getUser(((Integer)userIds.elementAt(i)).intValue());
      if (user != null) {
        vector.addElement(
          new HistoryEntry(date,
          getCurrentRoomId(),
          user.getId(), user.getPosition(),
          user.getHeading(), user.getColor(),
          user.getMessage(), user.getMood()));
      }
    }
    // Returns a copy of the Vector, but the HistoryEntry objects in it are shared.
    return (Vector)vector.clone();
  }

  public synchronized User getCurrentUser() {
    return getUser(currentUserId);
  }

  public synchronized int getCurrentUserId() {
    return currentUserId;
  }

  public Image getAvatar(int moodId) {
    return (moodId >= 0 && moodId < 6 ? avatars[moodId] : null);
  }

  public Image getBackAvatar() {
    return backAvatar;
  }

  public int getPort() {
    try {
      // Accepts the port parameter only if it parses and is above 2048: "6000" gives 6000, while
      // "80", a missing value or "abc" give 5555.
      return (getParameter(decode("`3\022;")) != null &&
              new Integer(getParameter(decode("`3\022;"))).intValue() > 2048 ?
              new Integer(getParameter(decode("`3\022;")))
              .intValue() :
              5555);
    }
    catch (NumberFormatException e) {
      return 5555;
    }
  }

  public int getDistanceTo(int userId, Point position) {
    return getDistance(getUser(userId).getPosition(), position);
  }

  public int getDistance(Point position1, Point position2) {
    // Straight-line distance cut down to an int: from (0,0) to (3,4) gives 5, and to (1,1) gives 1
    // (from 1.41).
    return (int)Math.sqrt(Math.pow(position1.x - position2.x, 2) +
                          Math.pow(position1.y - position2.y, 2));
  }

  public Image getDefaultAvatar() {
    return defaultAvatar;
  }

  public Date getPauseDate() {
    return pauseDate;
  }

  public synchronized Vector getHistoryAt(Date date) {
    // Finds the latest snapshot strictly before the given date; if there is none, prev stays at
    // time 0 and usually an empty Vector is returned.
    Date prev = new Date(0);
    for (Enumeration e = history.keys(); e.hasMoreElements(); ) {
      Date cur = (Date)e.nextElement();
      if (cur.getTime() < date.getTime() && cur.getTime() > prev.getTime()) {
        prev = cur;
      }
    }
    Object v = history.get(prev);
    return (v != null ? (Vector)((Vector)v).clone() : new Vector());
  }

  public String getHost() {
    return getCodeBase().getHost();
  }

  public Image loadImage(String filename) {
    return loadImage(filename, false);
  }

  public Image loadImage(String filename, boolean wait) {
    // First tries to read the bytes from the class path; if that fails, it falls back to loading
    // the image from the resource URL.
    byte[] image = readResource(decode("?5\015.`u/O") + filename);
    Image img;
    if (image != null) {
      img = Toolkit.getDefaultToolkit().
          createImage(image);
    }
    else {
      img = getImage(getClass().
                     getResource(decode("?5\015.`u/O") + filename));
    }
    if (wait) {
      if (tracker == null) {
        tracker = new MediaTracker(this);
      }
      // All images share tracker id 0, so a wait also covers images added earlier that are still
      // loading, for up to 5000 ms in total.
      tracker.addImage(img, 0);
      try {
        tracker.waitForID(0, 5000);
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
    return img;
  }

  public ImageCanvas getCanvas() {
    // Callers each get a copy of the canvas.
    return (ImageCanvas)canvas.clone();
  }

  public Image getMoodIcon(int mood) {
    if (mood < 6) {
      return moodIcons[mood];
    }
    else {
      return emptyImage;
    }
  }

  public synchronized int getRoomCount() {
    return rooms.size();
  }

  public User getRandomUser() {
    Vector userIds = getUserIdsInRoom(getCurrentRoomId());
    // nextFloat is in [0,1), so the index runs from 0 to size minus 1; the current room needs at
    // least one user.
    return getUser( ( (Integer) userIds.elementAt( (int) (userIds.size() *
        new Random().nextFloat()))).intValue());
  }

  public byte[] readResource(String resourceName) {
    // Returns null when the resource is missing or cannot be read, which tells loadImage to use
    // its fallback.
    try (InputStream is = getClass().getResourceAsStream(resourceName)) {
      if (is == null) {
        return null;
      }
      return is.readAllBytes();
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public synchronized Room getRoom(int roomId) {
    return (Room)rooms.get(roomId);
  }

  public Room getRoomByName(String name) {
    return getRoom(getRoomIdByName(name));
  }

  public synchronized int getRoomIdByName(String name) {
    for (Enumeration e = getRoomIds();
              e.hasMoreElements(); ) {
      int roomId = ((Integer)e.nextElement()).intValue();
      // A linear scan over rooms; the first match wins, and -1 means no room has that name.
      if (getRoom(roomId).getName().equals(name)) {
        return roomId;
      }
    }
    return -1;
  }

  public synchronized Enumeration getRoomIds() {
    return rooms.keys();
  }

  public synchronized Vector getUserIdsInRoom(int roomId) {
    Vector userIds = new Vector();
    Room room = getRoom(roomId);
    if (room != null) {
      // Rooms keep user names, not ids, so each name is turned back into an id; a name with no
      // user becomes -1.
      Enumeration e = room.getUserNameVector().elements();
      while (e.hasMoreElements()) {
        userIds.addElement(new Integer(getUserId((String)e.nextElement())));
      }
    }
    return userIds;
  }

  public Image getLoadingImage() {
    return loadingImage;
  }

  public String getStatus() {
    return status;
  }

  public Image getEmptyImage() {
    return emptyImage;
  }

  public synchronized User getUser(int userId) {
    return (User)users.get(userId);
  }

  public Image getUserMoodAvatar(int userId) {
    return getUserAvatar(userId, getUser(userId).getMood());
  }

  public Image getUserAvatar(int userId, int mood) {
    Image avatar = getUser(userId).getAvatar(mood);
    if (avatar == null) {
      // A user without their own picture for a mood gets the default picture; moods of 6 or more
      // use picture 0 of the default set.
      avatar = (mood < 6 ? avatars[mood] : avatars[0]);
    }
    return avatar;
  }

  public Image getUserBackAvatar(int userId) {
    return getUser(userId).getBackAvatar();
  }

  public synchronized int getUserId(String userName) {
    for (Enumeration e = users.keys();
         e.hasMoreElements(); ) {
      int userId = ( (Integer) e.nextElement()).intValue();
      // Finds the first user with this name; if several share a name, only one id is returned.
      if (getUser(userId).getName().equals(userName)) {
        return userId;
      }
    }
    return -1;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean canSee(int userId1, int userId2) {
    User user1 = getUser(userId1);
    User user2 = getUser(userId2);
    // A user never sees themself, and users in different rooms never see each other.
    if (user1 != user2 &&
        user1.getRoom() == user2.getRoom()) {
      return isInFront(userId1, user2.getPosition());
    }
    return false;
  }

  public boolean isInFront(int userId, Point position) {
    User user = getUser(userId);
    int distance = getDistanceTo(userId, position);
    int angle = getAngleTo(userId, position);
    // within 60 units and 60 degrees either side of the heading
    return distance <= 60 &&
        ChatUtil.isAngleBetween(
            angle,
            ChatUtil.subtractAngle(user.getHeading(), 60),
            ChatUtil.addAngle(user.getHeading(), 60));
  }

  public boolean isInRange(int userId1, int userId2) {
    try {
      User user1 = getUser(userId1);
      User user2 = getUser(userId2);
      // Any failed lookup, such as an unknown id, is caught and treated as out of range.
      if (user1 != user2 &&
          user1.getRoom() == user2.getRoom()) {
        return isInSight(user1.getPosition(), user1.getHeading(),
                         user2.getPosition());
      }
    }
    catch (Exception e) {}
    return false;
  }

  public boolean isInRangeOf(int userId, Point position) {
    try {
      return isInSight(getUser(userId).getPosition(),
                       getUser(userId).getHeading(), position);
    }
    catch (Exception ex) {
      return false;
    }
  }

  public boolean isInSight(Point position1, int heading1,
                           Point position2) {
    int distance = getDistance(position1, position2);
    int angle = getAngle(position1, position2);
    // within 240 units and 80 degrees either side of the heading
    return distance <= 240 &&
        ChatUtil.isAngleBetween(
            angle,
            ChatUtil.subtractAngle(heading1, 80),
            ChatUtil.addAngle(heading1, 80));
  }

  public void init() {
    history = new Hashtable();
    // The logo and the loading image are waited on so they are ready before the login panel draws.
    canvas = new ImageCanvas(loadImage(decode("|3\007 )w5\006"), true),
                             LOGO_STYLE);
    canvas.attach(this, decode("b9\001+jur\010;j|"));
    moodIcons = new Image[6];
    avatars = new Image[6];
    // Index 0 of an avatar set is the back view, and indexes 1 to 6 are the six mood pictures.
    backAvatar = loadImage(AVATAR_SETS[0][0]);
    for (int i = 0; i < 6; i++) {
      moodIcons[i] = loadImage(MOOD_ICON_FILES[i]);
      avatars[i] = loadImage(AVATAR_SETS[0][i + 1]);
    }
    defaultAvatar = loadImage(decode("q*\001;fbr\007&a"));
    emptyImage = loadImage(decode("u1\020;~>;\011)"));
    setBackground(BACKGROUND_COLOR);
    loadingImage = loadImage(decode("|3\001+n~;N(nv"), true);
    setLayout(new GridLayout());
    loginPanel = new LoginPanel(this);
    add(loginPanel);
    // The client and every image must exist before setupWorld, because it gives the first user
    // these avatars and the world refers to the client.
    client = new ChatClient(getHost(), this);
    setupWorld();
  }

  public boolean isConnected() {
    return (client != null && client.isConnected());
  }

  public synchronized void moveUser(int userId, int roomId, boolean send) {
    // Nothing happens if the user or the target room is unknown.
    if (users.containsKey(userId) && rooms.containsKey(roomId)) {
      Room room = getRoom(roomId);
      User user = getUser(userId);
      if (room.hasAccess(user.getName())) {
        // Both flags are worked out before setRoom, because the current room id comes from the
        // current user's own room and changes during the move.
        boolean leaveCurRoom = (user.getRoom() == getCurrentRoomId()
                            &&
                            roomId != getCurrentRoomId());
        boolean currentRoom = (user.getRoom() == getCurrentRoomId()
                               ||
                               roomId == getCurrentRoomId());
        // The old room may already be gone, for example after setRooms or removeRoomIfEmpty, so
        // the user is removed from it only if it still exists.
        if (getRoom(getUser(userId).getRoom()) != null) {
          getRoom(user.getRoom()).removeUser(user.getName());
        }
        user.setRoom(roomId);
        room.addUser(user.getName());
        if (userId == getCurrentUserId()) {
          setStatus(decode("I3\025ofb9@!hg|\011!'b3\017\"'") + room.getName());
          if (leaveCurRoom) {
            // Leaving the room on screen throws away its history, since the snapshots belong to
            // that room.
            clearHistory();
          }
          if (send) {
            // Only the local user's own moves are sent to the server; moves of other users come
            // from outside.
            client.send(new UserRoomEvent(userId, roomId, new Point()));
          }
        }
        notifyUsersChanged();
        notifyViewChanged();
        notifyLayoutChanged();
        // True when the user left or entered the room on screen, so that change is recorded as a
        // new snapshot.
        if (currentRoom) {
          recordHistory();
        }
      }
      else {
        if (userId == getCurrentUserId()) {
          setStatus(decode("I3\025ooq*\005oi\177|\001,du/\023os\177|\022 h}|") + room.getName());
        }
      }
    }
  }

  public synchronized void resetUsers() {
    // Only the current user survives: the table is replaced, every room's name list is cleared,
    // and the user is added back into their room.
    User user = getCurrentUser();
    users = new IntegerHashtable();
    for (Enumeration e = getRoomIds(); e.hasMoreElements(); ) {
      getRoom( ( (Integer) e.nextElement()).intValue()).removeAllUsers();
    }
    addUser(user);
    notifyViewChanged();
    notifyUsersChanged();
  }

  public synchronized void clearRooms() {
    for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
      Room room = (Room)e.nextElement();
      // Room 0 is kept as the fallback room that users are moved into.
      if (room.getId() != 0) {
        removeRoom(room.getId(), false);
      }
    }
  }

  public synchronized void removeRoomIfEmpty(int roomId) {
    if (getRoom(roomId) != null &&
        getRoom(roomId).getNrOfUsers() == 0) {
      rooms.remove(roomId);
      notifyRoomsChanged();
      refreshRooms();
    }
  }

  public synchronized void removeDefaultUser() {
    // User 0 is the first user made by setupWorld; it is removed only after another user has
    // become current.
    if (getCurrentUserId() != 0) {
      removeUser(0);
    }
  }

  public synchronized void removeUser(int userId) {
    // The current user can never be removed through this method.
    if (userId != getCurrentUserId()) {
      if (users.containsKey(userId)) {
        int room = getUser(userId).getRoom();
        getRoom(room).removeUser(getUser(userId).getName());
        users.remove(userId);
        notifyLayoutChanged();
        if (room == getCurrentRoomId()) {
          notifyViewChanged();
          notifyUsersChanged();
        }
      }
    }
  }

  public void notifyRoomsChanged() {
    if (frame != null) {
      frame.roomsChanged();
    }
  }

  public void notifyUserListChanged() {
    if (frame != null) {
      frame.userListChanged();
    }
  }

  public void notifyAvatarChanged() {
    if (frame != null) {
      frame.avatarChanged();
    }
  }

  public void notifyViewChanged() {
    if (frame != null) {
      frame.viewChanged();
    }
  }

  public void onIdle() {
  }

  public void notifyUsersChanged() {
    if (frame != null) {
      frame.usersChanged();
    }
  }

  public synchronized void clearHistory() {
    history = new Hashtable();
    if (historyPanel != null) {
      historyPanel.clear();
    }
  }

  public boolean hasRoom(String name) {
    return (getRoomByName(name) != null);
  }

  public void run() {
    try {
      // Waits the user's mood timeout in seconds; an interrupt only ends the wait early, and the
      // mood is still reset.
      Thread.sleep(getCurrentUser().getMoodTimeout() * 1000);
    }
    catch (InterruptedException e) {
    }
    // The reset goes through setUserMood, which starts a new timer, so while the timeout is above
    // 0 the reset happens again each period.
    setUserMood(getCurrentUserId(), 0, isConnected());
  }

  public synchronized void moveCurrentUserToRoom(int roomId) {
    moveUser(getCurrentUserId(), roomId, isConnected());
  }

  public synchronized void setCurrentUser(User user) {
    addUser(user);
    switchUser(user.getId());
  }

  public synchronized void switchUser(int userId) {
    if (users.containsKey(userId)) {
      currentUserId = userId;
      // Moving the user into the room they are already in updates the room's name list and the
      // notifications for the new viewpoint, without sending anything.
      moveUser(userId, getUser(userId).getRoom(), false);
      notifyUsersChanged();
      notifyViewChanged();
      notifyAvatarChanged();
      notifyUserListChanged();
    }
  }

  public void setHistoryPanel(HistoryPanel historyPanel) {
    this.historyPanel = historyPanel;
  }

  public synchronized void setRooms(IntegerHashtable rooms) {
    // The existing room 0 is kept and replaces any room 0 in the new table, and the current user
    // is sent there because their old room may not exist anymore.
    Room defaultRoom = (Room)this.rooms.get(0);
    this.rooms = rooms;
    this.rooms.put(0, defaultRoom);
    moveUser(getCurrentUserId(), 0, false);
    refreshRooms();
    notifyRoomsChanged();
  }

  public void setStatus(String message) {
    setStatus(message, false);
  }

  public synchronized void setStatus(String message, boolean server) {
    status = message;
    if (frame != null) {
      frame.setStatus(message);
    }
    // Only messages marked as from the server also appear on the login panel.
    if (loginPanel != null && server) {
      loginPanel.setStatus(message);
    }
  }

  public synchronized void setUserHeading(int userId, int heading, boolean send) {
    User user = getUser(userId);
    if (user != null) {
      user.setHeading(heading);
      if (user == getCurrentUser() ||
          isInRange(getCurrentUser().getId(), user.getId())) {
        notifyUsersChanged();
      }
      notifyViewChanged();
      // Changes by the local user itself are not recorded here; only other users' headings in the
      // current room create snapshots.
      if (userId != getCurrentUserId() && user.getRoom() == getCurrentRoomId()) {
        recordHistory();
      }
      if (user == getCurrentUser() && send && isConnected()) {
        client.send(new UserHeadingEvent(user.getId(), user.getHeading()));
      }
    }
  }

  public synchronized void setUserMessage(int userId, String message, boolean send) {
    User user = getUser(userId);
    if (user != null) {
      user.setMessage(message);
      if (user == getCurrentUser()) {
        if (send && isConnected()) {
          client.send(new UserMessageEvent(user.getId(), message));
        }
        // The new mood comes from the message text through the user, so it is also sent and
        // restarts the mood timer.
        setUserMood(user.getId(), user.getMood(message), send);
        notifyUsersChanged();
      }
      else {
        if (isInRange(getCurrentUser().getId(), user.getId())) {
          notifyUsersChanged();
        }
      }
      // History and the chat log are kept only for the room on screen and never for users marked
      // as commercial banners; snapshots also need a history panel.
      if (user.getRoom() == getCurrentRoomId() && !user.isCommercialBanner()) {
        if (historyPanel != null) {
          recordHistory();
          historyPanel.addMessage(new Date(), message, user.getColor());
        }
        if (frame != null) {
          frame.addMessage(user.getName(), message);
        }
      }
    }
  }

  public synchronized void setUserMood(int userId, int mood, boolean send) {
    User user = getUser(userId);
    if (user != null) {
      user.setMood(mood);
      if (user == getCurrentUser()) {
        if (frame != null) {
          frame.avatarChanged();
        }
        if (send && isConnected()) {
          client.send(new UserMoodEvent(user.getId(), mood));
        }
        // Starting a new timer first stops a running one, so only the latest mood change counts.
        if (user.getMoodTimeout() > 0) {
          if (moodThread != null && moodThread.isAlive()) {
            moodThread.stop();
          }
          moodThread = new Thread(this);
          moodThread.start();
        }
      }
      else {
        if (isInRange(getCurrentUser().getId(), user.getId())) {
          notifyUsersChanged();
        }
      }
      if (user.getRoom() == getCurrentRoomId()) {
        recordHistory();
      }
    }
  }

  public synchronized void setUserPosition(int userId, Point position, boolean send) {
    Room room = getCurrentRoom();
    if (room != null) {
      // Keeps the point 1 unit inside the room edges: with a width of 400, x = 500 becomes 398 and
      // x = -5 becomes 1.
      position = new Point(
          Math.max(Math.min(position.x, room.getSize().width - 2), 1),
          Math.max(Math.min(position.y, room.getSize().height - 2), 1));
      User user1 = getUser(userId);
      if (user1 != null) {
        boolean hasCollision = false;
        Vector userIds = getUserIdsInRoom(getCurrentRoomId());
        for (Enumeration e = userIds.elements();
             e.hasMoreElements() && !hasCollision;) {
          User user2 = getUser( ( (Integer) e.nextElement()).intValue());
          if (user2 != null) {
            // Each other user blocks a 12 by 12 square around its position; for a user at
            // (100,100), points with x and y from 94 to 105 collide.
            Rectangle r = new Rectangle(user2.getPosition().x - 6,
                                        user2.getPosition().y - 6,
                                        12, 12);
            hasCollision = (r.contains(position) && user2 != user1);
          }
        }
        if (!hasCollision) {
          boolean wasInRange = isInRange(getCurrentUser().getId(), user1.getId());
          user1.setPosition(position);
          if (wasInRange ||
              isInRange(getCurrentUser().getId(), user1.getId()) ||
              user1 == getCurrentUser()) {
            notifyUsersChanged();
          }
          notifyViewChanged();
          if (userId != getCurrentUserId() && user1.getRoom() == getCurrentRoomId()) {
            recordHistory();
          }
        }
        // Sending happens even after a collision, in which case the unchanged position is sent.
        if (user1 == getCurrentUser() && send && isConnected()) {
          client.send(new UserPositionEvent(user1.getId(), user1.getPosition()));
        }
      }
    }
  }

  public void notifyChatCleared() {
    if (frame != null) {
      frame.chatCleared();
    }
  }

  public void showPage(URL url, String target) {
    getAppletContext().showDocument(url, target);
  }

  public void notifyUserEntered(int userId) {
    if (frame != null) {
      frame.userEntered(userId);
    }
  }

  public void notifyUserLeft(int userId) {
    if (frame != null) {
      frame.userLeft(userId);
    }
  }

  public void setupWorld() {
    startDate = new Date();
    users = new IntegerHashtable();
    rooms = new IntegerHashtable();

    // Add rooms.
    for (int i = 0; i < ROOM_NAMES.length; i++) {
      Room room = new Room(i, ROOM_NAMES[i], ROOM_SIZE);
      room.setPrivate(PRIVATE_ROOMS[i]);
      room.setDemo(i != 0);
      if (INVITE_ROOMS[i]) {
        room.inviteUser(decode("W)\005<s"));
      }
      addRoom(room);
    }

    // Add core user.
    User coreUser = new User(0, decode("W)\005<s"),
                             "", Color.red,
                             new Point(
                             ROOM_SIZE.
                             width / 2,
                             ROOM_SIZE.height / 2),
                             0, 0, 0);
    coreUser.setBackAvatar(backAvatar);
    for (int i = 0; i < 6; i++) {
      coreUser.setAvatar(i, avatars[i]);
    }
    // The frame is still null here, so every notification raised while building the world does
    // nothing.
    setCurrentUser(coreUser);

    // Start simulator.
    simulator = new Simulator(this);
    simulator.start();

    // Add bots.
    Random r = new Random();
    User[] bots = new User[BOT_NAMES.length];
    for (int i = 0; i < BOT_NAMES.length; i++) {
      // Bot ids start at 1000000 so they stay apart from real user ids; each color channel is
      // between 0 and 192, and the start position is inside 150 by 150.
      addUser(bots[i] = new User(1000000 + i, BOT_NAMES[i],
                         "",
                         new Color( (int) (193 * r.nextDouble()),
                                   (int) (193 * r.nextDouble()),
                                   (int) (193 * r.nextDouble())),
                                   new Point(
                                   (int) (150 * r.nextDouble()),
                                   (int) (150 * r.nextDouble())),
                                   (int) (360 * r.nextDouble()),
                                   0, 1));
      bots[i].setAvatar(0, loadImage(BOT_AVATAR_FILES[i]));
      bots[i].setCommercialBanner(BOT_BANNERS[i]);
      simulator.addSimulatedUser(bots[i]);
    }

    // The frame is built last, after rooms, users and bots exist, so it shows the complete world
    // right away.
    frame = new ChatFrame(this);
    frame.setSize(800, 620);
    frame.setVisible(true);

    this.paused = false;
    setStatus("", true);
    running = true;
  }

  public void stop() {
    if (System.getProperty(decode("z=\026.)f9\016+hb")).indexOf(decode("^9\024<dq,\005"))==-1) {
      shutdown();
    }
  }

  public void shutdown() {
    // Clears the running flag first so other loops can see that shutdown has started, then closes
    // the connection, stops the simulator and closes the window.
    running = false;
    client.disconnect();
    if (simulator != null && simulator.isAlive()) {
      simulator.stop();
    }
    if (frame != null) {
      frame.setVisible(false);
      frame = null;
    }
  }

  public void removeBots() {
    for (int i = 0; i < BOT_NAMES.length; i++) {
      // Uses the same id scheme as setupWorld: bot i has id 1000000 plus i.
      if (getUser(1000000 + i) != null) {
        removeUser(1000000 + i);
      }
    }
  }

  public synchronized void updateRoom(Room room, boolean send) {
    if (send) {
      // The id -1 marks a room that the server has not created yet, as set in createRoom.
      if (room.getId() == -1) {
        client.send(new RoomCreateEvent(room));
      }
      else {
        client.send(new RoomUpdateEvent(room));
      }
    }
    else {
      addRoom(room);
      if (room.isAdministrator(getCurrentUser().getName())) {
        if (frame.roomEditor.getRoomId() == room.getId()) {
          frame.roomEditor.setRoom(room);
        }
        // If the current user is still in the temporary room -1, they move into the confirmed
        // room, and the temporary room is removed once it is empty.
        if (getCurrentRoomId() == -1) {
          moveUser(getCurrentUserId(), room.getId(), isConnected());
          removeRoomIfEmpty( -1);
          frame.roomEditor.setRoom(room);
        }
      }
      notifyRoomsChanged();
    }
  }

  public void notifyLayoutChanged() {
    if (frame != null) {
      frame.layoutChanged();
    }
  }

  public synchronized void updateUser(User user, boolean send) {
    if (send) {
      client.send(new UserUpdateEvent(user));
    }
    else {
      if (!isConnected()) {
        // Offline, the avatar URLs are loaded locally; an empty URL sets the picture to null, so
        // getUserAvatar falls back to the default set.
        if (!user.getBackAvatarURL().equals("")) {
          user.setBackAvatar(loadImage(user.getBackAvatarURL()));
        }
        else {
          user.setBackAvatar(null);
        }
        for (int i = 0; i < user.getNrOfMoods(); i++) {
          if (!user.getAvatarURL(i).equals("")) {
            user.setAvatar(i, loadImage(user.getAvatarURL(i)));
          }
          else {
            user.setAvatar(i, null);
          }
        }
      }
      // addUser replaces the stored user with this object and moves it into the room it names.
      addUser(user);
      notifyRoomsChanged();
      if (user.getId() == getCurrentUser().getId() &&
          frame != null) {
        frame.userListChanged();
      }
    }
  }

  // XOR-decodes an obfuscated string literal with a repeating five-value key.
  private static String decode(String s) {
    char[] c = s.toCharArray();
    for (int i = 0, n = c.length; i < n; ++i) {
      // The key repeats every five characters by index, so characters 0, 5 and 10 share one value;
      // XOR undoes itself, so applying decode twice gives back the input.
      c[i] ^= switch (i % 5) {
        case 0 -> 0x10;
        case 1 -> 0x5c;
        case 2 -> 0x60;
        case 3 -> 0x4f;
        default -> 0x07;
      };
    }
    return String.valueOf(c);
  }

}
