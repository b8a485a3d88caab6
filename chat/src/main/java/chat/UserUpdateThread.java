package chat;

/**
 * Saves a user's changed profile and hands the update on to the server, apart from the
 * connection's reading thread.
 */
public class UserUpdateThread
    extends Thread
{
    private UserUpdateEvent event;
    private ChatServer server;
    private Connection connection;

    public UserUpdateThread(UserUpdateEvent event, ChatServer server, Connection connection)
    {
        this.event = event;
        this.server = server;
        this.connection = connection;
    }

    /**
     * Saves first and then forwards. Both steps run on this thread, not on the connection's
     * reading thread.
     */
    public void run()
    {
        server.saveUser(event.user);
        server.handleUserUpdate(event, connection);
    }
}
