/*
 * Opens ChatApplet through the applet viewer on a free port, so no server answers and the applet
 * runs its offline demo. It then finds the ChatFrame it opened and drives it by dispatching action
 * and mouse events straight to its components. Results are read back from the applet's state and
 * from images painted on the event thread. The applet and frame are static and shared by every
 * test, and goLive only resumes the history, so each test enters a known room or sets what it
 * later checks, and removes the rooms and users it adds.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat applet offline (no server at its port), opened through the applet viewer and
    driven through its window. The bots move by themselves; tests that need a quiet room use
    the Club, which is private with only "Guest" invited, so no bot can enter it. */
public class ChatAppletTest
{
    /**
     * The id of the private Club the class comment names; tests go there to keep bots out of the
     * view and out of the history.
     */
    private static final int CLUB = 3;
    private static ChatApplet applet;
    private static ChatFrame frame;

    @BeforeClass
    public static void open() throws Exception
    {
        // The frames that exist before opening are recorded, so the loop below picks only a
        // ChatFrame the applet opened; if there are several, the last one wins.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        applet = (ChatApplet)ChatTestSupport.openApplet("chat.ChatApplet", "port=" + ChatTestSupport.freePort());
        for (Frame f : Frame.getFrames())
            if (f instanceof ChatFrame && !before.contains(f))
                frame = (ChatFrame)f;
        // The window appears asynchronously, so the tests wait until the view is on screen.
        waitFor("the chat window shows", () -> frame != null && frame.view.isShowing());
    }

    @AfterClass
    public static void close()
    {
        // The applet is stopped before its windows are disposed; its parent is the viewer's Frame.
        applet.stop();
        frame.dispose();
        ((Frame)applet.getParent()).dispose();
    }

    @After
    public void goLive()
    {
        // Resuming after every test keeps a paused history from freezing the view for the next
        // test.
        applet.resume();
    }

    @Test
    public void startShowsLoginPanelAndDemoWorld() throws Exception
    {
        assertTrue(applet.getComponent(0) instanceof LoginPanel);
        assertTrue(applet.getComponent(0).isShowing());
        assertEquals(new Dimension(800, 620), frame.getSize());
        // The first four room rows are expected to be exactly ChatRepository.ROOM_NAMES in order.
        assertEquals(Arrays.asList(ChatRepository.ROOM_NAMES), column(frame.roomList, 0).subList(0, 4));
        assertEquals("Guest", applet.getCurrentUser().getName());
        List<String> users = column(frame.userList, 0);
        assertTrue(users.contains("Guest") && users.containsAll(Arrays.asList(ChatRepository.BOT_NAMES)));
        // The bots' whole state is captured as one string; waitFor polls until any position,
        // heading, message, mood or room differs.
        String bots = bots();
        waitFor("the simulator makes a bot act", () -> !bots().equals(bots));
    }

    @Test
    public void typedMessageShowsInTranscriptAndHistoryAndSetsTheMood() throws Exception
    {
        User guest = applet.getCurrentUser();
        // Resetting to mood 0 first means mood 1 afterwards can only come from the smiley.
        applet.setUserMood(guest.getId(), 0, false);
        say("Hello there :)");
        // Sending the message empties the input field.
        assertEquals("", frame.inputField.getText());
        assertTrue(frame.transcript.getText().contains("Guest: Hello there :)\n"));
        assertEquals("the own balloon shows it", "Hello there :)", guest.getMessage());
        assertEquals("the smiley sets the mood Happy", 1, guest.getMood());
        assertTrue(column(frame.historyPanel.list, 1).contains("Hello there :)"));
    }

