/*
 * Checks the rules beneath the chat without a server or window: ChatUtil's angle arithmetic,
 * Room's access checks and User's mood taken from a message. Each test builds its objects directly
 * and asserts on plain return values.
 */
package chat;

import java.awt.Color;
import java.awt.Point;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the chat's jobs rest on: angles, room access and moods from smileys.
    (The mood dial's sectors are tested through MoodCanvas in ChatAppletTest.) */
public class ChatRulesTest
{
    @Test
    public void anglesRunCounterClockwiseWithScreenYDownAndWrap()
    {
        Point from = new Point(10, 10);
        // From (10,10), a point to the right is 0 and a point with smaller y is 90, so angles
        // count counter-clockwise with the screen's downward y turned up.
        assertEquals(0, ChatUtil.getAngle(from, new Point(20, 10)));
        assertEquals("up the screen", 90, ChatUtil.getAngle(from, new Point(10, 0)));
        assertEquals(180, ChatUtil.getAngle(from, new Point(0, 10)));
        assertEquals(270, ChatUtil.getAngle(from, new Point(10, 20)));
        // Results wrap into 0..359: 350 + 20 = 370 gives 10, and 10 - 20 = -10 gives 350.
        assertEquals(10, ChatUtil.addAngle(350, 20));
        assertEquals(350, ChatUtil.subtractAngle(10, 20));
        // The range 350..20 crosses 0; both ends count as inside, and 340 falls outside.
        assertTrue(ChatUtil.isAngleBetween(5, 350, 20));
        assertTrue(ChatUtil.isAngleBetween(350, 350, 20));
        assertTrue(ChatUtil.isAngleBetween(20, 350, 20));
        assertFalse(ChatUtil.isAngleBetween(340, 350, 20));
        assertFalse(ChatUtil.isAngleBetween(180, 350, 20));
        // The difference is the signed shortest turn: 10 - 350 gives +20 rather than -340, and an
        // exact half turn comes out as +180.
        assertEquals(20, ChatUtil.angleDifference(10, 350));
        assertEquals(-20, ChatUtil.angleDifference(350, 10));
        assertEquals(-170, ChatUtil.angleDifference(10, 180));
        assertEquals(180, ChatUtil.angleDifference(180, 0));
    }

    @Test
    public void privateRoomsAdmitTheInvitedAndPublicOnesAllButTheKicked()
    {
        Room room = new Room(1, "Den", ChatRepository.ROOM_SIZE);
        room.setAdministrator("Ann");
        room.getKickedUsers().addElement("Kim");
        assertTrue(room.hasAccess("Bob"));
        assertFalse(room.hasAccess("Kim"));
        // Once private, only invited names and the administrator get in.
        room.setPrivate(true);
        room.inviteUser("Bob");
        assertTrue(room.hasAccess("Bob"));
        assertFalse(room.hasAccess("Eve"));
        assertTrue("the administrator", room.hasAccess("Ann"));
    }

    @Test
    public void smileysSetTheMoodAndOtherMessagesKeepIt()
    {
        User user = new User(1, "Ann", "", Color.red, new Point(), 0, 0, 0);
        assertEquals(1, user.getMood("Hi :)"));
        assertEquals(2, user.getMood("Oh :("));
        // ">:(" also contains ":(", so the angry check has to win over the sad one.
        assertEquals("angry, not sad", 3, user.getMood("Grr >:("));
        assertEquals(4, user.getMood("What :o"));
        assertEquals(5, user.getMood("zzz"));
        assertEquals(0, user.getMood("Hello"));
        // A message without a smiley returns the mood the user already has.
        user.setMood(3);
        assertEquals("no smiley keeps the mood", 3, user.getMood("Hello"));
    }
}
