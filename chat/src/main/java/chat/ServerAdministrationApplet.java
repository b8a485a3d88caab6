package chat;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * This applet is used for managing the user database on the server. It is very
 * simple but gets the job done. It can stop the server as well as list, update
 * and delete users in the database.
 * 
 */

public class ServerAdministrationApplet extends Applet implements Runnable, ActionListener, ItemListener
{
	// Client-server networking data
	private Thread thread;
	/**
	 * Set by connect. Until then it is null, which disconnect checks.
	 */
	private Socket socket;
	private ObjectOutputStream output;
	private ObjectInputStream input;

	// Interface components
	private Button connectButton;
	private Button disconnectButton;
	private Button stopButton;
	private Button deleteButton;
	private Button updateButton;
	private Button userListButton;
	private TextField adminPasswordField;
	private TextField portField;
	private Label statusLabel;

	// Connection info
	private String host;
	/**
	 * run loops while this is true. disconnect clears it before closing the streams.
	 */
	private boolean connected;

	// Other components
	private FramedPanel serverPanel;
	private FramedPanel userPanel;
	private Choice userChoice;
	private TextField userPasswordField;
	private TextField userEmailField;
	
    /**
     * Reacts to button clicks.
     * 
     * @param event the action event
     */
    public void actionPerformed(ActionEvent event)
    {
		// Server stop
		if (event.getSource() == stopButton)
			sendRequest(new ServerStopRequest(adminPasswordField.getText()));
			
		// Get user list
		else if (event.getSource() == userListButton)
			sendRequest(new ServerUserListRequest(adminPasswordField.getText()));
			
		// Update user info
		else if (event.getSource() == updateButton)
		{
			// Only the name, password and email come from the form. The rest keeps the
			// constructor's defaults, including a random colour.
			User user = new User(userChoice.getSelectedItem(), userPasswordField.getText());
			user.setEmail(userEmailField.getText());
			
			sendRequest(new ServerUpdateUserDataRequest(adminPasswordField.getText(), user));
		}
		
		// Delete user
		else if (event.getSource() == deleteButton)
			sendRequest(new ServerDeleteUserRequest(adminPasswordField.getText(), userChoice.getSelectedItem()));
			
		// Connect
		else if (event.getSource() == connectButton)
			connect();
		
		// Disconnect
		else if (event.getSource() == disconnectButton)
			disconnect();
    }
	
    /**
     * Adds a component to a container, with default GridBagLayout constraints.
     * 
     * @param container the container
     * @param component the component to add
     */
    public static void addComponent(Container container, Component component)
    {
    	// Uses the shared default insets, which the next overload halves.
    	addComponent(container, component, ChatRepository.defaultInsets);
    }

    /**
     * Adds a component to a container, with GridBagLayout constraints built
     * from the specified insets.
     * 
     * @param container the container
     * @param component the component to add
     * @param insets the insets, halved for the constraints
     */
    public static void addComponent(Container container, Component component, Insets insets)
    {
    	GridBagConstraints s = new GridBagConstraints();
    	
    	s.anchor = GridBagConstraints.NORTHWEST;
    	// Each side is halved, so the gaps of two neighbours add up to one full inset. For
    	// example, 10 becomes 5 per side.
    	s.insets = new Insets(insets.top / 2, insets.left / 2, insets.bottom / 2, insets.right / 2);
    	s.fill = GridBagConstraints.BOTH;
    	
    	addComponent(container, component, s);
    }
	
    /**
     * Adds a component to a container, with the specified GridBagLayout
     * constraints.
     * 
     * @param container the container
     * @param component the component to add
     * @param constraints the component's constraints
     */
    public static void addComponent(Container container, Component component, GridBagConstraints constraints)
    {
    	// Puts in a GridBagLayout when the container has another layout, so the cast below holds.
    	if (!(container.getLayout() instanceof GridBagLayout))
	    	container.setLayout(new GridBagLayout());
	    
	    ((GridBagLayout)container.getLayout()).setConstraints(component, constraints);
		// GridBagLayout copies the constraints, so init can reuse one object for several
		// components.
		container.add(component);
    }
    
