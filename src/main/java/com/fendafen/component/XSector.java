package com.fendafen.component;

import java.awt.Component;

import net.sf.jtreemap.swing.IToolTipBuilder;
import net.sf.jtreemap.swing.JTreeMap;
import net.sf.jtreemap.swing.SplitByNumber;
import net.sf.jtreemap.swing.SplitBySlice;
import net.sf.jtreemap.swing.SplitBySortedWeight;
import net.sf.jtreemap.swing.SplitByWeight;
import net.sf.jtreemap.swing.SplitSquarified;
import net.sf.jtreemap.swing.TreeMapNode;

/**
 * Sector/rectangle treemap component.
 */
public class XSector extends XComponent {

	/** Sector split by number strategy. */
	public static final int					SECTOR_SPLIT_NUMBER			= 0;

	/** Sector split by slice-and-dice strategy. */
	public static final int					SECTOR_SPLIT_SLICE			= 1;

	/** Sector split by squarified strategy. */
	public static final int					SECTOR_SPLIT_SQUARE			= 2;

	/** Sector split by weight strategy. */
	public static final int					SECTOR_SPLIT_WEIGHT			= 3;

	/** Sector split by sorted weight strategy. */
	public static final int					SECTOR_SPLIT_SORTED			= 4;

	/**
	 * Constructor.
	 * 
	 * @param root root element
	 */
	public								XSector( XSectorNode root ) {
		// The root travels in the param array to buildNative.
		super( new Object[] { root } );
		// The default strategy is sorted weight.
		setSplit( SECTOR_SPLIT_SORTED );
	}

	/**
	 * @param split split id or {@link #SECTOR_SPLIT_NUMBER}, {@link #SECTOR_SPLIT_SLICE}, {@link #SECTOR_SPLIT_SQUARE},
	 *            {@link #SECTOR_SPLIT_WEIGHT}, {@link #SECTOR_SPLIT_SORTED}
	 */
	public void								setSplit( int split ) {
		// Unknown ids are ignored and keep the current strategy.
		switch ( split ) {
			case SECTOR_SPLIT_NUMBER: {
				( (XNativeSector) getNative() ).setStrategy( new SplitByNumber() );
				break;
			}
			case SECTOR_SPLIT_SLICE: {
				( (XNativeSector) getNative() ).setStrategy( new SplitBySlice() );
				break;
			}
			case SECTOR_SPLIT_SQUARE: {
				( (XNativeSector) getNative() ).setStrategy( new SplitSquarified() );
				break;
			}
			case SECTOR_SPLIT_WEIGHT: {
				( (XNativeSector) getNative() ).setStrategy( new SplitByWeight() );
				break;
			}
			case SECTOR_SPLIT_SORTED: {
				( (XNativeSector) getNative() ).setStrategy( new SplitBySortedWeight() );
				break;
			}
		}
	}

	/**
	 * @return root element or null
	 */
	public XSectorNode						getRoot() {
		TreeMapNode element = ( (XNativeSector) getNative() ).getRoot();
		// The cast requires every node in the tree to come from XSectorNode. A foreign TreeMapNode
		// throws ClassCastException.
		return element != null ? ( (XNativeSectorNode) element ).getXComponent() : null;
	}

	/**
	 * Replace root element.
	 * 
	 * @param element root element or null
	 */
	public void								setRoot( XSectorNode element ) {
		( (XNativeSector) getNative() ).setRoot( element != null ? element.getNative() : null );
	}

	/**
	 * @return root/displayed element or null
	 */
	public XSectorNode						getDisplay() {
		TreeMapNode element = ( (XNativeSector) getNative() ).getDisplayedRoot();
		return element != null ? ( (XNativeSectorNode) element ).getXComponent() : null;
	}

	/**
	 * Set displayed element.
	 * 
	 * @param element element or null
	 */
	public void								setDisplay( XSectorNode element ) {
		( (XNativeSector) getNative() ).setDisplayedRoot( element != null ? element.getNative() : null );
	}

	/**
	 * @return selected/active element or null
	 */
	public XSectorNode						getActive() {
		TreeMapNode element = ( (XNativeSector) getNative() ).getActiveLeaf();
		return element != null ? ( (XNativeSectorNode) element ).getXComponent() : null;
	}

	/**
	 * Replace selected/active element.
	 * 
	 * @param element element or null
	 */
	public void								setActive( XSectorNode element ) {
		( (XNativeSector) getNative() ).setActiveLeaf( element != null ? element.getNative() : null );
	}

	/** {@inheritDoc} */
	@Override
	public void								setTooltip( XTooltip tooltip ) {
		super.setTooltip( tooltip );
		( (JTreeMap) getNative() ).setToolTipBuilder( tooltip != null ? (IToolTipBuilder) tooltip.getNative() : null );
	}

	/**
	 * Reset display.
	 */
	public void								reset() {
		( (XNativeSector) getNative() ).reset();
	}

	/**
	 * Focus element.
	 * 
	 * @param element element to focus or null
	 */
	public void								focus( XSectorNode element ) {
		( (XNativeSector) getNative() ).focus( element != null ? element.getNative() : null );
	}

	/** {@inheritDoc} */
	@Override
	protected Component						buildNative( Object[] param ) {
		// A node built from plain data has no weight or factor of its own.
		return new XNativeSector( this, (XSectorNode) param[0] );
	}
}
