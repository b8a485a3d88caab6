package chat;

/**
 * Sent to the server to restart the program.
 * 
 */

public class ServerRestartRequest extends ServerAdministrationRequest
{
	/**
	 * Creates a new request object with the specified admin password.
	 * 
	 * @param adminPassword the admin password
	 */
	public ServerRestartRequest(String adminPassword)
	{
		super(adminPassword);
	}
}
