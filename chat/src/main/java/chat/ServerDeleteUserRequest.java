package chat;

/**
 * Sent to the server to delete a specific user in the user database.
 * 
 */

public class ServerDeleteUserRequest extends ServerAdministrationRequest
{
	public String userName;
	
	/**
	 * Creates a new request object with the specified admin password and user
	 * name.
	 * 
	 * @param adminPassword the admin password
	 * @param userName the name of the user being deleted
	 */
	public ServerDeleteUserRequest(String adminPassword, String userName)
	{
		super(adminPassword);
		this.userName = userName;
	}
}
