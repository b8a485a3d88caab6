package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A text label that contains a hyperlink.
 * 
 */

public class URLLabel extends Component implements MouseListener
{
	private String text;
	private String url;
	private String target;
	private ChatApplet applet;

	/**
	 * Creates a new label using the specified text and URL.
	 * 
	 * @param text the text to display as the label text
	 * @param url the URL to show on click
	 * @param applet the main applet
	 */
	public URLLabel(String text, String url, ChatApplet applet)
	{
		// Uses a fixed default target.
		this(text, url, decodeString(",c\000^O\030"), applet);
	}

	/**
	 * Creates a new label using the specified text and URL, shown in the
	 * specified target.
	 * 
	 * @param text the text to display as the label text
	 * @param url the URL to show on click
	 * @param target the location to show the URL at, such as "_blank"
	 * @param applet the main applet
	 */
	public URLLabel(String text, String url, String target, ChatApplet applet)
	{
		this.text = text;
		this.url = url;
		this.target = target;
		this.applet = applet;
		
		addMouseListener(this);
		
		// Blue at rest, red while hovered.
		setForeground(Color.blue);
	}

	/**
	 * Shows the URL on click.
	 * 
	 * @param event the mouse event
	 */
	public void mouseClicked(MouseEvent event)
	{
		try
		{
			// A malformed URL makes the click do nothing.
			applet.showPage(new URL(url), target);
		}
		catch (MalformedURLException me)
		{
		}
	}

	/**
	 * Changes the cursor and text color.
	 * 
	 * @param event the mouse event
	 */
	public void mouseEntered(MouseEvent event)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setForeground(Color.red);
		// paint reads the foreground colour, so a repaint shows the change.
		repaint();
	}

	/**
	 * Changes the cursor and text color.
	 * 
	 * @param event the mouse event
	 */
	public void mouseExited(MouseEvent event)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setForeground(Color.blue);
		repaint();
	}

	/**
	 * Not used.
	 * 
	 * @param event the mouse event
	 */
	public void mousePressed(MouseEvent event)
	{
	}

	/**
	 * Not used.
	 * 
	 * @param event the mouse event
	 */
	public void mouseReleased(MouseEvent event)
	{
	}

	/**
	 * Paints the label, showing the text and a line under the text.
	 * 
	 * @param graphics graphics context to paint on
	 */
	public void paint(Graphics graphics)
	{
		// Centres the font height. For a height of 30 and a font height of 14, y = 30 - 8 = 22.
		int y = getSize().height
				- (getSize().height - getFontMetrics(getFont()).getHeight())
				/ 2;
		graphics.setColor(getForeground());
		// The text baseline sits 2 pixels above the underline.
		graphics.drawString(text, 0, y - 2);
		graphics.drawLine(0, y, getFontMetrics(getFont()).stringWidth(text), y);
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
			c[i] ^= ("s\1l?!"
				).charAt(i % 5);
		
		return new String(c);
	}
}
