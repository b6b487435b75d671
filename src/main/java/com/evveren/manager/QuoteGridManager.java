/*
 * A dialog that lists one row for each Screamer or Watchlist view frame in the active control and
 * lets the user rename grids, set display options, add new grids, close grids or share one with a
 * buddy. Changes stay pending in the rows: "remove" and "clear" only move rows into the removed
 * list, and scheme values are written and removed frames hidden only on Apply. Cancel hides every
 * frame whose row is marked new. Only one dialog is tracked at a time, and building another hides
 * the previous one.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.screamer.ScreamerScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XNumberBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

	public class QuoteGridManager extends ModuleFrame implements XActionListener {

		private XPanel			body			= new XPanel(false, 1, 1);
		private XMenuPopup		sendMenu		= new XMenuPopup();

		/**
		 * Row whose Share button last opened the send menu; the later "send:" action shares this
		 * row's frame, so it must be set before that menu is used.
		 */
		private GridLine		active			= null;
		/**
		 * Rows taken out of the list but not yet acted on. Apply hides all of their frames; Cancel
		 * hides only those marked new.
		 */
		private XArray<GridLine> removed		= new XArray<>();

		private static QuoteGridManager			instance			= null;

		/**
		 * Construct object.
		 *
		 * @param module Module
		 *
		 */
		public QuoteGridManager(Module module) {
			super(module, "Edit Quote Grids", 928, 600, false);

			// A second dialog replaces the first instead of both editing the same frames.
			if (instance != null) {
				instance.setVisible(false);
			}
			instance = this;

			// onAction handles the "addBuddy" action and the actions starting with "send:" that
			// come from this popup.
			OneModule.get().addBuddyMenu(sendMenu, "addBuddy", "send", this);

			XPanel header = new XPanel(true);
			header.add(new XSpacer(8, 8));
			header.add(createTitle("Quote Grid Name", 170));
			header.add(createTitle("View", 42));
			header.add(createTitle("Share", 72));
			header.add(createTitle("Edit Grid", 106));
			header.add(createTitle("Total", 38));
			header.add(createTitle("Ticks", 38));
			header.add(createTitle("Tick Box", 54));
			header.add(createTitle("3D Cells", 58));
			header.add(createTitle("Font Size", 80));
			header.add(createTitle("Stock/FX/Futures Decimals", 180));

			for (int i=0; i<OneModule.get().control.active.frames.size(); i++) {
				ViewFrame frame = OneModule.get().control.active.frames.get(i);
				// Only Screamer and Watchlist frames get a row.
				if (frame.module.getScheme().type == Module.MODULE_SCREAMER || frame.module.getScheme().type == Module.MODULE_WATCHLIST) {
					// Rows for frames that already exist are built with false; rows for frames
					// created by "add" are built with true.
					body.add(new GridLine(frame, false, this));
				}
			}

			XPanel buttons = new XPanel(true, 8, 8, 3, 2);
			buttons.add(new XButton("Add more Quote Grids", "add", this));
			buttons.add(new XSpacer(128, 8));
			buttons.add(new XButton("Cancel", "cancel", this));
			buttons.add(new XButton("Close All", "clear", this));
			buttons.add(new XButton("Apply", "apply", this));

			XPage page = new XPage();
			page.setHeader(body);

			setHeader(header);
			setCenter(new XScroll(page, false, true));
			setFooter(buttons);
		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {

			if (action.isEqual("add")) {
				ViewFrame frame = OneModule.get().addModule(2, null, null);
				// A null frame means no grid was created, so no row is added.
				if (frame != null) {
					body.add(new GridLine(frame, true, this));
					setStyle(0, null);
					layout();
				}
			}

			else if (action.isEqual("remove")) {
				// The button's parent is its row. Only the row is detached here; its frame stays
				// open until Apply.
				GridLine line = (GridLine)component.getParent();
				removed.add(line);
				body.erase(line);
				layout();
			}

			else if (action.isEqual("show")) {
				GridLine line = (GridLine)component.getParent();
				line.frame.setFocused(true);
			}

			else if (action.isEqual("send")) {
				active = (GridLine)component.getParent();
				// Pressing the same button again closes the popup, which opens just under the
				// button.
				sendMenu.setVisible(!sendMenu.getVisible(), component, 0, component.getHeight());
			}

			else if (action.isEqual("clear")) {
				// Every row is queued as removed before the body is emptied, so Apply hides all
				// frames and Cancel can still keep them.
				for (int i=0; i<body.size(); i++) {
					removed.add((GridLine)body.get(i));
				}
				body.clear();
				layout();
			}

			else if (action.isEqual("cancel")) {
				// New frames are hidden whether their row was removed or kept. Pre-existing frames
				// stay, and the edits in their rows are dropped.
				for (int i=0; i<removed.size(); i++) {
					GridLine line = removed.get(i);
					if (line.isNew) {
						line.frame.setVisible(false);
					}
				}
				for (int i=0; i<body.size(); i++) {
					GridLine line = (GridLine)body.get(i);
					if (line.isNew) {
						line.frame.setVisible(false);
					}
				}
				OneModule.get().control.active.redraw();
				setVisible(false);
			}

			else if (action.isEqual("apply")) {
				// Row children are read by fixed position: 0 is the name, 7, 9, 11 and 13 are
				// check boxes, 15 is the font size and 16 to 18 are the decimals. A change to the
				// row layout must keep these indices in step.
				for (int i=0; i<body.size(); i++) {
					GridLine line = (GridLine)body.get(i);
					line.frame.rename(line.get(0).getText());
					ScreamerScheme scheme = (ScreamerScheme)line.frame.module.getScheme();
					// With no scheme the frame is still renamed, but no options are written.
					if (scheme != null) {
						scheme.showTotal = line.get(7).getChecked();
						scheme.showChangeTicks = line.get(9).getChecked();
						scheme.showTickBox = line.get(11).getChecked();
						scheme.show3D = line.get(13).getChecked();
						scheme.moduleFontSize = ((XNumberBox)line.get(15)).getInteger();
						scheme.stockDecimals = ((XNumberBox)line.get(16)).getInteger();
						scheme.forexDecimals = ((XNumberBox)line.get(17)).getInteger();
						scheme.futuresDecimals = ((XNumberBox)line.get(18)).getInteger();
						line.frame.module.updateScheme();
					}
				}
				for (int i=0; i<removed.size(); i++) {
					GridLine line = removed.get(i);
					// Removed frames are hidden only now, after the kept rows have been applied.
					line.frame.setVisible(false);
				}
				setVisible(false);
			}

			else if (action.isEqual("addBuddy")) {
				new MemberSearcher(module).setVisible(true, this);
			}
			else if (action.starts("send:")) {
				// The text after the first ':' is passed to share along with the share data built
				// from the remembered row's frame.
				ChatHandler.getInstance().share(XStringParser.after(action, ':'), active.frame.buildShare());
			}

			else if (action.starts("settings:")) {
				GridLine line = (GridLine)component.getParent();
				// The integer after ':' is handed to the scheme window's show.
				line.frame.module.getScheme().getWindow().show(XStringParser.afterInteger(action, ':'));
			}

		}

		/**
		 * Bold column heading with a fixed width and a height of 28.
		 */
		private static XComponent createTitle(Object text, int width) {
			XLabel component = new XLabel(text, 0x01);
			component.setFont(XFont.bold(12));
			component.setSize(width, 28);
			return component;
		}

	}
