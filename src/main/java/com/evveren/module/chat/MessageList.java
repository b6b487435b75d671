/*
 * Renders a chat room's message history as a scrollable page and turns clicks on it into link
 * openings or a context menu. The public draw runs the private draw twice: first on a small
 * offscreen bitmap to measure the total content height and size the scrollbar, then on the real
 * graphics, shifted by the scroll offset. onRelease stores the click position and asks for a
 * redraw. The drawing pass hit-tests that position and hands the result to processClick on a pool
 * thread. onAction then handles the chosen menu item, using the message that processClick stored.
 * isDown keeps the view pinned to the newest message until the user scrolls away.
 */
package com.evveren.module.chat;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMessage;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.manager.ProfileViewer;
import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;
import com.fendafen.object.XTimerListener;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;

/**
 * Zoznam sprav chatovej miestnosti.
 */
public class MessageList extends XPage
	implements XTimerListener, XActionListener, XMotionListener, XScrollListener {

	/**
	 * Nazov suboru fontu s ikonami.
	 */
	private static final XString FAMILY_ICON = new XString("OpenSansEmoji.ttf");

	/**
	 * scheme supplies the font size and colors, module supplies activeMember for highlighting and
	 * owns dialogs, and chat supplies history.
	 */
	private ChatScheme scheme = null;
	private ChatModule module = null;
	private ChatRoom chat = null;

	private XScrollBar scroll = new XScrollBar(false, "scroll", this);
	private XMenuPopup menu = new XMenuPopup();
	/**
	 * Message the context menu was last built for; processClick must set it before any menu item
	 * reaches onAction.
	 */
	private ChatMessage active = null;
	/**
	 * Its graphics serve only the measuring pass, so whatever is drawn there is thrown away.
	 */
	private XBitmap dummy = new XBitmap(4,4,null,null);
	/**
	 * Row height; update resets it to the scheme font size plus 8.
	 */
	private int lineH = 20;
	/**
	 * Pending click in page coordinates, with -1 meaning none; onRelease sets it and a
	 * non-measuring draw pass consumes and resets it.
	 */
	private int mouseX = -1;
	private int mouseY = -1;
	/**
	 * Content height from the last measuring pass; the scroll range is recomputed only when this
	 * changes.
	 */
	private int lastH = 0;
	/**
	 * True when the pending click was secondary or multiple, which opens the menu rather than
	 * requiring a hovered part.
	 */
	private boolean isRight = false;
	private boolean isDown = true;
	/**
	 * Set while a primary press that began on the scrollbar is held; onExit does nothing while it
	 * is set.
	 */
	private boolean isPushed = false;

	private XLabel label = null; 
	private Font fontIcon;
	private String fontIconName;
	
	/**
	 * Konstruktor triedy.
	 *
	 * @param scheme schema na vykreslenie prvku
	 * @param module aplikacia, v ramci ktorej je prvok vytvoreny
	 * @param chat chatova miestnost
	 */
	public MessageList(ChatScheme scheme, ChatModule module, ChatRoom chat) {
		this.scheme = scheme;
		this.module = module;
		this.chat = chat;
		this.setBackground(scheme.chatBackground);

		setRight(scroll);

		this.addMotionListener(this);
		this.addScrollListener(this);
		this.scroll.addScrollListener(this);
		this.scroll.addMotionListener(this);

		// Registers the bundled icon font with the graphics environment so getLabel can build it
		// by name; on failure fontIconName stays null and the label keeps its default font.
		try (BufferedInputStream fontStream = new BufferedInputStream(XFont.class.getResourceAsStream(
				"/com/resource/fonts/" + FAMILY_ICON))) {
			fontIcon = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			fontIconName = fontIcon.deriveFont((int) (
					getFont().getHeight() * XScreen.SCREEN_SCALE)).getFontName();
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(fontIcon);
		} catch (Exception e) {
			XLogger.exception(e, "MessageList create");
		}		
	}

	/*
	 * Obnovovanie komponentu.
	 */
	public void update(boolean repaint) {
		//
		// aktualizacia schemy
		//

		// nastavenie velkosti 
		this.lineH = scheme.moduleFontSize + 8;

		// aktualizovanie farieb
		this.setFont(XFont.plain(scheme.moduleFontSize));
		this.setBackground(scheme.chatBackground);

		this.redraw();
	}

	/*
	 * Kreslenie komponentu.
	 */
	@Override
	protected void draw(XGraphics graphics) {
		// vycistenie pozadia
		super.draw(graphics);

		try {
			// Text wraps at this width, 10 pixels narrower than the page.
			int sW = getWidth() - 10;

			// inicializacia velkosti zoznamu
			int sH = draw(this.dummy.getGraphics(), 0, 0, sW, 0, true);

			if (sW  > 0 && sH > 0) {
				// nastavenie rozsahu zoskrolovanej plochy
				if (sH != lastH) {
					lastH = sH;

					// The position and pin state are read before setScroll(0.0) so they survive
					// the reset.
					double oldScroll = this.scroll.getScroll();
					boolean wasDown = this.isDown;

					this.scroll.setScroll(0.0);
					this.scroll.setStep((double) lineH / (double) sH);
					this.scroll.setExtent((double) getHeight() / (double) sH);
					// A pinned view jumps to the end: content 1000 high on a 250 page gives extent
					// 0.25 and scroll 0.75, showing the last 250 pixels.
					this.scroll.setScroll(wasDown ? 1.0 - this.scroll.getExtent() : oldScroll);
					this.scroll.layout();
				}

				// vypocitanie koordinatov na vykreslenie textu
				int sX = 0;
				// Top of the visible window in content pixels, for example 0.5 × 1000 = 500; it is
				// 0 when the content is shorter than the page.
				int sY = lastH < getHeight() ? 0 : (int) (this.scroll.getScroll() * (double)lastH);

				// Clamps to the last full page. When the content is shorter than the page this
				// goes negative (100 on 250 gives -150), so the translate bottom-aligns the
				// messages.
				if (this.isDown || sY > lastH - getHeight())
					sY = lastH - getHeight();

				// upravenie suradnicoveho systemu
				graphics.translate(-sX, -sY);

				// vykreslenie obsahu zoznamu
				draw(graphics, sX, sY, sW, getHeight(), false);

				// vratenie povodneho suradnicoveho systemu
				graphics.translate(sX, sY);
			}
		} catch (Exception e) {
			XLogger.exception(e,  "MessageList draw");
		}
	}

	/*
	 * Kreslenie obsahu zoznamu.
	 */
	private int draw(XGraphics graphics,
			int sX, int sY, int sW, int rH, boolean size) {

		// inicializacia vykresovacieho kontextu
		XColor color = this.scheme.chatBackground.border();
		color = color.average(XColor.COLOR_BLUE);

		//
		// vykreslenie zoznamu sprav
		//

		long timestamp = XDate.timestamp();
		// trans ends as the last message whose top lies above the click row; link ends as the last
		// hoverable part containing the click.
		ChatMessage trans = null;
		XString link = null;
		int posY = 0;

		for (int i = 0; i < chat.history.size(); i++) {
			ChatMessage m = chat.history.get(i); 

			// Uses content coordinates, so the scroll offset sY is added to the page-relative
			// mouseY.
			if (sY + mouseY > posY)
				trans = m;

			// vykreslenie casoveho udaja spravy
			graphics.setFont(this.getFont());
			graphics.setColor(scheme.chatTimeColor);

			// Elapsed time is split from milliseconds: 95 minutes gives hrs 1, min 35, shown as "1
			// hr ago"; 25 hours exceeds 24 and shows the date; exactly 24 shows "24 hrs ago".
			int min = (int) (((timestamp - m.time.getTimestamp()) / 1000 / 60) % 60);
			int hrs = (int) (((timestamp - m.time.getTimestamp()) / 1000 / 60) / 60);
			XString text = hrs > 24 ? m.time.format("MM/dd HH:mm")
					: hrs > 1 ? new XString("%d hrs ago", hrs)
							: hrs > 0 ? new XString("1 hr ago")
									: min > 1 ? new XString("%d mins ago", min)
											: min > 0 ? new XString("1 min ago")
													: new XString("secs ago");

			// The baseline sits at the row's vertical centre: with font size 12 and lineH 20 it is
			// posY + 16.
			graphics.drawText(text, 5.0, posY + (lineH + this.getFont().getSize()) / 2);
			int off = graphics.getNative().getFontMetrics().stringWidth(text.getNative());

			// vykreslenie mena pouzivatela
			// (v zavislosti od toho, ci je to aktualny pouzivatel)
			graphics.setColor(m.member == null ? scheme.chatBackground.border()
					: m.member.id.isEqual(ChatHandler.getInstance().user.id)
					? scheme.chatUserColor
							: affectColor(m.member.color));
			// Falls back to the member id when there is no name, and to an empty name when there
			// is no member.
			XString name = m.member == null ? new XString("")
					: m.member.name != null ? m.member.name : m.member.id;

			// Admins get a rounded badge 8 pixels wider than the name, starting at off + 12,
			// behind the name text.
			if (m.member != null && m.member.isAdmin) {
				XColor old = graphics.getColor();
				int eW = graphics.getNative().getFontMetrics().stringWidth(name.getNative());

				graphics.setColor(scheme.chatBackground.derive(+0.10, true));
				graphics.fillRoundRect(off + 7 + 5, posY + 4, eW + 8, this.getFont().getSize() + 2, 8, 8);
				graphics.setColor(scheme.chatBackground.derive(+0.20, true));
				graphics.drawRoundRect(off + 7 + 5, posY + 4, eW + 8, this.getFont().getSize() + 2, 8, 8);
				graphics.setColor(old);

				graphics.drawText(name + ":", off + 15, posY + (lineH + this.getFont().getSize()) / 2);
				off += eW + 15;
			} else {
				graphics.drawText(name + ":", off + 15, posY + (lineH + this.getFont().getSize()) / 2);
				off += graphics.getFont().getWidth(name, graphics) + 15;
			}

			// vykreslenie obsahu spravy
			// (zvyraznenie dolezitej spravy alebo spravy zvoleneho clena)
			XColor plain = m.isImportant && this.module.activeMember == null
					|| this.module.activeMember == m.member && this.module.activeMember != null
					? scheme.chatActiveColor
							: this.scheme.chatTextColor;

			// p is the drawing cursor; each part draw returns where the next part begins, wrapping
			// at sW.
			XPoint p = new XPoint(off + 10 + 5, posY);

			for (int j = 0; j < m.parts.size(); j++) {
				XString part = m.parts.get(j);
				// The first character selects how a part is drawn and whether it can be hovered;
				// cut(2) drops the first two characters before drawing.
				boolean ref = part.get(0) == 'L';
				boolean txt = part.get(0) == 'S';

				// Only 'L' and 'S' parts can be hovered, and only for a pending primary click. The
				// click counts when it lies past the part's start on its first row, or on any
				// lower row.
				boolean hover = !(ref || txt) || isRight || mouseX < 0 || mouseY < 0 ? false
						: ((sX + mouseX > p.x) && (sY + mouseY > p.y)) || (sY + mouseY > p.y + lineH);

				graphics.setColor(ref || txt ? color : plain);

				if (part.get(0) == 'E')
					p = paintHtmlString(graphics, part.cut(2).getNative(), p.x, 15, p.y, sW, lineH);
				else
					p = graphics.drawTextLines(part.cut(2), p.x, 30, p.y, sW, lineH, ref);

				// Together with the start test this brackets the click between the part's start
				// and end points across wrapped rows.
				if (hover && ((sX + mouseX < p.x && sY + mouseY < p.y + lineH)
						|| (sY + mouseY < p.y)))
					link = part;
			}

			// The next message starts one row below the last row this one used.
			posY = (int) p.y + lineH;
		}

		// ak nie je potrebne vygenerovat informacie o spracovani kliknutia
		if (mouseY < 0 || sY + mouseY > posY)
			trans = null;

		// Only the real pass acts, and only on a message with a hovered part or a secondary click;
		// a primary click off any part does nothing.
		if (!size && trans != null && (link != null || isRight)) {
			// vygenerovanie setu paramentrov na spracovanie nasledujucich prikazov
			// v prislusnom vlakne
			int px = mouseX;
			int py = mouseY;
			// Values are copied into effectively final locals because the lambda needs them and
			// the mouse fields are reset below.
			ChatMessage lms = trans;
			XString lj2 = link != null ? link.cut(2) : null;
			boolean llc = link != null && link.get(0) == 'L';

			// vykonanie daneho prikazu v inom vlakne
			Helper.submitToPool(() -> {
				processClick(px, py, lms, lj2, llc);
			});
		}

		// reset reakcie
		if (!size) {
			// Only the real pass resets, since the measuring pass runs first and the real pass
			// still needs the click.
			this.mouseY = -1;
			this.mouseX = -1;
		}

		// vratenie vysky obsahu
		return posY > lineH ? posY : lineH;
	}

	/**
	 * Paints the text as one cell, one font-height wide, through the shared label. A cell that
	 * does not fit moves once to the next row at dX and is then drawn. Empty text returns the
	 * cursor unchanged.
	 */
	private XPoint paintHtmlString(XGraphics graphics, String text, double rX, double dX, double rY, double sW, double rH) {
		if (text == null)
			return null;

		double iW = this.getFont().getHeight();
		XFont font = this.getFont();

		while (text.length() > 0) {
			// at the start of a line the part is drawn even when it does not fit
			if (rX + iW <= sW || iW <= 0 || rX <= dX) {
				graphics.translate(rX, rY + (rH + font.getHeight()) / 2);
				this.getLabel().setText(text);
				this.getLabel().setSize(15, 15);
				this.getLabel().getNative().paint(graphics.getNative());
				graphics.translate(-rX, -(rY + (rH + font.getHeight()) / 2));
				rX += iW;
				break;
			}
			// a part that does not fit goes to the next line
			rX = dX;
			rY += rH;
		}

		return new XPoint(rX, rY);
	}

	/**
	 * Creates the label on first use, with the icon font at the page font's height when that font
	 * was registered.
	 */
	private XLabel getLabel() {
		if (this.label == null) {
			this.label = new XLabel("");
			if (fontIconName != null)
				this.label.getNative().setFont(new Font(fontIconName, Font.PLAIN, getFont().getHeight()));
		}

		return this.label;		
	}


	/**
	 * A link is opened in the browser when register is set (an 'L' part), otherwise as module 29.
	 * Any other click builds the context menu at the click point.
	 */
	private void processClick(int pX, int pY, ChatMessage active, XString link, boolean register) {
		this.menu.setVisible(false);

		// kliknutie na cast spravy s odkazom otvori odkaz a ukonci spracovanie

		if (link != null) {
			// aktivovanie linku - v prehliadaci
			if (register)
				OneModule.get().showBrowser(link, true);

			// otvorenie odkazu v module aplikacie
			else
				OneModule.get().addModule(29, link, module);

			return;
		}

		this.active = active;

		// zostavenie kontextoveho menu pre aktivnu spravu
		this.menu.clear();
		this.menu.add(new XMenuItem("Copy Text", "copy", this));

		// This is a reference comparison with the current user object, not an id comparison like
		// the one used for coloring.
		if (active.member != null && active.member != ChatHandler.getInstance().user) {
			this.menu.add(new XMenuItem("Report Abuse", "abuse", this));

			// sukromny chat s priatelom
			if (active.member.isBuddy)
				this.menu.add(new XMenuItem("Start Private Chat", "chat", this));

			// pozvanie medzi priatelov
			else
				this.menu.add(new XMenuItem("Invite to Buddies", "invite", this));
		}

		// get info
		this.menu.add(new XMenuItem("Get User Info", "info", this));

		// odstranenie riadku
		if (chat.isConference && ChatHandler.getInstance().user.isAdmin)
			this.menu.add(new XMenuItem("Delete", "delete", this));

		// Each link becomes an item whose action is "link:" plus the link; onAction opens the text
		// after the ':'.
		if (active.links.isEmpty() == false)
			this.menu.addSeparator();

		for (int i = 0; i < active.links.size(); i++) {
			XString link2 = active.links.get(i);
			this.menu.add(new XMenuItem(link2, "link:" + link2, this));
		}

		// zobrazenie menu v mieste kliknutia
		this.menu.setVisible(true, this, pX, pY);
		this.menu.layout();
		this.menu.redraw();
	}

	/**
	 * Steps the color by 0.05 up to 16 times until its difference from the background exceeds 1.5.
	 * The sign is + when the background border is white and - otherwise. If the threshold is never
	 * reached, the last stepped color is returned.
	 */
	private XColor affectColor(XColor color) {
		double factor = scheme.chatBackground.border() == XColor.COLOR_WHITE ? +0.05 : -0.05;

		for (int i = 0; i < 16; i++) {
			if (color.difference(scheme.chatBackground) > 1.5)
				return color;

			color = color.derive(factor, true);
		}

		return color;
	}

	/**
	 * Refreshes, so the relative times are recomputed, only when the timer reports active as
	 * false.
	 */
	@Override
	public void onTimer(XString time, long task, boolean active) {
		if (!active)
			this.update(false);
	}

	@Override
	public void onAction(XString action, XComponent component, XEvent event) {
		// kopirovanie textu spravy
		if (action.isEqual("copy")) {
			XSystem.copy(active.message);
		}

		// nahlasenie zneuzitia
		else if (action.isEqual("abuse")) {
			// The confirmation dialog appears only when the report call returns true.
			boolean rep = ChatHandler.getInstance().reportAbuse(active.member, active);

			if (rep)
				XDialog.show(this.module, "Abuse Report", "Your report was submitted to " +
						Properties.getPublisher() + " administrators", false);
		}

		// vytvorenie sukromneho chatu
		else if (action.isEqual("chat")) {
			ChatRoom chat = ChatHandler.getInstance().createChat(null, active.member);
			this.module.createChat(chat, true);
		} else if (action.isEqual("invite")) {
			ChatHandler.getInstance().addBuddy(active.member.id, active.member.name);
		} else if (action.isEqual("info")) {
			new ProfileViewer(module, ProfileStore.getInstance().getProfile(active.member.id)).setVisible(true, this);
		}

		// odstranenie riadku z konferencie
		else if (action.isEqual("delete")) {
			// vytvorenie poziadavky na odstranenie spravy
			// The password goes in the POST body, not in the address that logs and histories keep.
			String req = "user="
					+ XLoader.encode(Properties.getUsername()) + "&auth=" + XLoader.encode(Properties.getPassword())
					+ "&sender=" + XLoader.encode(active.member.id) + "&message=" + XLoader.encode(active.message);
			// The response text is shown to the user as returned.
			XString resp = XLoader.loadFromURL(Properties.get("CHAT_DELETE_URL", "https://secure.chatadmin.example/phpscripts/mosaic/chat_admin.php"), req, true);

			XDialog.show(this.module, "Message from " + active.member.id, "Delete: " + resp, false);
		} else if (action.starts("link:")) {
			OneModule.get().showBrowser(XStringParser.after(action, ':'), true);
		}
	}

	@Override
	public void onPress(XString action, XComponent component, XEvent event) {
		// Recomputed on every press, so a press elsewhere clears it.
		this.isPushed = component == this.scroll && event.isPrimary;
	}

	@Override
	public void onRelease(XString action, XComponent component, XEvent event) {
		// spracovanie kratkeho kliknutia mysou
		if (event.isShort) {
			// A short release records the click; update then redraws, and the redraw processes it.
			this.mouseX = event.x;
			this.mouseY = event.y;
			this.isRight = !event.isPrimary || event.count > 1;

			this.update(false);
		}

		// Once a scrollbar drag ends, onExit runs with the flag cleared, so the bar hides if the
		// pointer has left the page.
		if (this.isPushed && component == this.scroll) {
			this.isPushed = false;
			onExit(action, component, event);
			return;
		}
	}

	@Override
	public void onEnter(XString action, XComponent component, XEvent event) {
		// zobrazenie prvku scrollbar-u
		this.scroll.setVisible(true);
		this.redraw();
	}

	@Override
	public void onExit(XString action, XComponent component, XEvent event) {
		// skrytie scrollbar-u
		if (this.isPushed)
			return;

		// Scrollbar events carry bar-local x, converted to page x by adding the bar's left edge.
		int px = component == this.scroll ? getWidth() - this.scroll.getWidth() + event.x : event.x;

		if (px <= 0 || px >= getWidth() ||
				event.y <= 0 || event.y >= getHeight()) {
			this.scroll.setVisible(false);
			this.redraw();
		}
	}

	@Override
	public void onMove(XString action, XComponent component, XEvent event) {
	}

	@Override
	public void onDrag(XString action, XComponent component, XEvent event) {
	}

	@Override
	public void onScroll(XString action, XComponent component, XEvent event) {
		// Pinned within two steps of the end: extent 0.25 and step 0.02 pin at scroll ≥ 0.71.
		if (component == this.scroll) {
			this.isDown = this.scroll.getScroll() >=
					1.0 - this.scroll.getExtent() - (this.scroll.getStep() * 2.0);

			this.redraw();
		}

		else {
			// Wheel input on the page moves the bar by step × event.scroll.
			this.scroll.setScroll(this.scroll.getScroll() + this.scroll.getStep() * event.scroll);
		}
	}
}
