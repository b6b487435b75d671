/*
 * Label that stands for one desktop frame. It shows the frame's text on a translucent gray
 * background and registers itself as its own action listener, so activating the label calls
 * setState(1) on that frame.
 */
package com.fendafen.component;

import com.fendafen.object.XString;

import java.awt.Color;

import javax.swing.JLabel;

class FrameIcon extends XLabel implements XActionListener {
	public XDesktopFrame frame = null;
	
	public FrameIcon(XDesktopFrame frame) {
		super(frame.getText());
		this.frame = frame;
		
		((JLabel)getNative()).setOpaque(true);
		((JLabel)getNative()).setBackground(new Color(.5f, .5f, .5f, .3f));
		setSize(128, 32);
		setSpacing(8, 8);
		setFont(getFont().derive(0, 1));
		addActionListener(this);
	}
	
	@Override
	public void onAction(XString action, XComponent sender, XEvent event) {
		frame.setState(1);
	}
}
