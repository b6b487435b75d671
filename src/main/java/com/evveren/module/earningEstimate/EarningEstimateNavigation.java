/*
 * Header bar for choosing the symbol shown by the earnings estimate view. The text box and the Go
 * button both go to onAction, which reads and clears the box and drops empty entries. It rejects
 * entries with a colon or a leading dollar sign through a dialog. Only an entry that differs from
 * the current symbol resets the panel and is passed to the module.
 */
package com.evveren.module.earningEstimate;

import com.evveren.manager.StockBox;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class EarningEstimateNavigation extends XPage implements XActionListener {
	
	private static final XFont stockFont = XFont.bold(14);
	private XPanel topLeftPanel;
	
	private StockBox stockBox = new StockBox("", "stock", this);
	private XButton goButton;
	private XLabel stockName = new XLabel("", 2);
	private XPage header = new XPage();
	public String symbol = null;
	
	private EarningEstimateModule module = null;
	private EarningEstimatePanel panel=null;
	
	
	public EarningEstimateNavigation(EarningEstimateModule module, EarningEstimatePanel panel) {
		this.module = module;
		this.panel=panel;
	    
		goButton = new XButton("Go", "go", this);
		
		topLeftPanel = new XPanel(true,2,0);
		topLeftPanel.add(stockBox);
		topLeftPanel.add(goButton);
		header.setLeft(topLeftPanel);
		header.setCenter(stockName);
		stockName.setFont(stockFont);
		setHeader(header);
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public void setSymbol(String str) {
		symbol = str;
		stockName.setText("Symbol: "+str);
	}
	/**
	 * True for a null XString or one whose native string is null or of length zero; a string of
	 * spaces still counts as non-empty here.
	 */
	private boolean isEmpty(XString stock){
		if(stock==null) return true;
		String str=stock.getNative();
		if(str==null||str.isEmpty()){
			return true;
		}
		return false;
	}
	/**
	 * The comparison ignores case, so with symbol "ABC" an entry of "abc" is not new; while symbol
	 * is still null, every non-empty entry is new.
	 */
	private boolean isNewSymbol(XString stock){
		if(isEmpty(stock)) return false;
		String str=stock.getNative();
		return !str.equalsIgnoreCase(symbol);
	}
	/**
	 * Spaces are stripped before the test, so " $X" and "A : B" are both refused.
	 */
	private boolean isStock(XString stock){
		if(isEmpty(stock)) return false;
		String str=stock.getNative();
		str=str.replace(" ", "");
		if(str.indexOf(":")!=-1||str.startsWith("$")){
			return false;
		}
		return true;
		
	}
	@Override
	public void onAction(XString name, XComponent component, XEvent event) {
		
		if (name.isEqual("stock")||name.isEqual("go")) {
			XString stock = stockBox.getText();
			System.out.println("EarningEstimateNavigation onAction stock="+stock.getNative());
			// The box is cleared before validation, so a refused entry does not stay in it.
			stockBox.clear();
			if(stock.isEmpty()) return;
			
			if(!isStock(stock)){
				XDialog.show(module, "Only stock symbol is allowed", "Please enter a stock symbol.", true);
				return;
			}
			
			// Re-entering the current symbol does nothing, so the panel keeps its selection and
			// chart.
			if(isNewSymbol(stock)){
				panel.reset();
				module.setSymbol(stock);
			}
			
		}
			
		
	}

	public void updateColors(boolean whiteBackground) {
		if(whiteBackground){
			goButton.setForeground(XColor.COLOR_BLACK);
		}else{
			goButton.setForeground(XColor.COLOR_WHITE);
		}
		
	}
}
