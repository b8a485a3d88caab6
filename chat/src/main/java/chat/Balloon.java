/*
 * Draws a chat speech balloon as an AWT component: a white rectangular body with a border, a
 * triangular tail under it pointing to one bottom corner, and word-wrapped text inside it with
 * padding. The constructors chain down to the five-argument one, which copies the caller's
 * rectangle so that later changes to it do not move the balloon. All drawing happens in paint,
 * which draws nothing for null or empty text.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * 
 * Class provides elements of Chat Balloon.
 * 
 */
public class Balloon extends Component
{
	public static final int ALIGN_RIGHT = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int TAIL_OFFSET = 5;
	public static final int PADDING = 10;
	/**
	 * The body fills the top 80% of the height and the tail fills the rest.
	 */
	public static final double BODY_RATIO = 0.8;
	public static final double TAIL_RATIO = 0.2;
	public static final double LINE_SPACING = 1.5;
	
	private Rectangle bounds;

	private String text;
	private Color borderColor;
	private Font font;
	private int alignment;

	/**
	 * Class constructor.
	 *
	 * @param rect Balloon bounding rectangle
	 * @param text displayed text
	 * @param color border color
	 */
	public Balloon(Rectangle rect, String text, Color color)
	{
		// Alignment defaults to ALIGN_RIGHT, so the tail tip sits at the bottom-right corner.
		this(rect, text, color, Balloon.ALIGN_RIGHT);
	}
	
	/**
	 * Class constructor.
	 *
	 * @param rect balloon bounding rectangle
	 * @param text displayed text
	 * @param color border color
	 * @param alignment integer value
	 */
	public Balloon(Rectangle rect, String text, Color color, int alignment)
	{
		this(rect, text, ChatRepository.DEFAULT_FONT, color, alignment);
	}
	
	/**
	 * Class constructor.
	 *
	 * @param rect balloon bounding rectangle
	 * @param text displayed text
	 * @param font text font
	 * @param color border color
	 * @param alignment integer value
	 */
	public Balloon(Rectangle rect, String text, Font font, Color color, int alignment)
	{
		this.bounds = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		this.text = text;
		this.font = font;
		this.borderColor = color;
		this.alignment = alignment;
	}
	
	/**
	 * Repaints the component.
	 *
	 * @param g graphics object
	 */
	public void paint(Graphics g)
	{
		if (text != null && !text.equals(""))
		{
			// outline
			int[] xPoints = {(alignment == ALIGN_RIGHT ? bounds.x + bounds.width : bounds.x), bounds.x + (int)(bounds.width * BODY_RATIO / 2), bounds.x + (int)(bounds.width * (1 + TAIL_RATIO) / 2)};
			// Point 0 is the tail tip on the bottom edge, and points 1 and 2 are the ends of the
			// tail base on the body's bottom. With bounds (0,0,200,100) and right alignment, the
			// base runs from x=80 to x=120 at y=80 and the tip is at (200,100).
			int[] yPoints = {bounds.y + bounds.height, bounds.y + (int)(bounds.height * BODY_RATIO), bounds.y + (int)(bounds.height * BODY_RATIO)};
			// white background
			ChatUtil.fillBackground(g, new Rectangle(bounds.x, bounds.y, bounds.width, (int)(bounds.height * BODY_RATIO)), Color.white);
			// border
			g.setColor(borderColor);
			g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
			g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + (int)(bounds.height * BODY_RATIO));
			g.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.y + (int)(bounds.height * BODY_RATIO));
			// The body's bottom edge is not drawn straight; its corners join the ends of the tail
			// base.
			g.drawLine(bounds.x, bounds.y + (int)(bounds.height * BODY_RATIO), xPoints[1], yPoints[1]);
			g.drawLine(bounds.x + bounds.width, bounds.y + (int)(bounds.height * BODY_RATIO), xPoints[2], yPoints[2]);
			g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
			g.drawLine(xPoints[0], yPoints[0], xPoints[2], yPoints[2]);
			// text
			Font oldFont = g.getFont();
			g.setFont(font);
			StringTokenizer st = new StringTokenizer(this.text + " ");			
			Rectangle textRect = new Rectangle(bounds.x + PADDING, bounds.y + PADDING, bounds.width - 2 * PADDING, (int)(bounds.height * BODY_RATIO) - 2 * PADDING);
			int xStartPosition = bounds.x + PADDING;
			// The first baseline is one more PADDING below the text area's top, and the outer loop
			// stops once a baseline leaves that area.
			int yStartPosition = textRect.y + PADDING;
			String left = "";
			String buf = "";
			
			while(st.hasMoreTokens() && textRect.contains(xStartPosition, yStartPosition))
			{
				left = "";
				while (true)
				{
					buf += left;
					left = st.nextToken() + " ";
					if (st.hasMoreTokens())
					{
						if (getFontMetrics(font).stringWidth(buf + left) < textRect.width)
						{
							continue;
						}
					}
					// The final word joins the current line if it fits. Otherwise it is drawn
					// alone, cut to the width, one line lower if that baseline is still inside the
					// area.
					if (!st.hasMoreTokens() &&  getFontMetrics(font).stringWidth(buf + left) < textRect.width)
					{
						buf += left;
					}
					else if (!st.hasMoreTokens() && getFontMetrics(font).stringWidth(buf + left) >= textRect.width)
					{
						while(getFontMetrics(font).stringWidth(left) >= textRect.width && left.length() > 0)
						{
							left = left.substring(0, left.length() - 1);
						}

						int yLastPosition = yStartPosition + (buf.equals("") ? 0 : (int)(getFontMetrics(font).getMaxAscent() * LINE_SPACING));
						if (textRect.contains(xStartPosition, yLastPosition))
						{
							g.drawString(left, xStartPosition, yLastPosition);
						}
					}
					break;
				}
					
				// A single word wider than the area is cut character by character until it fits.
				while(getFontMetrics(font).stringWidth(buf) >= textRect.width && buf.length() > 0)
				{
					buf = buf.substring(0, buf.length() - 1);
				}

				g.drawString(buf, xStartPosition, yStartPosition);
				buf = left;
				// Lines advance by 1.5 times the maximum ascent, so an ascent of 12 gives 18
				// pixels.
				yStartPosition += (int)(getFontMetrics(font).getMaxAscent() * LINE_SPACING);
			}
			
			// Restoring the caller's font keeps this balloon's font from leaking into later
			// drawing.
			g.setFont(oldFont);
		}
	}
}
