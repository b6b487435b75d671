/*
 * Paints a toolbar strip with a logo, a round refresh button whose color shows connection status,
 * and a countdown text for the US equity session. A shared timer calls onTimer once a second; it
 * reads the server time, rebuilds the countdown text and plays a bell sound near the open or close
 * bell. Connection callbacks set the status color and hint text. Press and release inside the
 * button area refresh the module, and a release elsewhere while disconnected pushes an immediate
 * update to the connection and chat handlers. draw recomputes the button bounds that the mouse
 * handlers test against.
 */
package com.evveren.module.one;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Connection;
import com.evveren.connection.ConnectionListener;
import com.evveren.connection.Properties;
import com.evveren.connection.ServerTime;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

/**
 * US Equity market time component.
 *
 */
public class MarketTime extends XSpacer implements ConnectionListener, XTimerListener, XMotionListener {
	
	// constants
	private static final double[][] ARROW_UP_MESH = {{0, 0}, {0, 6}, {6, 3}};
	/**
	 * The down arrow is the up triangle mirrored through the origin, drawn at the button's right
	 * edge.
	 */
	private static final double[][] ARROW_DOWN_MESH = {{0, 0}, {0, -6}, {-6, -3}};
	
	// bitmap
	private XBitmap logo = null;
	private boolean isCustom = false;
	/**
	 * Tracks whether the toolbar border is non-black; a change forces draw to reload the matching
	 * logo.
	 */
	private boolean isDark = true;
	
	// status
	private XString state = XString.STRING_EMPTY;
	/**
	 * Connection state: 2 paints the button in the up color, 1 in a light color, any other value
	 * in the down color.
	 */
	private int status = 0;
	/**
	 * The value -4 marks that no bell comparison has been made yet, so the first tick never rings.
	 */
	private int bell = -4; // not yet checked
	
	// component references
	private XBounds refresh = new XBounds();
	private OneModule module = null;
	private OneScheme scheme = null;
	
	/**
	 * Constructs a new instance of MarketTime component.
	 * @param module module component references
	 */
	public MarketTime(OneModule module, OneScheme scheme, XTimer timer) {
		// Fixed 182-pixel-wide strip.
		super(182, - 2);
		
		// constant references
		this.module = module;
		this.scheme = scheme;
		
		// interaction
		addMotionListener(this);
		
		// The "redraw" entry calls onTimer every 1000 ms.
		timer.addListener("redraw", this, 1000);
	}
	
	/**
	 * ConnectionListener interface
	 */
	@Override
	public void onConnectionStatus(Connection source, int state, boolean isSocket) {
		status = state;
		// For example, state 4 on a source of type "Quote" gives the hint "Quote Connection
		// refused"; unlisted states read "Connecting...".
		setHint(
				source.getType() + (
						(state == 5 || state == 0) ? " Connection failed" :
						(state == 3) ? " Duplicate connection" :
						(state == 4) ? " Connection refused" :
						(state == 2) ? " Connection established" :
						" Connecting..."
					)
			);
		
		// request for repainting
		redraw();
	}
	
	/**
	 * XTimerListener interface
	 */
	@Override
	public void onTimer(XString name, long interval, boolean urgent) {
		
		// current market state
		int status = Connection.getInstance().serverTime().getStatus();
		
		// if time value is not received from the server - return
		if (status == 0) return;
		
		// check bell
		int b = Connection.getInstance().serverTime().compareToBellTime(XDate.timestamp(), true);
		
		// The bell is checked only when the comparison result changes, and never on the first
		// check.
		if (bell != b && bell != -4) {
			// Rings only when entering or leaving result 0, sound is not muted, and the market
			// time lies within 10 of the open bell (when entering 0) or the close bell.
			if ((bell == 0 || b == 0) && !OneModule.get().isMute() && XMath.abs(Connection.getInstance().serverTime().marketDate().compareTime(b == 0 ? ServerTime.BELL_OPEN : ServerTime.BELL_CLOSE)) < 10)
				XSound.play("sounds/bell.wav", true);
		}
			
		// Stores the result so the next tick can detect a change.
		bell = b;
		
		// set message
		switch (status) {
			case 1 :
			case 2 : {
				// Remaining count until the open, split into hours, minutes and seconds: 3725
				// prints 01:02:05.
				int counter = ServerTime.MARKET_OPEN.compareTime(Connection.getInstance().serverTime().marketDate());
				state = new XString("US Equities Open: %02d:%02d:%02d", counter / 60 / 60, (counter / 60) % 60, counter % 60);
				} break;
			case 3 : {
				// Same split, counting to the close.
				int counter = ServerTime.MARKET_CLOSE.compareTime(Connection.getInstance().serverTime().marketDate());
				state = new XString("US Equities Close: %02d:%02d:%02d", counter / 60 / 60, (counter / 60) % 60, counter % 60);
				} break;
			case 4 :
			// Other statuses leave the previous text unchanged.
			case 5 	: state = new XString("US Equities Closed"); break;
			default: break;
		}
		
		// request for repainting
		redraw();
	}
	
