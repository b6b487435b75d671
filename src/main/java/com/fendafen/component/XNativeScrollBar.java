package com.fendafen.component;

import com.fendafen.graphics.XGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Scroll bar painted entirely by paintComponent: a flat thumb with a faint outline and a light
 * wedge, with no border or children.
 */
class XNativeScrollBar extends JScrollBar implements XComponentNativeHandler, AdjustmentListener {
	/**** FIELDS ****/
	
	private static final Color BORDER_COLOR = new Color(0, 0, 0, 0.1f);
	/**
	 * The integers widen to floats, so this is white at 8% alpha.
	 */
	private static final Color SHADE_COLOR = new Color(1, 1, 1, 0.08f);
	
	private XComponent component = null;		// Handled X Component
	
	/**** CONSTRUCTOR ****/
	
	/**
	 * Constructor for a JScrollBar handling a XComponent.
	 * @param component	Handled X Component.
	 * @param horizontal	True if the scroll bar is horizontal.
	 */
	public XNativeScrollBar(XComponent component, boolean horizontal) {
		super(horizontal? JScrollBar.HORIZONTAL: JScrollBar.VERTICAL);
		this.component = component;
		
		setUI(new XNativeScrollBarUI());
		setOpaque(false);
		// Value 0, extent 1000, range 0 to 1000: the thumb fills the track until real values are
		// set.
		setValues(0, 1000, 0, 1000);
		
		addAdjustmentListener(this);
	}
	
	/**** METHODS ****/
	
	/**
	 * Get the X Component that handles this instance.
	 * @return	X Component that handles this instance.
	 */
	public XComponent getXComponent() {
		return component;
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// Repaints on every value change, since the thumb is drawn by hand.
		repaint();
	}
	
	/**
	 * Only the component itself is painted, without border or children.
	 */
	@Override
	public void paint(Graphics g) {
		paintComponent(g);
	}

	/**
	 * Painting of all components is disabled.
	 */
	@Override
    public void paintAll(Graphics g) {
		return;
    }

	/**
	 * The border is not painted.
	 */
	@Override
    protected void paintBorder(Graphics g) {
		return;
    }

	/**
	 * The children are not painted.
	 */
	@Override
    protected void paintChildren(Graphics g) {
		return;
    }

	/**
	 * The sub components are not painted.
	 */
	@Override
    public void paintComponents(Graphics g) {
		return;
    }

	/**** DRAW METHOD ****/
	
	@Override
	protected void paintComponent(Graphics g) {
		XGraphics.improveNative(g);
		
		// Compute position and size
		boolean horizontal = getOrientation() == JScrollBar.HORIZONTAL;
		// Value 250 and extent 500 in a range of 1000 on a 200-pixel track give a thumb at 50, 100
		// long.
		double position = (double)getValue() / (getMaximum() - getMinimum());
		double size = (double)getVisibleAmount() / (getMaximum() - getMinimum());
		int w = getWidth();
		int h = getHeight();
		int length = horizontal? w : h;
		int height = horizontal? h : w;
		int x = (int)(position * length);
		int width = (int)(size * length);
		
		// Check minimal thumb size
		if (width < 20) {
			// Change the position to compensate
			x -= position * ((double)20 / length - size) * length;
			// The thumb is at least 20 pixels; the extra length is taken from before it in
			// proportion to the value.
			width = 20;
		}
		
		// Keep size and position within the track
		if (width > length) width = length;
		// Clamped so the thumb never leaves the track.
		if (x > length - width) x = length - width;
		if (x < 0) x = 0;
		
		// Draw background
		if (getBackground() != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
		}
		
		// Draw handle
		g.setColor(getForeground());
		
		if (horizontal) {
			// One pixel wider than width so the fill covers the same span as the outline.
			g.fillRect(x, 0, width + 1, height);
			g.setColor(BORDER_COLOR);
			g.drawRect(x, 0, width, height - 1);
			
			g.setColor(SHADE_COLOR);
			// Wedge over the thumb: full length along one edge, narrowing to 10 pixels along the
			// opposite edge.
			g.fillPolygon(new int[]{x, x, x+width, x+10}, new int[]{h, 0, 0, h}, 4);
		} else {
			g.fillRect(0, x, height, width + 1);
			g.setColor(BORDER_COLOR);
			g.drawRect(0, x, height - 1, width);
			
			g.setColor(SHADE_COLOR);
			g.fillPolygon(new int[]{0, w, w, 0}, new int[]{x, x, x+10, x+width}, 4);
		}
		
		component.drawNative(g);
	}
}
