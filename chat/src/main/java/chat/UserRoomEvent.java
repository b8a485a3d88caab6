package chat;

import java.awt.Point;

/**
 * A user goes to a room; the server answers with its position there.
 */
public class UserRoomEvent extends UserEvent
{
    public int roomId;
    /**
     * Position in the new room, as given in the server's answer.
     */
    public Point position;

    public UserRoomEvent(int userId, int roomId, Point position)
    {
        super(userId);
        this.roomId = roomId;
        this.position = position;
    }
}