	/**
	 * XMOtionLIstener interface
	 */
	@Override
	public void onPress(XString id, XComponent content, XEvent event) {
		// A press on the button sets status 0, so it paints in the down color as feedback until
		// the release.
		if (!refresh.contains(event.x, event.y)) return;
		
		status = 0;
		redraw();
	}
	
	@Override
	public void onRelease(XString id, XComponent content, XEvent event) {
		if (refresh.contains(event.x, event.y)) {
			// A release inside the button refreshes the module; the status is re-read in either
			// case.
			module.refresh();
		} else if (!Connection.getInstance().isConnected()) {
			// A release elsewhere while disconnected fires the connection and chat update timers
			// right away.
			Connection.getInstance().onTimer(new XString("update"), 1000, false);
			ChatHandler.getInstance().onTimer(new XString("update"), 1000, false);
		}
			
		status = Connection.getInstance().getStatus();
		redraw();
	}
	
	@Override public void onEnter(XString id, XComponent content, XEvent event) {}
	@Override public void onExit(XString id, XComponent content, XEvent event) {}
	@Override public void onMove(XString id, XComponent content, XEvent event) {}
	@Override public void onDrag(XString id, XComponent content, XEvent event) {}

	/**
	 * XComponent interface.
	 */
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		
		int w = getWidth();
		int h = getHeight();
		
		// init logo
		if (scheme.toolbarColor.border() != XColor.COLOR_BLACK ^ isDark) {
			isDark = scheme.toolbarColor.border() != XColor.COLOR_BLACK;
			logo = null;
		}

		if (logo == null) {
			
			// custom logo
			XString dynamicLogo = Properties.get(isDark ? "LOGO_LIGHT_URL" : "LOGO_DARK_URL", null);
			// A LOGO_*_URL property, when set, replaces the bundled logo image.
			isCustom = dynamicLogo != null;
			logo = isCustom ? XBitmap.get(dynamicLogo, false) :
					XBitmap.get(isDark ? "LogoLight.png" : "LogoDark.png", true);
		}
		
		if (logo != null) {
			
			// draw image
			int logoW = 128;
			// Keeps the aspect ratio at width 128: a 256x64 bitmap is drawn 32 high.
			int logoH = logoW * logo.getHeight() / logo.getWidth();
			graphics.drawBitmap(logo, 18, (h - logoH) / 2 - 3, logoW, logoH);
		}
		
		// draw refresh bounds
		refresh.set(w - 22, h / 2 - 12, 16, 16);
		
		// draw state
		graphics.setColor(status == 2 ? scheme.upChangeColor : status == 1 ? XColor.COLOR_LIGHT : scheme.downChangeColor);
		// The filled circle is 2 pixels larger than the hit bounds.
		graphics.fillOval(refresh.x - 1, refresh.y - 1, refresh.w + 2, refresh.h + 2);
		graphics.setColor(status == 2 ? XColor.COLOR_DARK.derive(0.8) : XColor.COLOR_BLACK);
		// Two 140-degree arcs, starting at 20 and 200 degrees, leave gaps where the arrows sit.
		graphics.drawArc(refresh.x + 2, refresh.y + 2, refresh.w - 4, refresh.h - 4, 20, 140);
		graphics.drawArc(refresh.x + 2, refresh.y + 2, refresh.w - 4, refresh.h - 4, 200, 140);
		
		// draw arrows
		graphics.translate(refresh.x + 2, refresh.y + refresh.w / 2);
		// The origin is moved to the left middle of the button before drawing the up arrow.
		graphics.fillPolygon(ARROW_UP_MESH, 0, ARROW_UP_MESH.length);
		// Shifts right by the button width minus 4 for the down arrow.
		graphics.translate(refresh.w - 4, 0);
		graphics.fillPolygon(ARROW_DOWN_MESH, 0, ARROW_DOWN_MESH.length);
		// Undoes both translations: (x + 2) + (w - 4) is cancelled by -x - w + 2.
		graphics.translate(- refresh.x - refresh.w + 2, - refresh.y - refresh.w / 2);
		
		// draw market state
		graphics.setFont(XFont.bold(scheme.moduleFontSize < 12 ? scheme.moduleFontSize : 12));
		
		// The countdown text is drawn only once the server time has arrived.
		if (Connection.getInstance().serverTime().getStatus() != 0) {
			graphics.setColor(scheme.marketTimeColor);
			// The text is right-aligned 2 pixels from the edge, near the bottom.
			graphics.drawText(state, w - graphics.getFont().getWidth(state, graphics) - 2, h - graphics.getFont().getHeight() / 3);
		}
	}
}
