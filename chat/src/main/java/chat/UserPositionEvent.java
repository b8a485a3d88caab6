package chat;

import java.awt.Point;

/**
 * A user moves to a position in its room.
 */
public class UserPositionEvent extends UserEvent
{
    /**
     * Position in the room; the view takes x along the room's width and y along its depth.
     */
    public Point position;

    public UserPositionEvent(int userId, Point position)
    {
        super(userId);
        this.position = position;
    }
}
