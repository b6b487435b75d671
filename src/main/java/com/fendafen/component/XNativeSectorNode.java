package com.fendafen.component;

import net.sf.jtreemap.swing.DefaultValue;
import net.sf.jtreemap.swing.TreeMapNode;

/**
 * Treemap node linked back to its sector node; borders are set to 0 so adjacent cells touch.
 */
class XNativeSectorNode extends TreeMapNode {
	/**** FIELDS ****/
	
	private XSectorNode component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a TreeMapNode handling a XComponent
	 * with no specified average or weight.
	 * @param component	Handled X Sector Node.
	 * @param userObject	User object to be displayed by a renderer in the JTreeMap.
	 */
	public XNativeSectorNode(XSectorNode component, Object userObject) {
		// userObject must not be null: its toString becomes the node label.
		super(userObject.toString());
		this.component = component;
		setBorder(0);
	}
	
	/**
	 * Constructor for a TreeMapNode handling a XComponent.
	 * @param component	Handled X Sector Node.
	 * @param userObject	User object to be displayed by a renderer in the JTreeMap.
	 * @param weight	Weight of the current node.
	 * @param average	Average bound to this node.
	 */
	public XNativeSectorNode(XSectorNode component, Object userObject, double weight, double average) {
		// Weight is floored at 0.1, so zero, negative or NaN weights still get a small cell; 2.5
		// is kept as is.
		super(userObject.toString(), weight > 0.1 ? weight : 0.1, new DefaultValue(average));
		this.component = component;
		setBorder(0);
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XSectorNode getXComponent() {
		return component;
	}
}
