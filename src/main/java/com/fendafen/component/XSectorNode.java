package com.fendafen.component;

import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XObject;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;

import javax.swing.tree.TreeNode;

import net.sf.jtreemap.swing.TreeMapNode;

/**
 * Sector/rectangle treemap element.
 */
public class XSectorNode extends XObject {

	private TreeMapNode						node		= null;

	private XString							text		= null;

	/**
	 * Constructor.
	 * 
	 * @param data user data object or null
	 */
	public								XSectorNode( Object data ) {
		// The plain node ignores the weight and factor arguments passed here.
		this( data, 0, 0, true );
	}

	/**
	 * Constructor.
	 * 
	 * @param data user data object, or null
	 * @param weight weight value
	 * @param factor factor value
	 */
	public								XSectorNode( Object data, double weight, double factor ) {
		this( data, weight, factor, false );
		text = XString.get( data );
	}

	/**
	 * Constructor.
	 * 
	 * @param data user data object, or null
	 * @param weight weight value
	 * @param factor factor value
	 * @param plain plain sector node
	 */
	private								XSectorNode( Object data, double weight, double factor, boolean plain ) {
		// The native node keeps a back reference to this wrapper. Tree lookups use it to return
		// XSectorNode objects.
		node = plain ? new XNativeSectorNode( this, data ) : new XNativeSectorNode( this, data, weight, factor );
		text = XString.get( data );
	}

	/** @return native item */
	public TreeMapNode						getNative() {
		return node;
	}

	/**
	 * @return text string
	 */
	public XString							getText() {
		return text;
	}

	/**
	 * @return weight value used to define display properties
	 */
	public double							getWeight() {
		return node.getWeight();
	}

	/**
	 * @return factor value, 0 if not available
	 */
	public double							getFactor() {
		// Any exception while reading the value yields 0, matching the documented "not available"
		// case.
		try {
			return node.getDoubleValue();
		} catch ( Exception exception ) {
			return 0;
		}
	}

	/**
	 * @return true if element has no children
	 */
	public boolean							isLeaf() {
		return node.isLeaf();
	}

	/**
	 * Check if node is an ancestor of this node.
	 * 
	 * @param element element
	 * @return true if is an ancestor
	 */
	public boolean							isParent( XSectorNode element ) {
		// A null element is passed through to the native ancestor test.
		return node.isNodeAncestor( element != null ? element.getNative() : null );
	}

	/** @return screen position in scaled coordinates */
	public int								getX() {
		// Native coordinates are divided by the screen scale and truncated. For example, scale 2
		// and native x 201 gives 100.
		return (int) ( node.getX() / XScreen.SCREEN_SCALE );
	}

	/** @return screen position in scaled coordinates */
	public int								getY() {
		return (int) ( node.getY() / XScreen.SCREEN_SCALE );
	}

	/** @return size in scaled coordinates */
	public int								getWidth() {
		return (int) ( node.getWidth() / XScreen.SCREEN_SCALE );
	}

	/** @return size in scaled coordinates */
	public int								getHeight() {
		return (int) ( node.getHeight() / XScreen.SCREEN_SCALE );
	}

	/**
	 * Draw item.
	 * 
	 * @param parent parent component
	 * @param g graphics context
	 */
	protected void							draw( XSector parent, XGraphics g ) {}

	///////////////////////////////////////////////////////////////////////////
	// ELEMENTS
	///////////////////////////////////////////////////////////////////////////

	/** Remove elements. */
	public void								clear() {
		node.removeAllChildren();
	}

	/**
	 * @param leaf true to count leaf elements
	 * @return element count
	 */
	public int								size( boolean leaf ) {
		// With leaf true this counts leaves in the whole subtree; otherwise it counts direct
		// children only.
		return leaf ? node.getLeafCount() : node.getChildCount();
	}

	/**
	 * @param index element index
	 * @return element or null
	 */
	public XSectorNode						get( int index ) {
		// An index outside 0..size(false)-1 throws rather than returning null.
		TreeMapNode element = (TreeMapNode) node.getChildren().elementAt( index );
		return element != null ? ( (XNativeSectorNode) element ).getXComponent() : null;
	}

	/**
	 * Get element at position.
	 * 
	 * @param x x position
	 * @param y y position
	 * @return element or null
	 */
	public XSectorNode						get( int x, int y ) {
		// x and y are passed to the native lookup unscaled.
		TreeMapNode element = node.getChild( x, y );
		return element != null ? ( (XNativeSectorNode) element ).getXComponent() : null;
	}

	/** @return parent or null */
	public XSectorNode						getParent() {
		TreeNode element = node.getParent();
		return element != null ? ( (XNativeSectorNode) element ).getXComponent() : null;
	}

	/**
	 * Add element.
	 * 
	 * @param element element to add
	 */
	public void								add( XSectorNode element ) {
		// The element must not be null.
		node.add( element.getNative() );
	}
}
