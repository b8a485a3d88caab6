package chat;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel with a title on a frame around its components. Enabling or
 * disabling the panel enables or disables its components too.
 * 
 */

public class FramedPanel extends Panel
{
	private String title;
	private Insets insets;
	
	/**
	 * Creates a new panel with the specified title and the space inside its frame.
	 * 
	 * @param title the title
	 * @param insets the space between the frame and the components
	 */
	public FramedPanel(String title, Insets insets)
	{
		this.title = title;
		this.insets = insets;
	}
	
	/**
	 * Returns the space around the components, below the title.
	 * 
	 * @return the insets
	 */
	public Insets getInsets()
	{
		// The top grows by one line of text so components sit below the title. For top 10 and font
		// height 15, the result is 25. Each call returns a new Insets.
		return new Insets(insets.top + getFontMetrics(getFont()).getHeight(), insets.left, insets.bottom, insets.right);
	}
	
	/**
	 * Enables or disables the panel and its components.
	 * 
	 * @param enabled true to enable
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		Component[] components = getComponents();
		// Only direct children are set here.
		for (int i = 0; i < components.length; i++)
			components[i].setEnabled(enabled);
	}
	
	/**
	 * Paints the frame with the title on its top line.
	 * 
	 * @param g the graphics context
	 */
	public void paint(Graphics g)
	{
		// The frame's top line runs through the middle of the title, halfway into the top inset.
		// For font height 14 and top 10, this gives 7 + 5 = 12.
		int top = getFontMetrics(getFont()).getHeight() / 2 + insets.top / 2;
		g.setColor(getForeground());
		g.drawRect(insets.left / 2, top, getSize().width - insets.left / 2 - insets.right / 2 - 1, getSize().height - top - insets.bottom / 2 - 1);
		// This erases a 3-pixel strip of the frame line behind the title, with 4 pixels spare on
		// each side.
		g.clearRect(insets.left, top - 1, getFontMetrics(getFont()).stringWidth(title) + 8, 3);
		g.drawString(title, insets.left + 4, top + getFontMetrics(getFont()).getAscent() / 2 - 1);
		// The children are painted after the frame, so they cover it.
		super.paint(g);
	}
}
