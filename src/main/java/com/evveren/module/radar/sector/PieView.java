package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarModule;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSectorNode;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

/**
 * The <code>PieView</code> class displays the children of the currently displayed sector 
 * as a pie chart inside a <code>RadarModule</code>.  The chart shows each sector's change 
 * as well as the overall change of the parent sector in its center.
 * 
 * <b>Interaction</b>
 * <li>
 * Clicking a non-leaf section focuses the view into that sector.  Clicking the center 
 * moves the view back up to the parent sector.
 */
public class PieView extends XSpacer implements XMotionListener {
	
	// The color used to draw the echo effect.
	private static final XColor COLOR_ECHO = new XColor(0.0, 0.5, 0.8);
	
	// The XSectorNode currently under the pointer in the pie chart.
	private XSectorNode active = null;
	
	// The RadarModule used to display the chart.
	private RadarModule module = null;
	
	// The RadarScheme used to color the chart.
	private RadarScheme scheme = null;
	
	// The bitmap used as a back buffer to draw sector data.
	private XBitmap sectorBitmap = null;
	
	// The bitmap used as a back buffer to draw sector labels.
	private XBitmap labelBitmap = null;
	
	// The parent sector's color determined by the current scheme.
	private XColor parentColor = XColor.COLOR_BLACK;
	
	// The current update ID of the chart. This is compared to the 
	// RadarModule to determine if the chart needs to be repainted.
	private int updateId = -1;
	
	// The total weight calculated for the displayed SectorData. This is 
	// compared to the displayed SectorData in real time to determine if 
	// the display needs to be updated.
	private double lastW = 0;
	
	// Start angle and extent of the highlighted section.
	private double[] arc = { 0, 0 };
	
	// Current position of the echo sweep; it is only drawn while within 0..360.
	private double echo = 0;
	
	// Bounds of the labels already placed, used to avoid overlaps.
	private XArray<XBounds> labels = new XArray<>();
	
	/**
	 * Create and initialize a new <code>PieView</code> with the specified data.
	 * @param m The <code>RadarModule</code> that will be used with this <code>PieView</code>.
	 * @param s The <code>RadarScheme</code> that will be used to style this <code>PieView</code>.
	 * @param d The <code>SectorData</code> for this <code>PieView</code> (currently unused).
	 */
	public PieView(RadarModule m, RadarScheme s, SectorData d) {
		super(-2, -2);
		
		module = m;
		scheme = s;
		
		addMotionListener(this);
	}
	
	/**
	 * Update styling for this <code>PieView</code> based on the current RadarScheme styling.
	 */
	public void updateScheme() {
		// -1 makes the next draw that is not loading repaint both back buffers.
		updateId = -1;
		
		setFont(XFont.plain(scheme.moduleFontSize));
		
		redraw();
	}
	
	/**
	 * Advances the sweep by 3 per call and wraps it after 600. The sweep is only drawn up to 360,
	 * so 120 calls show it and 80 calls pause.
	 */
	public void updateEcho() {
		echo += 3;
		if (echo > 600) {
			echo = 0;
		}
		
		redraw();
	}
	
	/**
	 * @see XMotionListener#onRelease(XString, XComponent, XEvent)
	 */
	@Override public void onRelease(XString action, XComponent source, XEvent event) {
		// Ignores non-primary clicks, clicks over nothing, and leaf sections.
		if (!event.isPrimary || active == null || active.isLeaf()) {
			return;
		}
		
		XSectorNode parent;
		// Clicking a slice focuses that child. Clicking the centre, where active is the display
		// node, moves up to its parent, or to the root if there is none.
		if (active != module.sectors.getDisplay()) {
			parent = active;
		}
		else if (active.getParent() != null) {
			parent = active.getParent();
		}
		else {
			parent = module.sectors.getRoot();
		}
		
		module.sectors.focus(parent);
		
		// -2 forces the back buffers to repaint on the next draw, even while loading, because the
		// displayed node has changed.
		updateId = -2;
		updateWeight();
		
		redraw();
		// Recomputes the hover against the new display node, so the highlight does not point into
		// the old one.
		onMove(action, source, event);
	}
	
