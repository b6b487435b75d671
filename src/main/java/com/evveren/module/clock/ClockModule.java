package com.evveren.module.clock;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;
import com.fendafen.object.XZone;

import java.awt.MouseInfo;
import java.awt.Point;

import javax.swing.JComboBox;

/**
 * Shows one clock tile per chosen zone under a toolbar; a 500 ms timer watches the mouse and hides
 * the toolbar while the pointer is outside the module.
 */
public class ClockModule extends Module implements XTimerListener, XActionListener
{
	/**
	 * Display names for the format box; entry i must describe the pattern at the same index of
	 * formatValues.
	 */
	private static final Object[] formatNames = { "HH(24):MM:SS", "HH(12):MM:SS AM/PM", "HH(24):MM", "HH(12):MM AM/PM" };													// World Clock Module Formats Names
	/**
	 * Date patterns picked by the format box's checked index, so this array must keep the same
	 * length and order as formatNames.
	 */
	private static final Object[] formatValues = { "HH:mm:ss", "h:mm:ss a", "HH:mm", "h:mm a" };																				// World Clock Module Formats Values
	
	private XPanel						toolbar	= null;																																									// Module Toolbar Container
	private XComboBox					zoneBox	= null;																																									// Module Zone Selection Box
	private XComboBox					formatBox	= null;																																								// Module Format Selection Box
	private XLabel						label	= null;																																										// Module Title Label
	private XTextBox					title	= null;																																										// Module Title Input
	private XGrid						grid	= null;																																										// Module Clocks Layout
	/**
	 * Public because ClockScheme appends parsed clocks to it directly.
	 */
	public XArray<ClockPanel>			clocks	= null;																																										// Module Active Module Clocks
	private XTimer						timer	= null;																																										// Module Watcher Timer
	private ClockScheme					scheme	= null;																																										// Module Skin Scheme
	
	/**
	 * Create a World Clock Module.
	 */
	public ClockModule()
	{
		this.scheme = new ClockScheme(this);																																					// Create Module Skin Scheme
	}
	
	@Override
	public ModuleScheme getScheme()
	{
		return this.scheme;																																										// Return Module Skin Scheme
	}
	
	@Override
	public void build(XJsonObject settings)
	{
		setLoading(0.3, "Building Settings");																																					// Set Module Loading
		this.scheme.build();																																									// Build Module Skin Scheme
		
		setLoading(0.5, "Building Clocks");																																						// Set Module Loading
		// ClockScheme.parsePlainSettings adds to this array, so it is created before the settings
		// are parsed.
		this.clocks = new XArray<ClockPanel>();																																					// Create Active Clocks Array
		
		setLoading(0.6, "Parsing Settings");																																					// Set Module Loading
		this.scheme.parseSettings(settings);																																					// Parse Module Settings
		
		setLoading(0.7, "Building Layout");																																						// Set Module Loading
		this.toolbar = new XPanel(false);																																						// Create Toolbar Layout
		this.zoneBox = new XComboBox(XZone.ZONES.buildArray(), XZone.ZONES.index(XZone.ZONE_DEFAULT), "zones", this);											// Create Zone Selection Box
		this.formatBox = new XComboBox(ClockModule.formatNames, 0, "formats", this);																							// Create Format Selection Box
		this.label = new XLabel("Title:");																																						// Create Title Label
		this.title = new XTextBox("", 16, "add", this);																																			// Create Title Input
		this.timer = new XTimer(500);																																							// Create Module Watcher Timer
		// Prefill the title with the name of the zone that the zone box starts on.
		this.title.setText(XZone.ZONE_DEFAULT.display);																																			// Update Default Zone Title
		this.zoneBox.setRowsMax(16);																																							// Set Max Zone Menu Rows
		this.zoneBox.setSize(390, -1);																																							// Set Zone Selection Box Size
		this.formatBox.setSize(140, -1);																																						// Set Format Selection Box Size
		
		XPanel panel1 = new XPanel(true, 2, 1);																																					// Create Toolbar Panel 1
		panel1.add(this.zoneBox);																																								// Add Zone Selection Box
		XPanel panel2 = new XPanel(true, 2, 1);																																					// Create Toolbar Panel 2
		panel2.add(this.formatBox);																																								// Add format Selection Box
		panel2.add(this.label);																																									// Add Clock Title Label
		panel2.add(this.title);																																									// Add Clock Title Input
		panel2.add(new XButton("Add", "add", this));																																			// Add Clock Add Button
		panel2.add(new XSpacer(4, 1));																																							// Add 4px Spacer
		
		this.toolbar.add(panel1);																																								// Add Panel 1 To Toolbar
		this.toolbar.add(panel2);																																								// Add Panel 2 To Toolbar
		setHeader(this.toolbar);																																								// Set Module Toolbar
		
		// No layout pass yet; the module is still being built.
		updateGrid(false);																																										// Update Module Layout
		updateScheme();																																											// Update Module Skin Scheme
		// Polls every 500 ms; destroy removes this same listener.
		this.timer.addListener(null, this, 500);																																				// Start Module Watcher Timer
	}
	
