package com.evveren.module.clock;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.component.XContainer;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Colors, default bounds and plain-text settings for the world clock module.
 */
public class ClockScheme extends ModuleScheme
{
	/**
	 * 600x150 px as screen fractions, right edge at 99% of the width and 2% from the top; read
	 * once at class load. Example: at 1920 wide the width is 0.3125 and x is 0.6775.
	 */
	private static final XBounds CLOCK_BOUNDS = new XBounds(0.99 - 600d / XScreen.getWidth(), 0.02, 600d / XScreen.getWidth(), 150d / XScreen.getHeight());	// World Clock Module Default Size/Position
	public XColor background = new XColor();																																	// World Clock Background Color
	public XColor clockBackground = new XColor();																																// World Clock Clock Background Color
	public XColor clockColor = new XColor();																																	// World Clock Clock Text Color
	public XColor titleBackground = new XColor();																																// World Clock Clock Title Background Color
	public XColor titleColor = new XColor();																																	// World Clock Clock Title Text Color
	public XColor closeBackground = new XColor();																																// World Clock Close Button Background Color
	public XColor closeColor = new XColor();																																	// World Clock Close Button Text Color
	public XColor closeActiveColor = new XColor();																																// World Clock Close Button Active Text Color
	private ClockModule module = null;																																			// World Clock Module
	private ModuleSettings window = null;																																		// World Clock Settings Window
	
	/**
	 * Create a World Clock Module Scheme.
	 * @param module World Clock Module
	 */
	public ClockScheme(ClockModule module)
	{
		super("World Clock", 13, null);																																			// Create Module Skin Scheme
		this.module = module;																																					// Update World Clock Module
		this.window = new ModuleSettings(module, this);																															// Create World Clock Settings Window
	}
	
	@Override
	public ModuleSettings getWindow()
	{
		return this.window;																																						// Return World Clock Settings Window
	}
	
	@Override
	public XBounds getBounds()
	{
		return ClockScheme.CLOCK_BOUNDS;																																		// Return Default Bounds
	}
	
	/**
	 * Build World Clock Scheme Colors.
	 */
	public void build()
	{
		super.build("CLOCK_SKIN");																																				// Build Module Skin Scheme
		
		addColor("Background", this.background);																																// Add Background Color Selection
		addColor("Clock Background", this.clockBackground);																														// Add Clock Background Color Selection
		addColor("Clock Text Color", this.clockColor);																															// Add Clock Text Color Selection
		addColor("Title Background", this.titleBackground);																														// Add Title Background Color Selection
		addColor("Title Text Color", this.titleColor);																															// Add Title Text Color Selection
		addColor("Close Background", this.closeBackground);																														// Add Close Background Color Selection
		addColor("Close Color", this.closeColor);																																// Add Close Color Selection
		addColor("Close Active Color", this.closeActiveColor);																													// Add Close Active Color Selection
		
		XContainer style = (XContainer) this.window.buildLayoutTab().get(0);																									// Get Layout Style Panel
		style.get(0).setVisible(false);																																			// Hide First Layout Style Option
	}
	
	@Override
	public void parsePlainSettings(XString settings)
	{
		// Layout: header;colors;title|format|zone;title|format|zone...
		XStringParser parser = new XStringParser(settings);																														// Create Module Settings Parser
		
		parsePlainHeader(parser.next(';'));																																		// Parse Module Header Parameters
		parsePlainColors(parser.next(';'));																																		// Parse Module Scheme Colors
		
		// Each remaining clock takes three fields: title and format end at '|', zone ends at ';'.
		while(!parser.isEmpty())																																				// Parse All Clocks
		{
			ClockPanel panel = new ClockPanel(parser.next('|'), parser.next('|'), parser.next(';'), this.module, this);															// Parse Clock
			// Clocks with unknown zones are dropped; module.clocks must already exist here.
			if(panel.isValid) this.module.clocks.add(panel);																													// Clock Valid
		}
		
		validateSettings(1.0);																																					// Validate Settings
	}
	
	@Override
	public XString buildPlainSettings(boolean discover)
	{
		// Field order must match parsePlainSettings.
		XString settings = new XString("%s;%s", buildPlainHeader(discover), buildPlainColors());																				// Build Plain Settings Header/Colors
		
		for(int i = 0; i < this.module.clocks.size(); i++)																														// Build All Active Clocks
		{
			ClockPanel clock = this.module.clocks.get(i);																														// Get Clock
			// Every stored clock has a zone, since only valid panels are added.
			settings = settings.append(';', clock.title, '|', clock.format, '|', clock.zone.id);																				// Append Clock Settings
		}
		
		return settings;																																						// Return Plain Settings
	}
}
