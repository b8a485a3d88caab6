package chat;

/**
 * A user turns to a heading.
 */
public class UserHeadingEvent extends UserEvent
{
    /**
     * New heading of the user; the view subtracts 90 from it to build its orientation.
     */
    public int heading;

    public UserHeadingEvent(int userId, int heading)
    {
        super(userId);
        this.heading = heading;
    }
}
