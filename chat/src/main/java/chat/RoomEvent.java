package chat;

/**
 * An event about the rooms, sent between the clients and the server.
 */
public abstract class RoomEvent
    implements java.io.Serializable
{
}
