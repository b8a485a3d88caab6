package chat;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.util.Date;
import java.util.Random;

/**
 * A chat user: the account data saved on the server and the state shown in the rooms.
 * The avatar images are not sent; the avatar file names are.
 */
public class User
    implements java.io.Serializable
{
    /**
     * The index is the mood number, so moods run from 0 to 5.
     */
    private static final String[] MOOD_NAMES = { "Normal", "Happy", "Sad", "Angry", "Surprised", "Tired" };
    /**
     * Row i holds the signs for mood i. Row 0 is empty, so no sign gives Normal.
     */
    private static final String[][] MOOD_SIGNS = { {}, { ":)", ":-)", ":D" }, { ":(", ":-(" }, { ">:(", ":@" }, { ":o", ":O", "!?" }, { "zzz" } };

    private int id;
    private String name;
    private String password;
    private String email = "";
    private String homePage = "";
    private String description = "";
    private int room;
    private Point position;
    private int heading;
    private int mood;
    private String message = "";
    private Color color;
    private int race;
    private Date loginDate;
    private boolean commercialBanner;
    /**
     * One file per mood; "" means the default avatar.
     */
    private String[] avatarURLs = { "", "", "", "", "", "" };
    private String backAvatarURL = "";
    /**
     * Transient, so these are null after deserialization and getAvatar returns null.
     */
    private transient Image[] avatars;
    private transient Image backAvatar;

    /** Creates a user with a name and a password, as the login panel and the server do. */
    public User(String name, String password)
    {
        // The random RGB value is below 0xc0c0c0, so its red part is at most 0xc0. Id, room,
        // heading, mood and race start at 0.
        this(0, name, password, new Color(new Random().nextInt(0xc0c0c0)), new Point(), 0, 0, 0);
    }

    /** Creates a user with all its state. Users of race 1 are moved by the simulator. */
    public User(int id, String name, String password, Color color, Point position, int heading, int mood, int race)
    {
        this.id = id;
        this.name = name;
        this.password = password;
        this.color = color;
        this.position = position;
        this.heading = heading;
        this.mood = mood;
        this.race = race;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getHomePage() { return homePage; }
    public void setHomePage(String homePage) { this.homePage = homePage; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getRoom() { return room; }
    public void setRoom(int room) { this.room = room; }
    public Point getPosition() { return position; }
    public void setPosition(Point position) { this.position = position; }
    public int getHeading() { return heading; }
    public void setHeading(int heading) { this.heading = heading; }
    public int getMood() { return mood; }
    public void setMood(int mood) { this.mood = mood; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Color getColor() { return color; }
    public int getRace() { return race; }
    public Date getLoginDate() { return loginDate; }
    public void setLoginDate(Date loginDate) { this.loginDate = loginDate; }
    public boolean isCommercialBanner() { return commercialBanner; }
    public void setCommercialBanner(boolean commercialBanner) { this.commercialBanner = commercialBanner; }

    /** Returns the mood that a message shows by its smileys, or the current mood. */
    public int getMood(String message)
    {
        // Searches from the last mood down and stops at 1. So ">:(" counts as angry before its
        // ":(" is seen as sad, and the result is never normal.
        for (int i = MOOD_SIGNS.length - 1; i > 0; i--)
            for (int j = 0; j < MOOD_SIGNS[i].length; j++)
                if (message.indexOf(MOOD_SIGNS[i][j]) != -1)
                    return i;
        return mood;
    }

    public int getNrOfMoods()
    {
        return MOOD_NAMES.length;
    }

    public String getMoodName(int i)
    {
        // Valid only for 0 to 5.
        return MOOD_NAMES[i];
    }

    /** Returns the seconds after which a mood goes back to normal. */
    public int getMoodTimeout()
    {
        return 30;
    }

    /** Returns the front avatar for a mood, or null if the user has none. */
    public Image getAvatar(int mood)
    {
        // Also null for a mood that was never set or lies past the array.
        return avatars != null && mood < avatars.length ? avatars[mood] : null;
    }

    public void setAvatar(int mood, Image avatar)
    {
        // Created on first use, which also covers the null left by deserialization.
        if (avatars == null)
            avatars = new Image[getNrOfMoods()];
        avatars[mood] = avatar;
    }

    public Image getBackAvatar() { return backAvatar; }
    public void setBackAvatar(Image backAvatar) { this.backAvatar = backAvatar; }

    /** Returns the file of the front avatar for a mood, or "" for the default one. */
    public String getAvatarURL(int mood) { return avatarURLs[mood]; }
    /**
     * The mood must be from 0 to 5.
     */
    public void setAvatarURL(int mood, String url) { avatarURLs[mood] = url; }
    public String getBackAvatarURL() { return backAvatarURL; }
    public void setBackAvatarURL(String url) { backAvatarURL = url; }
}
