/*
 * Frame owned by a ModuleFrame that starts hidden and passes its color changes on to that owner;
 * hiding it can also hide a detached owner.
 */
package com.evveren.module;

import com.fendafen.component.XComponent;
import com.fendafen.component.XFrame;
import com.fendafen.graphics.XColor;

class ModuleScreenFrame extends XFrame {
	
	// VARIABLES
	
	protected ModuleFrame frame = null;
	
	// CONSTRUCTORS
	
	public ModuleScreenFrame(ModuleFrame frame, Object title, int width, int height, boolean canClose, boolean midMaximize) {
		super(title, width, height, midMaximize, canClose, canClose, true);
		this.frame = frame;
		// Starts hidden until setVisible is called with true.
		super.setVisible(false);
	}
	
	// FUNCTIONS
	
	@Override
	public void setVisible(boolean show, XComponent parent, int left, int top, int width, int height) {
		// Hiding a frame that is already hidden returns before any owner checks.
		if ((show == false) && (this.getVisible() == false)) {
			return;
		}
		super.setVisible(show, parent, left, top, width, height);
		if ((this.frame == null) || (this.frame.desktopFrame == null)) {
			return;
		}
		// Only a detached owner that has a screen frame is hidden along with this one.
		if ((this.frame.screenFrame != null) && (show == false) && (this.frame.getDetached() == true)) {
			this.frame.setVisible(false);
		}
	}
	
	// BACKGROUND \ FOREGROUND
	@Override
	public void setBackground(XColor background) {
		this.setBackground(background, false);
	}
	/**
	 * With keepParent true, only this frame is colored; the one-argument overrides pass false and
	 * so also color the owner.
	 */
	public void setBackground(XColor background, boolean keepParent) {
		super.setBackground(background);
		if ((keepParent == false) && (this.frame != null)) {
			this.frame.setBackground(background);
		}
	}
	@Override
	public void setForeground(XColor foreground) {
		this.setForeground(foreground, false);
	}
	public void setForeground(XColor foreground, boolean keepParent) {
		super.setForeground(foreground);
		if ((keepParent == false) && (this.frame != null)) {
			this.frame.setForeground(foreground);
		}
	}
}
