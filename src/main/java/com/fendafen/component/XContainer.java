/*
 * Component that holds child components in a native AWT container. When subclasses build no
 * separate container, it uses its own native peer. Children are addressed by index in the
 * container's order. Each Swing child is mapped back to its XComponent through
 * XComponentNativeHandler, and desktop icons are first resolved to their internal frame.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;

public class XContainer extends XComponent {
	private Container container = null;
	
	protected XContainer(Object[] items) {
		super(items);
		setNativeContainer(buildNativeContainer(items));
		// Containers start with no background, so setStyle passes the caller's override down to
		// the children.
		setBackground(null);
	}
	
	protected Container buildNativeContainer(Object[] items) {
		return null;
	}
	
	public Container getNativeContainer() {
		return container;
	}
	
	public void setNativeContainer(Container container) {
		this.container = container;
		// A null container falls back to the native peer when that peer is an AWT Container, as
		// happens with the base buildNativeContainer.
		if (this.container == null && getNative() instanceof Container) {
			this.container = (Container)getNative();
		}
	}
	
	@Override
	public void setStyle(int type, XColor override) {
		// Each child gets this container's background as its override when one is set, otherwise
		// the override passed in.
		for (int index = 0; index < size(); ++index) {
			get(index).setStyle(type, getBackground() != null ? getBackground() : override);
		}
	}

	@Override
	public void clear() {
		container.removeAll();
	}
	
	@Override
	public boolean isEmpty() {
		return size() <= 0;
	}
	
	public int size() {
		return container.getComponentCount();
	}
	
	public XComponent get(int index) {
		// Any failure, such as a child that does not implement XComponentNativeHandler, returns
		// null.
		try {
			if (index >= 0 && index < container.getComponentCount()) {
				Component component = container.getComponent(index);
				// An iconified internal frame sits in the container as its JDesktopIcon, so the
				// frame behind the icon is returned instead.
				if (component instanceof JInternalFrame.JDesktopIcon) component = ((JInternalFrame.JDesktopIcon)component).getInternalFrame();
				return ((XComponentNativeHandler)component).getXComponent();
			}
		} catch (Exception e) {}
		return null;
	}
	
	public boolean contains(XComponent component) {
		return component.getNative().getParent() == container;
	}
	
	public int index(XComponent find) {
		// The z-order is inverted: with 3 children, z-order 0 gives index 2, while a non-child's
		// -1 stays -1.
		int index = container.getComponentZOrder(find.getNative());
		return index >= 0 ? container.getComponentCount() - 1 - index : -1;
	}
	
	public XComponent add(XComponent add) {
		return container.add(add.getNative()) != null ? add : null;
	}
	
	public void addSeparator() {
		add(new XSpacer(getSpacingX() + 1, getSpacingY() + 1));
	}
	
	/**
	 * An index equal to the count appends at the end; an index outside 0 to count adds nothing and
	 * returns null.
	 */
	public XComponent insert(XComponent add, int index) {
		return index >= 0 && index <= container.getComponentCount() && container.add(add.getNative(), index) != null ? add : null;
	}
	
	public XComponent set(XComponent add, int index) {
		if (index >= 0 && index < container.getComponentCount()) {
			container.remove(index);
			return container.add(add.getNative(), index) != null ? add : null;
		}
		return null;
	}
	
	public XComponent remove(int index) {
		if (index >= 0 && index < container.getComponentCount()) {
			Component component = container.getComponent(index);
			// Desktop icons are resolved to their frame before removal, and that frame is the one
			// returned.
			if (component instanceof JInternalFrame.JDesktopIcon) component = ((JInternalFrame.JDesktopIcon)component).getInternalFrame();
			container.remove(component);
			return ((XComponentNativeHandler)component).getXComponent();
		}
		return null;
	}
	
	public XComponent erase(XComponent erase) {
		container.remove(erase.getNative());
		return erase;
	}
}
