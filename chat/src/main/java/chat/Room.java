package chat;

import java.awt.Dimension;
import java.util.Vector;

/**
 * A chat room: its settings, who may enter it and the names of the users in it.
 */
public class Room
    implements java.io.Serializable
{
    private int id;
    private String name;
    /**
     * The getter returns this same Dimension, so changes made through it change the room.
     */
    private Dimension size;
    private String description = "";
    private String background = "";
    private boolean isPrivate;
    private boolean demo;
    private String administrator;
    /**
     * The getters return these Vectors themselves, so callers' changes alter the room.
     */
    private Vector invitedUsers = new Vector();   // java.lang.String
    private Vector kickedUsers = new Vector();    // java.lang.String
    private Vector userNames = new Vector();      // java.lang.String

    public Room(int id, String name, Dimension size)
    {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Dimension getSize() { return size; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    /** Returns the background colour of the view, as text such as "#336699", or "" for the default. */
    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }
    public boolean isPrivate() { return isPrivate; }
    public void setPrivate(boolean isPrivate) { this.isPrivate = isPrivate; }
    public boolean isDemo() { return demo; }
    public void setDemo(boolean demo) { this.demo = demo; }
    public void setAdministrator(String administrator) { this.administrator = administrator; }
    public Vector getInvitedUsers() { return invitedUsers; }
    public Vector getKickedUsers() { return kickedUsers; }
    public Vector getUserNameVector() { return userNames; }

    public boolean isAdministrator(String name)
    {
        // A null name throws NullPointerException; with no administrator set, nobody is
        // administrator.
        return name.equals(administrator);
    }

    public void inviteUser(String name)
    {
        // Inviting twice has no effect.
        if (!invitedUsers.contains(name))
            invitedUsers.addElement(name);
    }

    /** Returns true if the user may enter: a private room admits the invited users,
        any other room all but the kicked ones; the administrator may always enter. */
    public boolean hasAccess(String name)
    {
        if (isAdministrator(name))
            return true;
        // A private room ignores the kicked list and a public room ignores the invited list, so
        // kicking from a private room does not bar an invited user.
        return isPrivate ? invitedUsers.contains(name) : !kickedUsers.contains(name);
    }

    public void addUser(String name)
    {
        // Names are kept unique, so getNrOfUsers counts distinct users.
        if (!userNames.contains(name))
            userNames.addElement(name);
    }

    public void removeUser(String name)
    {
        // Removing a name that is not present does nothing.
        userNames.removeElement(name);
    }

    public void removeAllUsers()
    {
        userNames.removeAllElements();
    }

    public int getNrOfUsers()
    {
        return userNames.size();
    }
}
