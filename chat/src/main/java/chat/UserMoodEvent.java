package chat;

/**
 * A user changes its mood.
 */
public class UserMoodEvent extends UserEvent
{
    /**
     * New mood, stored as the int that User.getMood returns.
     */
    public int mood;

    public UserMoodEvent(int userId, int mood)
    {
        super(userId);
        this.mood = mood;
    }
}
