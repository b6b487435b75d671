/*
 * Draws a block of text items in rows of three, each in its own colour. Vertical lines divide the
 * columns and a horizontal line runs under most rows. setItems must be called before the first
 * draw, because draw reads both arrays without a null check. The item and colour arrays must line
 * up index for index and hold a multiple of three entries, since every pass reads i, i+1 and i+2.
 */
package com.evveren.module.analystEstimate;

import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class GridInfo extends XSpacer{
	private XArray<XString>		arrayItems		= null;
	private XArray<XColor>		arrayColors		= null;
	
	private AnalystEstimateScheme			scheme				= null;
	private AnalystEstimateModule				module				= null;

	public GridInfo(AnalystEstimateScheme scheme, AnalystEstimateModule module) {
		// Starts a quarter of the module width wide and 90 pixels high.
		super( module.getWidth() * 25 / 100, 90);
		this.scheme		= scheme;
		this.module		= module;
		
	}

	public void setItems(XArray<XString> items, XArray<XColor> colors) {
		arrayItems = items;
		arrayColors = colors;
	}
	
	@Override
	protected void draw(XGraphics g) {
		super.draw(g);
		this.setBackground(scheme.containerBackground);
		
		XColor blackLine = scheme.headerColor;
		int initX = 0;
		int initY = 20;
		// One third of a quarter of the module width. For a width of 1200: 1200*25/100 = 300, and
		// 300/3 = 100. Text then starts at x 0, 80 and 180, and the dividers sit at 75 and 175.
		int decenterInfo = module.getWidth() * 25 / 100 / 3;
		int backgroundRectHeight = getFont().getHeight() + 15;
		// Resizes to follow the module's current width, rounded down to three equal columns.
		this.setSize(decenterInfo * 3, 90);
		
		XString value = null;
		XColor color = null;
		
		for(int i=0; i<arrayItems.size();){
			color = arrayColors.get(i);
			value = arrayItems.get(i);
			g.setColor(color);
			g.drawText(value, initX, initY);
			
			g.setColor(blackLine);
			g.setColor(blackLine);
			g.drawLine((decenterInfo - 25), initY, (decenterInfo - 25), getFont().getSize() - 10);
			
			color = arrayColors.get(i+1);
			value = arrayItems.get(i+1);
			g.setColor(color);
			g.drawText(value, (decenterInfo - 20), initY);
			
			g.setColor(blackLine);
			g.setColor(blackLine);
			g.drawLine((decenterInfo * 2 - 25), initY, (decenterInfo * 2 - 25), getFont().getSize() - 10);
			
			color = arrayColors.get(i+2);
			value = arrayItems.get(i+2);
			g.setColor(color);
			g.drawText(value, (decenterInfo * 2 - 20), initY);
			
			g.setColor(blackLine);
			
			// separator line under each row except the third one
			if(i==6){
				
			} else {
				g.drawLine(initX, initY + 3, decenterInfo * 3, initY + 3);
			}
			
			i += 3;
			// Each row sits the font height plus 15 pixels below the previous one.
			initY += backgroundRectHeight;
		}
	}

	public XComponent getComponent() {
		// A new grid is built on each call.
		XGrid grid= new XGrid(1,1);
		grid.add(this);
		return grid;
	}
}
