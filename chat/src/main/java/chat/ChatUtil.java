package chat;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;

/**
 * Helper functions of the chat. Angles are in degrees from 0 to 359, counted
 * counter-clockwise from the x axis with the screen's y axis pointing down.
 */
public class ChatUtil
{
    /** Returns the angle of the line from the first to the second point. */
    public static int getAngle(Point from, Point to)
    {
        // The y difference is reversed because screen y points down. From (0,0) to (0,-10),
        // atan2(10, 0) gives 90, which is straight up.
        return normalize((int)Math.round(Math.toDegrees(Math.atan2(from.y - to.y, to.x - from.x))));
    }

    /** Returns the sum of two angles. */
    public static int addAngle(int angle, int delta)
    {
        return normalize(angle + delta);
    }

    /** Returns the first angle less the second. */
    public static int subtractAngle(int angle, int delta)
    {
        return normalize(angle - delta);
    }

    /** Returns the angle turned counter-clockwise by the specified amount. */
    public static int rotateAngle(int angle, int rotation)
    {
        return addAngle(angle, rotation);
    }

    /** Returns the shortest turn from the second angle to the first, from -179 to 180. */
    public static int angleDifference(int angle1, int angle2)
    {
        int difference = subtractAngle(angle1, angle2);
        // This maps 181..359 onto -179..-1. For angle1 350 and angle2 10, the difference is 340,
        // so the result is -20.
        return difference > 180 ? difference - 360 : difference;
    }

    /** Returns true if the angle lies on the arc that runs counter-clockwise from one angle to the other. */
    public static boolean isAngleBetween(int angle, int from, int to)
    {
        // Both offsets are measured from "from", so an arc across 0 works and both ends count. For
        // angle 5, from 350 and to 20, the check is 15 <= 30.
        return subtractAngle(angle, from) <= subtractAngle(to, from);
    }

    /** Fills a rectangle with a colour. */
    public static void fillBackground(Graphics g, Rectangle r, Color color)
    {
        g.setColor(color);
        g.fillRect(r.x, r.y, r.width, r.height);
    }

    /** Adds a labelled text field as a row of a panel and returns the field. */
    public static TextField addField(Container container, String label)
    {
        TextField field = new TextField(16);
        ServerAdministrationApplet.addComponent(container, new Label(label, Label.RIGHT));
        ServerAdministrationApplet.addComponentEndRow(container, field);
        return field;
    }

    /** Returns the number in the text, or 0 if it holds none. */
    public static int parseInt(String text)
    {
        try {
            // The text must not be null. Text that overflows an int also gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int normalize(int angle)
    {
        // Java's % keeps the sign of the dividend. For -90, -90 % 360 is -90, plus 360 is 270, and
        // % 360 keeps it at 270.
        return (angle % 360 + 360) % 360;
    }
}
