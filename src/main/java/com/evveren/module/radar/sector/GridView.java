package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarModule;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XSectorNode;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

/**
 * Lists the children of the displayed sector node as a grid, one item per child. Clicking a branch
 * child focuses it, and any other click resets the view.
 */
public class GridView extends XPage implements XMotionListener {
	
	private RadarModule module = null;
	private RadarScheme scheme = null;
	
	private final XArray<GridViewItem> sectors = new XArray<>();
	
	/**
	 * Create and initialize a new <code>GridView</code> with the specified data.
	 * @param m The <code>RadarModule</code> that will be used with this <code>GridView</code>.
	 * @param s The <code>RadarScheme</code> that will be used to style this <code>GridView</code>.
	 * @param d The <code>SectorData</code> for this <code>GridView</code> (currently unused).
	 */
	public GridView(RadarModule m, RadarScheme s, SectorData d) {
		module = m;
		scheme = s;
		
		addMotionListener(this);
	}
	
	/**
	 * Update styling for this <code>GridView</code> based on the current RadarScheme styling.
	 */
	public void updateScheme() {
		for (int i = 0; i < sectors.size(); i++) {
			GridViewItem item = sectors.get(i);
			if (item != null) {
				item.setFont(XFont.bold(scheme.moduleFontSize + 1));
			}
		}
	}
	
	/**
	 * Update and regenerate GridView items for the currently visible node in the hierarchy.
	 */
	public void updateSectors() {
		// Removes the old items from both the page and the list before rebuilding, so nothing from
		// the previous node is kept.
		clear();
		sectors.clear();
		
		XSectorNode display = module.sectors.getDisplay();
		if (display != null) {
			for (int i = 0; i < display.size(false); i++) {
				XSectorNode s = display.get(i);
				
				GridViewItem item = new GridViewItem(scheme, s);
				item.addMotionListener(this);
				sectors.add(item);
			}
		}
		
		// Adds one column per 50 items on top of a base of two. For example, 120 items give 4
		// columns and 30 rows.
		int w = 2 + (sectors.size() / 50);
		// Rounds the row count up, so 7 items in 2 columns give 4 rows. With no items this is 0.
		int h = sectors.size() / w + (sectors.size() % w == 0 ? 0 : 1);
		
		XGrid grid = new XGrid(w, h, 64, 1);
		
		setLeft(new XSpacer(16, 16));
		setRight(new XSpacer(8, 8));
		setCenter(grid);
		
		for (int i = 0; i < sectors.size(); i++) {
			grid.add(sectors.get(i));
		}
		
		layout();
		redraw();
	}
	
	@Override public void onRelease(XString action, XComponent source, XEvent event) {
		// Clicks on the page itself, non-primary clicks and multi-clicks all reset the view.
		if (source == this || !event.isPrimary || event.count > 1) {
			module.sectors.reset();
		}
		else {
			// The source is a GridViewItem here, because this listener is only added to the page
			// and to its items.
			XSectorNode s = ((GridViewItem)source).sector;
			if (s != null && !s.isLeaf()) {
				module.sectors.focus(s);
			}
			else {
				module.sectors.reset();
			}
		}
	}
	
	/**
	 * @see XMotionListener#onPress(XString, XComponent, XEvent)
	 */
	@Override public void onPress(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onDrag(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onMove(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onEnter(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onExit(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
}
