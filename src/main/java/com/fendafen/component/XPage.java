/*
 * Lays out at most five child components in the BorderLayout regions north, south, west, east and
 * centre. The slot index is the region, following the PAGE_ constants. All the XContainer
 * insertion and removal calls go through one private set method. It swaps the Swing component in
 * the native container and returns either the new component or, for removals, the one displaced.
 * Style is pushed down to each child, and spacing becomes the layout's gaps.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

// ------------------------------------------------------------------------
//  class definition
// ------------------------------------------------------------------------
public class XPage extends XContainer {
	public static final int PAGE_HEADER = 0;
	public static final int PAGE_FOOTER = 1;
	public static final int PAGE_LEFT = 2;
	public static final int PAGE_RIGHT = 3;
	public static final int PAGE_CENTER = 4;
	
	/**
	 * Holds one slot per region, indexed by the PAGE_ constants. An empty slot is null.
	 */
	private XComponent components[] = new XComponent[] { null, null, null, null, null };
	
	// ------------------------------------------------------------------------
	//  Public Methods
	// ------------------------------------------------------------------------
	public XPage() {
		super(null);
	}
	
	@Override public void setStyle(int style, XColor color) {
		// Children take the page's own background when it has one, otherwise the colour passed in.
		// Nothing is forwarded to the superclass.
		for (int index = 0; index < components.length; index++)
			if (components[index] != null)
				components[index].setStyle(style, getBackground() != null ? getBackground() : color);
	}
	
	@Override public void setSpacing(int spacingX, int spacingY) {
		super.setSpacing(spacingX, spacingY);
		// Assumes the native is a JPanel with a BorderLayout, otherwise these casts throw.
		BorderLayout layout = (BorderLayout)((JPanel)getNative()).getLayout();
		// Gaps are scaled by SCREEN_SCALE, with the fraction dropped. For example, a spacing of 5
		// at a scale of 1.5 gives a gap of 7.
		layout.setHgap((int)(getSpacingX() * XScreen.SCREEN_SCALE));
		layout.setVgap((int)(getSpacingY() * XScreen.SCREEN_SCALE));
	}

	public XComponent setHeader(XComponent component) {
		return set(component, PAGE_HEADER, false);
	}

	public XComponent setFooter(XComponent component) {
		return set(component, PAGE_FOOTER, false);
	}

	public XComponent setLeft(XComponent component) {
		return set(component, PAGE_LEFT, false);
	}

	public XComponent setRight(XComponent component) {
		return set(component, PAGE_RIGHT, false);
	}

	public XComponent setCenter(XComponent component) {
		return set(component, PAGE_CENTER, false);
	}

	@Override public XComponent get(int index) {
		return index < 0 || index >= components.length ? null : components[index];
	}

	@Override public int index(XComponent component) {
		if (component == null) return -1;
		
		for (int index = 0; index < components.length; index++)
			if (component == components[index]) return index;
		
		return -1;
	}

	@Override public XComponent add(XComponent component) {
		// Fills the first empty slot in the order header, footer, left, right, centre. When all
		// five slots are taken, nothing is added and null is returned.
		for (int index = 0; index < components.length; index++) {
			if (components[index] != null) continue;
			return set(component, index, false);
		}
		
		return null;
	}

	@Override public XComponent insert(XComponent component, int index) {
		// Replaces whatever is in that slot rather than shifting the others.
		return set(component, index, false);
	}

	@Override public XComponent set(XComponent component, int index) {
		return set(component, index, false);
	}

	/**
	 * getPrevious picks the return value. set, add and insert get the new occupant, while remove
	 * and erase get the one displaced. An index outside 0 to 4 changes nothing and returns null.
	 */
	private XComponent set(XComponent component, int index, boolean getPrevious) {
		if (index < 0 || index >= components.length) return null;
		
		XComponent previous = components[index];
		// The old native is removed before the new one is added, so a region never holds two Swing
		// children.
		if (components[index] != null) getNativeContainer().remove(components[index].getNative());
		components[index] = component;
		if (components[index] != null) getNativeContainer().add(components[index].getNative(), index == 0 ? BorderLayout.NORTH : index == 1 ? BorderLayout.SOUTH : index == 2 ? BorderLayout.WEST : index == 3 ? BorderLayout.EAST : index == 4 ? BorderLayout.CENTER : null);

		return getPrevious ? previous : components[index];
	}

	@Override public XComponent remove(int index) {
		return set(null, index, true);
	}

	@Override public XComponent erase(XComponent component) {
		for (int index = 0; index < components.length; index++)
			if (component == components[index]) return set(null, index, true);
		
		return null;
	}

	@Override protected Component buildNative(Object parameters[]) {
		return new XNativePage(this);
	}
}
