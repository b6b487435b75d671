/*
 * Keeps a scrollable list of size alerts for the snap-quote module in a 360x360 frame.
 * SnapQuoteModule adds an entry through addSizeAlert when a trade's size passes its threshold,
 * then shows the window. Hiding the window clears every entry.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.component.XComponent;
import com.fendafen.component.XListBox;
import com.fendafen.component.XScroll;

class AlertWindow extends ModuleFrame {

	private XListBox alerts = new XListBox(null, 0, false, false);
	
	public AlertWindow(Module module) {
		super(module, "Alerts", 360, 360, false);
		
		alerts.setBackground(null);
		
		setCenter(new XScroll(alerts, false, true));
	}
	
	public void setVisible(boolean visible, XComponent parent, int x, int y, int w, int h) {
		if (!visible) {
			alerts.clear();
			
		}
		
		super.setVisible(visible, parent, x, y, w, h);
	}
	
	public void addSizeAlert(Quote quote) {
		// Each line is stamped with the server's market time rather than the local clock.
		alerts.add(StockField.displayDate(Connection.getInstance().serverTime().marketDate(), "MM/dd/yyyy HH:mm:ss")
		 		.append(": ", quote.symbol, " Max Size Alert: ", 
		 				StockField.displayLong(quote.lastSize, false)));
	}
}
