package chat;

/**
 * A user has changed its profile; the server saves it and sends it on without the password.
 */
public class UserUpdateEvent extends UserEvent
{
    public User user;
    /**
     * Password read once here, so later changes to the user do not alter this field.
     */
    public String password;

    public UserUpdateEvent(User user)
    {
        super(user.getId());
        this.user = user;
        this.password = user.getPassword();
    }
}
