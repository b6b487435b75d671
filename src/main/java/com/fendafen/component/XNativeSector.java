package com.fendafen.component;

import java.awt.Graphics;

import net.sf.jtreemap.swing.JTreeMap;
import net.sf.jtreemap.swing.TreeMapNode;

/**
 * Treemap with its own zoom and unzoom disabled in favor of focus and reset; labels are not drawn
 * and each cell is painted by its sector node.
 */
class XNativeSector extends JTreeMap implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JTreeMap handling a XComponent.
	 * @param sector	Handled X Sector.
	 * @param root		Root node of the tree.
	 */
	public XNativeSector(XComponent sector, XSectorNode root) {
		super(root.getNative());
		component = sector;
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
	
	/**
	 * Left empty so zooming happens only through focus.
	 */
	@Override
	public void zoom(TreeMapNode node) {
		// Do nothing, use focus method instead.
	}
	
	/**
	 * Left empty so unzooming happens only through reset.
	 */
	@Override
	public void unzoom() {
		// Do nothing, use reset method instead.
	}
	
	/**
     * Normal unzoom, then repaint.
     */
    public void reset() {
		super.unzoom();
		repaint();
    }
    
	/**
     * Zoom the given node. This method repaint.
     * @param node	Focused node.
     */
    public void focus(TreeMapNode node) {
    	// Resets first, so each focus starts from the root instead of nesting inside a previous
    	// zoom.
    	reset();
    	
    	// A null node only resets the view.
    	if (node == null) return;
    	
		super.zoom(node);
		repaint();
    }
	
    /**
     * Draw the given node after its children.
     */
	protected void draw(Graphics g, TreeMapNode node) {
		// Every node in the tree must be an XNativeSectorNode, or the cast below fails.
		if (!node.isLeaf()) {
			for (int i=0; i<node.getChildCount(); i++) {
				draw(g, (TreeMapNode)node.getChildren().elementAt(i));
			}
		}
	
		// Obtain sector node
		XSectorNode xNode = ((XNativeSectorNode)node).getXComponent();
		
		// Paint the native component
		component.drawNative(g);
		
		// Paint the cell based on the sector node
		xNode.draw((XSector)component, component.getGraphics());
	}
	
    /**
     * Labels are not drawn.
     */
	protected void drawLabel(Graphics g, TreeMapNode node) {}
}
