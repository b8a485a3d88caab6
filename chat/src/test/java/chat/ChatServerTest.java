/*
 * Starts a real ChatServer on a free port over a fresh folder and talks to it through Client
 * objects, which send requests and wait for an answer of a given class. The tests cover the files
 * the server creates, logins, the relaying of user events, how rooms are created, removed and
 * loaded again, and the administration requests. Two tests run the server as a separate Java
 * process to check its command line. In the results these tests expect, 1 means done, 2 means
 * refused, and 3 means an unknown user in an administration request.
 */
package chat;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The chat server on a socket, spoken to by plain clients. */
public class ChatServerTest
{
    /**
     * Set by start(), so each test that calls it gets its own port and its own folder.
     */
    private int port;
    private File folder;

    private void start() throws IOException
    {
        port = freePort();
        folder = newFolder();
        startServer(port, folder);
    }

    /** Logs a new user in on a new client and returns the server's answer. */
    private UserLoginRequest join(Client client, String name) throws Exception
    {
        // A result of 1 means the server accepted the new user; the name serves as the assertion
        // message.
        UserLoginRequest answer = client.login(new NewUserLoginRequest(new User(name, "pw")));
        assertEquals(name, 1, answer.result);
        return answer;
    }

    /**
     * Each user lives in users/NAME as one serialized User object.
     */
    private static User readUser(File file) throws Exception
    {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (User)in.readObject();
        }
    }

    /** Fails unless the server closes the client's connection. */
    private static void assertClosed(Client client) throws Exception
    {
        // Reading until an exception tells the two cases apart: a SocketTimeoutException means the
        // socket is still open and only idle, while any other IOException, such as end of stream,
        // means the server closed it.
        try {
            while (true)
                client.in.readObject();
        } catch (SocketTimeoutException e) {
            fail("connection still open");
        } catch (IOException e) {
            // Closed by the server.
        }
    }

    @Test
    public void startCreatesFoldersAdminAndRoomsFile() throws Exception
    {
        start();
        for (String name : new String[] { "users", "history", "rooms" })
            assertTrue(name, new File(folder, name).isDirectory());
        assertTrue(new File(folder, "rooms/rooms.dat").isFile());
        // Starting the server also writes an admin user to the users folder.
        User admin = readUser(new File(folder, "users/admin"));
        assertEquals("secret", admin.getPassword());

        // A rooms file that cannot be read gives way to ChatRepository's rooms.
        Files.write(new File(folder, "rooms/rooms.dat").toPath(), new byte[] { 1, 2, 3 });
        // A second server on the same folder has to cope with the corrupted rooms.dat.
        int port2 = freePort();
        startServer(port2, folder);
        Client c = new Client(port2);
        join(c, "cy");
        // Login is followed by a RoomListEvent, which here holds ChatRepository's default rooms.
        assertEquals(ChatRepository.ROOM_NAMES.length, c.receive(RoomListEvent.class).rooms.size());
    }

    @Test
    public void newUserIsSavedAndLoggedIn() throws Exception
    {
        start();
        Client a = new Client(port);
        User anna = new User("anna", "pw");
        anna.setEmail("anna@example.org");
        UserLoginRequest answer = a.login(new NewUserLoginRequest(anna));
        assertEquals(1, answer.result);
        // Even an accepted login carries a message.
        assertFalse(answer.message.isEmpty());
        assertEquals("anna", answer.user.getName());
        assertEquals(ChatRepository.ROOM_NAMES.length, a.receive(RoomListEvent.class).rooms.size());
        assertEquals("anna@example.org", readUser(new File(folder, "users/anna")).getEmail());

        Client b = new Client(port);
        int bertId = join(b, "bert").user.getId();
        // A later user gets the room list first and then a UserLoginEvent for each user already
        // online; the earlier user is told of the newcomer.
        b.receive(RoomListEvent.class);
        assertEquals("anna", b.receive(UserLoginEvent.class).user.getName());
        assertEquals(bertId, a.receive(UserLoginEvent.class).user.getId());
    }

    @Test
    public void loginRefusalsAndExistingUser() throws Exception
    {
        start();
        User anna = new User("anna", "pw");
        anna.setEmail("anna@example.org");
        new Client(port).login(new NewUserLoginRequest(anna));
        Client c = new Client(port);
        Set<String> messages = new HashSet<>();
        // These are a taken name, a name with a path in it, an unknown user and a wrong password;
        // each must be refused with result 2.
        UserLoginRequest[] refused = {
            new NewUserLoginRequest(new User("anna", "other")),
            new NewUserLoginRequest(new User("../escape", "pw")),
            new ExistingUserLoginRequest(new User("nobody", "pw")),
            new ExistingUserLoginRequest(new User("anna", "wrong")) };
        for (UserLoginRequest request : refused) {
            UserLoginRequest answer = c.login(request);
            assertEquals(request.user.getName(), 2, answer.result);
            assertFalse(answer.message.isEmpty());
            messages.add(answer.message);
        }
        // Four distinct messages show that each refusal has its own text.
        assertEquals("a message for each refusal", 4, messages.size());
        assertFalse(new File(folder, "users/nobody").exists());
        // Resolved from users/, "../escape" would land in the server folder itself, so this file
        // must not appear.
        assertFalse("a name stays inside the user folder", new File(folder, "escape").exists());

        UserLoginRequest answer = c.login(new ExistingUserLoginRequest(new User("anna", "pw")));
        assertEquals(1, answer.result);
        assertFalse(answer.message.isEmpty());
        assertEquals("anna@example.org", answer.user.getEmail());
    }

    @Test
    public void userEventsAreRelayed() throws Exception
    {
        start();
        Client a = new Client(port);
        User anna = join(a, "anna").user;
        Client b = new Client(port);
        Point bPos = join(b, "bert").user.getPosition();
        int id = anna.getId();

        // This picks a corner away from bert's position, so the move is free: for bPos (150, 40)
        // it gives (20, 180).
        Point free = new Point(bPos.x > 100 ? 20 : 180, bPos.y > 100 ? 20 : 180);
        a.send(new UserPositionEvent(id, free));
        assertEquals(free, b.receive(UserPositionEvent.class).position);
        // Moving onto bert's spot is refused: the server sends anna back her old position and
        // tells bert that position too.
        a.send(new UserPositionEvent(id, bPos));
        assertEquals("occupied: back to the old position", free, a.receive(UserPositionEvent.class).position);
        assertEquals(free, b.receive(UserPositionEvent.class).position);

        a.send(new UserHeadingEvent(id, 90));
        assertEquals(90, b.receive(UserHeadingEvent.class).heading);
        a.send(new UserMessageEvent(id, "hello"));
        assertEquals("hello", b.receive(UserMessageEvent.class).message);
        a.send(new UserMoodEvent(id, 2));
        assertEquals(2, b.receive(UserMoodEvent.class).mood);

        a.send(new UserRoomEvent(id, 1, new Point()));
        // Only the room is asked for; the position comes from the server, and bert gets the same
        // one.
        UserRoomEvent moved = a.receive(UserRoomEvent.class);
        assertEquals(1, moved.roomId);
        assertNotNull(moved.position);
        assertEquals(moved.position, b.receive(UserRoomEvent.class).position);

        anna.setPassword("newpw");
        anna.setEmail("anna@example.org");
        // The relayed update hides the password in both the user and the password field, while the
        // saved file keeps the new one.
        a.send(new UserUpdateEvent(anna));
        UserUpdateEvent update = b.receive(UserUpdateEvent.class);
        assertEquals("anna@example.org", update.user.getEmail());
        assertNotEquals("newpw", update.user.getPassword());
        assertNotEquals("newpw", update.password);
        User saved = readUser(new File(folder, "users/anna"));
        assertEquals("newpw", saved.getPassword());
        assertEquals("anna@example.org", saved.getEmail());

        // Logging out is relayed to the others, and the server then closes the sender's
        // connection.
        a.send(new UserLogoutEvent(id));
        assertEquals(id, b.receive(UserLogoutEvent.class).userId);
        assertClosed(a);
    }

    @Test
    public void roomsAreCreatedUpdatedRemovedAndLoadedAgain() throws Exception
    {
        start();
        Client a = new Client(port);
        int adaId = join(a, "ada").user.getId();
        Client b = new Client(port);
        int bobId = join(b, "bob").user.getId();

        Room den = new Room(0, "Den", ChatRepository.ROOM_SIZE);
        den.setAdministrator("ada");
        // The room id sent is ignored; the new room gets the next free id, which is
        // ROOM_NAMES.length after the default rooms.
        a.send(new RoomCreateEvent(den));
        den = a.receive(RoomCreateEvent.class).room;
        assertEquals("Den", den.getName());
        assertEquals(ChatRepository.ROOM_NAMES.length, den.getId());
        assertEquals(den.getId(), b.receive(RoomCreateEvent.class).room.getId());
        // A clashing name gets a number appended ("Den1") and the following id.
        a.send(new RoomCreateEvent(new Room(0, "Den", ChatRepository.ROOM_SIZE)));
        Room den1 = b.receive(RoomCreateEvent.class).room;
        assertEquals("Den1", den1.getName());
        assertEquals(den.getId() + 1, den1.getId());

        b.send(new UserRoomEvent(bobId, den.getId(), new Point()));
        assertEquals(den.getId(), b.receive(UserRoomEvent.class).roomId);
        // Making Den private while bob is in it, neither invited nor administrator, sends the
        // update first and then moves bob back to room 0.
        den.setPrivate(true);
        a.send(new RoomUpdateEvent(den));
        assertTrue(b.receive(RoomUpdateEvent.class).room.isPrivate());
        UserRoomEvent out = b.receive(UserRoomEvent.class);
        assertEquals(bobId, out.userId);
        assertEquals("no access: back to room 0", 0, out.roomId);

        b.send(new UserRoomEvent(bobId, den1.getId(), new Point()));
        assertEquals(den1.getId(), b.receive(UserRoomEvent.class).roomId);
        // The removed room's users are moved to room 0 before the RoomRemoveEvent goes out.
        a.send(new RoomRemoveEvent(den1.getId()));
        assertEquals("the removed room's users go to room 0", 0, b.receive(UserRoomEvent.class).roomId);
        assertEquals(den1.getId(), b.receive(RoomRemoveEvent.class).roomId);
        // Ada's next event is handled after the rooms file is saved.
        a.send(new UserMoodEvent(adaId, 1));
        b.receive(UserMoodEvent.class);

        // A new server on the same folders loads the rooms file.
        int port2 = freePort();
        // The new server loads the saved rooms: the defaults plus Den, still private, while the
        // removed Den1 is gone.
        startServer(port2, folder);
        Client c = new Client(port2);
        join(c, "cy");
        IntegerHashtable rooms = c.receive(RoomListEvent.class).rooms;
        assertEquals(ChatRepository.ROOM_NAMES.length + 1, rooms.size());
        Room loaded = (Room)rooms.get(den.getId());
        assertEquals("Den", loaded.getName());
        assertTrue(loaded.isPrivate());
    }

    @Test
    public void administration() throws Exception
    {
        start();
        User uma = new User("uma", "pw");
        uma.setEmail("uma@example.org");
        new Client(port).login(new NewUserLoginRequest(uma));
        Client admin = new Client(port);

        // Each administration request carries the admin password, and the answer comes back with
        // the same class.
        admin.send(new ServerUserListRequest(ADMIN_PASSWORD));
        ServerUserListRequest list = admin.receive(ServerUserListRequest.class);
        assertEquals(1, list.result);
        assertEquals(Set.of("admin", "uma"), new HashSet<Object>(list.users));

        admin.send(new ServerGetUserDataRequest(ADMIN_PASSWORD, "uma"));
        ServerGetUserDataRequest data = admin.receive(ServerGetUserDataRequest.class);
        assertEquals(1, data.result);
        // The user data given to the admin includes the plain password.
        assertEquals("pw", data.user.getPassword());
        assertEquals("uma@example.org", data.user.getEmail());

        User changed = new User("uma", "new");
        changed.setEmail("new@example.org");
        admin.send(new ServerUpdateUserDataRequest(ADMIN_PASSWORD, changed));
        assertEquals(1, admin.receive(ServerUpdateUserDataRequest.class).result);
        Client c = new Client(port);
        // The update takes effect for the next login: the new password and email are accepted.
        UserLoginRequest answer = c.login(new ExistingUserLoginRequest(new User("uma", "new")));
        assertEquals(1, answer.result);
        assertEquals("new@example.org", answer.user.getEmail());

        // Deleting a user closes that user's open connection and removes the file.
        admin.send(new ServerDeleteUserRequest(ADMIN_PASSWORD, "uma"));
        assertEquals(1, admin.receive(ServerDeleteUserRequest.class).result);
        assertClosed(c);
        assertFalse(new File(folder, "users/uma").exists());
    }

    @Test
    public void administrationRefusals() throws Exception
    {
        start();
        Client admin = new Client(port);
        // For a name with no file, each of the three requests answers 3, and the update creates no
        // file.
        ServerAdministrationRequest[] unknown = {
            new ServerGetUserDataRequest(ADMIN_PASSWORD, "ghost"),
            new ServerUpdateUserDataRequest(ADMIN_PASSWORD, new User("ghost", "pw")),
            new ServerDeleteUserRequest(ADMIN_PASSWORD, "ghost") };
        for (ServerAdministrationRequest request : unknown) {
            admin.send(request);
            assertEquals(request.getClass().getName(), 3, admin.receive(request.getClass()).result);
        }
        assertFalse(new File(folder, "users/ghost").exists());
        // A wrong admin password gives result 2, and the refused delete leaves the admin file in
        // place.
        admin.send(new ServerUserListRequest("wrong"));
        assertEquals(2, admin.receive(ServerUserListRequest.class).result);
        admin.send(new ServerDeleteUserRequest("wrong", "admin"));
        assertEquals(2, admin.receive(ServerDeleteUserRequest.class).result);
        assertTrue(new File(folder, "users/admin").exists());
    }

    /** Starts java chat.ChatServer ARGS in a new folder, its output in out.txt there. */
    private static Process runServer(File dir, String... args) throws Exception
    {
        // The child process uses this runtime's java binary and the location ChatServer was loaded
        // from as its classpath; its working directory is the folder, so the server's files go
        // there.
        String classes = new File(ChatServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        List<String> command = new java.util.ArrayList<>(List.of(
            System.getProperty("java.home") + "/bin/java", "-cp", classes, "chat.ChatServer"));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "out.txt")).start();
    }

    @Test
    public void helpPrintsTheUsage() throws Exception
    {
        // Both "help" and "?" must print a usage text naming ChatServer, exit with 0 and start no
        // server, so no users folder appears.
        for (String arg : new String[] { "help", "?" }) {
            File dir = newFolder();
            Process server = runServer(dir, arg);
            try {
                assertTrue(arg, server.waitFor(20, TimeUnit.SECONDS));
                assertEquals(0, server.exitValue());
                assertTrue(arg, Files.readString(new File(dir, "out.txt").toPath()).contains("ChatServer"));
                assertFalse("no server started", new File(dir, "users").exists());
            } finally {
                // The process is killed in any case, so a failed assertion never leaves it
                // running.
                server.destroyForcibly();
            }
        }
    }

    @Test
    public void bannedHostIsRefusedAndStopEndsTheServer() throws Exception
    {
        File dir = newFolder();
        // A banned_ip file in the working directory lists the loopback address this client
        // connects from.
        Files.writeString(new File(dir, "banned_ip").toPath(), "127.0.0.1\n");
        int serverPort = freePort();
        Process server = runServer(dir, "" + serverPort, ADMIN_PASSWORD);
        try {
            Client client = null;
            // The process needs time to start listening, so connecting is retried every 50 ms,
            // giving up after the attempt at i = 400 (about 20 seconds).
            for (int i = 0; client == null; i++) {
                try {
                    client = new Client(serverPort);
                } catch (IOException e) {
                    if (i == 400)
                        throw e;
                    Thread.sleep(50);
                }
            }
            // A banned host can still connect, but its login is refused with 2 and a message, and
            // no user file is written.
            UserLoginRequest answer = client.login(new NewUserLoginRequest(new User("eve", "pw")));
            assertEquals(2, answer.result);
            assertFalse(answer.message.isEmpty());
            assertFalse(new File(dir, "users/eve").exists());

            // A stop request with the admin password makes the process end by itself with exit
            // code 0.
            client.send(new ServerStopRequest(ADMIN_PASSWORD));
            assertTrue("server stopped", server.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue());
        } finally {
            server.destroyForcibly();
        }
    }
}
