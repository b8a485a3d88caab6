package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;

/**
 * The constants shared by the chat server and the chat applet: the demo world, its bots,
 * the image files, colours, fonts and sizes.
 */
public interface ChatRepository
{
    /** The names of the rooms every world starts with; room 0 is the lobby. */
    String[] ROOM_NAMES = { "Lobby", "Lounge", "Garden", "Club" };

    /** Whether each of the rooms above is private. */
    boolean[] PRIVATE_ROOMS = { false, false, false, true };

    /** Whether the local user is invited to each of the demo rooms above. */
    boolean[] INVITE_ROOMS = { false, false, false, true };

    /** The size of a room in world units. */
    Dimension ROOM_SIZE = new Dimension(200, 200);

    /** The names of the demo bots. */
    String[] BOT_NAMES = { "Alice", "Bob", "Carol" };

    /** The avatar image of each bot. */
    String[] BOT_AVATAR_FILES = { "bot1.gif", "bot2.gif", "bot3.gif" };

    /** Whether each bot speaks commercial banners, which are not kept in the transcript. */
    boolean[] BOT_BANNERS = { false, false, true };

    /** The phrases each bot says, one row per bot. */
    String[][] simulatorPhrases = {
        { "Hello everybody!", "Nice room, isn't it? :)", "Anyone here?", "I am a bit tired, zzz" },
        { "Hi there.", "What a day :(", "Wow!", "Let's go to the garden." },
        { "Visual Chat: talk in 3D!", "Make your own room with the room editor.", "Set your mood on the dial." }
    };

    /** The avatar sets: [set][0] is the back view, [set][1..6] the front view for each mood. */
    String[][] AVATAR_SETS = {
        { "back1.gif", "normal1.gif", "happy1.gif", "sad1.gif", "angry1.gif", "surprised1.gif", "tired1.gif" },
        { "back2.gif", "normal2.gif", "happy2.gif", "sad2.gif", "angry2.gif", "surprised2.gif", "tired2.gif" }
    };

    /** The icons of the six moods on the mood dial. */
    String[] MOOD_ICON_FILES = { "mood0.gif", "mood1.gif", "mood2.gif", "mood3.gif", "mood4.gif", "mood5.gif" };

    /** The background colour of the applets. */
    Color BACKGROUND_COLOR = new Color(0xdde4ee);

    /** The alignment of the logo in its canvas. */
    int LOGO_STYLE = Label.CENTER;

    /** The font of lists and balloons. */
    Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);

    /** The space around components in the panels. */
    Insets defaultInsets = new Insets(4, 4, 4, 4);

    /** The size of a mood icon on the dial. */
    Dimension moodIconSize = new Dimension(20, 20);

    /** The size of a navigation arrow. */
    Dimension arrowSize = new Dimension(20, 20);
}
