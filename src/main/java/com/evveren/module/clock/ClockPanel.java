package com.evveren.module.clock;

import com.evveren.connection.Connection;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XZone;

/**
 * One clock tile showing the current time in its zone, with a 16 px close box at the top right
 * while hovered.
 */
public class ClockPanel extends XSpacer implements XMotionListener
{
	private static final int	CLOSE_SIZE	= 16;																// Clock Close Button Size
	public boolean				isValid		= false;															// Clock Valid
	public XString				title		= null;																// Clock Title
	/**
	 * A pattern from ClockModule.formatValues; the module overwrites it when the format changes.
	 */
	public Object				format		= null;																// Clock Format
	public XZone				zone		= null;																// Clock Zone
	private ClockModule			module		= null;																// Clock Parent Module
	private ClockScheme			scheme		= null;																// Clock Skin Scheme
	private XDate				date		= new XDate();														// Clock Temporary Date
	private boolean				isOver		= false;															// Clock Has Mouse Over
	private boolean				isClose		= false;															// Clock Has Mouse Over Close Button
	
	/**
	 * Create a Clock Panel.
	 * @param title Clock Title
	 * @param format Clock Format
	 * @param zoneId Clock Zone ID
	 * @param module Clock Parent Module
	 * @param scheme Clock Skin Scheme
	 */
	public ClockPanel(XString title, Object format, Object zoneId, ClockModule module, ClockScheme scheme)
	{
		super(-2, -2);																						// Create Transparent Panel
		
		this.title = title;																					// Update Clock Title
		this.format = format;																				// Update Clock Format
		this.zone = XZone.getZone(zoneId);																	// Update Clock Zone
		// Callers keep the panel only when the zone id resolved.
		this.isValid = this.zone != null;																	// Check Clock Valid
		this.module = module;																				// Update Clock Parent Module
		this.scheme = scheme;																				// Update Clock Skin Scheme
		addMotionListener(this);																			// Register Mouse Motion Listener
	}

	@Override
	public void onRelease(XString name, XComponent source, XEvent event)
	{
		// Removal happens only if the release lands on the close box; presses are ignored.
		if(this.isClose)																					// Released Inside Close Button
			this.module.onAction(new XString("remove"), this, null);										// Remove Clock From Module
	}
	
	@Override
	public void onEnter(XString name, XComponent source, XEvent event)
	{
		this.isOver = true;																					// Mouse Hover Clock
		redraw();																							// Redraw Clock
	}
	
	@Override
	public void onExit(XString name, XComponent source, XEvent event)
	{
		// Clearing this on exit stops a later release elsewhere from removing the clock.
		this.isClose = false;																				// Mouse Not Hover Close Button
		this.isOver = false;																				// Mouse Not Hover Clock
		redraw();																							// Redraw Clock
	}
	
	@Override
	public void onMove(XString name, XComponent source, XEvent event)
	{
		// The close box is the top-right CLOSE_SIZE square. Example: width 300 means x above 284
		// and y below 16.
		boolean isClose = this.getWidth() - event.x < ClockPanel.CLOSE_SIZE && event.y < ClockPanel.CLOSE_SIZE;																// Check Close Button Action
		
		if(isClose != this.isClose)																											// Close Button Hover State Changed
		{
			this.isClose = isClose;																											// Update Close Button Hover State
			redraw();																														// Redraw Clock
		}
	}
	
	@Override
	public void onPress(XString name, XComponent source, XEvent event)
	{
		// Ignore Press
	}
	
	@Override
	public void onDrag(XString name, XComponent source, XEvent event)
	{
		// Ignore Drag
	}
	
	@Override
	protected void draw(XGraphics g)
	{
		super.draw(g);																														// Draw Super
		
		int width = getWidth(), height = getHeight();																						// Get Component Width/Height
		
		g.setColor(this.isOver ? this.scheme.clockBackground.derive(0.05, true) : this.scheme.clockBackground);								// Set Clock Background Color
		g.fillRect(0, 0, width, height);																									// Draw Clock Background
		
		long current = XDate.timestamp();																									// Get Current Timestamp
		// Server-corrected now, shifted by the zone's offset minus this machine's UTC offset, both
		// taken at the same instant.
		this.date.setTimestamp(Connection.getInstance().serverTime().fixTime(current) + this.zone.offset(current) - XDate.utcOffset());		// Update Clock Date
		XString text = this.date.format(this.format);																						// Get Clock Date String
		// Take the smaller of two thirds of the height and 7/5 of the width per character.
		// Example: 300x150 with "12:34:56" gives min(98, 2100/5/8 = 52) = 52.
		int size = (int) XMath.min(2 * height / 3 - 2, 7 * width / 5 / text.size());														// Calculate Clock Font Size
		// Never below 8, however small the tile.
		size = size < 8 ? 8 : size;																											// Cap Min Font Size
		
		if(this.title != null && !this.title.isEmpty())																						// Has Title
		{
			// The title uses half the clock size, or 8 when the clock is 16 or smaller.
			g.setFont(XFont.bold(size > 16 ? size / 2 : 8));																				// Calculate Clock Title Font Size
			int titleWidth = g.getFont().getWidth(this.title, g);																			// Measure Clock Title Width
			// Centered, or left-aligned when wider than the tile.
			int titleX = width > titleWidth ? (width - titleWidth) / 2 : 0;																	// Get Clock Title X Position
			int titleY = height / 2 - size / 4 - 2;																							// Get Clock Title Y Position
			
			g.setColor(this.isOver ? this.scheme.titleBackground.derive(0.05, true) : this.scheme.titleBackground);							// Set Title Background Color
			// Pill padded by half the font height on each side, with corner radius equal to the
			// font height.
			g.fillRoundRect(titleX - g.getFont().getHeight() / 2, titleY - g.getFont().getHeight(), titleWidth + g.getFont().getHeight(),	// Fill Round Title Background
					g.getFont().getHeight() + 4, g.getFont().getHeight(), g.getFont().getHeight());
			g.setColor(this.scheme.titleColor);																								// Set Title Text Color
			g.drawText(this.title, titleX, titleY);																							// Draw Clock Title
		}
		
		g.setFont(XFont.bold(size));																										// Calculate Clock Font Size
		g.setColor(this.scheme.clockColor);																									// Set Clock Text Color
		
		int xPos = g.getFont().getWidth(text, g);																							// Get Clock Date Width
		xPos = width > xPos ? (width - xPos) / 2 : 0;																						// Center Clock Date Horizontaly
		
		// The baseline sits below the middle, leaving room for the title above.
		g.drawText(text, xPos, height / 2 + 3 * size / 4 - 2);																				// Draw Clock Date
		
		// The close box is drawn only while hovered, matching where onMove reports it.
		if(this.isOver)																														// Mouse Hover Clock
		{
			g.setColor(this.scheme.closeBackground);																						// Set Close Button Background Color
			g.fillRect(width - ClockPanel.CLOSE_SIZE, 0, ClockPanel.CLOSE_SIZE, ClockPanel.CLOSE_SIZE);										// Draw Close Button Background
			g.setColor(this.isClose ? this.scheme.closeActiveColor : this.scheme.closeColor);												// Set Close Button Text Color
			g.drawLine(width - ClockPanel.CLOSE_SIZE + 3, 3, width - 4, ClockPanel.CLOSE_SIZE - 4);											// Draw Close UL to BR Line
			g.drawLine(width - ClockPanel.CLOSE_SIZE + 3, ClockPanel.CLOSE_SIZE - 4, width - 4, 3);											// Draw Close LL to UR Line
		}
	}
}
