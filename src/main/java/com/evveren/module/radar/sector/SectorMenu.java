/*
 * Draws the path from the root to a selected sector as an indented, stacked list of each level's
 * children and turns a click on a row into a focus change. setPath records the ancestor ids, draw
 * lays rows out top to bottom while filling arrayID in the same order, and onRelease maps the
 * click's y back to that order, so draw must run before clicks are meaningful.
 */
package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarModule;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class SectorMenu extends XPage implements XMotionListener {
	private RadarModule module = null;
	private RadarScheme scheme = null;
	private SectorData data = null;

	private XString activeID = null;
	public XString path = null;
	private int titleH = 0;

	private XArray<XString> arrayMenu = new XArray<XString>();
	private XArray<XString> arrayID = new XArray<XString>();

	private int totalH = 0;

	private int moduleWidth = 0;
	private int moduleHeight = 0;

	public SectorMenu(RadarModule module, RadarScheme scheme, SectorData data) {
		this.module = module;
		this.scheme = scheme;
		this.data = data;

		moduleWidth = module.getWidth();
		moduleHeight = module.getHeight();
		setSize(moduleWidth * 25 / 100, moduleHeight * 80 / 100);

		addMotionListener(this);
		titleH = getFont().getHeight() + 6;
	}

	public void setPath(XString aPath) {
		clear();
		arrayMenu.clear();
		arrayID.clear();

		// Appending "00" lets the loop emit the path itself first: for "1011" arrayMenu becomes
		// "1011", "10", then the root "", and the loop stops at the empty prefix.
		path = aPath.append("00");
		XString prevPath = path;
		while(!prevPath.isEmpty()){
			activeID = prevPath;
			XString key = prevPath.cut(0, prevPath.size() - 2);
			arrayMenu.add(key);
			prevPath = key;
		}
		add(new XSpacer(0,5));

		redraw();
	}

	public void setSizeModule(int width, int height) {
		moduleWidth = width;
		moduleHeight = height;
		setSize(moduleWidth * 25 / 100, moduleHeight * 80 / 100);
		redraw();
	}

	@Override
	protected void draw(XGraphics g) {
		int width = module.getWidth() * 25 / 100;
		setSize(width, module.getHeight() * 80 / 100);
		int offsetX = 0;
		int offsetY = 0;

		int n = arrayMenu.size() - 1;
		int textOffset = 0;
		arrayID.clear();

		// Walks from the root, the last entry, downward, listing each level's children indented 10
		// more pixels per level and highlighting the child that lies on the path, which is the
		// next entry.
		for(; n >= 0; n--) {
			textOffset += 2;
			XString currentPath = XString.get(arrayMenu.get(n));
			activeID = XString.get(arrayMenu.get(n-1));
			XIterator<XString> i = data.sectors.iterator();
			while(!i.isEmpty()) {
				XString key = i.next();
				if(key.size() == currentPath.size() + 2 && key.starts(currentPath)){
					Sector val = data.sectors.get(key);
					if(val == null || val.id == null) continue;
					if(val.id.isEqual(activeID)){
						g.setColor(XColor.COLOR_WHITE);
						g.fillRect(offsetX, offsetY + 5, offsetX + width, titleH - 1);
						g.setColor(XColor.COLOR_DARK);
					} else {
						g.setColor(XColor.COLOR_LIGHT);
					}

					// Advancing before drawing puts each row's text at the bottom of a titleH-tall
					// slot, matching the y / titleH mapping in onRelease.
					offsetY = offsetY + titleH;
					arrayID.add(val.id);
					g.drawText(val.name, offsetX + (5 * textOffset), offsetY);
				}
			}
			g.setColor(XColor.COLOR_DARK);
			totalH = offsetY + 5;
			g.drawRect(offsetX, 0, width - 1 - offsetX, offsetY + 5);
		}
	}

	@Override
	public void onPress(XString src, XComponent component, XEvent event) {}

	@Override
	public void onRelease(XString src, XComponent component, XEvent event) {
		if(module.isLoading)
			return;
		// Row index from the click height: with titleH 20, y 45 selects the third drawn row; only
		// clicks within totalH are acted on.
		int index = event.y / titleH;
		if(event.y <= totalH)
			module.sectors.focus(arrayID.get(index));
	}

	@Override
	public void onEnter(XString src, XComponent component, XEvent event) {}

	@Override
	public void onExit(XString src, XComponent component, XEvent event) {}

	@Override
	public void onMove(XString src, XComponent component, XEvent event) {}

	@Override
	public void onDrag(XString src, XComponent component, XEvent event) {}
}
