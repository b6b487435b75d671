/*
 * Holds at most two child components. With two, it shows them in a native split pane inside its
 * own container; with one, it puts that child straight into the container's center; with none, the
 * container is left empty. Each change to the children runs resetLayout first, which saves the
 * divider fraction and detaches everything, then edits the two slots, then runs updateLayout to
 * rebuild and reapply the saved fraction.
 */
package com.fendafen.component;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split view component.
 */
public class XSplit extends XContainer {

	private JSplitPane						splitItem	= null;
	/**
	 * Cached divider position as a fraction of the pane's width or height, kept so the position
	 * survives while the split pane is detached or not yet sized.
	 */
	private double							split		= 0;
	private XComponent[]					components	= { null, null };

	/**
	 * Constructor.
	 * 
	 * @param vertical true if up/down alignment
	 * @param split split position as percentage
	 * @param weight weight position as percentage
	 */
	public								XSplit( boolean vertical, double split, double weight ) {
		super( null );
		this.splitItem = new XNativeSplit( this, vertical );
		// element styles
		setSplit( split );
		setWeight( weight );
		setSpacing( 3, 3 );
	}

	/** @return split position expected as percentage */
	protected double						getNativeSplit() {
		return split;
	}

	/**
	 * @return split position as percentage
	 */
	public double							getSplit() {
		// Recomputes only when the split pane is attached and has a nonzero size, otherwise the
		// cached value is returned; e.g. a divider at 150 in a 600-wide side-by-side pane gives
		// 0.25.
		if ( splitItem.getParent() != null && splitItem.getWidth() > 0 && splitItem.getHeight() > 0 )
			this.split = (double) splitItem.getDividerLocation() / (double) ( splitItem.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? splitItem.getWidth() : splitItem.getHeight() );
		return this.split;
	}

	/**
	 * @param split split position as percentage
	 */
	public void								setSplit( double split ) {
		this.split = split;
		splitItem.setDividerLocation( this.split );
	}

	/**
	 * @return weight position as percentage
	 */
	public double							getWeight() {
		return splitItem.getResizeWeight();
	}

	/**
	 * @param weight weight position as percentage
	 */
	public void								setWeight( double weight ) {
		splitItem.setResizeWeight( weight );
	}

	/** {@inheritDoc} */
	@Override
	public void								setSpacing( int space_xy, int space_wh ) {
		// A side-by-side split takes its divider thickness from space_wh, a top-and-bottom split
		// from space_xy.
		splitItem.setDividerSize( splitItem.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? space_wh : space_xy );
	}

	/** {@inheritDoc} */
	@Override
	public void								clear() {
		resetLayout();
		components[0] = components[1] = null;
	}

	/** {@inheritDoc} */
	@Override
	public int								size() {
		return components[1] != null ? 2 : components[0] != null ? 1 : 0;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						get( int index ) {
		return index == 0 ? components[0] : index == 1 ? components[1] : null;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						add( XComponent component ) {
		resetLayout();
		// With both slots full, a further add leaves the slots unchanged but still returns the
		// component.
		if ( components[0] == null ) components[0] = component;
		else if ( components[1] == null ) components[1] = component;
		updateLayout();
		return component;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						remove( int index ) {
		// Out-of-range indexes and empty slots return null before the layout is touched.
		if ( index < 0 || index >= components.length || components[index] == null ) return null;
		resetLayout();
		XComponent previous = components[index];
		components[index] = null;
		updateLayout();
		return previous;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						erase( XComponent component ) {
		if ( component == null ) return null;
		resetLayout();
		if ( components[0] == component ) components[0] = null;
		else if ( components[1] == component ) components[1] = null;
		updateLayout();
		return component;
	}

	/** Reset layout. */
	private void							resetLayout() {
		// auto save split
		split = getSplit();
		// update elements
		getNativeContainer().removeAll();
		if ( components[0] != null ) splitItem.remove( components[0].getNative() );
		if ( components[1] != null ) splitItem.remove( components[1].getNative() );
	}

	/** Update layout. */
	private void							updateLayout() {
		// shift up
		if ( components[0] == null && components[1] != null ) {
			// Moves the remaining child into slot 0, so that slot 1 is only used while slot 0 is
			// filled; removing index 0 of two children moves the second child up.
			components[0] = components[1];
			components[1] = null;
		}
		// update split item
		if ( components[1] != null ) {
			splitItem.setTopComponent( components[0].getNative() );
			splitItem.setBottomComponent( components[1].getNative() );
			getNativeContainer().add( splitItem, BorderLayout.CENTER );
			// Reapplies the fraction saved by resetLayout, so the divider keeps its place across
			// rebuilds.
			setSplit( split );
		} else if ( components[0] != null ) {
			getNativeContainer().add( components[0].getNative(), BorderLayout.CENTER );
			layout();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected Component						buildNative( Object[] param ) {
		return new XNativeSplitPage( this );
	}
}
