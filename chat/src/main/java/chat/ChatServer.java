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
    /**
     * This holds every accepted connection, logged in or not; a user id of 0 marks one without a
     * completed login, which broadcasts skip.
     */
    private Vector connections;           // Connection objects.

    /**
     * Only logged-in users are held here; accounts live as files under userDir.
     */
    private IntegerHashtable usersById;            // User id, User
    private IntegerHashtable roomsById;            // Room id, Room
    /**
     * Host strings are compared with Connection.getHost at login.
     */
    private Vector blockedHosts;          // java.lang.String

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
        // Each directory gets a trailing slash so names can be appended directly: "users" becomes
        // "users/", and "users/" stays as is.
        this.userDir = userDir + (userDir.endsWith("/") ? "" : "/");
        this.historyDir = historyDir + (historyDir.endsWith("/") ? "" : "/");
        this.roomsDir = roomsDir + (roomsDir.endsWith("/") ? "" : "/");
        this.roomsFileName = roomsFileName;
        this.logLevel = logLevel;
        try {
            // Create the required directories.
            new File(this.userDir).mkdirs();
            new File(this.historyDir).mkdirs();
            new File(this.roomsDir).mkdirs();
            // A port already in use throws here; the catch below logs it and no listening thread
            // starts.
            serverSocket = new ServerSocket(portNo);
            connections = new Vector();
            usersById = new IntegerHashtable();
            // If the admin user doesn't yet exist, create it.
            if (!hasUserFile(decodeString("XRD\007\013"))) {
                // The admin account is created with the password given to this constructor, only
                // when no file exists for it yet.
                saveUser(new User(decodeString("XRD\007\013"), adminPassword));
                log(decodeString("xRD\007\013\031CZ\013\027\031U[\013\004MSM@"));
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
                // With no rooms file yet, the default rooms are built, and initRooms also writes
                // them to disk.
                initRooms();
            }
            try {
                roomsById = (IntegerHashtable) loadObject(this.roomsDir + this.roomsFileName);
            } catch (Exception e) {
                log(e.toString());
                initRooms();
            }
            // loadObject returns null for a rooms file that cannot be read.
            if (roomsById == null)
                initRooms();
            // The list stays empty when the file is missing or unreadable; the failure is logged
            // and startup goes on.
            blockedHosts = new Vector();
            // Load the file with the blocked hosts.
            try {
                String list = new String();
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(decodeString("[WG\000\000]i@\036"))));
                char ch;
                // InputStream.read returns -1 at end of stream, which cast to char is 0xFFFF;
                // every other byte becomes one char directly.
                while ((char) 0xFFFF != (ch = (char) in.read())) {
                    list += ch;
                }
                in.close();
                // Split the content into single entries.
                StringTokenizer tok = new StringTokenizer(list, System.getProperty(decodeString("U_G\013KJSY\017\027XBF\034")));
                // Each entry is trimmed so surrounding whitespace does not prevent a match with
                // the connecting host.
                while (tok.hasMoreTokens()) {
                    blockedHosts.addElement(tok.nextToken().trim());
                }
            } catch (Exception e) {
                log(e.toString());
            }
            log(new StringBuffer(decodeString("jS[\030\000K\026Z\032\004KBL\012EVX\011\036\012KB\011")).append(portNo).append(decodeString("\027")).toString());
            log(new StringBuffer(decodeString("lEL\034E]_[\013\006MY[\027_\031")).append(this.userDir).append(decodeString("\027")).toString());
            log(new StringBuffer(decodeString("q_Z\032\012KO\011\012\014KSJ\032\012KO\023N")).append(this.historyDir).append(decodeString("\027")).toString());
            log(new StringBuffer(decodeString("kYF\003\026\031R@\034\000ZBF\034\034\003\026")).append(this.roomsDir).append(decodeString("\027")).toString());
            log(new StringBuffer(decodeString("kYF\003\026\031P@\002\000\003\026")).append(this.roomsFileName).append(decodeString("\027")).toString());
            log(new StringBuffer(decodeString("uYNN\011\\@L\002_\031")).append(this.logLevel).append(decodeString("\027")).toString());
            log(new StringBuffer(decodeString("{WG\000\000]\026A\001\026ME\023N")).append(blockedHosts.size()).toString());
            // The thread starts only after all state above exists, because accepted connections
            // may reach handleRequest at once.
            serverThread = new Thread(this);
            serverThread.start();
            log(decodeString("nW@\032\014WQ\011\010\012K\026J\001\013WSJ\032\014VXZ@"));
        } catch (IOException e) {
            log(new StringBuffer(decodeString("jS[\030\000K\026Z\032\004KB\011\013\027KY[TE")).append(e).toString());
        }
    }

    /** Adds a user to the list of logged in users. */
    public void addUser(User user)
    {
        // This replaces any entry with the same id, which is how the handlers store a changed
        // user.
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
        broadcastExcept(o, null);
    }

    /** Broadcasts an object to all logged in clients except the specified connection. */
    public synchronized void broadcastExcept(Object o, Connection except)
    {
        logAtLevel(decodeString("{DF\017\001ZWZ\032\014WQ\011\017\013\031YK\004\000ZB\007"), LOG_DEBUG);
        Connection con;
        Enumeration en = connections.elements();
        while (en.hasMoreElements()) {
            // Connections still at user id 0 have not logged in and get no broadcasts; except may
            // be null to reach everyone.
            if ((con = (Connection)en.nextElement()).getUserId() != 0 &&
                con != except) {
                con.send(o);
            }
        }
    }

    /** Disconnects the specified connection from the server. */
    public void disconnect(Connection c)
    {
        log(decodeString("}_Z\015\012WXL\015\021PXNN\004\031UE\007\000WB\007"));
        // This runs while the user is still in usersById, since the room lookup needs getUser; any
        // failure is logged and the removal below still happens.
        try {
            // Broadcast the user logout event.
            if (c.getUserId() != 0) {
                broadcastExcept(new UserLogoutEvent(c.getUserId()), c);
                // Remove the user from its current room.
                getRoom(getUser(c.getUserId()).getRoom()).removeUser(getUser(c.getUserId()).getName());
            }
        } catch (Exception e) {
            log(new StringBuffer(decodeString("}_Z\015\012WXL\015\021PYGN\000KDF\034_\031")).append(e).toString());
        }
        // The table entry, the connection list entry and the socket are dropped whatever the
        // broadcast did.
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
        // The account is read from disk, so this works for users not logged in; a missing or
        // unreadable file gives false.
        User user = loadUser(name);
        return user != null && user.getPassword().equals(password);
    }

    /** Initializes the room list. */
    private void initRooms()
    {
        // Room ids equal the index in ROOM_NAMES, so room 0 is the lobby users are moved back to;
        // each default room gets the admin account as administrator.
        roomsById = new IntegerHashtable();
        Room newRoom;
        for (int i = 0; i < ChatRepository.ROOM_NAMES.length; i++) {
            newRoom = new Room(i, ChatRepository.ROOM_NAMES[i], ChatRepository.ROOM_SIZE);
            newRoom.setPrivate(ChatRepository.PRIVATE_ROOMS[i]);
            newRoom.setAdministrator(decodeString("XRD\007\013"));
            addRoom(newRoom);
        }
        log(decodeString("kYF\003\026\031_G\007\021PWE\007\037\\R\007"));
        // The defaults are written at once so they survive a restart.
        saveRooms();
    }

    /** Deletes the user file with the specified name from disk. */
    private synchronized void deleteUserFile(String name)
    {
        userFile(name).delete();
    }

    /** Returns true if a user file for the specified user exists. */
    public boolean hasUserFile(String name)
    {
        File file = userFile(name);
        return file != null && file.exists();
    }

    /** Returns the file of the specified user, or null if the name leads out of the user directory. */
    private File userFile(String name)
    {
        try {
            // The canonical parent must be userDir itself: names such as "../x" or "a/b" resolve
            // elsewhere and yield null, which the callers treat as no file.
            File file = new File(userDir, name).getCanonicalFile();
            return new File(userDir).getCanonicalFile().equals(file.getParentFile()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Determines and returns a random position in a room that is not occupied by another user. */
    public synchronized Point randomFreePosition(int room)
    {
        // A new Random is made on each draw, and drawing repeats until no other user occupies the
        // point; -1 excludes no one.
        Point p;
        do {
            p = new Point((int)(new Random().nextDouble() * ChatRepository.ROOM_SIZE.width - 2) + 1,
                (int)(new Random().nextDouble() * ChatRepository.ROOM_SIZE.height - 2) + 1);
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
            // The first match wins; 0 matches connections that have not logged in.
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
        // The result is one above the highest id in use: with rooms 0 to 3 the next is 4. Ids of
        // removed rooms below the maximum are not reused.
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
            // Ids are drawn from the full int range and redrawn until unused among logged-in
            // users; they are not kept across logins.
            newId = random.nextInt();
        } while (usersById.containsKey(newId));
        return newId;
    }

    /** Returns the user specified by identifier. */
    public User getUser(int id)
    {
        return (User)usersById.get(id);
    }

    /** Returns the identifier of the logged in user with the specified name, or -1. */
    public int getUserId(String name)
    {
        User user;
        Enumeration en = usersById.elements();
        while (en.hasMoreElements()) {
            user = (User)en.nextElement();
            // Names are compared exactly, case included.
            if (user.getName().equals(name)) return user.getId();
        }
        return -1;
    }

    /** Returns the room specified by identifier. */
    public Room getRoom(int id)
    {
        return (Room)roomsById.get(id);
    }

    /** Returns a list with all user files on the server. */
    public Vector listUserFiles()
    {
        Vector list = new Vector();
        // There is one entry per file in userDir, named after its user by saveUser.
        String[] files = new File(userDir).list();
        for (int i = 0; i < files.length; i++)
            list.addElement(files[i]);
        return list;
    }

    /** Handles a user login request. */
    public synchronized void handleLogin(UserLoginRequest request, Connection con)
    {
        // Order matters: the id, start room and usersById entry must exist before the reply, so
        // the client learns its id from the request sent back.
        request.user.setId(newUserId());  // New user identifier.
        request.user.setRoom(0);
        request.user.setLoginDate(new Date());
        addUser(request.user);
        // From here on the connection counts as logged in and receives broadcasts.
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
            // The newcomer already got its own data in the reply, so it is skipped here.
            if (user.getId() != request.user.getId())
                sendTo(new UserLoginEvent(user), con);
        }
        // Send our login event to all logged in users.
        broadcastExcept(new UserLoginEvent(request.user), con);
    }

    /** Handles a room remove event. */
    public synchronized void handleRoomRemove(RoomRemoveEvent event, Connection con)
    {
        log(decodeString("kSD\001\023PXNN\004\031DF\001\010\027"));
        // Look up the specified room.
        Room room;
        // An unknown room id is ignored and nothing is broadcast.
        if ((room = (Room)roomsById.get(event.roomId)) != null) {
            // Move all users of the removed room to room 0.
            User user;
            Enumeration en = usersById.elements();
            while (en.hasMoreElements()) {
                user = (User)en.nextElement();
                if (user.getRoom() == room.getId()) {
                    // Users are moved to room 0 one by one, each broadcast with its new position,
                    // before the remove event goes out.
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
        log(decodeString("lFM\017\021PXNN\004\031DF\001\010\027"));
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
                // A private room keeps only invited names and a public room drops kicked names;
                // anyone failing the check is moved to room 0.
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
        // Being synchronized like the other handlers, requests from all connections are processed
        // one at a time.
        User user = null;
        if (o instanceof UserLoginRequest) {
            // A blocked host gets result 2 and no session, whichever login kind it sent.
            if (blockedHosts.contains(con.getHost())) {
                // This host is blocked and cannot log in.
                ((UserLoginRequest)o).result = 2;
                ((UserLoginRequest)o).message = decodeString("`Y\\\034EQYZ\032EPE\011\014\004WXL\012E_DF\003EM^@\035EJS[\030\000K\030");
                log(new StringBuffer(decodeString("uYN\007\013\031DL\010\020JSMN\003VD\011")).append(((UserLoginRequest)o).user.getName()).append(decodeString("\003\026A\001\026M\026@\035E[WG\000\000]\030")).toString());
                sendTo(o, con);
            } else if (o instanceof ExistingUserLoginRequest) {
                UserLoginRequest l = (ExistingUserLoginRequest)o;
                log(new StringBuffer(decodeString("uYN\007\013\031YON\000A_Z\032\014WQ\011\033\026\\D\011")).append(l.user.getName()).append(decodeString("\027")).toString());
                // Result 1 means accepted and 2 refused; the message tells the client which case
                // applies.
                if (hasUserFile(l.user.getName()) && checkPassword(l.user.getName(), l.user.getPassword())) {
                    log(new StringBuffer(decodeString("lEL\034E")).append(l.user.getName()).append(decodeString("\031ZF\011\002\\R\011\007\013\027")).toString());
                    l.result = 1;
                    l.message = decodeString("nSE\015\012TS\011\014\004Z]\005N\034VC\011\017\027\\\026E\001\002^SMN\014W\030");
                    // Load the user data and log the user in.
                    l.user = loadUser(l.user.getName());
                    // The position is picked in the room stored with the account.
                    l.user.setPosition(randomFreePosition(l.user.getRoom()));
                    // This user may already be logged in. Disconnect the first login.
                    if (isOnline(l.user.getName()))
                        disconnect(findConnection(getUserId(l.user.getName())));
                    // handleLogin assigns a fresh id and room 0 regardless of the stored room.
                    handleLogin(l, con);
                } else {
                    l.result = 2;
                    // Both checks are repeated to choose the message, so a name without a file and
                    // a wrong password each get their own text.
                    if (!hasUserFile(l.user.getName())) {
                        l.message = decodeString("lXB\000\012NX\011\033\026\\D\011\000\004TS\007");
                        log(new StringBuffer(decodeString("uYN\007\013\031DL\010\020JSMN\003VD\011")).append(l.user.getName()).append(decodeString("\003\026\\\000\016WY^\000ELEL\034EWWD\013K")).toString());
                    } else if (!checkPassword(l.user.getName(), l.user.getPassword())) {
                        l.message = decodeString("nDF\000\002\031FH\035\026NY[\012K");
                        log(new StringBuffer(decodeString("uYN\007\013\031DL\010\020JSMN\003VD\011")).append(l.user.getName()).append(decodeString("\003\026^\034\012WQ\011\036\004JE^\001\027]\030")).toString());
                    }
                    sendTo(l, con);
                }
            } else if (o instanceof NewUserLoginRequest) {
                UserLoginRequest l = (NewUserLoginRequest)o;
                log(new StringBuffer(decodeString("kSN\007\026MDH\032\014VX\011\001\003\031XL\031ELEL\034E")).append(l.user.getName()).append(decodeString("\027")).toString());
                // An existing file means the name is taken.
                if (hasUserFile(l.user.getName())) {
                    l.result = 2;
                    l.message = decodeString("m^@\035EWWD\013EPE\011\017\011KSH\012\034\031BH\005\000W\030");
                    log(new StringBuffer(decodeString("kSN\007\026MDH\032\014VX\011\034\000_CZ\013\001\031PF\034E")).append(l.user.getName()).append(decodeString("\003\026G\017\010\\\026H\002\027\\WM\027EMWB\013\013\027")).toString());
                    sendTo(l, con);
                } else if (userFile(l.user.getName()) == null) {
                    l.result = 2;
                    l.message = decodeString("m^@\035EWWD\013EZWG\000\012M\026K\013ELEL\012K");
                    sendTo(l, con);
                } else {
                    l.result = 1;
                    l.message = decodeString("nSE\015\012TS\005N\034VC\011\017\027\\\026[\013\002PE]\013\027\\R\011\017\013]\026E\001\002^SMN\014W\030");
                    log(new StringBuffer(decodeString("wS^N\020JS[N")).append(l.user.getName()).append(decodeString("\031DL\011\014JBL\034\000]\026H\000\001\031ZF\011\002\\R\011\007\013\027")).toString());
                    l.user.setPosition(randomFreePosition(l.user.getRoom()));
                    // The account file is written before login, so a later
                    // ExistingUserLoginRequest finds it.
                    saveUser(l.user);
                    handleLogin(l, con);
                }
            }
        } else if (o instanceof UserUpdateEvent) {
            // Update event sent when the user has changed its properties.
            UserUpdateEvent event = (UserUpdateEvent)o;
            log(new StringBuffer(decodeString("lEL\034ELFM\017\021\\\026O\034\012T\026")).append(event.user.getName()).append(decodeString("\027")).toString());
            // The update runs on its own thread; handleRequest returns without waiting for it.
            new UserUpdateThread(event, this, con).start();
        } else if (o instanceof RoomEvent) {
            if (o instanceof RoomUpdateEvent || o instanceof RoomCreateEvent) {
                log(decodeString("zDL\017\021PXNN\012K\026\\\036\001XB@\000\002\031W\011\034\012V[\007"));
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
                    // A created room starts empty whatever user list the client sent, and gets a
                    // server-chosen id.
                    room.removeAllUsers();
                    // If the room already exists, add a number behind the name until the name is unique.
                    if (roomNameExists(room.getName())) {
                        int nameAddition = 1;
                        // The number is appended to the original name, not stacked: with "Club"
                        // and "Club1" taken, "Club2" is tried and used.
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
                    // hasAccess decides here; anyone who lost access to this room is moved to room
                    // 0 with a new position.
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
                    // Move its users to room 0 and send the remove event to all logged in users.
                    handleRoomRemove((RoomRemoveEvent)o, con);
                    // Users are moved out and the remove event is sent before the room leaves the
                    // table.
                    removeRoom(room.getId());
                }
            }
            // Rooms are written after every room event, including a remove of an unknown id.
            saveRooms();
        } else if (o instanceof UserEvent) {
            // Other user event: position, heading, message, mood, room or logout.
            boolean exceptSender = true;
            user = getUser(((UserEvent)o).userId);
            // An event naming an unknown user is dropped without reply.
            if (user != null) {
                if (o instanceof UserPositionEvent) {
                    // Only accept positions that are not occupied by another user.
                    if (!isPositionOccupied(user.getRoom(), ((UserPositionEvent)o).position, user.getId())) {
                        user.setPosition(((UserPositionEvent)o).position);
                    } else {
                        // Don't let the user move to an occupied position.
                        ((UserPositionEvent)o).position = user.getPosition();
                        // A refused move is answered with the old position and sent to everyone,
                        // sender included, so its client returns to that point.
                        exceptSender = false;
                    }
                } else if (o instanceof UserHeadingEvent)
                    user.setHeading(((UserHeadingEvent)o).heading);
                else if (o instanceof UserMessageEvent) {
                    user.setMessage(((UserMessageEvent)o).message);
                    log(new StringBuffer(decodeString("tSZ\035\004^S\011\010\027V[\011")).append(user.getName()).append(decodeString("\003\026")).append(user.getMessage()).toString());
                } else if (o instanceof UserMoodEvent) {
                    user.setMood(((UserMoodEvent)o).mood);
                } else if (o instanceof UserRoomEvent) {
                    // Does the specified room exist?
                    Room room = getRoom(((UserRoomEvent)o).roomId);
                    // An unknown target room leaves the user where it is; the event still goes to
                    // everyone below.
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
                    // The sender needs the server-chosen position, so it gets the event too.
                    exceptSender = false;
                }
                // Logout ends the session instead of being echoed.
                if (o instanceof UserLogoutEvent)
                    disconnect(con);
                else {
                    // The changed user is stored before the event reaches other clients.
                    addUser(user);
                    // Send the event to all logged in clients.
                    if (exceptSender)
                        broadcastExcept(o, con);
                    else
                        broadcast(o);
                }
            }
        } else if (o instanceof ServerAdministrationRequest) {
            // Every admin request carries the password; result 1 is success, 2 a wrong password
            // and 3 an unknown user.
            if (((ServerAdministrationRequest)o).password.equals(adminPassword)) {
                // Administration request with correct password.
                ((ServerAdministrationRequest)o).result = 1;
                if (o instanceof ServerStopRequest) {
                    try {
                        log(decodeString("xRD\007\013\003\026Z\032\012IF@\000\002\031BA\013EJS[\030\000K\030"));
                        serverSocket.close();
                        serverThread.stop();
                        Connection con2;
                        // disconnect removes from connections: walk a copy.
                        Enumeration en = ((Vector)connections.clone()).elements();
                        while (en.hasMoreElements()) {
                            con2 = (Connection)en.nextElement();
                            if (con2.getUserId() != 0)
                                disconnect(con2);
                        }
                        // This ends the whole JVM once the logged-in clients are dropped.
                        Runtime.getRuntime().exit(0);
                    } catch (IOException e) {
                        log(new StringBuffer(decodeString("xRD\007\013\003\026Z\032\012I\026L\034\027VD\023N")).append(e).toString());
                    }
                } else if (o instanceof ServerUserListRequest) {
                    log(decodeString("xRD\007\013\003\026\\\035\000K\026E\007\026M\030"));
                    ((ServerUserListRequest)o).users = listUserFiles();
                    sendTo(o, con);
                } else if (o instanceof ServerGetUserDataRequest) {
                    log(new StringBuffer(decodeString("xRD\007\013\003\026N\013\021\031CZ\013\027\031RH\032\004\031YON")).append(((ServerGetUserDataRequest)o).user.getName()).toString());
                    user = loadUser(((ServerGetUserDataRequest)o).user.getName());
                    // Only password and e-mail are copied into the request's user before it goes
                    // back.
                    if (user != null) {
                        ((ServerGetUserDataRequest)o).user.setPassword(user.getPassword());
                        ((ServerGetUserDataRequest)o).user.setEmail(user.getEmail());
                    } else {
                        log(new StringBuffer(decodeString("xRD\007\013\003\026\\\035\000K\026")).append(((ServerGetUserDataRequest)o).user.getName()).append(decodeString("\031XF\032E_Y\\\000\001\027")).toString());
                        ((ServerGetUserDataRequest)o).result = 3;
                    }
                    sendTo(o, con);
                } else if (o instanceof ServerUpdateUserDataRequest) {
                    log(new StringBuffer(decodeString("xRD\007\013\003\026\\\036\001XBLN\020JS[N\001XBHN\012_\026")).append(((ServerUpdateUserDataRequest)o).user.getName()).toString());
                    user = loadUser(((ServerUpdateUserDataRequest)o).user.getName());
                    if (user != null) {
                        // User found. Update its data on the server.
                        user.setPassword(((ServerUpdateUserDataRequest)o).user.getPassword());
                        user.setEmail(((ServerUpdateUserDataRequest)o).user.getEmail());
                        saveUser(user);
                        // If the user is currently logged in, send the update to the all users
                        // so that the online user list on the clients is up to date.
                        if (isOnline(user.getName())) {
                            // The id loaded from disk is not the session id; taking the online id
                            // lets the update replace the logged-in entry.
                            user.setId(getUserId(user.getName()));
                            handleUserUpdate(new UserUpdateEvent(user), findConnection(user.getId()));
                        }
                    } else {
                        log(new StringBuffer(decodeString("xRD\007\013\003\026\\\035\000K\026")).append(((ServerUpdateUserDataRequest)o).user.getName()).append(decodeString("\031XF\032E_Y\\\000\001\027")).toString());
                        ((ServerUpdateUserDataRequest)o).result = 3;
                    }
                    sendTo(o, con);
                } else if (o instanceof ServerDeleteUserRequest) {
                    log(new StringBuffer(decodeString("xRD\007\013\003\026M\013\011\\BLN\020JS[N")).append(((ServerDeleteUserRequest)o).userName).toString());
                    String name = ((ServerDeleteUserRequest)o).userName;
                    if (hasUserFile(name)) {
                        // The live session is dropped before its file is deleted.
                        if (isOnline(name))
                            disconnect(findConnection(getUserId(name)));
                        deleteUserFile(name);
                    } else {
                        log(new StringBuffer(decodeString("xRD\007\013\003\026\\\035\000K\026")).append(((ServerDeleteUserRequest)o).userName).append(decodeString("\031XF\032E_Y\\\000\001\027")).toString());
                        ((ServerDeleteUserRequest)o).result = 3;
                    }
                    sendTo(o, con);
                }
            } else {
                // Password not correct.
                log(decodeString("xRD\007\013\003\026^\034\012WQ\011\036\004JE^\001\027]\030"));
                ((ServerAdministrationRequest)o).result = 2;
                sendTo(o, con);
            }
        }
    }

    /** Updates the specified user and broadcasts the UserUpdateEvent to all users.
        Note that the password is not contained in the broadcast UserUpdateEvent. */
    public synchronized void handleUserUpdate(UserUpdateEvent event, Connection con)
    {
        log(decodeString("lFM\017\021PXNN\020JS[N\001XBH@"));
        addUser(event.user);
        // The owner receives the event with its password, which is blanked only afterwards, before
        // the copy for everyone else.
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
        // Only logged-in users count, not files on disk.
        return getUserId(name) != -1;
    }

    /** Loads and returns an object specified by file name. */
    public synchronized Object loadObject(String name)
    {
        Object object = null;
        // try-with-resources closes the file even when reading fails; any failure returns null.
        try (FileInputStream file = new FileInputStream(name)) {
            // Create an object input stream to read the object.
            ObjectInputStream oin = new ObjectInputStream(file);
            // Read it.
            object = oin.readObject();
            // Close the file access and the file.
            oin.close();
        } catch (ClassNotFoundException e) {
            log(new StringBuffer(decodeString("uYH\012\014WQ\011\013\027KY[NMLXB\000\012NX\011\015\011XEZG_\031")).append(name).toString());
        } catch (IOException e) {
            log(new StringBuffer(decodeString("uYH\012\014WQ\011\013\027KY[TE")).append(name).toString());
        }
        return object;
    }

    /** Loads and returns the user specified by name. */
    public User loadUser(String name)
    {
        File file = userFile(name);
        // The result is null for a name outside userDir, a missing file or content that is not a
        // User.
        Object oUser = file != null ? loadObject(file.getPath()) : null;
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
        // Only text at or below the configured level is printed: with level 1, log output shows
        // but LOG_DEBUG (3) does not; LOG_NONE (0) prints nothing since every call uses level 1 or
        // higher.
        if (level <= logLevel)
            System.out.println(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " " +
                DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()) + decodeString("\031") + text);
    }

    public static void main(String[] args)
    {
        int portNo;
        try {
            // The port must exceed 2048; a smaller or non-numeric first argument gives 5555.
            portNo = (args.length >= 1 && new Integer(args[0]).intValue() > 2048) ? new Integer(args[0]).intValue() : 5555;
        } catch (NumberFormatException e) {
            portNo = 5555;
        }
        // A first argument asking for help prints usage and starts no server.
        if (args.length >= 1 && (args[0].indexOf("?") != -1 || args[0].toLowerCase().indexOf(decodeString("QSE\036")) != -1)) {
            System.out.println(decodeString("o_Z\033\004U\026j\006\004M\026Z\013\027OS["));
            System.out.println(decodeString("lEH\011\000\003\026C\017\023X\026J\006\004M\030j\006\004MeL\034\023\\D\0115\025VD]3EbWM\003\014WfH\035\026NY[\0128\031m\\\035\000Kr@\0348\031mA\007\026MY[\027!PDtN>KYF\003\026}_[3EbDF\001\010Jp@\002\000d\026r\002\012^zL\030\000Uk"));
            System.out.println(decodeString("}SO\017\020UBZTE\014\003\034[EXRD\007\013\031CZ\013\027J\026A\007\026MY[\027EKYF\003\026\031DF\001\010J\030M\017\021\031\007\011F\011VQ\011\002\000OSE\035_\031\006\011\000\012WS\005NT\031XF\034\010XZ\005NW\031RL\032\004PZL\012I\031\005\011\012\000[CNG"));
        } else {
            // The arguments in order are port, admin password, user dir, history dir, rooms dir,
            // rooms file and log level; each missing one takes the default shown.
            new ChatServer(portNo,
                           args.length >= 2 ? args[1] : decodeString("XRD\007\013"),
                           args.length >= 3 ? args[2] : decodeString("LEL\034\026"),
                           args.length >= 4 ? args[3] : decodeString("Q_Z\032\012KO"),
                           args.length >= 5 ? args[4] : decodeString("KYF\003\026"),
                           args.length >= 6 ? args[5] : decodeString("KYF\003\026\027RH\032"),
                           args.length >= 7 ? ChatUtil.parseInt(args[6]) : ChatServer.DEFAULT_LOG_FLAG);
        }
    }

    /** Removes the user specified by the identifier. */
    public void removeUser(int id)
    {
        // This does not touch the room's user list; disconnect updates that first.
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
            // The match is exact and case-sensitive.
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
                // The connection thread starts before it is added to connections; a failed accept
                // is logged and the loop continues.
                con.start();
                // Add the connection to the list.
                connections.addElement(con);
                log(new StringBuffer(decodeString("zYG\000\000ZB@\001\013\031P[\001\010\031")).append(con.getSocket().getInetAddress()).toString());
            } catch (IOException e) {
                log(new StringBuffer(decodeString("zYG\000\000ZB@\001\013\031S[\034\012K\014\011")).append(e).toString());
            }
        }
    }

    /** Saves an object on disk specified by name. */
    public synchronized void saveObject(Object object, String name)
    {
        try (FileOutputStream file = new FileOutputStream(name)) {
            // Create an object output stream to write the object.
            ObjectOutputStream out = new ObjectOutputStream(file);
            // Write it.
            out.writeObject(object);
            // Close the file access and the file.
            out.close();
        } catch (IOException e) {
            // Write failures are only logged; callers get no signal.
            log(new StringBuffer(decodeString("jW_\007\013^\026L\034\027VD\023N")).append(name).toString());
        }
    }

    /** Saves the rooms on disk. */
    private void saveRooms()
    {
        saveObject(roomsById, roomsDir + roomsFileName);
        log(decodeString("kYF\003\026\031EH\030\000]\030"));
    }

    /** Saves a user on disk. */
    public void saveUser(User user)
    {
        File file = userFile(user.getName());
        // Names that resolve outside userDir are not written.
        if (file != null)
            saveObject(user, file.getPath());
    }

    /** Sends a chat object to the specified connection. */
    public synchronized void sendTo(Object o, Connection con)
    {
        logAtLevel(decodeString("jSG\012\014WQ\011\017\013\031YK\004\000ZB\007"), LOG_DEBUG);
        con.send(o);
    }

    /** Decodes a string by XOR-ing each character with a key cycling through five values. */
    private static String decodeString(String in) {
        // Each char is XORed with a key chosen by i % 5, so indices 0, 5 and 10 share the first
        // key, and 1, 6 and 11 the second. XOR undoes itself, so applying this twice gives back
        // the input.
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
