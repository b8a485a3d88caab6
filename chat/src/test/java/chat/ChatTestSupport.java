package chat;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the tests share: a server on a free port in a new folder, applets opened
    through the applet viewer in stubs/, a plain socket client, and waiting. */
class ChatTestSupport
{
    static final String ADMIN_PASSWORD = "secret";

    static int freePort() throws IOException
    {
        // Port 0 lets the system pick an unused port. The socket is closed on return so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static File newFolder() throws IOException
    {
        return Files.createTempDirectory("chat").toFile();
    }

    /** Starts a server on the port with its folders in the given one. */
    static ChatServer startServer(int port, File folder)
    {
        return new ChatServer(port, ADMIN_PASSWORD, folder + "/users", folder + "/history", folder + "/rooms",
            "rooms.dat", ChatServer.LOG_NONE);
    }

    /** Opens an applet as the README does: AppletViewer CLASS name=value ... */
    static Applet openApplet(String... args) throws Exception
    {
        // AppletViewer is in the unnamed package, which code in package chat cannot import, hence
        // reflection. The (Object) cast passes args as the one String[] argument instead of
        // spreading it as varargs.
        return (Applet)Class.forName("AppletViewer").getMethod("open", String[].class).invoke(null, (Object)args);
    }

    /** Waits up to ten seconds for the condition and fails if it stays false. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        // 200 tries of 50 ms make ten seconds. The condition is checked once more so the failure
        // reflects its last value.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    /** A client speaking the server's protocol on a socket. */
    static class Client
    {
        final Socket socket;
        final ObjectOutputStream out;
        final ObjectInputStream in;

        Client(int port) throws IOException
        {
            socket = new Socket("localhost", port);
            // Reads time out after 10 s, so a missing answer fails the test instead of hanging it.
            // The input stream is made first, and its constructor waits for the server's stream
            // header.
            socket.setSoTimeout(10000);
            in = new ObjectInputStream(socket.getInputStream());
            out = new ObjectOutputStream(socket.getOutputStream());
        }

        void send(Object o) throws IOException
        {
            out.writeObject(o);
            // Without reset, an object sent again, such as a changed User, would go out as a
            // back-reference to its first state.
            out.reset();
            out.flush();
        }

        /** Reads objects until one of the class arrives, and returns it. */
        <T> T receive(Class<T> type) throws Exception
        {
            while (true) {
                // Objects of other classes are dropped; with none of the wanted class, the read
                // timeout ends the wait.
                Object o = in.readObject();
                if (type.isInstance(o))
                    return type.cast(o);
            }
        }

        /** Logs in and returns the answer. */
        UserLoginRequest login(UserLoginRequest request) throws Exception
        {
            send(request);
            return receive(UserLoginRequest.class);
        }
    }
}
