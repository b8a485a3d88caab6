package chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The server's side of one client connection: reads the client's objects and hands each
 * to the server, and sends objects to the client.
 */
public class Connection
    extends Thread
{
    private ChatServer server;
    private Socket socket;
    private ObjectOutputStream out;
    private int userId;

    /** Creates the connection and writes the stream header, which the client reads first. */
    public Connection(ChatServer server, Socket socket)
        throws IOException
    {
        this.server = server;
        this.socket = socket;
        // Creating the stream writes its header. The client's input stream blocks until the header
        // arrives, so it is flushed here before run starts.
        out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public Socket getSocket()
    {
        return socket;
    }

    /** Returns the address of the client's host. */
    public String getHost()
    {
        return socket.getInetAddress().getHostAddress();
    }

    /** Sends an object; the stream is reset so that an object sent again arrives as it is now. */
    public synchronized void send(Object o)
    {
        // The method is synchronized so that sends from several threads never interleave on the
        // stream.
        try {
            out.writeObject(o);
            // Without the reset, an object sent again would arrive as a reference to the first
            // copy, and the stream would keep every sent object.
            out.reset();
            out.flush();
        } catch (IOException e) {
            server.logAtLevel(e.toString(), ChatServer.LOG_DETAILED);
        }
    }

    public void close()
    {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Reads the client's objects until the connection fails, then disconnects it. */
    public void run()
    {
        try {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                server.handleRequest(in.readObject(), this);
            }
        } catch (Exception e) {
            // A socket shut by close() also ends the loop here, but it skips disconnect.
            if (!socket.isClosed())
                server.disconnect(this);
        }
    }
}
