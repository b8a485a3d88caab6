package chat;

import java.awt.Point;
import java.util.Random;
import java.util.Vector;

/**
 * Moves, changes moods and says things for local users.
 * 
 */

public class Simulator extends Thread
{
	/**
	 * The number of steps a movement is divided in.
	 */
    private final int stepCount = 20;
    
	/**
	 * The number of milliseconds a tick lasts.
	 */
    private final int stepRate = 1000;
    
    /**
	 * The number of milliseconds a movement step lasts.
	 */
    private final int animateRate = 100;
	
	/**
	 * The chance to do nothing this tick.
	 */
    private final double idleChance = 0.1;
    
    private final double turnChance = 0.4;
	
    private final double ghostChance = 0.05;
	
    private final double shoutChance = 0.10;
    
    private final double wanderChance = 0.25;
    
    private final double warpChance = 0.06;
    
    private final double rotateChance = 0.02;
    
    private final double flipChance = 0.02;
	
	/**
	 * Local simulated user ids.
	 */
	private Vector simulatedIds;
    
    /**
     * The chat applet.
     */
    private ChatApplet applet;
    
    /**
     * Creates a new simulator.
     * 
     * @param applet the chat applet
     */
    public Simulator(ChatApplet applet)
    {
    	this.applet = applet;
    	
    	simulatedIds = new Vector();
    }
    
    /**
     * Adds a user to the simulation if it is of the simulated race.
     * 
     * @param user the user
     */
    public void addSimulatedUser(User user)
    {
    	// Only race 1 is simulated; other users are ignored.
    	if (user.getRace() == 1)
    		simulatedIds.addElement(new Integer(user.getId()));
    }
    
    /**
     * Removes a user from the simulation.
     * 
     * @param id the id of the user
     */
    public void removeSimulatedUser(int id)
    {
    	// Integer compares by value, so a new Integer finds the stored one.
    	simulatedIds.removeElement(new Integer(id));
    }
    
    /**
     * Simulates users.
     */
    public void run()
    {
    	Random random = new Random();
    	
    	while (true)
    	{
    		try
			{
    			// At most one action per tick. An interrupt only shortens the wait.
    			sleep(stepRate);
			}
			catch (InterruptedException exception)
			{
			}
    		
    		if (simulatedIds.size() > 0)
    		{
    			double weight = random.nextDouble();
    			// One weight picks the action: up to 0.1 idle, 0.5 speak, 0.55 mood, 0.57 turn,
    			// 0.59 change room, 0.65 walk to a point, 0.75 walk to a random user, else walk to
    			// the current user.
    			if (weight <= idleChance) continue;
    			
    			// The same index picks the phrase row, so simulatorPhrases needs one row per
    			// simulated user.
    			int index = (int)(simulatedIds.size() * random.nextDouble());
    			User user = applet.getUser(((Integer)simulatedIds.elementAt(index)).intValue());
    			// Skips ids whose user the applet no longer has.
    			if (user == null) continue;
    			
    			// Say something
    			if (weight <= 0.5)
    			{
    				applet.setUserMessage(user.getId(),
    					ChatRepository.simulatorPhrases[index][(int)(ChatRepository.simulatorPhrases[index].length * random.nextDouble())],
    					false);
    				continue;
    			}
    			
    			// Change mood
    			if (weight <= 0.55)
    			{
    				// Moods 0 to 5, one for each mood name.
    				applet.setUserMood(user.getId(), (int)(6.0f * random.nextFloat()), false);
    				continue;
    			}
    			
    			// Turn, either relative to the current user or by a random amount
    			if (weight <= 0.5700000000000001)
    			{
    				// Half the time it is 9 degrees a step when in range (180 over 20 steps), else
    				// 0. Otherwise it is a random 0 to 18 per step, up to 360 in all.
    				int turn = (int)(random.nextFloat() < 0.5
    					? applet.isInRange(applet.getCurrentUserId(), user.getId()) ? 180 / stepCount : 0
    					: 360.0f * random.nextFloat() / stepCount);
    				
    				for (int step = 0; step < stepCount; step++)
    				{
    					applet.setUserHeading(user.getId(), ChatUtil.addAngle(user.getHeading(), turn), false);
    					
    					try
    					{
    						sleep(animateRate);
    					}
    					catch (InterruptedException exception)
    					{
    					}
    				}
    				continue;
    			}
    			
    			// Move to the current room or a random one
    			if (weight <= 0.5900000000000001)
    			{
    				applet.moveUser(user.getId(),
    					random.nextFloat() < 0.5 ? applet.getCurrentRoomId() : (int)(random.nextFloat() * applet.getRoomCount()),
    					true);
    				continue;
    			}
    			
    			// Walk to a random point or to another user
    			Point point;
    			int heading;
    			if (weight <= 0.65)
    			{
    				point = new Point((int)(ChatRepository.ROOM_SIZE.width * random.nextFloat()),
    					(int)(ChatRepository.ROOM_SIZE.height * random.nextFloat()));
    				heading = user.getHeading();
    			}
    			else
    			{
    				User target;
    				if (weight <= 0.75)
    				{
    					target = applet.getRandomUser();
    				}
    				else
    				{
    					target = applet.getCurrentUser();
    				}
    				
    				point = target.getPosition();
    				// Ends on the target's heading, turned 180 when in range.
    				heading = ChatUtil.addAngle(target.getHeading(),
    					applet.isInRange(target.getId(), user.getId()) ? 180 : 0);
    			}
    			
    			// Integer division drops up to 19 pixels. For example, a distance of 39 gives
    			// steps of 1, so the walk covers 20.
    			int dx = (point.x - user.getPosition().x) / stepCount;
    			int dy = (point.y - user.getPosition().y) / stepCount;
    			int dHeading = ChatUtil.angleDifference(heading, user.getHeading()) / stepCount;
    			// 20 steps of 100 ms, so a walk or turn lasts about 2 s on top of the tick.
    			for (int step = 0; step < stepCount; step++)
    			{
    				applet.setUserPosition(user.getId(),
    					new Point(user.getPosition().x + dx,
    					user.getPosition().y + dy), false);
    				applet.setUserHeading(user.getId(),
    					ChatUtil.addAngle(user.getHeading(), dHeading),
    					false);
    				
    				try
    				{
    					sleep(animateRate);
    				}
    				catch (InterruptedException exception)
    				{
    				}
    			}
    		}
    	}
    }
}
