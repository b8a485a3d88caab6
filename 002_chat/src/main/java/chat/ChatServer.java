package chat;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the multi-user chat server.
 */
public class ChatServer
    implements Runnable
{
    private static final String emptyText1 = "";
    private static final String emptyText2 = "";
    private static final String emptyText3 = "";
    private static final String emptyText4 = "";
    private static final String emptyText5 = "";
    private static final String emptyText6 = "";

    /** Show no log. */
    public static final int LOG_NONE = 0;

    /** Show normal log. */
    public static final int LOG_NORMAL = 1;

    /** Show detailed log. */
    public static final int LOG_DETAILED = 2;

    /** Show debug information. */
    public static final int LOG_DEBUG = 3;

    /** Defines the default log level. */
    public static final int DEFAULT_LOG_FLAG = LOG_NORMAL;

    /** Defines the default level. */
    public static final int DEFAULT_LEVEL = 1;

    /** Defines the default server port. */
    public static final int DEFAULT_PORT = 10000;

    private ServerSocket serverSocket;
    private Vector connections;           // Connection objects.

    private IntegerHashtable usersById;            // User id, User
    private IntegerHashtable roomsById;            // Room id, Room
    private Vector blockedNames;          // java.lang.String

    private String adminPassword;
    private String userDir;
    private String historyDir;
    private String roomsDir;
    private String roomsFileName;

    private Thread serverThread;
    private int logLevel;

    /**
     * Creates a server and starts its listening thread.
     * @param portNo Server port number.
     * @param adminPassword Administration password.
     * @param userDir Directory to save the user data.
     * @param historyDir Directory to save history files.
     * @param roomsDir Directory to save the chat room data.
     * @param roomsFileName Filename to save and load data about chat rooms.
     * @param logLevel Highest log level that is written.
     */

    public ChatServer(int portNo, String adminPassword, String userDir, String historyDir, String roomsDir, String roomsFileName, int logLevel)
    {
        this.adminPassword = adminPassword;
        this.userDir = userDir + (userDir.endsWith(emptyText1) ? emptyText2 : emptyText3);
        this.historyDir = historyDir + (historyDir.endsWith(emptyText4) ? emptyText5 : emptyText6);
        this.roomsDir = roomsDir + (roomsDir.endsWith("") ? "" : "");
        this.roomsFileName = roomsFileName;
        this.logLevel = logLevel;
        try {
            // Create the required directories.
            new File(this.userDir).mkdirs();
            new File(this.historyDir).mkdirs();
            new File(this.roomsDir).mkdirs();
            serverSocket = new ServerSocket(portNo);
            connections = new Vector();
            usersById = new IntegerHashtable();
            // If the admin user doesn't yet exist, create it.
            if (!hasUserFile(decodeString(""))) {
                saveUser(new User(decodeString(""), adminPassword));
                log(decodeString(""));
            }
            // Load chat rooms.
            if (new File(this.roomsDir + this.roomsFileName).exists()) {
                try {
                    roomsById = (IntegerHashtable) loadObject(this.roomsDir + this.roomsFileName);
                } catch (Exception e) {
                    log(e.toString());
                    initRooms();
                }
            } else {
                initRooms();
            }
            try {
                roomsById = (IntegerHashtable) loadObject(this.roomsDir + this.roomsFileName);
            } catch (Exception e) {
                log(e.toString());
                initRooms();
            }
            blockedNames = new Vector();
            // Load the file with the blocked hosts.
            try {
                String list = new String();
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(decodeString(""))));
                char ch;
                while ((char) 0xFFFF != (ch = (char) in.read())) {
                    list += ch;
                }
                in.close();
                // Split the content into single entries.
                StringTokenizer tok = new StringTokenizer(list, System.getProperty(decodeString("")));
                while (tok.hasMoreTokens()) {
                    blockedNames.addElement(tok.nextToken().trim());
                }
            } catch (Exception e) {
                log(e.toString());
            }
            log(new StringBuffer(decodeString("")).append(portNo).append(decodeString("")).toString());
            log(new StringBuffer(decodeString("")).append(this.userDir).append(decodeString("")).toString());
            log(new StringBuffer(decodeString("")).append(this.historyDir).append(decodeString("")).toString());
            log(new StringBuffer(decodeString("")).append(this.roomsDir).append(decodeString("")).toString());
            log(new StringBuffer(decodeString("")).append(this.roomsFileName).append(decodeString("")).toString());
            log(new StringBuffer(decodeString("")).append(this.logLevel).append(decodeString("")).toString());
            log(new StringBuffer(decodeString("")).append(blockedNames.size()).toString());
            serverThread = new Thread(this);
            serverThread.start();
            log(decodeString(""));
        } catch (IOException e) {
            log(new StringBuffer(decodeString("")).append(e).toString());
        }
    }

    /** Adds a user to the list of logged in users. */
    public void addUser(User user)
    {
        usersById.put(user.getId(), user);
    }

    /** Adds a room to the list of available rooms. */
    public void addRoom(Room room)
    {
        roomsById.put(room.getId(), room);
    }

    /** Broadcasts an object to all logged in clients. */
    public synchronized void broadcast(Object o)
    {
        broadcastExcept(o, (Connection)null);
    }

    /** Broadcasts an object to all logged in clients except the specified connection. */
    public synchronized void broadcastExcept(Object o, Connection except)
    {
        logAtLevel(decodeString(""), LOG_DEBUG);
        Connection con;
        Enumeration en = connections.elements();
        while (en.hasMoreElements()) {
            if ((con = (Connection)en.nextElement()).getUserId() != (int)0 &&
                con != except) {
                con.send(o);
            }
        }
    }

    /** Disconnects the specified connection from the server. */
    public void disconnect(Connection c)
    {
        log(decodeString(""));
        try {
            // Broadcast the user logout event.
            if (c.getUserId() != (int)0) {
                broadcastExcept(new UserLogoutEvent(c.getUserId()), c);
                // Remove the user from its current room.
                getRoom(getUser(c.getUserId()).getRoom()).removeUser(getUser(c.getUserId()).getName());
            }
        } catch (Exception e) {
            log(new StringBuffer(decodeString("")).append(e).toString());
        }
        removeUser(c.getUserId());
        connections.removeElement(c);
        c.close();
    }

    /** Returns true if the specified position is occupied by another user, disregarding the
        user with the specified identifier. Furthermore a user occupies an area of 12 x 12 points. */
    public boolean isPositionOccupied(int room, Point position, int userId)
    {
        User user;
        Enumeration en = usersById.elements();
        while (en.hasMoreElements()) {
            if ((user = (User)en.nextElement()).getRoom() == room) {
                if (user.getId() != userId &&
                    new Rectangle(user.getPosition().x - 6, user.getPosition().y - 6, 12, 12).contains(position)) return true;
            }
        }
        return false;
    }

    /** Returns true if the specified user name exists and the password is correct. */
    public boolean checkPassword(String name, String password)
    {
        Object oUser = loadUser(name);
        if (oUser instanceof User) {
            User user = (User)oUser;
            return user.getPassword().equals(password);
        } else {
            return false;
        }
    }

    /** Initializes the room list. */
    private void initRooms()
    {
        roomsById = new IntegerHashtable();
        Room newRoom;
        for (int i = 0; i < ChatRepository.ROOM_NAMES.length; i++) {
            newRoom = new Room(i, ChatRepository.ROOM_NAMES[i], ChatRepository.WORLD_SIZE);
            newRoom.setPrivate(ChatRepository.ROOM_PRIVATE[i]);
            newRoom.setAdministrator(decodeString(""));
            addRoom(newRoom);
        }
        log(decodeString(""));
        saveRooms();
    }

    /** Deletes the user file with the specified name from disk. */
    private synchronized void deleteUserFile(String name)
    {
        new File(userDir + name).delete();
    }

    /** Returns true if a user file for the specified user exists. */
    public boolean hasUserFile(String name)
    {
        return new File(userDir + name).exists();
    }

    /** Determines and returns a random position in a room that is not occupied by another user. */
    public synchronized Point randomFreePosition(int room)
    {
        Point p;
        do {
            p = new Point((int)(new Random().nextDouble() * ChatRepository.WORLD_SIZE.width - 2) + 1,
                (int)(new Random().nextDouble() * ChatRepository.WORLD_SIZE.height - 2) + 1);
        } while (isPositionOccupied(room, p, -1));
        return p;
    }

    /** Returns the connection linked to the specified user identifier. */
    public synchronized Connection findConnection(int userId)
    {
        Connection con;
        Enumeration en = connections.elements();
        while (en.hasMoreElements()) {
            con = (Connection)en.nextElement();
            if (con.getUserId() == userId) return con;
        }
        return null;
    }

    /** Returns the history directory. */
    public String getHistoryDir()
    {
        return historyDir;
    }

    /** Returns the next free room identifier. */
    public synchronized int nextRoomId()
    {
        return roomsById.getMaxKey() + 1;
    }

    /**
     * Returns the next free user identifier.
     * Uses a random number generator.
     */
    public synchronized int newUserId()
    {
        Random random = new Random();
        int newId;
        do {
            newId = random.nextInt();
        } while (usersById.containsKey(newId));
        return newId;
    }

    /** Returns the user specified by identifier. */
    public User getUser(int id)
    {
        Object o = usersById.get(id);
        if (o != null)
            return (User)o;
        else
            return null;
    }

    /** Returns the identifier of the logged in user with the specified name, or -1. */
    public int getUserId(String name)
    {
        User user;
        Enumeration en = usersById.elements();
        while (en.hasMoreElements()) {
            user = (User)en.nextElement();
            if (user.getName().equals(name)) return user.getId();
        }
        return -1;
    }

    /** Returns the room specified by identifier. */
    public Room getRoom(int id)
    {
        Object o = roomsById.get(id);
        if (o != null)
            return (Room)o;
        else
            return null;
    }

    /** Returns a list with all user files on the server. */
    public Vector listUserFiles()
    {
        Vector list = new Vector();
        String[] files = new File(userDir).list();
        for (int i = 0; i < files.length; i++)
            list.addElement(files[i]);
        return list;
    }

    /** Handles a user login request. */
    public synchronized void handleLogin(UserLoginRequest request, Connection con)
    {
        request.user.setId(newUserId());  // New user identifier.
        request.user.setRoom(0);
        request.user.setLoginDate(new Date());
        addUser(request.user);
        con.setUserId(request.user.getId());
        // Send the login request back to the sending connection.
        sendTo(request, con);
        // Send the current room list.
        sendTo(new RoomListEvent(roomsById), con);
        // Send all user login events of already logged in users.
        User user;
        Enumeration en = usersById.elements();
        while (en.hasMoreElements()) {
            user = (User)en.nextElement();
            if (user.getId() != request.user.getId())
                sendTo(new UserLoginEvent(user), con);
        }
        // Send our login event to all logged in users.
        broadcastExcept(new UserLoginEvent(request.user), con);
    }

    /** Handles a room remove event. */
    public synchronized void handleRoomRemove(RoomRemoveEvent event, Connection con)
    {
        log(decodeString(""));
        // Look up the specified room.
        Room room;
        if ((room = (Room)roomsById.get(event.roomId)) != null) {
            // Move all users of the removed room to room 0.
            User user;
            Enumeration en = usersById.elements();
            while (en.hasMoreElements()) {
                user = (User)en.nextElement();
                if (user.getRoom() == room.getId()) {
                    user.setRoom(0);
                    user.setPosition(randomFreePosition(0));
                    addUser(user);
                    broadcast(new UserRoomEvent(user.getId(), user.getRoom(), user.getPosition()));
                }
            }
            // Send the remove event to all logged in users.
            broadcast(event);
        }
    }

    /** Handles a room update event. */
    public synchronized void handleRoomUpdate(RoomUpdateEvent event, Connection con)
    {
        log(decodeString(""));
        // Add or update a room.
        Room room = event.room;
        addRoom(room);
        // Send the update event to all logged in users.
        broadcast(event);
        User user;
        Enumeration en = usersById.elements();
        while (en.hasMoreElements()) {
            user = (User)en.nextElement();
            if (user.getRoom() == room.getId()) {
                if ((room.isPrivate() && !room.getInvitedUsers().contains(user.getName())) ||
                    (!room.isPrivate() && room.getKickedUsers().contains(user.getName()))) {
                    user.setRoom(0);
                    user.setPosition(randomFreePosition(0));
                    addUser(user);
                    broadcast(new UserRoomEvent(user.getId(), user.getRoom(), user.getPosition()));
                }
            }
        }
    }

    /**
     * Handles a chat object.
     * In some cases (such as the UserLoginRequest object) the object will be sent back to the sending client
     * after some modifications.
     */
    public synchronized void handleRequest(Object o, Connection con)
    {
        User user = null;
        if (o instanceof UserLoginRequest) {
            if (blockedNames.contains(con.getHost())) {
                // This host is blocked and cannot log in.
                ((UserLoginRequest)o).result = 2;
                ((UserLoginRequest)o).message = decodeString("");
                log(new StringBuffer(decodeString("")).append(((UserLoginRequest)o).user.getName()).append(decodeString("")).toString());
                sendTo(o, con);
            } else if (o instanceof ExistingUserLoginRequest) {
                UserLoginRequest l = (ExistingUserLoginRequest)o;
                log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                if (hasUserFile(l.user.getName()) && checkPassword(l.user.getName(), l.user.getPassword())) {
                    log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                    l.result = 1;
                    l.message = decodeString("");
                    // Load the user data and log the user in.
                    l.user = loadUser(l.user.getName());
                    l.user.setPosition(randomFreePosition(l.user.getRoom()));
                    // This user may already be logged in. Disconnect the first login.
                    if (isOnline(l.user.getName()))
                        disconnect(findConnection(getUserId(l.user.getName())));
                    handleLogin(l, con);
                } else {
                    l.result = 2;
                    if (!hasUserFile(l.user.getName())) {
                        l.message = decodeString("");
                        log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                    } else if (!checkPassword(l.user.getName(), l.user.getPassword())) {
                        l.message = decodeString("");
                        log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                    }
                    sendTo(l, con);
                }
            } else if (o instanceof NewUserLoginRequest) {
                UserLoginRequest l = (NewUserLoginRequest)o;
                log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                if (hasUserFile(l.user.getName())) {
                    l.result = 2;
                    l.message = decodeString("");
                    log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                    sendTo(l, con);
                } else {
                    l.result = 1;
                    l.message = decodeString("");
                    log(new StringBuffer(decodeString("")).append(l.user.getName()).append(decodeString("")).toString());
                    l.user.setPosition(randomFreePosition(l.user.getRoom()));
                    saveUser(l.user);
                    handleLogin(l, con);
                }
            }
        } else if (o instanceof UserUpdateEvent) {
            // Update event sent when the user has changed its properties.
            UserUpdateEvent event = (UserUpdateEvent)o;
            log(new StringBuffer(decodeString("")).append(event.user.getName()).append(decodeString("")).toString());
            new UserUpdateThread(event, this, con).start();
        } else if (o instanceof RoomEvent) {
            if (o instanceof RoomUpdateEvent || o instanceof RoomCreateEvent) {
                log(decodeString(""));
                // Add a new or replace an existing room.
                RoomEvent event;
                Room room;
                if (o instanceof RoomUpdateEvent) {
                    event = (RoomUpdateEvent)o;
                    room = ((RoomUpdateEvent)o).room;
                } else {
                    event = (RoomCreateEvent)o;
                    room = ((RoomCreateEvent)o).room;
                    // Set a new room identifier.
                    room.setId(nextRoomId());
                    room.removeAllUsers();
                    // If the room already exists, add a number behind the name until the name is unique.
                    if (roomNameExists(room.getName())) {
                        int nameAddition = 1;
                        while (roomNameExists(room.getName() + nameAddition)) {
                            nameAddition++;
                        }
                        room.setName(room.getName() + nameAddition);
                    }
                }
                // Add or update a room.
                addRoom(room);
                // Send the update event to all users.
                broadcast(event);
                // Let all users leave the updated or added room if they have no access to it anymore.
                User u;
                Enumeration en = usersById.elements();
                while (en.hasMoreElements()) {
                    u = (User)en.nextElement();
                    if (u.getRoom() == room.getId() && !room.hasAccess(u.getName())) {
                        u.setRoom(0);
                        u.setPosition(randomFreePosition(0));
                        addUser(u);
                        broadcast(new UserRoomEvent(u.getId(), u.getRoom(), u.getPosition()));
                    }
                }
            } else if (o instanceof RoomRemoveEvent) {
                // Remove the specified room.
                Room room;
                if ((room = getRoom(((RoomRemoveEvent)o).roomId)) != null) {
                    removeRoom(room.getId());
                    // Send the remove event to all logged in users.
                    broadcast(o);
                }
            }
            saveRooms();
        } else if (o instanceof UserEvent) {
            // Other user event: position, heading, message, mood, room or logout.
            boolean broadcastToAll = true;
            user = getUser(((UserEvent)o).userId);
            if (user != null) {
                if (o instanceof UserPositionEvent) {
                    // Only accept positions that are not occupied by another user.
                    if (!isPositionOccupied(user.getRoom(), ((UserPositionEvent)o).position, user.getId())) {
                        user.setPosition(((UserPositionEvent)o).position);
                    } else {
                        // Don't let the user move to an occupied position.
                        ((UserPositionEvent)o).position = user.getPosition();
                        broadcastToAll = false;
                    }
                } else if (o instanceof UserHeadingEvent)
                    user.setHeading(((UserHeadingEvent)o).heading);
                else if (o instanceof UserMessageEvent) {
                    user.setMessage(((UserMessageEvent)o).message);
                    log(new StringBuffer(decodeString("")).append(user.getName()).append(decodeString("")).append(user.getMessage()).toString());
                } else if (o instanceof UserMoodEvent) {
                    user.setMood(((UserMoodEvent)o).mood);
                } else if (o instanceof UserRoomEvent) {
                    // Does the specified room exist?
                    Room room = getRoom(((UserRoomEvent)o).roomId);
                    if (room != null) {
                        // Remove the user from its current room.
                        Room oldRoom = getRoom(user.getRoom());
                        if (oldRoom != null)
                            oldRoom.removeUser(user.getName());
                        // Set the user to its new room.
                        user.setRoom(room.getId());
                        room.addUser(user.getName());
                        // Update the user's position in the new room.
                        user.setPosition(randomFreePosition(room.getId()));
                        ((UserRoomEvent)o).position = user.getPosition();
                    }
                    broadcastToAll = false;
                }
                if (o instanceof UserLogoutEvent)
                    disconnect(con);
                else {
                    addUser(user);
                    // Send the event to all logged in clients.
                    if (broadcastToAll)
                        broadcastExcept(o, con);
                    else
                        broadcast(o);
                }
            }
        } else if (o instanceof ServerAdministrationRequest) {
            if (((ServerAdministrationRequest)o).password.equals(adminPassword)) {
                // Administration request with correct password.
                ((ServerAdministrationRequest)o).result = 1;
                if (o instanceof ServerStopRequest) {
                    try {
                        log(decodeString(""));
                        serverSocket.close();
                        serverThread.stop();
                        Connection con2;
                        Enumeration en = connections.elements();
                        while (en.hasMoreElements()) {
                            con2 = (Connection)en.nextElement();
                            if (con2.getUserId() != 0)
                                disconnect(con2);
                        }
                        Runtime.getRuntime().exit(0);
                    } catch (IOException e) {
                        log(new StringBuffer(decodeString("")).append(e).toString());
                    }
                } else if (o instanceof ServerUserListRequest) {
                    log(decodeString(""));
                    ((ServerUserListRequest)o).users = listUserFiles();
                    sendTo(o, con);
                } else if (o instanceof ServerGetUserDataRequest) {
                    log(new StringBuffer(decodeString("")).append(((ServerGetUserDataRequest)o).user.getName()).toString());
                    user = loadUser(((ServerGetUserDataRequest)o).user.getName());
                    if (user != null) {
                        ((ServerGetUserDataRequest)o).user.setPassword(user.getPassword());
                        ((ServerGetUserDataRequest)o).user.setEmail(user.getEmail());
                    } else {
                        log(new StringBuffer(decodeString("")).append(((ServerGetUserDataRequest)o).user.getName()).append(decodeString("")).toString());
                        ((ServerGetUserDataRequest)o).result = 3;
                    }
                    sendTo(o, con);
                } else if (o instanceof ServerUpdateUserDataRequest) {
                    log(new StringBuffer(decodeString("")).append(((ServerUpdateUserDataRequest)o).user.getName()).toString());
                    user = loadUser(((ServerUpdateUserDataRequest)o).user.getName());
                    if (user != null) {
                        // User found. Update its data on the server.
                        user.setPassword(((ServerUpdateUserDataRequest)o).user.getPassword());
                        user.setEmail(((ServerUpdateUserDataRequest)o).user.getEmail());
                        saveUser(user);
                        // If the user is currently logged in, send the update to the all users
                        // so that the online user list on the clients is up to date.
                        if (isOnline(user.getName())) {
                            handleUserUpdate(new UserUpdateEvent(user), findConnection(user.getId()));
                        }
                    } else {
                        log(new StringBuffer(decodeString("")).append(((ServerUpdateUserDataRequest)o).user.getName()).append(decodeString("")).toString());
                        ((ServerUpdateUserDataRequest)o).result = 3;
                    }
                    sendTo(o, con);
                } else if (o instanceof ServerDeleteUserRequest) {
                    log(new StringBuffer(decodeString("")).append(((ServerDeleteUserRequest)o).userName).toString());
                    String name = ((ServerDeleteUserRequest)o).userName;
                    if (hasUserFile(name)) {
                        if (isOnline(name))
                            disconnect(findConnection(getUserId(name)));
                        deleteUserFile(name);
                    } else {
                        log(new StringBuffer(decodeString("")).append(((ServerDeleteUserRequest)o).userName).append(decodeString("")).toString());
                        ((ServerDeleteUserRequest)o).result = 3;
                    }
                    sendTo(o, con);
                }
            } else {
                // Password not correct.
                log(decodeString(""));
                ((ServerAdministrationRequest)o).result = 2;
                sendTo(o, con);
            }
        }
    }

    /** Updates the specified user and broadcasts the UserUpdateEvent to all users.
        Note that the password is not contained in the broadcast UserUpdateEvent. */
    public synchronized void handleUserUpdate(UserUpdateEvent event, Connection con)
    {
        log(decodeString(""));
        addUser(event.user);
        sendTo(event, con);
        // Don't send the password.
        event.user.setPassword("");
        event.password = "";
        broadcastExcept(event, con);
    }

    /** Returns true if the specified user is connected to the server. */
    public boolean hasUser(int id)
    {
        return usersById.containsKey(id);
    }

    /** Returns true if the specified user name is already logged in on the server. */
    public boolean isOnline(String name)
    {
        return getUserId(name) != -1;
    }

    /** Loads and returns an object specified by file name. */
    public synchronized Object loadObject(String name)
    {
        Object object = null;
        try {
            // Create an object input stream to read the object.
            ObjectInputStream oin = new ObjectInputStream(new FileInputStream(name));
            // Read it.
            object = oin.readObject();
            // Close the file access and the file.
            oin.close();
        } catch (ClassNotFoundException e) {
            log(new StringBuffer(decodeString("")).append(name).toString());
        } catch (IOException e) {
            log(new StringBuffer(decodeString("")).append(name).toString());
        }
        return object;
    }

    /** Loads and returns the user specified by name. */
    public User loadUser(String name)
    {
        Object oUser = loadObject(userDir + name);
        if (oUser instanceof User)
            return (User)oUser;
        else
            return null;
    }

    /** Writes a log to stdout. */
    public synchronized void log(String text)
    {
        logAtLevel(text, LOG_NORMAL);
    }

    /** Writes a log to stdout which can be shown up to the specified level. */
    public synchronized void logAtLevel(String text, int level)
    {
        if (level <= logLevel)
            System.out.println(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " " +
                DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()) + decodeString("") + text);
    }

    public static void main(String[] args)
    {
        int portNo;
        try {
            portNo = (args.length >= 1 && new Integer(args[0]).intValue() > 2048) ? new Integer(args[0]).intValue() : 5555;
        } catch (NumberFormatException e) {
            portNo = 5555;
        }
        if (args.length >= 1 && (args[0].indexOf("") != -1 || args[0].toLowerCase().indexOf(decodeString("")) != -1)) {
            System.out.println(decodeString(""));
            System.out.println(decodeString(""));
            System.out.println(decodeString(""));
        } else {
            new ChatServer(portNo,
                           args.length >= 2 ? args[1] : decodeString(""),
                           args.length >= 3 ? args[2] : decodeString(""),
                           args.length >= 4 ? args[3] : decodeString(""),
                           args.length >= 5 ? args[4] : decodeString(""),
                           args.length >= 6 ? args[5] : decodeString(""),
                           args.length >= 7 ? ChatUtil.parseInt(args[6]) : ChatServer.DEFAULT_LOG_FLAG);
        }
    }

    /** Removes the user specified by the identifier. */
    public void removeUser(int id)
    {
        usersById.remove(id);
    }

    /** Removes the room with the specified identifier. */
    public void removeRoom(int id)
    {
        roomsById.remove(id);
    }

    /** Returns true if the specified room name already exists. */
    public synchronized boolean roomNameExists(String name)
    {
        Room room;
        Enumeration en = roomsById.elements();
        while (en.hasMoreElements()) {
            room = (Room)en.nextElement();
            if (room.getName().equals(name)) return true;
        }
        return false;
    }

    /** Starts listening mode. */
    public void run()
    {
        Connection con;
        while (true) {
            try {
                // Accept a connection.
                con = new Connection(this, serverSocket.accept());
                con.start();
                // Add the connection to the list.
                connections.addElement(con);
                log(new StringBuffer(decodeString("")).append(con.getSocket().getInetAddress()).toString());
            } catch (IOException e) {
                log(new StringBuffer(decodeString("")).append(e).toString());
            }
        }
    }

    /** Saves an object on disk specified by name. */
    public synchronized void saveObject(Object object, String name)
    {
        try {
            // Create an object output stream to write the object.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(name));
            // Write it.
            out.writeObject(object);
            // Close the file access and the file.
            out.close();
        } catch (IOException e) {
            log(new StringBuffer(decodeString("")).append(name).toString());
        }
    }

    /** Saves the rooms on disk. */
    private void saveRooms()
    {
        saveObject(roomsById, roomsDir + roomsFileName);
        log(decodeString(""));
    }

    /** Saves a user on disk. */
    public void saveUser(User user)
    {
        saveObject(user, userDir + user.getName());
    }

    /** Sends a chat object to the specified connection. */
    public synchronized void sendTo(Object o, Connection con)
    {
        logAtLevel(decodeString(""), LOG_DEBUG);
        con.send(o);
    }

    /** Decodes a string by XOR-ing each character with a key cycling through five values. */
    private static String decodeString(String in) {
        char[] chars = in.toCharArray();
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
