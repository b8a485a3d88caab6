package chat;

/**
 * An event of one user, sent between the clients and the server.
 */
public abstract class UserEvent
    implements java.io.Serializable
{
    /**
     * Id of the user the event is about; every subclass passes it to this constructor.
     */
    public int userId;

    public UserEvent(int userId)
    {
        this.userId = userId;
    }
}