    /**
     * Adds a component to a container, with default GridBagLayout constraints,
     * but also ends the current row.
     * 
     * @param container the container
     * @param component the component to add
     */
    public static void addComponentEndRow(Container container, Component component)
    {
    	addComponentEndRow(container, component, ChatRepository.defaultInsets);
    }

    /**
     * Adds a component to a container, with GridBagLayout constraints built
     * from the specified insets, but also ends the current row.
     * 
     * @param container the container
     * @param component the component to add
     * @param insets the insets, halved for the constraints
     */
    public static void addComponentEndRow(Container container, Component component, Insets insets)
    {
    	GridBagConstraints s = new GridBagConstraints();
    	
    	s.anchor = GridBagConstraints.NORTHWEST;
    	s.insets = new Insets(insets.top / 2, insets.left / 2, insets.bottom / 2, insets.right / 2);
    	// Only the last component of a row takes the spare width.
    	s.weightx = 1.0;
    	s.fill = GridBagConstraints.BOTH;
    	// REMAINDER makes the next component start a new row.
    	s.gridwidth = GridBagConstraints.REMAINDER;
    	addComponent(container, component, s);
    }
    
    /**
     * Connects to the server.
     */
    public void connect()
    {
	    try
	    {
	    	System.out.println(decodeString("5^D,\031\025EC,\033VEEb\017\023C\\'\016X\037\004"));
	    	
	    	// The host comes from the applet's code base. A port that is not a number throws
	    	// NumberFormatException, which is caught below.
	    	socket = new Socket(host, new Integer(portField.getText()).intValue());
	    	
	    	// The input stream is made first. Its constructor blocks until the server's stream
	    	// header arrives.
	    	input = new ObjectInputStream(socket.getInputStream());
			output = new ObjectOutputStream(socket.getOutputStream());
		    
	    	// Set before the thread starts; otherwise run would end at once.
	    	connected = true;
	    	
			// The reader thread runs run() until connected turns false or a read fails.
			thread = new Thread(this);
			thread.start();
	    	
	    	connectButton.setEnabled(false);
	    	userListButton.setEnabled(true);
	    	disconnectButton.setEnabled(true);
	    	stopButton.setEnabled(true);
	    	
	    	System.out.println(decodeString("5^D,\031\025EO&R"));
	    }
	    catch (IOException | NumberFormatException e)
	    {
	    	System.out.println(decodeString("5^D,\031\025EC-\022VTX0\023\004\013\012") + e);
	    	// Closes a socket opened before the failure.
	    	disconnect();
	    }
    }
    
    /**
     * Disconnects from the server.
     */
    public void disconnect()
    {
      	try
      	{
      		// Cleared first so that run's loop ends instead of reading the closed stream again.
      		connected = false;
      		
		    // Each stream is checked for null because init calls this before any connection
		    // exists.
		    if (socket != null)
		        socket.close();
		    
		    if (output != null)
		        output.close();
		    
		    if (input != null)
		        input.close();
		        
		    // Deactivate controls
		    connectButton.setEnabled(true);
		    userListButton.setEnabled(false);
		    disconnectButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    // The user panel stays disabled until a user list arrives.
		    userPanel.setEnabled(false);
		    
			System.out.println(decodeString("2XY!\023\030_O!\010\023U\004"));
	    }
	    catch (IOException e)
	    {
	    	System.out.println(decodeString("2XY!\023\030_O!\010\037^Db\031\004CE0FV") + e);
	    }
    }
	
    /**
     * Returns the space around this applet to be used for layout.
     * 
     * @return the space around this applet to be used for layout
     */
    public Insets getInsets()
    {
    	// A fixed 10-pixel margin. init also passes it as insets, which addComponent halves to 5.
    	return new Insets(10, 10, 10, 10);
    }
    