	/**
	 * @see XMotionListener#onPress(XString, XComponent, XEvent)
	 */
	@Override public void onPress(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onDrag(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onEnter(XString action, XComponent source, XEvent event) {
		// Do nothing
	}
	
	@Override public void onExit(XString action, XComponent source, XEvent event) {
		active = null;
		redraw();
	}
	
	@Override public void onMove(XString action, XComponent source, XEvent event) {
		XSectorNode display = module.sectors.getDisplay();
		XSectorNode active = null;
		
		arc[0] = arc[1] = 0;
		
		int w = getWidth();
		int h = getHeight();
		// The radius is 2/5 of the smaller side. For example, a 500x300 view gives r = 120.
		int r = (w < h ? w * 2 / 5 : h * 2 / 5);
		
		int d = (int)XMath.distance(w / 2, h / 2, event.x, event.y);
		// Only the ring between r/2 and r maps to slices. Inside r/2 is the centre, and outside r
		// nothing is active.
		if (display != null && d > r / 2 && d < r) {
			double a = XMath.angle(w / 2, h / 2, event.x, event.y);
			// Folds the angle into 0..360 so it can be compared with the slice start angles
			// accumulated below.
			a = a < 0 ? -a : 360 - a;
			
			double lastAngle = 0;
			for (int i = 0; i < display.size(false); i++) {
				XSectorNode s = display.get(i);
				
				// Each slice's angle is its share of the cached total weight. Weights 1 and 3 give
				// 90 and 270 degrees. A total of 0 is treated as 1.
				double sectorAngle = 360.0 * s.getWeight() / (lastW > 0 ? lastW : 1);
				if (a > lastAngle && a <= lastAngle + sectorAngle) {
					active = s;
					arc[0] = lastAngle;
					arc[1] = sectorAngle;
					break;
				}
				
				lastAngle += sectorAngle;
			}
		}
		else if (d <= r / 2) {
			active = display;
		}
		
		// Redraws only when the hovered node changes.
		if (this.active == active) {
			return;
		}
		
		this.active = active;
		redraw();
	}
	
	/**
	 * @see XSpacer#draw(XGraphics)
	 */
	@Override protected void draw(XGraphics g) {
		super.draw(g);
		
		XSectorNode display = module.sectors.getDisplay();
		if (display == null) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
		
		// While reset data is loading, only the placeholder text is drawn.
		if (module.isDataReset && module.isLoading) {
			g.setFont(XFont.bold(20));
			g.setColor(scheme.background.derive(0.4, true));
			g.drawTextAligned("Loading Data...", 0, 0, w, h, 2, 2);
			
			return;
		}
		
		XColor border = scheme.background.derive(0.4, true);
		
		int r = (w < h ? w * 2 / 5 : h * 2 / 5);
		
		updateWeight();
		
		// During loading, buffers of a stale size are kept. Recreating them leaves -1 so they get
		// repainted, unless a forced -2 is pending.
		if (sectorBitmap == null || labelBitmap == null || (
			!module.isLoading && (
				sectorBitmap.getWidth() != w || 
				sectorBitmap.getHeight() != h || 
				labelBitmap.getWidth() != w || 
				labelBitmap.getHeight() != h
			)
		)) {
			sectorBitmap = new XBitmap(w, h, g.getColor(), g.getFont());
			labelBitmap = new XBitmap(w, h, g.getColor(), g.getFont());
			updateId = updateId == -2 ? -2 : -1;
		}
		
		if (
			updateId == -2 || 
			!module.isLoading && updateId != module.sectors.updateId
		) {
			// A forced repaint made during loading stores -1, so the chart is repainted again once
			// loading ends.
			updateId = updateId == -2 && module.isLoading ? -1 : module.sectors.updateId;
			// Only the label buffer is cleared, because drawSectors fills its own background.
			labelBitmap.clear();
			
			drawSectors(sectorBitmap.getGraphics(), w, h, r, border, display);
			drawLabels(labelBitmap.getGraphics(), w, h, r, border, display);
		}
		
		g.drawBitmap(sectorBitmap, 0, 0, w, h);
		
		if (active != null && active != display) {
			g.setAlpha(0.04);
			g.setColor(scheme.background.border());
			g.fillArc(w / 2 - r, h / 2 - r, r * 2, r * 2, arc[0], arc[1]);
		}
		
		g.setAlpha(1.0);
		// parentColor is the value set by the last drawSectors call.
		g.setColor(parentColor.derive(0.05, true));
		g.fillOval(w / 2 - r / 2, h / 2 - r / 2, r, r);
		
		g.setColor(border);
		g.drawOval(w / 2 - r / 2, h / 2 - r / 2, r, r);
		
		g.setFont(g.getFont().derive(0, 1));
		
		g.setColor(scheme.sectorTextColor);
		// Offsetting the height by one font height places the name above the centre and the
		// percent below it.
		g.drawTextAligned(
			display.getText(), 
			0, 
			0, 
			w, 
			h - g.getFont().getHeight(), 
			2, 
			2
		);
		
		g.setColor(display.getFactor() < 0 ? scheme.downChangeColor : scheme.upChangeColor);
		g.drawTextAligned(
			XNumber.format(display.getFactor() * 100, ',', 0, 2).append('%'), 
			0, 
			0, 
			w, 
			h + g.getFont().getHeight(), 
			2, 
			2
		);
		
		if (active == display) {
			g.setAlpha(0.04);
			g.setColor(scheme.background.border());
			g.fillOval(w / 2 - r / 2, h / 2 - r / 2, r, r);
		}
		
		if (echo >= 0 && echo <= 360) {
			double angle = 90 + echo;
			double arc = 40;
			double x = 0.82;
			
			// Fades in over the first 45 degrees and out over the last 90. For example, echo 22.5
			// or 315 both give alpha 0.05.
			g.setAlpha(0.1 * (echo < 45 ? echo / 45 : echo > 270 ? (360 - echo) / 90 : 1));
			g.setGradient(
				COLOR_ECHO, 
				null, 
				w / 2 + r * x * XMath.cos(angle), 
				h / 2 - r * x * XMath.sin(angle), 
				w / 2 + r * 0.75 * XMath.cos(angle - arc), 
				h / 2 - r * 0.75 * XMath.sin(angle - arc)
			);
			g.fillArc(w / 2 - r, h / 2 - r, r * 2, r * 2, angle - arc, arc);
		}
		
		if (module.isBlink) {
			g.setAlpha(0.006);
			g.setColor(scheme.background.border());
			g.fillOval(w / 2 - r, h / 2 - r, r * 2, r * 2);
		}
		
		// Labels are drawn last, so they stay above the highlights and the sweep.
		g.drawBitmap(labelBitmap, 0, 0, w, h);
	}
	
	private void drawSectors(XGraphics g, int w, int h, int r, XColor border, XSectorNode display) {
		g.setColor(scheme.background);
		g.fillRect(0, 0, w, h);
		
		double maxLoss = 0;
		double maxGain = 0;
		for (int i = 0; i < display.size(false); i++) {
			double f = display.get(i).getFactor();
			// The first child seeds both extremes. With no children both stay 0.
			if (i == 0 || maxLoss > f) {
				maxLoss = f;
			}
			if (i == 0 || maxGain < f) {
				maxGain = f;
			}
		}
		
		// Widens the range by 1.6. For example, a largest gain of 0.05 becomes 0.08 before it is
		// passed to getSectorColor.
		maxLoss *= 1.6;
		maxGain *= 1.6;
			
		parentColor = scheme.getSectorColor(display.getFactor(), maxLoss, maxGain);
		
		double lastAngle = 0;
		for (int i = 0; i < display.size(false); i++) {
			XSectorNode s = display.get(i);
			
			double sectorAngle = 360.0 * s.getWeight() / (lastW > 0 ? lastW : 1);
			
			g.setColor(scheme.getSectorColor(s.getFactor(), maxLoss, maxGain).derive(0.05, true));
			// Each slice is filled from its start to 360. Later slices paint over the remainder,
			// so no gap is left.
			g.fillArc(w / 2 - r, h / 2 - r, r * 2, r * 2, lastAngle, 360 - lastAngle);
			
			g.setColor(border);
			// A 1-degree border is drawn at the end of each slice.
			g.fillArc(w / 2 - r, h / 2 - r, r * 2, r * 2, lastAngle + sectorAngle - 1, 1);
			
			lastAngle += sectorAngle;
		}
		
		g.setColor(border);
		g.drawOval(w / 2 - r, h / 2 - r, r * 2, r * 2);
	}
	
	private void drawLabels(XGraphics g, int w, int h, int r, XColor border, XSectorNode display)
	{
		labels.clear();
		XFont font = g.getFont();
		XFont bold = g.getFont().derive(0, 1);
		
		double padding = 4;
		
		double lastAngle = 0;
		for (int i = 0; i < display.size(false); i++) {
			XSectorNode s = display.get(i);
			
			double sectorAngle = 360.0 * s.getWeight() / (lastW > 0 ? lastW : 1);
			// The -0.5 centres the label on the slice part not covered by its 1-degree border.
			double labelAngle = lastAngle + sectorAngle / 2 - 0.5;
			
			// Angles below 180 are the upper half, because y is negated for screen coordinates.
			boolean isTop = labelAngle < 180.0;
			boolean isLeft = labelAngle > 90 && labelAngle <= 270;
			int x = (int)(XMath.cos(labelAngle) * r);
			int y = -(int)(XMath.sin(labelAngle) * r);
			
			XString label1 = s.getText();
			XString label2 = XNumber.format(s.getFactor() * 100, ',', 0, 2).append('%');
			
			XBounds l = new XBounds();
			l.w = (int)XMath.max(bold.getWidth(label1, g), font.getWidth(label2, g)) + (int)padding * 2;
			l.h = g.getFont().getHeight() * 2 + (int)padding * 2;
			// Places the box just outside the rim, at 1.05r. On the left it extends leftward, and
			// on top it extends upward.
			l.x = (int)(w / 2 + x * 1.05) + (isLeft ? -l.w : 0) + (int)padding;
			l.y = (int)(h / 2 + y * 1.05) + (isTop ? -l.h : 0) + (int)padding;
			
			// Shift the label outwards until it no longer overlaps, or it reaches a corner.
			boolean placed = false;
			while (!placed) {
				placed = true;
				
				for (int j = 0; j < labels.size(); j++) {
					XBounds l2 = labels.get(j);
					// Two boxes count as overlapping when a corner of either lies inside the
					// other.
					if (
						l2.contains(l.x, l.y) || 
						l2.contains(l.x + l.w, l.y) || 
						l2.contains(l.x, l.y + l.h) || 
						l2.contains(l.x + l.w, l.y + l.h) || 
						l.contains(l2.x, l2.y) || 
						l.contains(l2.x + l2.w, l2.y) || 
						l.contains(l2.x, l2.y + l2.h) || 
						l.contains(l2.x + l2.w, l2.y + l2.h)
					) {
						l.x += isLeft ? -l.h / 2.0 : l.h / 2.0;
						l.y += isTop ? -l.h / 2.0 : l.h / 2.0;
						
						if (l.x < 0) {
							l.x = 0;
						}
						if (l.x + l.w > w) {
							l.x = w - l.w;
						}
						if (l.y < 0) {
							l.y = 0;
						}
						if (l.y + l.h > h) {
							l.y = h - l.h;
						}
						
						// Placement also stops once the box sits in a corner, even if it still
						// overlaps.
						placed = (l.x <= 0 || l.x >= w - l.w) && (l.y <= 0 || l.y >= h - l.h);
						
						break;
					}
				}
			}
			
			// Clamps every label into the view, including those that never moved.
			if (l.x > w - l.w) {
				l.x = w - l.w;
			}
			if (l.x < 0) {
				l.x = 0;
			}
			if (l.y > h - l.h) {
				l.y = h - l.h;
			}
			if (l.y < 0) {
				l.y = 0;
			}
			
			g.setAlpha(0.5);
			g.setColor(border);
			// The leader line runs from the rim to the box's near side. It ends mid-box when the
			// rim point lies within the box's height.
			g.drawLine(
				w / 2 + x, 
				h / 2 + y, 
				isLeft ? l.x + l.w - padding : l.x + padding, 
				h / 2 + y > l.y && h / 2 + y < l.y + l.h ? l.y + l.h / 2.0 : isTop ? l.y + l.h - padding : l.y + padding
			);
			
			g.setAlpha(1.0);
			g.setColor(scheme.sectorBackground);
			g.fillRoundRect(l.x, l.y, l.w, l.h, l.h / 2.0, l.h / 2.0);
			
			g.setColor(border);
			g.drawRoundRect(l.x, l.y, l.w, l.h, l.h / 2.0, l.h / 2.0);
			
			g.setFont(bold);
			g.setColor(scheme.sectorTextColor);
			g.drawText(label1, l.x + padding, l.y + l.h / 2.0 - 1);
			
			g.setFont(font);
			g.setColor(s.getFactor() < 0 ? scheme.downChangeColor : scheme.upChangeColor);
			g.drawText(label2, l.x + padding, l.y + l.h - padding);
			
			// Recorded so that later labels avoid this one.
			labels.add(l);
			
			lastAngle += sectorAngle;
		}
	}
	
	/**
	 * Calculate the total weight of the children of the displayed XSectorNode.
	 * If the total weight has changed, the cached value is updated and the chart is marked for redrawing.
	 * @see XSectorNode#getWeight()
	 */
	private void updateWeight() {
		XSectorNode display = module.sectors.getDisplay();
		if (display == null) {
			return;
		}
		
		double w = 0;
		for (int i = 0; i < display.size(false); i++) {
			w += display.get(i).getWeight();
		}
		
		// The weights are compared exactly. Any change invalidates the buffers, but a pending -2
		// is kept.
		if (lastW == w) {
			return;
		}
		
		updateId = updateId == -2 ? -2 : -1;
		
		lastW = w;
	}
}
