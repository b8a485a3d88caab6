package chat;

/**
 * Tells the clients that a user is online.
 */
public class UserLoginEvent extends UserEvent
{
    public User user;

    /**
     * The id is taken from the user, so a null user throws here.
     */
    public UserLoginEvent(User user)
    {
        super(user.getId());
        this.user = user;
    }
}
