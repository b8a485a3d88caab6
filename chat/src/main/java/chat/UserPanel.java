/*
 * Fills its fields from a User in setUser and, when the update button is pressed, copies them into
 * the applet's current user and hands that user to applet.updateUser. This happens whatever user
 * setUser last showed. The name and the info area are read-only, and the info area is rebuilt from
 * the user's room, mood and login time. Each avatar set in ChatRepository.AVATAR_SETS is an array
 * holding the back avatar file at index 0 and the mood avatars from index 1 on; the entry at index
 * 1 also serves as the preview. The home page link is replaced on each setUser.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;

/**
  * The own profile: password, email, home page, description and avatar,
  * sent with the update button.  The home page shows as a link.
  */

public class UserPanel extends Panel implements ActionListener, ItemListener {
  private ChatApplet applet;
  TextField nameField, passwordField, emailField, homePageField, descriptionField;
  TextArea infoArea;
  Panel buttonPanel, avatarPanel;
  Button updateButton;
  /**
   * Item i of this choice stands for AVATAR_SETS[i], so the selected index picks a set directly.
   */
  private Choice avatarChoice;
  private PortraitCanvas avatarCanvas;
  /**
   * Kept so the next setUser can take the old link out of buttonPanel before adding a new one,
   * instead of piling labels up.
   */
  private URLLabel homePageLabel;

  public UserPanel(ChatApplet applet) {
    this.applet = applet;
    nameField = ChatUtil.addField(this, "Name:");
    nameField.setEditable(false);
    passwordField = ChatUtil.addField(this, "Password:");
    passwordField.setEchoChar('*');
    emailField = ChatUtil.addField(this, "Email:");
    homePageField = ChatUtil.addField(this, "Home page:");
    descriptionField = ChatUtil.addField(this, "Description:");
    ServerAdministrationApplet.addComponentEndRow(this, infoArea = new TextArea("", 3, 30, TextArea.SCROLLBARS_NONE));
    infoArea.setEditable(false);
    avatarPanel = new Panel(new BorderLayout());
    avatarChoice = new Choice();
    for (int i = 0; i < ChatRepository.AVATAR_SETS.length; i++)
      avatarChoice.add("Avatar " + (i + 1));
    avatarPanel.add(avatarChoice, BorderLayout.NORTH);
    avatarPanel.add(avatarCanvas = new PortraitCanvas(), BorderLayout.CENTER);
    avatarCanvas.setPreferredSize(new Dimension(60, 60));
    ServerAdministrationApplet.addComponentEndRow(this, avatarPanel);
    buttonPanel = new Panel();
    buttonPanel.add(updateButton = new Button("Update profile"));
    ServerAdministrationApplet.addComponentEndRow(this, buttonPanel);
    avatarChoice.addItemListener(this);
    updateButton.addActionListener(this);
  }

  /**
    * Shows a user's data.
    */
  public void setUser(User user) {
    nameField.setText(user.getName());
    passwordField.setText(user.getPassword());
    emailField.setText(user.getEmail());
    homePageField.setText(user.getHomePage());
    descriptionField.setText(user.getDescription());
    // getRoom may return null, for example for an unknown id; the room line is then left blank.
    Room room = applet.getRoom(user.getRoom());
    infoArea.setText("Room: " + (room != null ? room.getName() : "") +
        "\nMood: " + user.getMoodName(user.getMood()) +
        (user.getLoginDate() != null ? "\nOnline since " + DateFormat.getTimeInstance().format(user.getLoginDate()) : ""));
    // Selecting set 0 first makes it the fallback when the user's back avatar file matches no set.
    // Only index 0 of each set is compared, and if several sets match, the last one stays
    // selected.
    avatarChoice.select(0);
    for (int i = 0; i < ChatRepository.AVATAR_SETS.length; i++)
      if (ChatRepository.AVATAR_SETS[i][0].equals(user.getBackAvatarURL()))
        avatarChoice.select(i);
    // Index 1 is the avatar that actionPerformed stores for mood 0, so the preview shows the set's
    // first mood picture.
    avatarCanvas.setImage(applet.loadImage(ChatRepository.AVATAR_SETS[avatarChoice.getSelectedIndex()][1]));
    if (homePageLabel != null)
      buttonPanel.remove(homePageLabel);
    homePageLabel = new URLLabel(user.getHomePage(), user.getHomePage(), applet);
    homePageLabel.setFont(ChatRepository.DEFAULT_FONT);
    // Sized to the text width plus 4 pixels and 20 pixels high.
    homePageLabel.setPreferredSize(new Dimension(getFontMetrics(ChatRepository.DEFAULT_FONT).stringWidth(user.getHomePage()) + 4, 20));
    buttonPanel.add(homePageLabel);
    // Needed so the layout makes room for the new label.
    revalidate();
  }

  public void itemStateChanged(ItemEvent e) {
    // Only the preview changes here; nothing reaches the user until the update button is pressed.
    avatarCanvas.setImage(applet.loadImage(ChatRepository.AVATAR_SETS[avatarChoice.getSelectedIndex()][1]));
  }

  public void actionPerformed(ActionEvent e) {
    User user = applet.getCurrentUser();
    user.setPassword(passwordField.getText());
    user.setEmail(emailField.getText());
    user.setHomePage(homePageField.getText());
    user.setDescription(descriptionField.getText());
    // Needs each set to hold at least getNrOfMoods() + 1 entries, because mood i takes avatars[i +
    // 1].
    String[] avatars = ChatRepository.AVATAR_SETS[avatarChoice.getSelectedIndex()];
    user.setBackAvatarURL(avatars[0]);
    for (int i = 0; i < user.getNrOfMoods(); i++)
      user.setAvatarURL(i, avatars[i + 1]);
    applet.updateUser(user, applet.isConnected());
  }
}
