/*
 * Scrollable drop-down menu that shows at most one screen height of items at a time. Two
 * navigation components sit first and last among the native JMenu's children, so the index methods
 * add one to skip the leading one and size() subtracts two. The static helpers are shared with
 * XMenuPopup. Every content change or page step erases both navigation components, recomputes
 * which children are visible from position, and then puts them back.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class XMenu extends XContainer {
	
	/**
	 * Fallback row height in pixels for the rows-per-screen count when no item size is given.
	 */
	private static final int MENU_ITEM_HEIGHT	= 28;

	protected static XComponent buildMenuSeparator () {
		
		return new XMenuSeparator();
		
	}
	
	protected static XComponent buildMenuNavigation (XContainer container, int direction) {
		
		return new XMenuNavigation(container, direction);
		
	}
	
	/**
	 * Shows native children position to position+itemsMax-1 and hides the rest, then returns the
	 * row count actually used. Example: screen height 800 with fit off and itemSize 0 gives 800 /
	 * 28 = 28 rows. With fit on, y 300 and itemSize 20, it gives (800 - 300) / 20 = 25.
	 */
	protected static int updateMenuNavigation (XContainer container, XComponent less, XComponent more, int position, int x, int y, boolean fit, int itemSize) {
		
		container.erase(less);
		container.erase(more);
		
		int itemsMax = ((int)(XScreen.getHeight() - (fit ? y : 0))) / (itemSize > 0 ? itemSize : MENU_ITEM_HEIGHT);
		// size() subtracts two for the navigation components, which were just erased, so adding
		// two back yields the real item count.
		int itemsCount = container.size() + 2;
		
		// With navigation erased, this is the last row of the window; if that row is a label, the
		// page shows one row fewer.
		XComponent lastItem = container.get(position + itemsMax - 2);
		
		if (itemsMax > 1 && lastItem != null && lastItem instanceof XMenuLabel)
			itemsMax--;
		
		for (int index = 0; index < itemsCount; index++) {

			// Reads raw native children because get() would shift by one; a container that is
			// neither an XMenu nor an XMenuPopup yields null here.
			Component component = container instanceof XMenu && index < ((JMenu)container.getNativeContainer()).getMenuComponentCount() ?
				((JMenu)container.getNativeContainer()).getMenuComponent(index) :
				container instanceof XMenuPopup && index < container.getNativeContainer().getComponentCount() ?
				container.getNativeContainer().getComponent(index) : null;
					
			if (component != null)
				component.setVisible(index >= position && index < position + itemsMax);
				
		}
		
		// less appears only when scrolled past the top, and more only while items remain below the
		// window.
		less.setVisible(itemsCount > itemsMax && position > 0);
		more.setVisible(itemsCount > itemsMax && position < itemsCount - itemsMax);
		
		// Index -1 becomes native slot 0 because insert adds one. The overrides skip refreshing
		// when handed a navigation component, so this does not recurse.
		container.insert(less, -1);
		container.add(more);
		
		// A popup already on screen is hidden and shown again so Swing lays it out for the changed
		// set of visible rows.
		if (container instanceof XMenu && ((JMenu)container.getNativeContainer()).getPopupMenu().isVisible()) {
			
			((JMenu)container.getNativeContainer()).getPopupMenu().setVisible(false);
			((JMenu)container.getNativeContainer()).getPopupMenu().setVisible(true);
			
		} else if (container instanceof XMenuPopup && ((XMenuPopup)container).getNative().isVisible()) {
			
			((XMenuPopup)container).getNative().setVisible(false);
			((XMenuPopup)container).getNative().setVisible(true);
			
		}
		
		return itemsMax;
		
	}
	
	/**
	 * Clamps the new start between 0 and the last full page. Example: with 60 items and 28 rows,
	 * moving +1 from position 28 gives 56, clamped to 32. Moving -1 from 4 gives -24, clamped to
	 * 0.
	 */
	protected static int getNavigationPosition (XContainer container, int position, int itemsMax, int direction) {
		
		int itemsCount = container.size();
		int newPosition = position + direction * itemsMax;
		
		return newPosition < 0 ? 0 : newPosition <= itemsCount - itemsMax ? newPosition : itemsCount - itemsMax;
		
	}
	
	/**
	 * Rows per page from the last refresh; paging moves by this amount.
	 */
	private int itemsMax  = 0;
	private int position = 0;
	/**
	 * Built during field initialisation, after the superclass constructor, with this as the menu a
	 * click will page.
	 */
	private XComponent less = buildMenuNavigation(this, -1);
	private XComponent more = buildMenuNavigation(this, +1);

	public XMenu (Object text) {
		
		super(null);
		
		setText(text);
		// The return value is discarded, so itemsMax stays 0 until the first content change.
		updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
		
	}
	
	@Override
	public void setStyle (int style, XColor color) {}
	
	/**
	 * A menu with an action attached is disabled; a null action enables it.
	 */
	@Override
	public void setAction (Object action) {
		
		super.setAction(action);
		setEnabled(action == null);
		
	}
	
	@Override
	public int size () {
		
		return ((JMenu)getNativeContainer()).getMenuComponentCount() - 2;
		
	}
	
	@Override
	public void clear () {
		
		super.clear();
		position = 0;
		itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
		
	}
	
	/**
	 * Skips the leading navigation component. An out-of-range index or a
	 * non-XComponentNativeHandler child yields null instead of an exception.
	 */
	@Override
	public XComponent get (int index) {
		
		try {
			
			return ((XComponentNativeHandler)((JMenu)getNativeContainer()).getMenuComponent(index + 1)).getXComponent();
			
		} catch (Exception exception) {
			
			return null;
			
		}
		
	}
	
	/**
	 * Labels and non-item components get a larger top inset; real menu items get a 20-pixel left
	 * indent. Both are scaled by SCREEN_SCALE, and labels stay transparent. super.add appends
	 * after more, and the refresh that follows moves more back to the end.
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
			
			itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
			
			result.setStyle(2, null);
			result.setBackground(null);
			
		}
		
		return result;
		
	}
	
	@Override
	public void addSeparator () {
		
		add(buildMenuSeparator());
		
	}
	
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
			
			itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
			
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
			
			itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
			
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
			itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
			
		return result;
		
	}
	
	@Override
	public XComponent erase (XComponent component) {
		
		XComponent result = super.erase(component);
		
		if (result != less && result != more)
			itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
			
		return result;
		
	}
	
	protected void navigateInDirection (int direction) {
		
		position = getNavigationPosition(this, position, itemsMax, direction);
		itemsMax = updateMenuNavigation(this, less, more, position, 0, 0, false, 0);
		
	}

	@Override
	protected Component buildNative (Object[] parameters) {
		
		return new XNativeMenu(this);
		
	}
	
}
