package com.fendafen.component;

import java.awt.Graphics;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JList;

/**
 * List backed by its own DefaultListModel, which the drag-and-drop handler edits directly through
 * the model field.
 */
class XNativeList extends JList<Object> implements XComponentNativeHandler {
	/**** FIELDS ****/
	
	protected DefaultListModel<Object> model = null;
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JList handling a XComponent.
	 * @param component	Handled X Component.
	 * @param data		List of items.
	 */
	public XNativeList(XComponent component, Object[] data) {
		this.component = component;
		model = new DefaultListModel<Object>();
		
		setCellRenderer(new XNativeListRenderer(this.component));
		setModel(model);
		setTransferHandler(new XNativeListTransfer());
		// Drops land between items, so imported items are inserted rather than replacing one.
		setDropMode(DropMode.INSERT);
		
		// A null array leaves the list empty; items keep the array order.
		if (data != null) {
			for (int i=0; i<data.length; i++) {
				model.addElement(data[i]);
			}
		}
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
	
	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		component.drawNative(g);
	}
}
