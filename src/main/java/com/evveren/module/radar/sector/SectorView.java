/*
 * Builds and drives a zoomable tree of sectors and stocks from a SectorData snapshot, drawn by the
 * XSector base. loadData rebuilds the whole tree, recursing through child sectors and adding one
 * leaf per stock of each sector that has no sub-sectors. The nodes map indexes the tree for
 * showSymbol and the package-level focus, and reset and focus keep module.path and module.grid in
 * step with the zoom. Mouse releases zoom into branches, reset the zoom, or open the sector popup
 * menu.
 */
package com.evveren.module.radar.sector;

import com.evveren.connection.Quote;
import com.evveren.module.radar.RadarModule;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSector;
import com.fendafen.component.XSectorNode;
import com.fendafen.object.XString;

public class SectorView extends XSector implements XMotionListener {

	private RadarModule module = null;
	private RadarScheme scheme = null;
	private final SectorData data;
	/**
	 * Incremented once at the end of each full rebuild, after calculate, updateIndexes and layout
	 * have run.
	 */
	int updateId = 0;

	private SectorViewTip stockTip = null;
	private SectorPopupMenu sectorMenu = null;
	/**
	 * Leaves are stored under their quote symbol and branches under their sector id; the root is
	 * never stored, so it cannot be looked up.
	 */
	private XHash<XString, SectorViewNode> nodes = new XHash();

	public SectorView(RadarModule module, RadarScheme scheme, SectorData data) {
		// The root is labelled "Total" and has an empty id, so focusing it sets an empty path,
		// just as reset does.
		super(new SectorViewNode(scheme, "Total", XString.STRING_EMPTY));
		this.module = module;
		this.scheme = scheme;
		this.data = data;

		this.stockTip = new SectorViewTip(scheme, this);
		this.sectorMenu = new SectorPopupMenu(this.module);

		this.addMotionListener(this);
	}

	public void updateScheme() {
		this.setTooltip(scheme.showStockInfo ? stockTip : null);
	}

	public boolean showSymbol(Object symbol) {
		// The key is upper-cased before lookup, so "ibm" finds a node stored under "IBM" but never
		// one stored under "Ibm".
		SectorViewNode node = nodes.get(XString.get(symbol).upperCase());
		if (node == null)
			return false;
		// A node outside the subtree currently displayed could not be highlighted, so the zoom
		// goes back to the top first.
		if (!node.isParent(this.getDisplay()))
			this.reset();
		this.setActive(node);

		redraw();
		return true;
	}

	public void reset() {
		// An exception from any step skips the remaining steps, so the path or grid can be left
		// unchanged.
		try {
			super.reset();
			module.path.setPath(XString.STRING_EMPTY);
			module.grid.updateSectors();
		} catch (Exception ignored) {
		}
	}

	void focus(XString string) {
		this.focus(nodes.get(string));
	}

	public void focus(XSectorNode node) {
		if (node != null) {
			super.focus(node);
			module.path.setPath(((SectorViewNode) node).id);
			module.grid.updateSectors();
		}
	}

	/**
	 * Only the root's direct children get index factors here; deeper branches keep the averages
	 * from calculate.
	 */
	public void updateIndexes() {
		SectorViewNode root = (SectorViewNode) getRoot();
		for (int i = 0; i < root.size(false); i++) {
			SectorViewNode node = (SectorViewNode) root.get(i);
			node.setFactor(data.getIndexFactor(node.getText(), null, node.getFactor()));
		}

		// The root passes data.file where its children pass null, and each call gets the node's
		// current factor as the fallback.
		root.setFactor(data.getIndexFactor(root.getText(), data.file, root.getFactor()));
	}

	public void loadData() {
		// Holds the data lock for the whole rebuild, so other code that also locks data cannot
		// change sectors or quotes midway.
		synchronized (data) {
			this.loadData(null, true);
		}
	}

	private void loadData(SectorViewNode parent, boolean clear) {
		if (clear) {
			this.clear();
			this.getRoot().clear();
			this.nodes.clear();
		}

		// A null parent asks for the top-level sectors.
		XArray<XString> sectors = data.getChildSectors(parent != null ? parent.id : null);
		// A sector with no sub-sectors gets a leaf per stock whose quote is known. Ids number
		// stock positions, not leaves: if the first of sector "TEC"'s stocks has no quote, the
		// second becomes "TEC02".
		if (parent != null && sectors.isEmpty()) {
			Sector s = data.sectors.get(parent.id);
			for (int i = 0; i < s.stocks.size(); i++) {
				Quote q = data.quotes.get(s.stocks.get(i));
				if (q != null) {
					SectorViewNode node = new SectorViewNode(scheme, q.symbol, new XString("%s%02d", s.id, i + 1), RadarScheme.getWeight(q, data.criterion), RadarScheme.getFactor(q));
					node.quote = q;
					parent.add(node);
					nodes.set(q.symbol, node);
				}
			}
		}
		for (int i = 0; i < sectors.size(); i++) {
			Sector s = data.sectors.get(sectors.get(i));
			SectorViewNode node = new SectorViewNode(scheme, s.name, s.id);
			// Children are loaded before the node is attached, so its subtree is complete when it
			// joins the tree.
			this.loadData(node, false);

			if (parent == null)
				this.getRoot().add(node);
			else
				parent.add(node);
			nodes.set(s.id, node);
		}

		// Only the top-level call finishes: averages first, then the index factors that override
		// the root and its children, then layout and redraw.
		if (clear) {
			((SectorViewNode) getRoot()).calculate();
			this.updateIndexes();
			updateId++;
			this.layout();
			this.redraw();
		}
	}

	public void onPress(XString id, XComponent components, XEvent e) {
	}

	public void onRelease(XString id, XComponent components, XEvent e) {
		if (sectorMenu.getVisible()) sectorMenu.setVisible(false);

		// Secondary button or a multi-click opens the menu; a leaf or an empty spot under the
		// pointer falls back to the node being displayed.
		if (!e.isPrimary || e.count > 1) {
			SectorViewNode node = (SectorViewNode) getDisplay().get(e.x, e.y);
			if (node == null || node.isLeaf())
				node = (SectorViewNode) getDisplay();
			sectorMenu.show((SectorViewNode) getActive(), node, this, e.x, e.y);
			return;
		}

		// A single primary click zooms into a branch; on a leaf or empty space it zooms back to
		// the top.
		SectorViewNode locnode = (SectorViewNode) getDisplay().get(e.x, e.y);
		if (locnode != null && !locnode.isLeaf()) {
			focus(locnode);
		} else {
			reset();
		}
	}

	public void onEnter(XString id, XComponent components, XEvent e) {
	}

	public void onMove(XString id, XComponent components, XEvent e) { }

	public void onExit(XString id, XComponent components, XEvent e) {
		// Exit events strictly inside the bounds are ignored; x or y of exactly 0 still counts as
		// leaving and clears the highlight.
		if (e.x > 0 && e.x < this.getWidth()) {
			if (e.y > 0 && e.y < this.getHeight()) return;
		}

		this.setActive(null);
		redraw();
	}

	public void onDrag(XString id, XComponent components, XEvent e) {
	}

}