    @Test
    public void arrowsWalkAndTurn() throws Exception
    {
        enter(CLUB);
        User guest = applet.getCurrentUser();
        // Heading 90 faces up the screen, so forward should lower y and keep x.
        applet.setUserHeading(guest.getId(), 90, false);
        NavigationCanvas arrows = frame.navigationCanvas;
        image(arrows);
        // a is the arrow size, so the four presses land above, left of, right of and below the
        // centre.
        int x = arrows.getWidth() / 2, y = arrows.getHeight() / 2, a = ChatRepository.arrowSize.height;
        Point start = new Point(guest.getPosition());
        step(arrows, x, y - a);
        Point walked = new Point(guest.getPosition());
        assertTrue("forward at 90 degrees is up the screen, in steps of 4",
            walked.x == start.x && walked.y < start.y && (start.y - walked.y) % 4 == 0);
        step(arrows, x - a, y);
        int left = guest.getHeading();
        // A left turn raises the heading, and each step changes it by a multiple of 4.
        assertTrue("left turns counter-clockwise, in steps of 4", left > 90 && (left - 90) % 4 == 0);
        step(arrows, x + a, y);
        assertTrue("right turns clockwise", guest.getHeading() < left);
        step(arrows, x, y + a);
        assertTrue("back is down the screen", guest.getPosition().y > walked.y);
    }

