package chat;

/**
 * The server sends all rooms to a client that logs in.
 */
public class RoomListEvent extends RoomEvent
{
    /**
     * Serialized with the event, so every value it holds must be serializable too.
     */
    public IntegerHashtable rooms;

    public RoomListEvent(IntegerHashtable rooms)
    {
        this.rooms = rooms;
    }
}
