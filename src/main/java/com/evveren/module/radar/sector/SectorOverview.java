/*
 * Builds one strip of sector tiles for a single tree level: loadData adds a node per direct child
 * of the given id, sized by the summed weights of its quoted stocks and carrying an average
 * factor, and marks as active the child whose id equals the second argument. totalSize keeps the
 * sum of all tile sizes for percentage tooltips, and releasing on a tile focuses that sector in
 * the module.
 */
package com.evveren.module.radar.sector;

import com.evveren.connection.Quote;
import com.evveren.module.radar.RadarModule;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSector;
import com.fendafen.object.XString;

public class SectorOverview extends XSector implements XMotionListener {
	private RadarModule module = null;
	private RadarScheme scheme = null;
	private SectorData data = null;
	public double totalSize = 0.0;

	public SectorOverview(RadarModule module, RadarScheme scheme, SectorData data) {
		super(new SectorOverviewNode(scheme,"Total",XString.STRING_EMPTY));
		this.module = module;
		this.scheme = scheme;
		this.data = data;
		setSize(40, 24);
		setTooltip(null);

		addMotionListener(this);
	}

	public void loadData(Object id, Object ID) {
		XIterator<XString> i;
		XString key;
		Sector val;
		Quote quote;
		SectorOverviewNode node;
		double factor;

		clear();
		getRoot().clear();
		totalSize = 0.0;

		XString aID = XString.get(ID);
		XString currentPath = XString.get(id);
		i = data.sectors.iterator();
		while(!i.isEmpty()) {
			key = i.next();
			if(key.size() != currentPath.size() + 2 || !key.starts(currentPath))
				continue;

			val = data.sectors.get(key);
			double size = 0;
			factor = 0;
			for(int j = 0; j < val.stocks.size(); j++) {
				quote = data.quotes.get(val.stocks.get(j));
				if(quote == null) continue;

				size += RadarScheme.getWeight(quote, data.criterion);
				// Divides by every stock in the sector, quoted or not, so four stocks with quoted
				// factors 0.02, 0.01 and -0.01 average 0.005; a sector named like a market index
				// takes that index's factor instead.
				factor += RadarScheme.getFactor(quote) / val.stocks.size();
			}
			node = new SectorOverviewNode(scheme, val.name, val.id, size, data.getIndexFactor(val.name, null, factor));
			node.isActive = node.id.isEqual(aID);
			getRoot().add(node);
			totalSize += size;
		}
		redraw();
	}

	@Override
	public void onRelease(XString e, XComponent src, XEvent event) {
		SectorOverviewNode node = (SectorOverviewNode)getActive();
		if(node != null) module.sectors.focus(node.id);
	}

	@Override
	public void onExit(XString e, XComponent src, XEvent event) {
		// Exit events still inside the bounds keep the highlighted tile.
		if(event.x > 0 && event.x < getWidth() && event.y > 0 && event.y < getHeight()) return;
		setActive(null);
		redraw();
	}

	@Override
	public void onPress(XString e, XComponent src, XEvent event) {}
	@Override
	public void onEnter(XString e, XComponent src, XEvent event) {}
	@Override
	public void onDrag(XString e, XComponent src, XEvent event) {}
	@Override
	public void onMove(XString e, XComponent src, XEvent event) {}
}
