package com.fendafen.component;

import com.fendafen.graphics.XFont;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer that gives an XListBox.Cell item its own font; other items keep the list font.
 */
class XNativeListRenderer extends DefaultListCellRenderer {
	private XComponent component = null;
	
	public XNativeListRenderer(XComponent component) {
		this.component = component;
	}
	
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		if(value instanceof XListBox.Cell) {
			XFont font = ((XListBox.Cell)value).getFont(component);
			if(font != null) {
				c.setFont(font.getNative());
			}
		}
		return c;
	}
}
