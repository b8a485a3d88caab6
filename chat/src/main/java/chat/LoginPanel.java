package chat;

import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * The applet's page: the logo, name and password, and the buttons that log
  * in as an existing user or register a new one; the server's answer shows
  * below them.
  */

public class LoginPanel extends Panel implements ActionListener {
  private ChatApplet applet;
  TextField nameField, passwordField;
  Button loginButton, newUserButton;
  private Label statusLabel;

  public LoginPanel(ChatApplet applet) {
    this.applet = applet;
    // The order of these adds sets the top-to-bottom layout: logo, fields, buttons, status.
    ServerAdministrationApplet.addComponentEndRow(this, applet.getCanvas());
    nameField = ChatUtil.addField(this, "Name:");
    passwordField = ChatUtil.addField(this, "Password:");
    passwordField.setEchoChar('*');
    Panel buttons = new Panel();
    buttons.add(loginButton = new Button("Log in"));
    buttons.add(newUserButton = new Button("New user"));
    ServerAdministrationApplet.addComponentEndRow(this, buttons);
    ServerAdministrationApplet.addComponentEndRow(this, statusLabel = new Label());
    loginButton.addActionListener(this);
    newUserButton.addActionListener(this);
  }

  /**
   * Shows the server's answer to a login or registration.
   */
  public void setStatus(String status) {
    statusLabel.setText(status);
  }

  /**
   * Both buttons share this handler. Only newUserButton registers; any other source logs in. Name
   * and password are read at the moment of the click.
   */
  public void actionPerformed(ActionEvent e) {
    User user = new User(nameField.getText(), passwordField.getText());
    applet.getClient().login(e.getSource() == newUserButton ?
        new NewUserLoginRequest(user) : new ExistingUserLoginRequest(user));
  }
}
