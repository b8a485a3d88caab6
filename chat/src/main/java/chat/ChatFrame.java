/*
 * Builds the chat window's components and passes user actions to the applet, while the applet
 * calls the public methods here to rebuild lists, repaint and append to the transcript when its
 * state changes. The right-hand area is a CardLayout whose cards are named by PAGES; the tab
 * buttons, the input line and the create-room button all report to actionPerformed. A second
 * CardLayout in the room area swaps between an editable and a read-only room panel, and
 * shownRoomId records which room those panels show. The constructor ends by filling both lists and
 * showing the current room, so the applet's room, user and current-user data must be ready before
 * the frame is built.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
  * The chat window: the 3D view, the transcript and the input line; the mood
  * dial and the navigation arrows; and the pages of rooms, users, the own
  * profile and the history.
  */

public class ChatFrame extends Frame implements ActionListener {
  /**
   * Each string is both a tab button's label and a card's name, and actionPerformed shows the card
   * named by the clicked button's action command, so label and card name must stay equal; index 2,
   * the profile, is handled separately.
   */
  private static final String[] PAGES = {"Rooms", "Users", "Profile", "History"};

  private ChatApplet applet;
  ViewCanvas view;
  MoodCanvas moodCanvas;
  NavigationCanvas navigationCanvas;
  TextArea transcript;
  TextField inputField;
  XList roomList, userList;
  Button createRoomButton;
  RoomPanel roomEditor;
  UneditableRoomPanel roomViewer;
  UserPanel userEditor;
  UneditableUserPanel userViewer;
  HistoryPanel historyPanel;
  Label statusLabel;
  private Panel pages, roomPanels;
  /**
   * Set only by showRoom, and only when the room exists; it starts at 0.
   */
  private int shownRoomId;

