package chat;

/**
 * Sent to the server to update a specific user's data in the user database.
 * 
 */

public class ServerUpdateUserDataRequest extends ServerAdministrationRequest
{
	public User user;
	
	/**
	 * Creates a new request object with the specified admin password and user
	 * data.
	 * 
	 * @param adminPassword the admin password
	 * @param user the user's new data
	 */
	public ServerUpdateUserDataRequest(String adminPassword, User user)
	{
		super(adminPassword);
		this.user = user;
	}
}