	@Override
	public void destroy()
	{
		// Without this the timer keeps calling onTimer after the module is gone.
		this.timer.removeListener(null, this, -1);																																				// Stop Module Watcher Timer
	}
	
	@Override
	public void updateScheme()
	{
		setBackground(this.scheme.background);																																					// Update Module Background
		setStyle(0, this.scheme.background);																																					// Update Module Border
		// The label exists only after build, so this guards calls made before it.
		if(this.label != null) this.label.setForeground(this.scheme.background.border());																										// Update Title Label Foreground
		redraw();																																												// Redraw Module
	}
	
	@Override
	public void setViewMode(boolean view)
	{
		// Keep the toolbar shown while either dropdown list is open, so a list reaching past the
		// module's bounds is not hidden along with the toolbar.
		this.toolbar.setVisible(!view || ((JComboBox) this.zoneBox.getNative()).isPopupVisible() || ((JComboBox) this.formatBox.getNative()).isPopupVisible());				// Show/Hide Module Toolbar View Mode
	}
	
	@Override
	public void onTimer(XString name, long time, boolean finished)
	{
		if(finished) return;																																									// Finished Stop Update
		try																																														// Update Module Toolbar Show/Hide
		{
			// getPointerInfo can return null with no pointer device, and getLocationOnScreen
			// throws when the component is not showing; the empty catch skips that tick.
			Point pointer = MouseInfo.getPointerInfo().getLocation();																															// Get Current Mouse Location
			Point location = getNative().getLocationOnScreen();																																	// Get World Clock Module Location
			int width = getWidth();																																								// Get World Clock Module Width
			int height = getHeight();																																							// Get World Clock Module Height
			// The hover area reaches 20 px above the module; height grows by the same amount so
			// the bottom edge stays put. Example: a module at y=100 with height 150 reacts to y
			// from 80 to 250.
			location.y -= 20;																																									// Fix World Clock Module Y Location
			height += 20;																																										// Fix World Clock Module Height
			
			// True (toolbar hidden) only when the pointer lies outside that widened rectangle.
			setViewMode(pointer.x < location.x || pointer.y < location.y || pointer.x > location.x + width || pointer.y > location.y + height);						// Toggle Module Toolbar View Mode
			layout();																																											// Layout Module
			redraw();																																											// Redraw Module
		}
		catch(Exception exception)
		{}
	}

	@Override
	public void onAction(XString name, XComponent source, XEvent event)
	{
		if(name.isEqual("add"))																																									// Add Clock
		{
			// The pattern comes from formatValues by the checked index, and the zone from the
			// checked item's id.
			ClockPanel clock = new ClockPanel(this.title.getText(), ClockModule.formatValues[this.formatBox.getCheckedIndex()], ((XZone) this.zoneBox.getCheckedItem()).id,	// Create New Active Clock Panel
					this, this.scheme);
			
			// An unknown zone id gives an invalid panel, which is dropped.
			if(clock.isValid)																																									// Clock Valid
			{
				this.clocks.add(clock);																																							// Add Clock To Active Clock Array
				updateGrid(true);																																								// Update Module Layout
			}
		}
		else if(name.isEqual("remove"))																																							// Remove Clock
		{
			ClockPanel clock = (ClockPanel) source;																																				// Get Active Clock Panel
			
			// A second remove for the same panel does nothing.
			if(this.clocks.contains(clock))																																						// Clock Exists
			{
				this.clocks.erase(clock);																																						// Remove Clock From Active Clocks Array
				updateGrid(true);																																								// Update Module Layout
			}
		}
		else if(name.isEqual("zones"))																																							// Change Zone
		{
			this.title.setText(((XZone) this.zoneBox.getCheckedItem()).display);																												// Update Default Zone Title
		}
		else if(name.isEqual("formats"))																																						// Change Format
		{
			// A format change rewrites every existing clock, not only new ones; a redraw is enough
			// because draw recomputes text and font size.
			for(int i = 0; i < this.clocks.size(); i++)																																			// Update All Active Clocks Format
				this.clocks.get(i).format = ClockModule.formatValues[this.formatBox.getCheckedIndex()];
			redraw();																																											// Redraw Module Screen
		}
	}
	
	/**
	 * Update World Clock Module Layout
	 * @param layout Update Layout After Grid Update
	 */
	private void updateGrid(boolean layout)
	{
		// One row per clock in a single column, rebuilt from scratch on every change; with no
		// clocks the grid is empty.
		this.grid = new XGrid(this.clocks.size(), 1, 1, 1);																																		// Create New Module Clocks Layout
		
		for(int i = 0; i < this.clocks.size(); i++)																																				// Add All Active Clocks
			this.grid.add(this.clocks.get(i));																																					// Add Clock To Clocks Layout
		
		setCenter(this.grid);																																									// Set Clocks Layout As Center Module Panel
		
		if(layout)																																												// Layout Module
			layout();																																											// Layout Module
	}
}
