/*
 * Shows the inherited user panel read-only: the name, password, email, home page, description and
 * info fields are locked, and the update button and avatar panel are removed.
 */
package chat;

/**
 * A simple, uneditable, user panel.
 * 
 */

public class UneditableUserPanel extends UserPanel
{
	public UneditableUserPanel(ChatApplet applet)
	{
		super(applet);
		
		// Disable editing
		nameField.setEditable(false);
		passwordField.setEditable(false);
		emailField.setEditable(false);
		homePageField.setEditable(false);
		descriptionField.setEditable(false);
		infoArea.setEditable(false);
		
		// Remove features
		buttonPanel.remove(updateButton);
		remove(avatarPanel);
	}
}
