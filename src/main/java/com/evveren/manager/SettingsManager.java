/*
 * A dialog listing saved settings revisions, each with a Restore button. The list is fetched off
 * the UI thread and filled in later on the Swing thread. A restore takes effect at once through
 * OneModule.restore and sets isApplied. Apply just closes the dialog and keeps the restore. Cancel
 * reverts with restore(-1, 0), the same pair the "Restore Latest Settings" button sends.
 */
package com.evveren.manager;

import com.evveren.connection.SettingsLoader;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import javax.swing.SwingUtilities;

	public class SettingsManager extends ModuleFrame implements XActionListener {

		private XPanel			body			= new XPanel(false, 1, 1);
		/**
		 * Set once any restore has run, and never cleared. It makes Cancel revert to the latest
		 * settings.
		 */
		private boolean			isApplied		= false;

		/**
		 * Only the newest dialog is tracked, and a new one hides the old.
		 */
		private static SettingsManager			instance			= null;

		/**
		 * Construct object.
		 *
		 * @param module Module
		 *
		 */
		public SettingsManager(Module module) {
			super(module, "Manage Settings Revisions", 430, 400, false);
			setFont(XFont.bold(11));

			if (instance != null) {
				instance.setVisible(false);
			}
			instance = this;

			XPanel titleL = new XPanel(true);
			titleL.add(new XSpacer(8, 8));
			titleL.add(createTitle("Type", 120));
			titleL.add(createTitle("Date/Time", 130));
			titleL.add(createTitle("Restore Revision", 125));

			XPanel footerL = new XPanel(true, 8, 8, 3, 2);
			// Parsed by the same "restore:" handler as the row buttons, giving restore(-1, 0).
			footerL.add(new XButton("Restore Latest Settings", "restore:-1:0", this));
			footerL.add(new XSpacer(120, 8));
			footerL.add(new XButton("Cancel", "cancel", this));
			footerL.add(new XButton("Apply", "apply", this));

			XPage boxL = new XPage();
			boxL.setHeader(body);

			setHeader(titleL);
			setCenter(new XScroll(boxL, false, true));
			setFooter(footerL);

			// The revisions load in the background, so the dialog appears empty at first.
			Helper.submitToPool(this::loadRevisions);
		}

		private void loadRevisions() {
			XString response = SettingsLoader.loadRevisions();
			// A null response or an empty array leaves the list empty and shows no message.
			if (response == null) return;

			XJsonArray objects = new XJsonArray(response);
			if (objects.isEmpty()) return;
			// The rows are built on the Swing thread, which may be painting the dialog meanwhile.
			SwingUtilities.invokeLater(() -> {
				for (int i=0; i<objects.size(); i++) {
					XJsonObject object = objects.get(i);
					// The tag fills the Type column and the timestamp fills Date/Time. Missing
					// fields fall back to id 0 and empty text.
					body.add(new SettingsLine(object.getInteger("id", 0), object.getString("tag", ""), object.getString("timestamp", ""), this));
				}

				// Layout and redraw are needed because the rows are added after the dialog was
				// built.
				setStyle(0, null);
				layout();
				redraw();
			});
		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {

			if (action.isEqual("apply")) {
				setVisible(false);
			}

			else if (action.isEqual("cancel")) {
				if (isApplied) {
					// Revert only when something was restored; otherwise there is nothing to undo.
					OneModule.get().restore(-1, 0);
				}
				setVisible(false);
			}

			else if (action.starts("restore:")) {
				// Example: "restore:5:2" skips to the first ':', reads 5 and then 2, and calls
				// restore(5, 2).
				XStringParser params = new XStringParser(action);
				params.find(':');
				int divider = params.nextInteger(':');
				int width = params.nextInteger(':');
				OneModule.get().restore(divider, width);
				isApplied = true;
			}

		}

		private static XComponent createTitle(Object text, int width) {
			XLabel component = new XLabel(text, 0x01);
			component.setFont(XFont.bold(12));
			component.setSize(width, 28);
			return component;
		}

	}
