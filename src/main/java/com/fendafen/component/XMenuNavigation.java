/*
 * Paging strip placed first or last in a scrollable menu. Clicking it asks its owning XMenu or
 * XMenuPopup to move one page in its direction. Pointer motion toggles a hover flag that changes
 * how it is painted, and the strip listens to its own action and motion events.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class XMenuNavigation extends XSpacer implements XActionListener, XMotionListener {
	
	private XComponent menu = null;
	private int direction = 0;
	private boolean isOver = false;
	
	public XMenuNavigation (XComponent menu, int direction) {
		
		super(200, 16);
		
		this.menu = menu;
		this.direction = direction;
		
		addActionListener(this);
		addMotionListener(this);
		
	}
	
	/**
	 * Hover is cleared after paging, so the strip is redrawn unhighlighted.
	 */
	@Override
	public void onAction (XString action, XComponent component, XEvent event) {
		
		if (menu instanceof XMenu)
			((XMenu)menu).navigateInDirection(direction);
		else if (menu instanceof XMenuPopup)
			((XMenuPopup)menu).navigateInDirection(direction);
			
		onExit(action, component, event);
		
	}

	@Override
	public void onEnter (XString action, XComponent component, XEvent event) {
		
		isOver = true;
		
		redraw();
		
	}

	@Override
	public void onExit (XString action, XComponent component, XEvent event) {
		
		isOver = false;
		
		redraw();
		
	}

	/**
	 * A move while not marked as hovered counts as an enter, so hover is restored even without an
	 * enter event.
	 */
	@Override
	public void onMove (XString action, XComponent component, XEvent event) {
		
		if (!isOver)
			onEnter(action, component, event);
		
	}
	
	@Override
	public void onPress (XString action, XComponent component, XEvent event) {}
	
	@Override
	public void onRelease (XString action, XComponent component, XEvent event) {}
	
	@Override
	public void onDrag (XString action, XComponent component, XEvent event) {}
	
	@Override
	protected void draw (XGraphics graphics) {
		
		super.draw(graphics);
		
		int width = getWidth();
		int height = getHeight();
		
		graphics.setColor(isOver ? XColor.COLOR_LIGHT : XColor.COLOR_LIGHT.derive(0.1, true));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(!getEnabled() ? XColor.COLOR_LIGHT : isOver ? COLOR_FOCUS : XColor.COLOR_DARK);
		
		// A positive direction draws a downward chevron, otherwise an upward one, each stroked
		// twice 3 pixels apart. Example: width 200 and height 16 give (92, 2) and (108, 2) to
		// (100, 10), repeated 3 pixels lower.
		if (direction > 0) {
			
			graphics.drawLine(width / 2 - 8 , height / 4 - 2, width / 2, height * 3 / 4 - 2);
			graphics.drawLine(width / 2 + 8 , height / 4 - 2, width / 2, height * 3 / 4 - 2);
			graphics.drawLine(width / 2 - 8 , height / 4 + 1, width / 2, height * 3 / 4 + 1);
			graphics.drawLine(width / 2 + 8 , height / 4 + 1, width / 2, height * 3 / 4 + 1);
			
		} else {
			
			graphics.drawLine(width / 2 - 8 , height * 3 / 4 - 2, width / 2, height / 4 - 2);
			graphics.drawLine(width / 2 + 8 , height * 3 / 4 - 2, width / 2, height / 4 - 2);
			graphics.drawLine(width / 2 - 8 , height * 3 / 4 + 1, width / 2, height / 4 + 1);
			graphics.drawLine(width / 2 + 8 , height * 3 / 4 + 1, width / 2, height / 4 + 1);
			
		}
		
	}
	
}
