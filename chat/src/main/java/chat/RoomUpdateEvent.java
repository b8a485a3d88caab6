package chat;

/**
 * A room's administrator has changed it.
 */
public class RoomUpdateEvent extends RoomEvent
{
    /**
     * The whole edited room is serialized, not just the changed fields.
     */
    public Room room;

    public RoomUpdateEvent(Room room)
    {
        this.room = room;
    }
}
