/*
 * Lists the screamer alerts that have fired for stock rows, in a scrollable 360x360 module frame.
 * Callers pass a StockRow to addAlerts, which tests seven alert slots against the StockTable and
 * appends one timestamped line for each slot that is both set and triggered. Entries build up
 * until the window is hidden, which empties the list. The footer button sends an "alerts" action
 * to the same table.
 */
package com.evveren.module.screamer.window;

import com.evveren.connection.Connection;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.screamer.table.StockRow;
import com.evveren.module.screamer.table.StockTable;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XListBox;
import com.fendafen.component.XScroll;

public class AlertWindow extends ModuleFrame {

	private XListBox alerts = new XListBox(null, 0, false, false);
	
	private StockTable table = null;
	
	public AlertWindow(Module module, StockTable table) {
		super(module, "Alerts", 360, 360, false);
		
		this.table = table;
		
		alerts.setBackground(null);
		
		setCenter(new XScroll(alerts, false, true));
		
		setFooter(new XButton("Manage Alerts", "alerts", this.table));
	}
	
	public void setVisible(boolean visible, XComponent parent, int x, int y, int w, int h) {
		if (!visible) {
			alerts.clear();
			
		}
		
		super.setVisible(visible, parent, x, y, w, h);
	}
	
	/**
	 * Slot numbers 0 to 6 are the indices that hasAlert and checkAlert take. The label is only the
	 * text shown for that slot.
	 */
	public void addAlerts(StockRow stock) {
		addAlert(0, stock, table, "Max Gain Alert");
		addAlert(1, stock, table, "Max Loss Alert");
		addAlert(2, stock, table, "Max Gain Percent Alert");
		addAlert(3, stock, table, "Max Loss Percent Alert");
		addAlert(4, stock, table, "High Price Alert");
		addAlert(5, stock, table, "Low Price Alert");
		addAlert(6, stock, table, "Max Volume Alert");
		
	}
	
	/**
	 * Rows without a quote are skipped before the table is asked anything.
	 */
	private void addAlert(int ai, StockRow stock, StockTable table, Object alertType) {
		if (stock == null || stock.quote == null || !table.hasAlert(ai, stock) || !table.checkAlert(ai, stock)) {
			return;
		}
		
		alerts.add(StockField.displayDate(Connection.getInstance().serverTime().marketDate(), "MM/dd/yyyy HH:mm:ss")
				.append(": ", stock.quote.symbol, ' ', alertType));
	}
}
