package com.fendafen.component;

/**
 * State and geometry of an XDesktopFrame, recorded before cascade/tile so restore can put it back.
 */
class FrameState {
	public int state = 0;
	public int x = 0;
	public int y = 0;
	public int w = 0;
	public int h = 0;
	
	public FrameState(XDesktopFrame frame) {
		state = frame.getState();
		x = frame.getX();
		y = frame.getY();
		w = frame.getWidth();
		h = frame.getHeight();
	}
}
