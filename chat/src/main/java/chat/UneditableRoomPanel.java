package chat;

/**
 * A simple, uneditable, room panel.
 * 
 */

public class UneditableRoomPanel extends RoomPanel
{
	public UneditableRoomPanel (ChatApplet applet)
    {
        super (applet);
        
        // Disable editing
        nameField.setEditable(false);
        descriptionField.setEditable(false);
        backgroundField.setEditable(false);
        
        // Disable other features
        addButton.setEnabled(false);
    	deleteButton.setEnabled(false);
    }
}
