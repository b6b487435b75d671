/*
 * Scrollable popup menu built on XMenu's paging helpers, with navigation components first and last
 * and index methods shifted by one. Unlike XMenu, it can fit its page to the screen space below
 * where it opens; setAutofit enables this and sets the row height. setVisible computes the anchor
 * point, refreshes the page for it, then shows the native JPopupMenu there. Each content change or
 * page step refreshes using the popup's own screen position.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XScreen;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class XMenuPopup extends XContainer {
	
	/**
	 * When true, the rows-per-page count uses only the screen height below the popup's y.
	 */
	private boolean fit = false;
	/**
	 * Row height for that count; 0 falls back to XMenu's default.
	 */
	private int itemSize = 0;
	private int itemsMax  = 0;
	private int position = 0;
	private XComponent less = XMenu.buildMenuNavigation(this, -1);
	private XComponent more= XMenu.buildMenuNavigation(this, +1);

	public XMenuPopup () {
		
		super(null);
		
		XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
		
	}
	
	@Override
	public void setStyle (int style, XColor color) {}
	
	/**
	 * Takes effect at the next refresh, such as the next content change or show.
	 */
	public void setAutofit (boolean enable, int height) {
		
		fit = enable;
		itemSize = height;
		
	}
	
	/**
	 * Also reports visible while the native popup's visibleTime lies within 500 of the current
	 * XDate.timestamp().
	 */
	@Override
	public boolean getVisible () {
		
		return getNative().isShowing() || ((XNativeMenuPopup)getNative()).visibleTime > XDate.timestamp() - 500;
		
	}
	
	@Override
	public void setVisible (boolean visibility) {

		setVisible(visibility, null);

	}
	
	public void setVisible (boolean visibility, XComponent component) {

		setVisible(visibility, component, 0, 0);

	}
	
	public void setVisible (boolean visibility, XComponent component, int offsetX, int offsetY) {
		
		setVisible(visibility, component, offsetX, offsetY, 1, 1);
		
	}

	/**
	 * Offset type 2 adds half the anchor's size and type 3 adds the whole size; any other value
	 * adds nothing. Example: anchor width 100, offsetTypeX 3 and offsetX 5 give 105. The page is
	 * refreshed for the anchor's screen position plus offsets before show. show then receives the
	 * offsets scaled by SCREEN_SCALE, relative to the anchor's native if it is showing and with no
	 * invoker otherwise.
	 */
	public void setVisible (boolean visibility, XComponent component, int offsetX, int offsetY, int offsetTypeX, int offsetTypeY) {

		if (!visibility) {

			// Hiding skips positioning and the page refresh.
			super.setVisible(false);

			return;

		}

		if (component != null) {

			int width = component.getWidth();
			int height = component.getHeight();

			offsetX += offsetTypeX == 2 ? width / 2 : offsetTypeX == 3 ? width : 0;
			offsetY += offsetTypeY == 2 ? height / 2 : offsetTypeY == 3 ? height : 0;

		}

		itemsMax = XMenu.updateMenuNavigation(this, less, more, position, component != null ? component.getScreenX() + offsetX : offsetX, component != null ? component.getScreenY() + offsetY : offsetY, fit, itemSize);

		((JPopupMenu)getNative()).show(component != null && component.getNative().isShowing() ? component.getNative() : null, (int)(offsetX * XScreen.SCREEN_SCALE), (int)(offsetY * XScreen.SCREEN_SCALE));
		
		layout();
		redraw();

	}
	
	/**
	 * Excludes the two navigation components.
	 */
	@Override
	public int size () {
		return super.size() - 2;
	}
	
	@Override
	public void clear () {
		super.clear();
		position = 0;
		itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
	}
	
	/**
	 * Checks the range against the item count and shifts by one past the leading navigation
	 * component.
	 */
	@Override
	public XComponent get (int index) {
		return index >= 0 && index < size() ? super.get(index + 1) : null;
	}
	
	/**
	 * Uses the same padding as XMenu.add. The refresh moves more back after the appended item and
	 * uses this popup's screen position for fitting.
	 */
	@Override
	public XComponent add (XComponent component) {
		
		JComponent nativeComponent = (JComponent)component.getNative();
		
		if (!(nativeComponent instanceof JMenuItem) || component instanceof XMenuLabel) {
			
			nativeComponent.setBorder(BorderFactory.createEmptyBorder((int)(8 * XScreen.SCREEN_SCALE), (int)(8 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(15 * XScreen.SCREEN_SCALE)));
			nativeComponent.setOpaque(!(component instanceof XMenuLabel));
			
		} else
			nativeComponent.setBorder(BorderFactory.createEmptyBorder((int)(4 * XScreen.SCREEN_SCALE), (int)(20 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(15 * XScreen.SCREEN_SCALE)));
			
		XComponent result = super.add(component);
		
		if (result != null && result != less && result != more) {
			
			itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
			
			result.setStyle(2, null);
			result.setBackground(null);
			
		}
		
		return result;
		
	}
	
	@Override
	public void addSeparator () {
		
		add(XMenu.buildMenuSeparator());
		
	}
	
	/**
	 * Index 0 lands after the leading navigation component.
	 */
	@Override
	public XComponent insert (XComponent component, int index) {
		
		JComponent nativeComponent = (JComponent)component.getNative();
		
		if (!(nativeComponent instanceof JMenuItem) || component instanceof XMenuLabel) {
			
			nativeComponent.setBorder(BorderFactory.createEmptyBorder((int)(8 * XScreen.SCREEN_SCALE), (int)(8 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(15 * XScreen.SCREEN_SCALE)));
			nativeComponent.setOpaque(!(component instanceof XMenuLabel));
			
		} else
			nativeComponent.setBorder(BorderFactory.createEmptyBorder((int)(4 * XScreen.SCREEN_SCALE), (int)(20 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(15 * XScreen.SCREEN_SCALE)));
			
		XComponent result = super.insert(component, index + 1);
		
		if (result != null && result != less && result != more) {
			
			itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
			
			result.setStyle(2, null);
			result.setBackground(null);
			
		}
		
		return result;
		
	}
	
	@Override
	public XComponent set (XComponent component, int index) {
		
		JComponent nativeComponent = (JComponent)component.getNative();
		
		if (!(nativeComponent instanceof JMenuItem) || component instanceof XMenuLabel) {
			
			nativeComponent.setBorder(BorderFactory.createEmptyBorder((int)(8 * XScreen.SCREEN_SCALE), (int)(8 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(15 * XScreen.SCREEN_SCALE)));
			nativeComponent.setOpaque(!(component instanceof XMenuLabel));
			
		} else
			nativeComponent.setBorder(BorderFactory.createEmptyBorder((int)(4 * XScreen.SCREEN_SCALE), (int)(20 * XScreen.SCREEN_SCALE), (int)(4 * XScreen.SCREEN_SCALE), (int)(15 * XScreen.SCREEN_SCALE)));
			
		XComponent result = super.set(component, index + 1);
		
		if (result != null && result != less && result != more) {
			
			itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
			
			result.setStyle(2, null);
			result.setBackground(null);
			
		}
		
		return result;
		
	}
	
	/**
	 * Any result other than a navigation component re-runs the refresh.
	 */
	@Override
	public XComponent remove (int index) {
		
		XComponent result = super.remove(index + 1);
		
		if (result != less && result != more)
			itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
			
		return result;
		
	}
	
	@Override
	public XComponent erase (XComponent component) {
		
		XComponent result = super.erase(component);
		
		if (result != less && result != more)
			itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
			
		return result;
		
	}
	
	/**
	 * Called by a navigation component's click; pages by the last itemsMax, then refreshes.
	 */
	protected void navigateInDirection (int direction) {
		
		position = XMenu.getNavigationPosition(this, position, itemsMax, direction);
		itemsMax = XMenu.updateMenuNavigation(this, less, more, position, getScreenX(), getScreenY(), fit, itemSize);
		
	}

	@Override
	protected Component buildNative (Object[] parameters) {
		
		return new XNativeMenuPopup(this);
		
	}
	
}
