package chat;

/**
 * Base of the requests that manage the server. The server sets the result:
 * 1 done, 2 wrong admin password, 3 user not found.
 * 
 */

public class ServerAdministrationRequest implements java.io.Serializable
{
	public String password;
	/**
	 * Stays 0 until the server sets it. Only 1 makes the applet act on the reply.
	 */
	public int result;
	
	/**
	 * Creates a new request object with the specified admin password.
	 * 
	 * @param adminPassword the admin password
	 */
	public ServerAdministrationRequest(String adminPassword)
	{
		password = adminPassword;
	}
}
