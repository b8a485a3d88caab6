/*
 * Starts a real chat server on a free port in a new folder, registers two users over plain socket
 * clients, then opens the administration applet through the applet viewer and drives it only
 * through its AWT controls. Controls are found by walking the applet's component tree once:
 * buttons by label, text fields by their position among text fields. The applet fills its controls
 * in later, so results are polled with waitFor, and some outcomes are read from System.out, which
 * is captured into a buffer. Each test ends by restoring System.out and disposing every open
 * frame.
 */
package chat;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The administration applet, driven through its own controls against a real server. */
public class ServerAdministrationAppletTest
{
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Filled by collect; button and field search only this list, so collect must run before either
     * is used.
     */
    private final List<Component> components = new ArrayList<>();

    @After
    public void restore()
    {
        // Put System.out back so output after this test is not swallowed by the buffer.
        System.setOut(systemOut);
        // Disposes every frame still open, so windows do not pile up from one test to the next.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /** Collects the applet's components in their order on the screen. */
    private void collect(Container container)
    {
        // Depth first, each container before its children, so field indexes follow this walk
        // order.
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container)
                collect((Container)component);
        }
    }

    private Button button(String label)
    {
        for (Component component : components)
            if (component instanceof Button && ((Button)component).getLabel().equals(label))
                return (Button)component;
        // An AssertionError makes a missing label fail the test with its name.
        throw new AssertionError("no button " + label);
    }

    private TextField field(int index)
    {
        // The index counts only text fields in walk order: 0 admin password, 1 port, 2 password, 3
        // email, as the test uses them.
        return (TextField)components.stream().filter(c -> c instanceof TextField).toArray()[index];
    }

    private void click(String label)
    {
        Button button = button(label);
        // The event is dispatched straight to the button, so the enabled state is checked here
        // first.
        assertTrue(label + " enabled", button.isEnabled());
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
    }

    private List<String> items(Choice choice)
    {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < choice.getItemCount(); i++)
            items.add(choice.getItem(i));
        return items;
    }

    @Test
    public void administersTheUsersOfARunningServer() throws Exception
    {
        int port = freePort();
        File folder = newFolder();
        startServer(port, folder);
        for (String name : new String[] {"ann", "bob"}) {
            Client client = new Client(port);
            assertEquals(1, client.login(new NewUserLoginRequest(new User(name, name + "pw"))).result);
            client.socket.close();
        }
        // Capture starts after the users are registered, so the buffer holds only what the applet
        // prints; autoflush makes each print visible at once.
        System.setOut(new PrintStream(printed, true));
        collect((Container)openApplet("chat.ServerAdministrationApplet", "port=" + port));
        TextField adminPassword = field(0), password = field(2), email = field(3);
        Choice users = (Choice)components.stream().filter(c -> c instanceof Choice).findFirst().get();
        // The port field is filled from the port parameter passed to the applet.
        assertEquals(String.valueOf(port), field(1).getText());

        // A wrong admin password is reported and lists nobody.
        adminPassword.setText("wrong");
        click("Connect");
        click("User list");
        // Neither click is refused in the UI, so the refusal shows only in the printed output and
        // in the still-empty list.
        waitFor("refusal printed", () -> printed.toString().contains("failed: wrong admin password."));
        assertEquals(0, users.getItemCount());

        // The right one lists the users and shows the first one's data.
        adminPassword.setText(ADMIN_PASSWORD);
        click("User list");
        // Three items are admin plus the two registered users; a non-empty password shows the
        // first user's data has arrived.
        waitFor("user list", () -> users.getItemCount() == 3 && !password.getText().isEmpty());
        // Sorted because the test does not rely on the order the server lists users in.
        assertEquals(Arrays.asList("admin", "ann", "bob"), items(users).stream().sorted().toList());

        // Choosing another user shows its password and email.
        String name = users.getSelectedItem().equals("ann") ? "bob" : "ann";
        users.select(name);
        // In AWT, Choice.select does not fire an item event, so the event is sent by hand for the
        // applet to load the user.
        users.dispatchEvent(new ItemEvent(users, ItemEvent.ITEM_STATE_CHANGED, name, ItemEvent.SELECTED));
        waitFor("chosen user's data", () -> password.getText().equals(name + "pw"));
        // The users were registered with only a name and password, so the email field is empty.
        assertEquals("", email.getText());

        // Update changes the user's data on the server.
        password.setText("newpw");
        email.setText(name + "@example.com");
        click("Update");
        // (?s) lets .* run across line breaks in the captured output.
        waitFor("update done", () -> printed.toString().matches("(?s).*ServerUpdateUserDataRequest@\\w+ succeeded.*"));
        // Checked through a fresh socket client, so the new password and email must have reached
        // the server; result 1 is the same success value the registrations returned.
        UserLoginRequest login = new Client(port).login(new ExistingUserLoginRequest(new User(name, "newpw")));
        assertEquals(1, login.result);
        assertEquals(name + "@example.com", login.user.getEmail());

        // Delete removes the user and refreshes the list.
        click("Delete");
        waitFor("list without " + name, () -> users.getItemCount() == 2 && !items(users).contains(name));
        // The deleted user's entry under the server's users folder is gone as well.
        assertFalse(new File(folder, "users/" + name).exists());

        // Disconnect disables the controls, all but Connect.
        click("Disconnect");
        assertTrue(button("Connect").isEnabled());
        for (String label : new String[] {"User list", "Stop server", "Disconnect", "Update", "Delete"})
            assertFalse(label, button(label).isEnabled());
        assertFalse("user panel enabled", users.isEnabled() || password.isEnabled() || email.isEnabled());
    }
}
