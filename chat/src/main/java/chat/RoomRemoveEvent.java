package chat;

/**
 * A room is removed.
 */
public class RoomRemoveEvent extends RoomEvent
{
    /**
     * Only the identifier is sent, not the room.
     */
    public int roomId;

    public RoomRemoveEvent(int roomId)
    {
        this.roomId = roomId;
    }
}
