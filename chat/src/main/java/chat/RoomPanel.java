/*
 * Shows one room in editable fields and writes them back into that room when Save is pressed, or
 * asks the applet to remove it when Delete is pressed. setRoom must run before the buttons do
 * anything, because actionPerformed returns at once while no room is set. The invited and kicked
 * names are Vectors in the room but one comma-separated line on screen: names() joins them for
 * display and setNames splits the text back. After a save the room goes to applet.updateRoom; when
 * the applet is not connected, this panel also moves users who lost access to room 0.
 */
package chat;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * The room editor: the room's administrator edits its name, description,
  * background colour, private flag and the names invited to it or kicked
  * from it, and saves or deletes the room.
  */

public class RoomPanel extends Panel implements ActionListener {
  private ChatApplet applet;
  /**
   * The room the fields show and Save writes into; it stays null until setRoom, so both buttons do
   * nothing before then.
   */
  private Room room;
  TextField nameField, descriptionField, backgroundField, invitedField, kickedField;
  Checkbox privateCheckbox;
  Button addButton, deleteButton;

  public RoomPanel(ChatApplet applet) {
    this.applet = applet;
    nameField = ChatUtil.addField(this, "Name:");
    descriptionField = ChatUtil.addField(this, "Description:");
    backgroundField = ChatUtil.addField(this, "Background:");
    ServerAdministrationApplet.addComponent(this, new Label());
    ServerAdministrationApplet.addComponentEndRow(this, privateCheckbox = new Checkbox("Private"));
    invitedField = ChatUtil.addField(this, "Invited:");
    kickedField = ChatUtil.addField(this, "Kicked:");
    Panel buttons = new Panel();
    buttons.add(addButton = new Button("Save room"));
    buttons.add(deleteButton = new Button("Delete room"));
    ServerAdministrationApplet.addComponentEndRow(this, buttons);
    addButton.addActionListener(this);
    deleteButton.addActionListener(this);
  }

  public int getRoomId() {
    // -1 stands for no room shown, so callers can compare ids without a null check.
    return (room != null ? room.getId() : -1);
  }

  /**
   * The room must not be null, since its getters run at once; the fields are overwritten, so any
   * unsaved edits are lost.
   */
  public void setRoom(Room room) {
    this.room = room;
    nameField.setText(room.getName());
    descriptionField.setText(room.getDescription());
    backgroundField.setText(room.getBackground());
    privateCheckbox.setState(room.isPrivate());
    invitedField.setText(names(room.getInvitedUsers()));
    kickedField.setText(names(room.getKickedUsers()));
  }

  /**
   * Joins with ", " and puts no separator before the first name: ["Bob", "Carol"] gives "Bob,
   * Carol", and an empty Vector gives "".
   */
  private static String names(Vector names) {
    String text = "";
    for (Enumeration e = names.elements(); e.hasMoreElements(); )
      text += (text.equals("") ? "" : ", ") + e.nextElement();
    return text;
  }

  /**
   * Edits the given Vector in place and sets nothing back on the room. The delimiters are the
   * comma and the space, each one alone, so "Bob,, Carol" gives [Bob, Carol], a name cannot hold a
   * space, and empty text gives an empty Vector.
   */
  private static void setNames(Vector names, String text) {
    names.removeAllElements();
    for (StringTokenizer st = new StringTokenizer(text, ", "); st.hasMoreTokens(); )
      names.addElement(st.nextToken());
  }

  public void actionPerformed(ActionEvent e) {
    if (room == null)
      return;
    // Delete reads no field, so unsaved edits are dropped; the room field still refers to the
    // removed room afterwards.
    if (e.getSource() == deleteButton) {
      applet.removeRoom(room.getId(), applet.isConnected());
      return;
    }
    // Every field is copied into the room object before updateRoom gets it, so the update carries
    // all edits at once.
    room.setName(nameField.getText());
    room.setDescription(descriptionField.getText());
    room.setBackground(backgroundField.getText());
    room.setPrivate(privateCheckbox.getState());
    setNames(room.getInvitedUsers(), invitedField.getText());
    setNames(room.getKickedUsers(), kickedField.getText());
    applet.updateRoom(room, applet.isConnected());
    if (!applet.isConnected()) {
      // Offline the applet does the server's part: users without access leave for room 0.
      for (Enumeration en = applet.getUserIdsInRoom(room.getId()).elements(); en.hasMoreElements(); ) {
        int userId = ((Integer) en.nextElement()).intValue();
        // Access is checked by user name, and getUser must return a user for each id listed in the
        // room, since its name is read without a check.
        if (!room.hasAccess(applet.getUser(userId).getName()))
          applet.moveUser(userId, 0, false);
      }
    }
  }
}
