package chat;

/**
 * A client creates a room; the server gives it an identifier and a unique name.
 */
public class RoomCreateEvent extends RoomEvent
{
    /**
     * Serialized with the event, so Room must be serializable too.
     */
    public Room room;

    public RoomCreateEvent(Room room)
    {
        this.room = room;
    }
}