  public ChatFrame(ChatApplet applet) {
    super("Visual Chat");
    this.applet = applet;
    setBackground(ChatRepository.BACKGROUND_COLOR);

    view = new ViewCanvas(applet);
    transcript = new TextArea("", 6, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    transcript.setEditable(false);
    inputField = new TextField();
    inputField.addActionListener(this);
    moodCanvas = new MoodCanvas(applet);
    moodCanvas.setPreferredSize(new Dimension(140, 140));
    navigationCanvas = new NavigationCanvas(applet);
    navigationCanvas.setTopImage(applet.loadImage("up.gif", true));
    navigationCanvas.setBottomImage(applet.loadImage("down.gif", true));
    navigationCanvas.setLeftImage(applet.loadImage("left.gif", true));
    navigationCanvas.setRightImage(applet.loadImage("right.gif", true));
    Panel controls = new Panel();
    controls.add(moodCanvas);
    controls.add(navigationCanvas);
    Panel chat = new Panel(new BorderLayout());
    chat.add(transcript, BorderLayout.CENTER);
    chat.add(inputField, BorderLayout.SOUTH);
    chat.add(controls, BorderLayout.EAST);
    Panel left = new Panel(new BorderLayout());
    left.add(view, BorderLayout.CENTER);
    left.add(chat, BorderLayout.SOUTH);

    roomList = new XList(2);
    roomList.setHeaders(new String[] {"Room", "Users"});
    roomList.setColumnWidths(new int[] {200, 60});
    roomList.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        // getRowAtY gives -1 for a release outside any row, so only a click on a row moves the
        // user; the row tag is the room id stored by refreshRooms.
        if (roomList.getRowAtY(e.getY()) != -1) {
          ChatFrame.this.applet.moveCurrentUserToRoom(roomList.getRowTag(roomList.getSelectedIndex()));
          ChatFrame.this.applet.notifyRoomChanged(ChatFrame.this.applet.getCurrentRoomId());
        }
      }
    });
    createRoomButton = new Button("Create room");
    createRoomButton.addActionListener(this);
    roomEditor = new RoomPanel(applet);
    roomViewer = new UneditableRoomPanel(applet);
    roomPanels = new Panel(new CardLayout());
    roomPanels.add(roomEditor, "edit");
    roomPanels.add(roomViewer, "view");
    Panel rooms = new Panel(new BorderLayout());
    rooms.add(roomList, BorderLayout.CENTER);
    Panel roomSouth = new Panel(new BorderLayout());
    roomSouth.add(createRoomButton, BorderLayout.NORTH);
    roomSouth.add(roomPanels, BorderLayout.CENTER);
    rooms.add(roomSouth, BorderLayout.SOUTH);

    userList = new XList(2);
    userList.setHeaders(new String[] {"User", "Room"});
    userList.setColumnWidths(new int[] {150, 110});
    userList.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        // The row tag is the user id stored by refreshUsers.
        if (userList.getRowAtY(e.getY()) != -1)
          ChatFrame.this.applet.notifyUserChanged(userList.getRowTag(userList.getSelectedIndex()));
      }
    });
    userViewer = new UneditableUserPanel(applet);
    Panel users = new Panel(new BorderLayout());
    users.add(userList, BorderLayout.CENTER);
    users.add(userViewer, BorderLayout.SOUTH);

    userEditor = new UserPanel(applet);
    historyPanel = new HistoryPanel(applet);
    // The applet keeps this panel so it can add messages and clear the history.
    applet.setHistoryPanel(historyPanel);

    pages = new Panel(new CardLayout());
    pages.add(rooms, PAGES[0]);
    pages.add(users, PAGES[1]);
    pages.add(userEditor, PAGES[2]);
    pages.add(historyPanel, PAGES[3]);
    Panel tabs = new Panel(new GridLayout(1, PAGES.length));
    for (int i = 0; i < PAGES.length; i++) {
      Button tab = new Button(PAGES[i]);
      tab.addActionListener(this);
      tabs.add(tab);
    }
    Panel pageArea = new Panel(new BorderLayout());
    pageArea.add(tabs, BorderLayout.NORTH);
    pageArea.add(pages, BorderLayout.CENTER);
    setLayout(new BorderLayout());
    add(left, BorderLayout.CENTER);
    add(pageArea, BorderLayout.EAST);
    add(statusLabel = new Label(), BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ChatFrame.this.applet.shutdown();
      }
    });
    // layoutChanged fills both lists and userListChanged loads the own profile into the editor.
    // showRoom is still called directly because shownRoomId starts at 0, so layoutChanged skips it
    // when the current room id is also 0.
    layoutChanged();
    userListChanged();
    showRoom(applet.getCurrentRoomId());
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == inputField) {
      // The third argument is true only while logged in, whereas the updates ChatClient applies
      // from the server pass false.
      applet.setUserMessage(applet.getCurrentUserId(), inputField.getText(), applet.isConnected());
      inputField.setText("");
    } else if (e.getSource() == createRoomButton) {
      applet.createRoom();
    } else if (e.getActionCommand().equals(PAGES[2])) {
      showUser(applet.getCurrentUserId());
    } else {
      ((CardLayout) pages.getLayout()).show(pages, e.getActionCommand());
    }
  }

  /**
    * Shows a room in the room editor to its administrator, read-only to
    * anyone else.
    */
  public void showRoom(int roomId) {
    Room room = applet.getRoom(roomId);
    if (room != null) {
      shownRoomId = roomId;
      // The editor is used only if the current user's name equals the room's administrator, so
      // getCurrentUser must not be null here.
      boolean editable = room.isAdministrator(applet.getCurrentUser().getName());
      (editable ? roomEditor : roomViewer).setRoom(room);
      ((CardLayout) roomPanels.getLayout()).show(roomPanels, editable ? "edit" : "view");
    }
  }

  /**
    * Shows a user's data: the own profile in the editor, others read-only.
    */
  public void showUser(int userId) {
    User user = applet.getUser(userId);
    if (user != null) {
      // The own user goes to the editor on the profile page, anyone else to the viewer below the
      // Users list.
      boolean own = (userId == applet.getCurrentUserId());
      (own ? userEditor : userViewer).setUser(user);
      ((CardLayout) pages.getLayout()).show(pages, PAGES[own ? 2 : 1]);
    }
  }

  /**
    * Rebuilds the room list.
    */
  public void refreshRooms() {
    roomList.clear();
    // Sorting lists rooms by ascending id, so ids 3, 0, 2 appear as 0, 2, 3. Each row is tagged
    // with its room id and drawn in black.
    List ids = Collections.list(applet.getRoomIds());
    Collections.sort(ids);
    for (Iterator i = ids.iterator(); i.hasNext(); ) {
      int id = ((Integer) i.next()).intValue();
      Room room = applet.getRoom(id);
      if (room != null)
        roomList.addRow(new String[] {room.getName(), String.valueOf(room.getNrOfUsers())}, id, Color.black);
    }
  }

  public void roomsChanged() {
    showRoom(applet.getCurrentRoomId());
    view.repaint();
  }

  /**
    * Rebuilds the user list and shows the own profile.
    */
  public void userListChanged() {
    refreshUsers();
    userEditor.setUser(applet.getCurrentUser());
  }

  private void refreshUsers() {
    userList.clear();
    for (Enumeration e = applet.getUsers().elements(); e.hasMoreElements(); ) {
      User user = (User) e.nextElement();
      Room room = applet.getRoom(user.getRoom());
      // A user whose room id matches no known room gets an empty room column; the row is drawn in
      // the user's colour.
      userList.addRow(new String[] {user.getName(), room != null ? room.getName() : ""}, user.getId(), user.getColor());
    }
  }

  public void avatarChanged() {
    moodCanvas.repaint();
  }

  public void viewChanged() {
    view.repaint();
  }

  public void usersChanged() {
    view.repaint();
  }

  public void setStatus(String status) {
    statusLabel.setText(status);
  }

  public void addMessage(String name, String message) {
    transcript.append(name + ": " + message + "\n");
  }

  public void chatCleared() {
    transcript.setText("");
  }

  public void userEntered(int userId) {
    transcript.append(applet.getUser(userId).getName() + " has entered the chat.\n");
  }

  public void userLeft(int userId) {
    // The name is read only while the applet still knows the user.
    if (applet.getUser(userId) != null)
      transcript.append(applet.getUser(userId).getName() + " has left the chat.\n");
  }

  /**
    * Users have changed rooms: updates the lists and the shown room.
    */
  public void layoutChanged() {
    refreshRooms();
    refreshUsers();
    // showRoom runs only when the current room differs from the one already shown.
    if (shownRoomId != applet.getCurrentRoomId())
      showRoom(applet.getCurrentRoomId());
  }
}
