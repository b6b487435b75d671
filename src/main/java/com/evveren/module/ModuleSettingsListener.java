/*
 * Routes every action of the settings window by its id, writing each edit into the scheme and
 * reapplying it at once.
 */
package com.evveren.module;

import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XPair;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XNumberBox;
import com.fendafen.object.XString;

class ModuleSettingsListener implements XActionListener {
	
	private Module module = null;
	private ModuleScheme scheme = null;
	private ModuleSettings window = null;
	
	public ModuleSettingsListener(Module module, ModuleScheme scheme, ModuleSettings window) {
		this.module = module;
		this.scheme = scheme;
		this.window = window;
	}

	@Override
	public void onAction(XString id, XComponent source, XEvent event) {
		if (id.isEqual("fontSize") == true) {
			// fontSize and fontBold use separate ifs rather than the else chain below, but no id
			// matches more than one branch.
			this.scheme.moduleFontSize = ((XNumberBox)source).getInteger();
			this.window.updateScheme();
		}
		if (id.isEqual("fontBold") == true) {
			this.scheme.moduleFontBold = ((XCheckBox)source).getChecked();
			this.window.updateScheme();
		}
		if (id.isEqual("stockDecimals") == true) {
			this.scheme.stockDecimals = ((XNumberBox)source).getInteger();
			this.window.updateScheme();
		} else if (id.isEqual("forexDecimals") == true) {
			this.scheme.forexDecimals = ((XNumberBox)source).getInteger();
			this.window.updateScheme();
		} else if (id.isEqual("futuresDecimals") == true) {
			this.scheme.futuresDecimals = ((XNumberBox)source).getInteger();
			this.window.updateScheme();
		} else if (id.isEqual("skins") == true) {
			// The selected item is a skin pair; its JSON colors are parsed into the scheme, and an
			// empty slot leaves them unchanged.
			this.scheme.parseColors(((XJsonObject)((XPair<?, ?>)source.getCheckedItem()).value));
			this.window.updateScheme();
			this.window.redraw();
		} else if (id.isEqual("default") == true) {
			if (this.window.apply() == true) {
				// Stores the applied settings, built without share mode and with the shade added
				// as module_shade, in Module.DEFAULTS under this scheme's type.
				XJsonObject skin = this.scheme.buildSettings(false);
				skin.set("module_shade", this.scheme.shade.build());
				Module.DEFAULTS.set(this.scheme.type, skin);
			}
		} else if (id.isEqual("apply") == true) {
			// apply() and cancel() always return true, so Ok and Cancel always close the window.
			if (this.window.apply() == true) {
				this.window.setVisible(false);
			}
		} else if (id.isEqual("cancel") == true) {
			if (this.window.cancel() == true) {
				this.window.setVisible(false);
			}
		}
		return;
	}
}
