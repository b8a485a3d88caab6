package chat;

import java.util.Vector;

/**
 * Sent to the server to retrieve a list of user names in the user database.
 * 
 */

public class ServerUserListRequest extends ServerAdministrationRequest
{
	public Vector users;
	
	/**
	 * Creates a new, empty, request object with the specified admin password.
	 * 
	 * @param adminPassword the admin password
	 */
	public ServerUserListRequest(String adminPassword)
	{
		super(adminPassword);
		users = new Vector();
	}
}