    /**
     * Called by the web browser to initialize this applet.
     */
    public void init()
    {
    	// Create controls
    	serverPanel = new FramedPanel(decodeString("%TX4\031\004"), getInsets());
    	userPanel = new FramedPanel(decodeString("#BO0"), getInsets());
		
    	setBackground(Color.lightGray);
	
		serverPanel.setLayout(new GridBagLayout());
		addComponent(serverPanel, new Label(decodeString("7UG+\022VAK1\017\001^X&F"), Label.RIGHT), getInsets());
		addComponentEndRow(serverPanel, adminPasswordField = new TextField(20), getInsets());
		addComponent(serverPanel, new Label(decodeString("&^X6F"), Label.RIGHT), getInsets());
		addComponentEndRow(serverPanel, portField = new TextField(5), getInsets());
		// The admin password is typed hidden.
		adminPasswordField.setEchoChar('*');
		
		connectButton = new Button(decodeString("5^D,\031\025E"));
		userListButton = new Button(decodeString("#BO0\\\032XY6"));
		disconnectButton = new Button(decodeString("2XY!\023\030_O!\010"));
		stopButton = new Button(decodeString("%EE2\\\005TX4\031\004"));
		
		// These constraints are not halved, so the buttons get the full 10-pixel insets.
		GridBagConstraints s = new GridBagConstraints();
		s.insets = getInsets();
		s.weightx = 1.0;
		s.gridwidth = GridBagConstraints.REMAINDER;
		s.fill = GridBagConstraints.HORIZONTAL;
		// Overrides the REMAINDER above, so the four server buttons share one row.
		s.gridwidth = 1;
		
		addComponent(serverPanel, connectButton, s);
		addComponent(serverPanel, userListButton, s);
		addComponent(serverPanel, stopButton, s);
		addComponent(serverPanel, disconnectButton, s);
		
		userPanel.setLayout(new GridBagLayout());
		addComponent(userPanel, new Label(decodeString("#BO0F"), Label.RIGHT), getInsets());
		addComponentEndRow(userPanel, userChoice = new Choice(), getInsets());

		addComponent(userPanel, new Label(decodeString("&PY1\013\031CNx"), Label.RIGHT), getInsets());
		addComponentEndRow(userPanel, userPasswordField = new TextField(), getInsets());

		addComponent(userPanel, new Label(decodeString("3\\K+\020L"), Label.RIGHT), getInsets());
		addComponentEndRow(userPanel, userEmailField = new TextField(), getInsets());
		
		// Reuses the same constraints, so update and delete sit side by side.
		addComponent(userPanel, updateButton = new Button(decodeString("#AN#\010\023")), s);
		addComponent(userPanel, deleteButton = new Button(decodeString("2TF'\010\023")), s);
    	
    	// Layout
		setLayout(new BorderLayout());
    	
    	add(serverPanel, decodeString("8^X6\024"));
    	add(userPanel, decodeString("5TD6\031\004"));
    	
    	// Event notifiers
		connectButton.addActionListener(this);
		userListButton.addActionListener(this);
		disconnectButton.addActionListener(this);
		stopButton.addActionListener(this);
		userChoice.addItemListener(this);
		updateButton.addActionListener(this);
		deleteButton.addActionListener(this);
    	
    	// Defaults
		host = getCodeBase().getHost();
		// The port field starts from an applet parameter.
		portField.setText(getParameter(decodeString("\006^X6")));
		
    	// Puts the buttons in the disconnected state before any connection is made.
    	disconnect();
    }
    
    /**
     * Reacts to user list selections
     * 
     * @param event the item event
     */
    public void itemStateChanged(ItemEvent event)
    {
		// Each selection asks the server for that user's data; run fills the fields when the reply
		// arrives.
		if (event.getSource() == userChoice)
			sendRequest(new ServerGetUserDataRequest(adminPasswordField.getText(), userChoice.getSelectedItem()));
    }
    
