package chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Enumeration;

/**
  * The chat applet's connection to the server: sends the login request and
  * the applet's events, and applies the server's objects to the applet.
  */

public class ChatClient {
  private String host;
  private ChatApplet applet;
  private Socket socket;
  private ObjectOutputStream out;
  private boolean connected;
  /** Held while the current connection changes and while a reading thread applies what it read. */
  private final Object reading = new Object();

  public ChatClient(String host, ChatApplet applet) {
    this.host = host;
    this.applet = applet;
  }

  /**
    * Returns true while a user is logged in on the server.
    */
  public boolean isConnected() {
    return connected;
  }

  /**
    * Connects to the server at the applet's port and sends a login request;
    * the answer arrives in the reading thread.
    */
  public void login(UserLoginRequest request) {
    synchronized (reading) {
      // Any previous connection is logged out and closed first.
      disconnect();
      try {
        // own lets the reading thread tell whether its socket is still the current one.
        Socket own = socket = new Socket(host, applet.getPort());
        out = new ObjectOutputStream(own.getOutputStream());
        // This constructor blocks until the server's stream header arrives.
        ObjectInputStream in = new ObjectInputStream(own.getInputStream());
        // The reader applies objects only while holding reading, which login still holds, so the
        // reply is handled only after login returns.
        new Thread(() -> read(own, in)).start();
        send(request);
      } catch (IOException e) {
        applet.setStatus("No connection to the server: " + e.getMessage(), true);
        close();
      }
    }
  }

  public synchronized void send(Object o) {
    try {
      if (out != null) {
        out.writeObject(o);
        // Without reset, an object sent again after a change would be written as a reference to
        // its earlier copy.
        out.reset();
        out.flush();
      }
    } catch (IOException e) {
      // The reading thread then finds its connection lost, says so and closes it.
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
    * Logs the user out, if logged in, and closes the connection.
    */
  public void disconnect() {
    synchronized (reading) {
      if (connected)
        send(new UserLogoutEvent(applet.getCurrentUserId()));
      close();
    }
  }

  /**
   * Synchronized like send, so out cannot be cleared during a write.
   */
  private synchronized void close() {
    connected = false;
    try {
      if (socket != null)
        socket.close();
    } catch (IOException e) {
    }
    socket = null;
    out = null;
  }

  /**
    * Reads the server's objects until the connection ends; once the connection
    * is no longer the current one, it neither applies nor closes anything.
    */
  private void read(Socket own, ObjectInputStream in) {
    try {
      while (true) {
        Object o = in.readObject();
        synchronized (reading) {
          // Objects from a replaced connection are dropped.
          if (own != socket)
            return;
          handle(o);
        }
      }
    } catch (Exception e) {
      synchronized (reading) {
        if (own == socket) {
          // The lost-connection message appears only after a login succeeded.
          if (connected)
            applet.setStatus("The connection to the server is lost.", true);
          close();
        }
      }
    }
  }

  private void handle(Object o) {
    if (o instanceof UserLoginRequest) {
      UserLoginRequest request = (UserLoginRequest) o;
      // Result 1 accepts the login. Other users are dropped, then rooms other than 0 are removed.
      if (request.result == 1) {
        connected = true;
        applet.setCurrentUser(request.user);
        applet.resetUsers();
        applet.clearRooms();
      } else
        close();
      applet.setStatus(request.message, true);
    } else if (o instanceof RoomListEvent) {
      // The server's rooms carry stale user lists: the users' login events fill them.
      for (Enumeration e = ((RoomListEvent) o).rooms.elements(); e.hasMoreElements(); )
        ((Room) e.nextElement()).removeAllUsers();
      applet.setRooms(((RoomListEvent) o).rooms);
    } else if (o instanceof RoomCreateEvent || o instanceof RoomUpdateEvent) {
      Room room = (o instanceof RoomCreateEvent ? ((RoomCreateEvent) o).room : ((RoomUpdateEvent) o).room);
      Room old = applet.getRoom(room.getId());
      // Keeps the user list known locally instead of the server's.
      room.removeAllUsers();
      if (old != null)
        for (Enumeration e = old.getUserNameVector().elements(); e.hasMoreElements(); )
          room.addUser((String) e.nextElement());
      applet.updateRoom(room, false);
    } else if (o instanceof RoomRemoveEvent) {
      applet.removeRoom(((RoomRemoveEvent) o).roomId, false);
    } else if (o instanceof UserLoginEvent) {
      applet.addUser(((UserLoginEvent) o).user);
      applet.notifyUserEntered(((UserLoginEvent) o).userId);
    } else if (o instanceof UserLogoutEvent) {
      // Notifies before removing, while the user can still be looked up.
      applet.notifyUserLeft(((UserEvent) o).userId);
      applet.removeUser(((UserEvent) o).userId);
    } else if (o instanceof UserPositionEvent) {
      applet.setUserPosition(((UserEvent) o).userId, ((UserPositionEvent) o).position, false);
    } else if (o instanceof UserHeadingEvent) {
      applet.setUserHeading(((UserEvent) o).userId, ((UserHeadingEvent) o).heading, false);
    } else if (o instanceof UserMessageEvent) {
      applet.setUserMessage(((UserEvent) o).userId, ((UserMessageEvent) o).message, false);
    } else if (o instanceof UserMoodEvent) {
      applet.setUserMood(((UserEvent) o).userId, ((UserMoodEvent) o).mood, false);
    } else if (o instanceof UserRoomEvent) {
      User user = applet.getUser(((UserEvent) o).userId);
      // The position is set before the move, so the user arrives there.
      if (user != null)
        user.setPosition(((UserRoomEvent) o).position);
      applet.moveUser(((UserEvent) o).userId, ((UserRoomEvent) o).roomId, false);
    } else if (o instanceof UserUpdateEvent) {
      applet.updateUser(((UserUpdateEvent) o).user, false);
    }
  }
}
