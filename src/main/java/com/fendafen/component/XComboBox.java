/*
 * Drop-down list over a Swing JComboBox. Selection and row-limit calls go straight to the native
 * combo box. The item array is kept here and installed as a fresh model by setItems.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class XComboBox extends XComponent {
	/**
	 * Used in place of a null item array, so the model is always built from an array, here an
	 * empty one.
	 */
	private static final Object[] COMBO_BOX_EMPTY = {};

	/**
	 * Assigned in buildNative; setItems needs it already set.
	 */
	private JComboBox<Object> combo;
	private Object[] items;
	
	public XComboBox(Object[] items, int index) {
		this(items, index, null, null);
	}
	
	public XComboBox(Object[] items, int index,  Object action, XActionListener listener) {
		super(items);
		this.items = items;
		setCheckedIndex(index);
		setStyle(1, null);
		setAction(action);
		addActionListener(listener);
	}
	
	@Override
	public void setStyle(int type, XColor override) {
		if (getStyle(type, override) == 1) {
			setBackground(XColor.COLOR_LIGHT);
			setForeground(XColor.COLOR_WHITE);
		}
		else {
			setBackground(XColor.COLOR_DARK);
			setForeground(XColor.COLOR_BLACK);
		}
	}
	
	public int getRowsMax() {
		return ((JComboBox<?>) getNative()).getMaximumRowCount();
	}
	
	public void setRowsMax(int size) {
		((JComboBox<?>) getNative()).setMaximumRowCount(size);
	}
	
	public Object[] getItems() {
		return items;
	}
	
	public void setItems(Object[] items) {
		// getItems returns this array as given, while the model holds its own copy of the
		// elements.
		this.items = items;
		combo.setModel(new DefaultComboBoxModel<>(this.items != null ? this.items : COMBO_BOX_EMPTY));
	}
	
	@Override
	public int getCheckedIndex() {
		return ((JComboBox<?>) getNative()).getSelectedIndex();
	}
	
	@Override
	public void setCheckedIndex(int index) {
		// JComboBox throws for an index outside -1 to count-1; that exception is swallowed,
		// leaving the selection unchanged. An index of -1 is accepted and clears the selection.
		try {
			((JComboBox<?>) getNative()).setSelectedIndex(index);
		} catch (Exception e) {}
	}
	
	@Override
	public Object getCheckedItem() {
		return ((JComboBox<?>) getNative()).getSelectedItem();
	}
	
	@Override
	public void setCheckedItem(Object item) {
		((JComboBox<?>) getNative()).setSelectedItem(item);
	}
	
	@Override
	protected Component buildNative(Object[] items) {
		return combo = new XNativeComboBox(this, items != null ? items : COMBO_BOX_EMPTY);
	}
}