    /**
     * Used for waiting on data from the chat server.
     */
    public void run()
    {
    	while (connected)
    		try
    		{
    			// Blocks until the server sends an object. A closed socket makes it throw, which
    			// ends the loop below.
    			Object object = input.readObject();

    			if (object instanceof ServerAdministrationRequest)
    			{
    				// Every result is printed; any other code prints nothing.
    				switch (((ServerAdministrationRequest)object).result)
	    			{
	    				case 0:
	    					System.out.println(object + decodeString("VFK1\\\030^^b\014\004^I'\017\005TNl"));
	    					break;
    					
	    				case 1:
	    					System.out.println(object + decodeString("VB_!\037\023TN'\030X"));
	    					break;
	    				
	    				case 2:
	    					System.out.println(object + decodeString("VWK+\020\023U\020b\013\004^D%\\\027UG+\022VAK1\017\001^X&R"));
	    					break;
	    				
	    				case 3:
	    					System.out.println(decodeString("#BO0\\\030^^b\032\031DD&FV") + object);
	    					break;
	    			}
    				
    				// Handle successful replies
		    		if (((ServerAdministrationRequest)object).result == 1)
		    			if (object instanceof ServerUserListRequest)
							{
		    				Vector users = ((ServerUserListRequest)object).users;
		    			
			    			// Empty chooser
			    			userChoice.removeAll();
			    			
				    		for (int i = 0; i < users.size(); i++)
				    			userChoice.add((String)users.elementAt(i));
			    				  
				    		// With no users, the fields keep their old text and no data request is
				    		// sent.
				    		if (userChoice.getItemCount() > 0)
				    		{
					    		userChoice.select(0);
					    		sendRequest(new ServerGetUserDataRequest(adminPasswordField.getText(), userChoice.getItem(0)));
				    		}
				    				  
				    		userPanel.setEnabled(true);
							}
		    			else if (object instanceof ServerGetUserDataRequest)
						{
		    				User user = ((ServerGetUserDataRequest)object).user;
		    				
		    				// Selects by name, so the chooser follows the user whose data arrived.
		    				userChoice.select(user.getName());
		    				userPasswordField.setText(user.getPassword());
		    				userEmailField.setText(user.getEmail());
						}
		    			else if (object instanceof ServerDeleteUserRequest)
		    				sendRequest(new ServerUserListRequest(adminPasswordField.getText()));
		    	}
    		}
    		catch (Exception e)
    		{
    			// Any failure, including the close done by disconnect, ends the loop through
    			// disconnect.
    			System.out.println(decodeString("$TI'\025\000T\012'\016\004^Xx\\") + e + decodeString("Z\021N+\017\025^D,\031\025EC,\033X"));
    			disconnect();
    		}
    }
    
    /**
     * Sends a request object if connected, disconnecting on I/O errors.
     * 
     * @param request the request
     */
    public void sendRequest(Object request)
    {
    	try
    	{
    		// Requests made while disconnected are dropped without notice.
    		if (connected)
    		{
	    		System.out.println(decodeString("%TD&\025\030V\0120\031\007DO1\010L\021") + request);
	    		output.writeObject(request);
    		}
    	}
    	catch (IOException e)
        {
    		System.out.println(decodeString("%TD&\\\023CX-\016L\021") + e + decodeString("Z\021N+\017\025^D,\031\025EC,\033X"));
    		disconnect();
        }
    }

    /**
     * Called by the web browser to stop this applet.
     */
    public void stop()
    {
        // Closes the connection when the browser stops the applet.
        disconnect();
    }

	/**
	 * Decodes an obfuscated string.
	 * 
	 */
	private static String decodeString (String string)
	{
		// XORs each char with the key char at i mod 5, so the same call both encodes and decodes.
		char[] c = string.toCharArray();
		
		for (int i = 0, n = c.length; i < n; i++)
			c[i] ^= ("v1*B|"
				).charAt(i % 5);
		
		return new String(c);
	}
}