    @Test
    public void moodDialAndMenuSetTheMood() throws Exception
    {
        MoodCanvas dial = frame.moodCanvas;
        image(dial);
        // r is one third of the smaller side, which keeps the presses inside the dial's sectors.
        int w = dial.getWidth(), h = dial.getHeight(), r = Math.min(w, h) / 3;
        Dimension icon = ChatRepository.moodIconSize;
        // Icon i sits at i*60 degrees, with sine giving x and cosine giving y, so mood 0 lies
        // straight below the centre because y grows downward; the centres are half an icon in from
        // the edge.
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians(i * 60);
            press(dial, (int)(w / 2 + Math.sin(a) * (w / 2 - icon.width / 2)),
                (int)(h / 2 + Math.cos(a) * (h / 2 - icon.height / 2)));
            assertEquals("the icon of mood " + i, i, applet.getCurrentUser().getMood());
            // Presses 25 degrees to each side of the icon, at radius r, must still pick the same
            // mood.
            for (int side = -25; side <= 25; side += 50) {
                double b = Math.toRadians(i * 60 + side);
                press(dial, (int)Math.round(w / 2 + Math.sin(b) * r), (int)Math.round(h / 2 + Math.cos(b) * r));
                assertEquals("the sector of mood " + i + " at " + side, i, applet.getCurrentUser().getMood());
            }
        }
        // The popup menu is private, so it is read by reflection; item 2 is the third mood, Sad.
        Field field = MoodCanvas.class.getDeclaredField("moodMenu");
        field.setAccessible(true);
        PopupMenu menu = (PopupMenu)field.get(dial);
        // The menu action is dispatched on the event thread, the same thread the menu would use.
        EventQueue.invokeAndWait(() -> {
            MenuItem sad = menu.getItem(2);
            sad.dispatchEvent(new ActionEvent(sad, ActionEvent.ACTION_PERFORMED, sad.getLabel()));
        });
        assertEquals(2, applet.getCurrentUser().getMood());
    }

    @Test
    public void viewShowsTheShadedBlueWalls() throws Exception
    {
        enter(CLUB);
        BufferedImage view = image(frame.view);
        boolean wall = false;
        // Searches the upper half for a pure blue pixel, with red and green zero and blue above
        // zero.
        for (int x = 0; x < view.getWidth(); x++)
            for (int y = 0; y < view.getHeight() / 2; y++)
                wall |= (view.getRGB(x, y) & 0xffff00) == 0 && (view.getRGB(x, y) & 0xff) > 0;
        assertTrue(wall);
    }

    @Test
    public void roomEditorCreatesEditsAndDeletesRooms() throws Exception
    {
        enter(0);
        fire(frame.createRoomButton);
        Room first = applet.getCurrentRoom();
        assertEquals("New room", first.getName());
        assertTrue(frame.roomEditor.isVisible());
        assertEquals("New room", frame.roomEditor.nameField.getText());
        // A second new room cannot reuse the name, so it becomes "New room1".
        fire(frame.createRoomButton);
        Room den = applet.getCurrentRoom();
        assertEquals("New room1", den.getName());
        int alice = applet.getUserId("Alice");
        // Alice is moved into the room first, so saving it private without inviting her must send
        // her back to room 0.
        applet.moveUser(alice, den.getId(), false);
        RoomPanel editor = frame.roomEditor;
        editor.nameField.setText("Den");
        editor.backgroundField.setText("#336699");
        editor.privateCheckbox.setState(true);
        editor.invitedField.setText("Bob");
        fire(editor.addButton);
        den = applet.getRoom(den.getId());
        assertEquals("Den", den.getName());
        assertTrue(den.isPrivate());
        assertEquals(Arrays.asList("Bob"), den.getInvitedUsers());
        assertTrue(column(frame.roomList, 0).contains("Den"));
        assertEquals("Alice has no access any more", 0, applet.getUser(alice).getRoom());
        assertEquals("the administrator stays", den.getId(), applet.getCurrentRoomId());
        // Pixel (1, 1) lies in the sky, which must show the saved background colour.
        assertEquals("the sky shows the background", 0x336699, image(frame.view).getRGB(1, 1) & 0xffffff);
        enter(first.getId());
        fire(frame.roomEditor.deleteButton);
        assertNull(applet.getRoom(first.getId()));
        assertFalse(column(frame.roomList, 0).contains("New room"));
        assertEquals(0, applet.getCurrentRoomId());
        assertEquals("You are now in room Lobby", frame.statusLabel.getText());
        // Once the first room is deleted, its name is free again, and creating a room must not
        // rename Den.
        fire(frame.createRoomButton);
        assertEquals("New room", applet.getCurrentRoom().getName());
        assertEquals("a new room leaves the others alone", "Den", applet.getRoom(den.getId()).getName());
        // Both rooms are removed again, because later tests share the applet.
        applet.removeRoom(applet.getCurrentRoomId(), false);
        applet.removeRoom(den.getId(), false);
    }

    @Test
    public void roomAccessIsCheckedAndOthersRoomsAreReadOnly() throws Exception
    {
        enter(0);
        // The move is refused, since Bob is not invited; the room's user names show it.
        applet.moveUser(applet.getUserId("Bob"), CLUB, false);
        assertFalse("Bob is not invited to the Club", applet.getRoom(CLUB).getUserNameVector().contains("Bob"));
        // Room 100 belongs to Alice and is private without Guest invited, so a click on its row
        // must be refused with a status message.
        Room room = new Room(100, "Alice's room", ChatRepository.ROOM_SIZE);
        room.setAdministrator("Alice");
        room.setPrivate(true);
        applet.updateRoom(room, false);
        clickRow(frame.roomList, 100);
        assertEquals(0, applet.getCurrentRoomId());
        assertEquals("You have no access to room Alice's room", frame.statusLabel.getText());
        room.setPrivate(false);
        applet.updateRoom(room, false);
        enter(100);
        // y = height - 5 lies below every row, so the release must select nothing.
        mouse(frame.roomList, MouseEvent.MOUSE_RELEASED, 5, frame.roomList.getHeight() - 5);
        assertEquals("a click below the rows moves nobody", 100, applet.getCurrentRoomId());
        // Guest does not administer this room, so it opens in the read-only viewer with Save
        // disabled.
        assertTrue(frame.roomViewer.isVisible());
        assertFalse(frame.roomEditor.isVisible());
        assertEquals("Alice's room", frame.roomViewer.nameField.getText());
        assertFalse(frame.roomViewer.nameField.isEditable());
        assertFalse(frame.roomViewer.addButton.isEnabled());
        applet.removeRoom(100, false);
    }

    @Test
    public void userListShowsProfilesAndOwnProfileIsUpdated() throws Exception
    {
        User alice = applet.getUser(applet.getUserId("Alice"));
        alice.setEmail("alice@example.com");
        alice.setHomePage("http://example.com/alice");
        clickRow(frame.userList, alice.getId());
        UserPanel viewer = frame.userViewer;
        assertTrue(viewer.isShowing());
        assertEquals("Alice", viewer.nameField.getText());
        assertEquals("alice@example.com", viewer.emailField.getText());
        assertEquals("http://example.com/alice", viewer.homePageField.getText());
        Component link = viewer.buttonPanel.getComponent(0);
        assertTrue(link instanceof URLLabel);
        // The link's click goes to the viewer's applet context, which prints the call; standard
        // output is captured and then restored in finally, even if the click fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            mouse(link, MouseEvent.MOUSE_CLICKED, 2, 2);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("showDocument: http://example.com/alice _blank"));
        // After notifyUserChanged for Bob, the viewer is expected to show Bob, and the click below
        // the rows must leave it so.
        applet.notifyUserChanged(applet.getUserId("Bob"));
        mouse(frame.userList, MouseEvent.MOUSE_RELEASED, 5, frame.userList.getHeight() - 5);
        assertEquals("a click below the rows shows nobody else", "Bob", viewer.nameField.getText());

        // The own row opens the editor, not the viewer.
        clickRow(frame.userList, applet.getCurrentUserId());
        UserPanel editor = frame.userEditor;
        assertTrue(editor.isShowing());
        editor.passwordField.setText("open sesame");
        editor.emailField.setText("guest@example.com");
        editor.homePageField.setText("http://example.com/guest");
        editor.descriptionField.setText("Just looking");
        fire(editor.updateButton);
        User guest = applet.getCurrentUser();
        assertEquals("open sesame", guest.getPassword());
        assertEquals("guest@example.com", guest.getEmail());
        assertEquals("http://example.com/guest", guest.getHomePage());
        assertEquals("Just looking", guest.getDescription());
    }

    @Test
    public void historyListsMessagesAndPausesTheView() throws Exception
    {
        enter(0);
        say("in the lobby");
        HistoryPanel history = frame.historyPanel;
        assertTrue(history.list.getRowCount() > 0);
        enter(CLUB);
        // Entering another room empties the history list.
        assertEquals("a room change clears the history", 0, history.list.getRowCount());
        applet.setUserMessage(applet.getUserId("Alice"), "not here", false);
        assertEquals("Alice speaks in another room", 0, history.list.getRowCount());
        User guest = applet.getCurrentUser();
        say("one");
        // Turning between "one" and "two" makes the views at the two messages differ, so the pause
        // below must pick the right one.
        applet.setUserHeading(guest.getId(), ChatUtil.addAngle(guest.getHeading(), 30), false);
        // before and after bracket the moment of "two"; the shown time and the pause date are
        // checked against them.
        long before = System.currentTimeMillis();
        say("two");
        long after = System.currentTimeMillis();
        BufferedImage then = image(frame.view);
        applet.setUserHeading(guest.getId(), ChatUtil.addAngle(guest.getHeading(), 30), false);
        BufferedImage now = image(frame.view);
        assertFalse(Arrays.equals(pixels(then), pixels(now)));

        assertEquals(Arrays.asList("one", "two"), column(history.list, 1));
        DateFormat time = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        String shown = history.list.getCell(1, 0);
        // Times show whole seconds, so either bound may format to the shown value when a second
        // boundary falls in between.
        assertTrue(shown, shown.equals(time.format(new Date(before))) || shown.equals(time.format(new Date(after))));
        assertTrue("the rows are in the speaker's colour", shows(image(history.list), guest.getColor()));

        clickRow(history.list, 1);
        fire(history.pauseButton);
        assertTrue(applet.isPaused());
        long pause = applet.getPauseDate().getTime();
        // The pause date must fall inside the bracket, with 1 ms of slack at the end.
        assertTrue(before < pause && pause <= after + 1);
        assertArrayEquals("the view shows the room as it was at the message", pixels(then), pixels(image(frame.view)));
        fire(history.resumeButton);
        assertFalse(applet.isPaused());
        assertArrayEquals(pixels(now), pixels(image(frame.view)));

        // Another user's message, its row added a moment after the user spoke: the pause shows it too.
        applet.getRoom(CLUB).inviteUser("Dora");
        applet.addUser(new User(7, "Dora", "", Color.magenta, new Point(20, 20), 0, 0, 0));
        applet.moveUser(7, CLUB, false);
        Thread speaker = new Thread(() -> applet.setUserMessage(7, "three", false));
        // Holding the history's lock makes the speaker's row wait; the lock name starts with the
        // class name once it blocks, and String.valueOf turns a null lock name into "null" before
        // that. The sleep makes the row come later than the message time.
        synchronized (history) {
            speaker.start();
            waitFor("Dora's row waits for the list", () -> String.valueOf(
                ManagementFactory.getThreadMXBean().getThreadInfo(speaker.getId()).getLockName()).startsWith(HistoryPanel.class.getName()));
            Thread.sleep(5);
        }
        speaker.join();
        clickRow(history.list, 2);
        fire(history.pauseButton);
        HistoryEntry dora = null;
        for (Object entry : applet.getHistoryAt(applet.getPauseDate()))
            if (((HistoryEntry)entry).userId == 7)
                dora = (HistoryEntry)entry;
        // The pause at Dora's row must still show her message, even though the row was added late.
        assertEquals("three", dora.message);
        applet.removeUser(7);

        // A wrapped column narrower than a letter, as before its width is set, still wraps.
        Frame holder = new Frame();
        // A one-column list is packed before any width is set; the check passes if painting
        // returns without throwing.
        XList narrow = new XList(1);
        holder.add(narrow);
        holder.pack();
        narrow.addRow(new String[] { "one two" });
        image(narrow);
        holder.dispose();
    }

    private static String bots()
    {
        String state = "";
        for (String name : ChatRepository.BOT_NAMES) {
            User bot = applet.getUser(applet.getUserId(name));
            state += bot.getPosition() + " " + bot.getHeading() + bot.getMessage() + bot.getMood() + bot.getRoom() + ";";
        }
        return state;
    }

    private static void say(String text)
    {
        frame.inputField.setText(text);
        fire(frame.inputField);
    }

    private static void enter(int roomId) throws Exception
    {
        clickRow(frame.roomList, roomId);
        assertEquals(roomId, applet.getCurrentRoomId());
    }

    private static void fire(Component c)
    {
        // dispatchEvent runs the listeners on this thread before it returns, so the assertions
        // right after see the result.
        c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
    }

    private static void mouse(Component c, int id, int x, int y)
    {
        // Button 1 with a click count of 1, sent directly to the component.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static void press(Component c, int x, int y)
    {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
    }

    /** Presses an arrow a moment after the last one, as a user does. */
    private static void step(Component c, int x, int y) throws InterruptedException
    {
        // The 300 ms gap spaces the presses out like a user's.
        Thread.sleep(300);
        press(c, x, y);
    }

    /** Clicks the row that carries the tag (rows of one line); the list finds its rows from what it painted. */
    private static void clickRow(XList list, int tag) throws Exception
    {
        // Painting first lets the list learn its rows.
        image(list);
        FontMetrics metrics = list.getFontMetrics(ChatRepository.DEFAULT_FONT);
        int line = metrics.getAscent() + metrics.getDescent() + 4;
        for (int row = 0; row < list.getRowCount(); row++)
            if (list.getRowTag(row) == tag) {
                // Rows are skipped one line down from the top and hit in their middle: with a line
                // of 20, row 2 is clicked at y = 70.
                mouse(list, MouseEvent.MOUSE_RELEASED, 5, line * (row + 1) + line / 2);
                return;
            }
        // Fails the test when no row carries the tag.
        throw new AssertionError("no row " + tag);
    }

    private static List<String> column(XList list, int column)
    {
        List<String> cells = new ArrayList<>();
        for (int row = 0; row < list.getRowCount(); row++)
            cells.add(list.getCell(row, column));
        return cells;
    }

    /** Paints a component as the screen shows it, in the event thread like the screen. */
    private static BufferedImage image(Component c) throws Exception
    {
        // At least 1 by 1, because BufferedImage refuses a zero size before the component is laid
        // out.
        BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
            BufferedImage.TYPE_INT_RGB);
        // invokeAndWait returns only after painting has finished, so the image is complete.
        EventQueue.invokeAndWait(() -> c.paint(image.getGraphics()));
        return image;
    }

    private static int[] pixels(BufferedImage image)
    {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    private static boolean shows(BufferedImage image, Color color)
    {
        for (int pixel : pixels(image))
            if ((pixel & 0xffffff) == (color.getRGB() & 0xffffff))
                return true;
        return false;
    }
}
