package chat;

/**
 * Sent by a client that logs out, and by the server to the others.
 */
public class UserLogoutEvent extends UserEvent
{
    /**
     * Carries only the id, so the receiver must find the leaving user from that alone.
     */
    public UserLogoutEvent(int userId)
    {
        super(userId);
    }
}
