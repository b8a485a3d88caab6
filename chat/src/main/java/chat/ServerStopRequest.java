package chat;

/**
 * Sent to the server to stop the program.
 * 
 */

public class ServerStopRequest extends ServerAdministrationRequest
{
	/**
	 * Creates a new request object with the specified admin password.
	 * 
	 * @param adminPassword the admin password
	 */
	public ServerStopRequest(String adminPassword)
	{
		super(adminPassword);
	}
}
