package chat;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import static chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The chat applet online, logged in from its login panel to a real server. */
public class ChatClientTest
{
    /**
     * Disposes every frame, applet viewers included, so the next test's search for a visible chat
     * window finds only its own.
     */
    @After
    public void closeWindows()
    {
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /** Types the name and password in the login panel and clicks the button. */
    private static LoginPanel logIn(ChatApplet applet, String name, String password, boolean newUser)
    {
        LoginPanel panel = (LoginPanel)applet.getComponent(0);
        panel.nameField.setText(name);
        panel.passwordField.setText(password);
        Button button = newUser ? panel.newUserButton : panel.loginButton;
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
        return panel;
    }

    private static String status(LoginPanel panel)
    {
        // The status label is the panel's last component.
        return ((Label)panel.getComponent(panel.getComponentCount() - 1)).getText();
    }

    private static ChatFrame chatFrame()
    {
        for (Frame frame : Frame.getFrames())
            if (frame instanceof ChatFrame && frame.isVisible())
                return (ChatFrame)frame;
        throw new AssertionError("no chat window");
    }

    @Test
    public void newUserGoesOnlineAndEventsGoBothWays() throws Exception
    {
        // A new port and an empty folder per test, so "ann" is unknown and registers as a new
        // user.
        int port = freePort();
        startServer(port, newFolder());
        ChatApplet applet = (ChatApplet)openApplet("chat.ChatApplet", "port=" + port);
        ChatFrame frame = chatFrame();
        LoginPanel panel = logIn(applet, "ann", "pw", true);

        // The server's rooms replace the demo rooms; the bots and the guest are gone.
        waitFor("server's rooms", () -> applet.getRoomCount() == ChatRepository.ROOM_NAMES.length
            && applet.getRoom(1) != null && applet.getRoom(1).isAdministrator("admin"));
        assertTrue(applet.isConnected());
        assertEquals("Welcome, you are registered and logged in.", status(panel));
        assertEquals("ann", applet.getCurrentUser().getName());
        // Only ann: the bots and the guest were dropped.
        assertEquals(1, applet.getUsers().size());
        for (int i = 1; i < ChatRepository.ROOM_NAMES.length; i++)
            assertFalse(applet.getRoom(i).isDemo());

        // A second user logs in: it learns the applet user's server id, the applet shows it entering.
        Client bob = new Client(port);
        int bobId = bob.login(new NewUserLoginRequest(new User("bob", "pw"))).user.getId();
        assertEquals(applet.getCurrentUserId(), bob.receive(UserLoginEvent.class).user.getId());
        waitFor("bob entered", () -> frame.transcript.getText().contains("bob has entered the chat."));
        assertEquals("bob", applet.getUser(bobId).getName());

        // Bob's message, position and room change arrive live.
        bob.send(new UserMessageEvent(bobId, "hello ann"));
        waitFor("bob's message", () -> frame.transcript.getText().contains("bob: hello ann"));
        assertEquals("hello ann", applet.getUser(bobId).getMessage());
        Point own = applet.getCurrentUser().getPosition();
        // The target is at least 80 pixels from the applet user on each axis: x is 180 when ann's
        // x is below 100, else 20.
        Point target = new Point(own.x < 100 ? 180 : 20, own.y < 100 ? 180 : 20);
        bob.send(new UserPositionEvent(bobId, target));
        waitFor("bob's position", () -> target.equals(applet.getUser(bobId).getPosition()));
        bob.send(new UserRoomEvent(bobId, 2, new Point()));
        waitFor("bob in room 2", () -> applet.getUser(bobId).getRoom() == 2
            && applet.getRoom(2).getUserNameVector().contains("bob"));

        // The applet user's typed message reaches bob.
        frame.inputField.setText("hi bob");
        frame.inputField.dispatchEvent(new ActionEvent(frame.inputField, ActionEvent.ACTION_PERFORMED, "hi bob"));
        UserMessageEvent message = bob.receive(UserMessageEvent.class);
        assertEquals(applet.getCurrentUserId(), message.userId);
        assertEquals("hi bob", message.message);

        // Logging in again from the panel, ten times in a row, ends the session before and keeps none of its
        // users; the reading thread of the session before never closes the new connection.
        for (int i = 0; i < 10; i++) {
            int firstId = applet.getCurrentUserId();
            logIn(applet, "ann", "pw", false);
            assertEquals(firstId, bob.receive(UserLogoutEvent.class).userId);
            waitFor("only the new session's users", () -> applet.getCurrentUserId() != firstId
                && applet.getUser(bobId) != null && applet.getUsers().size() == 2 && applet.getRoom(0).getNrOfUsers() == 1);
            assertTrue(applet.isConnected());
            assertEquals("Welcome back, you are logged in.", status(panel));
        }

        // Stopping the applet logs its user out.
        int annId = applet.getCurrentUserId();
        applet.stop();
        assertEquals(annId, bob.receive(UserLogoutEvent.class).userId);
        assertFalse(applet.isConnected());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStaysOffline() throws Exception
    {
        int port = freePort();
        startServer(port, newFolder());
        // Carl registers straight with the server, so the applet's wrong password is refused for a
        // name that exists.
        assertEquals(1, new Client(port).login(new NewUserLoginRequest(new User("carl", "right"))).result);
        ChatApplet applet = (ChatApplet)openApplet("chat.ChatApplet", "port=" + port);
        LoginPanel panel = logIn(applet, "carl", "wrong", false);
        waitFor("refusal shown", () -> "Wrong password.".equals(status(panel)));
        assertFalse(applet.isConnected());
        assertEquals("Guest", applet.getCurrentUser().getName());
        applet.stop();
    }
}
