package chat;

/**
 * Sent to the server to request a specific user's data from the user database.
 * 
 */

public class ServerGetUserDataRequest extends ServerAdministrationRequest
{
	public User user;
	
	/**
	 * Creates a new request object with the specified admin password and user
	 * name.
	 * 
	 * @param adminPassword the admin password
	 * @param userName the name of the user whose data to retrieve
	 */
	public ServerGetUserDataRequest(String adminPassword, String userName)
	{
		super(adminPassword);
		user = new User(userName, "");
	}
}
