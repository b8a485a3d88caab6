package chat;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

/**
 * The state of one user in the current room at one moment, kept for the history.
 */
public class HistoryEntry
{
    public Date date;
    public int roomId;
    public int userId;
    public Point position;
    public int heading;
    public Color color;
    public String message;
    public int mood;

    public HistoryEntry(Date date, int roomId, int userId, Point position, int heading, Color color, String message, int mood)
    {
        this.date = date;
        this.roomId = roomId;
        this.userId = userId;
        // The position is copied so that later moves of the caller's Point leave the entry
        // unchanged. The date and colour are kept as given.
        this.position = new Point(position);
        this.heading = heading;
        this.color = color;
        this.message = message;
        this.mood = mood;
    }
}
