/*
 * One row in the settings-revision list, holding a name label, a description label and a Restore
 * button. The button's action is "restore:" followed by the revision tag derived from the name,
 * ':' and the id. SettingsManager reads these as the two ':'-separated integers after "restore:".
 */
package com.evveren.manager;

import com.evveren.connection.SettingsLoader;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;

	class SettingsLine extends XPanel {

		/**
		 * Construct object.
		 *
		 * @param id int
		 * @param name XString
		 * @param desc XString
		 * @param listener XActionListener
		 *
		 */
		SettingsLine(int id, XString name, XString desc, XActionListener listener) {
			super(true, 4, 1);
			add(createLabel(name, 120));
			add(createLabel(desc, 150));
			add(new XButton("Restore", "restore:"+SettingsLoader.getRevisionTag(name)+':'+id, listener));
		}

		private static XComponent createLabel(Object text, int width) {
			XLabel component = new XLabel(text, 0x01);
			component.setSize(width, -1);
			return component;
		}

	}
