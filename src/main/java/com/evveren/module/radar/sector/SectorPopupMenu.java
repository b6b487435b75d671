/*
 * Extends the stock context menu with an item that saves the clicked branch sector's stocks as a
 * new watchlist. show keeps the branch node, fills the inherited items from the clicked stock's
 * quote and inserts the extra item at position 2; onAction handles that item and passes all others
 * to StockMenu.
 */
package com.evveren.module.radar.sector;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.manager.StockMenu;
import com.evveren.module.radar.RadarModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.object.XString;

public class SectorPopupMenu extends StockMenu implements XActionListener {
	private SectorViewNode node = null;
	private RadarModule module = null;

	public SectorPopupMenu(RadarModule module) {
		super(module, null, null, null);
		this.module = module;
	}

	public void show(SectorViewNode stockNode, SectorViewNode branchNode,
			XComponent src, int x, int y) {
		if(stockNode == null || branchNode == null)
			return;
		node = branchNode;
		quoteSnapshot(stockNode.quote);
		insert(new XMenuItem("Create Sector Watchlist", "watchlist", this), 2);
		setVisible(true, src, x, y);
	}

	@Override
	public void onAction(XString src, XComponent component, XEvent event) {
		if(src.isEqual("watchlist")) {
			Sector val = module.data.sectors.get(node.id);
			// An unknown sector or one with an empty id gets an error dialog; otherwise each of
			// the sector's symbols is added to a portfolio named after the sector, which is then
			// stored.
			if(val == null || val.id.isEmpty()) {
				XDialog.show(module, "Error Creating Watchlist", "Can't create watchlist. Zoom in first", true);
			} else {
				Portfolio portfolio = new Portfolio(val.name, null);
				for(int i = 0; i < val.stocks.size(); i++)
					portfolio.add(new PortfolioStock(val.stocks.get(i), 1, null));
				PortfolioStore.getInstance().add(portfolio);
				XDialog.show(module, "New Watchlist Notification", "Watchlist "+portfolio.name+" created", false);
			}
		}
		else super.onAction(src, component, event);
	}
}
