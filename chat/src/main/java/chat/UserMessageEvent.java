package chat;

/**
 * A user says a message.
 */
public class UserMessageEvent extends UserEvent
{
    /**
     * Text of the message, stored as given without any length check.
     */
    public String message;

    public UserMessageEvent(int userId, String message)
    {
        super(userId);
        this.message = message;
    }
}
