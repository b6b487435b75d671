/*
 * Settings window for one module's scheme. It offers layout and settings tabs with font, decimal,
 * skin and color controls, plus Ok, Cancel and Set as Default buttons, all reporting to one
 * ModuleSettingsListener. Edits are written straight into the scheme and applied at once. show()
 * records the scheme values it loads so cancel() can put them back, and apply() calls show() again
 * so the applied values become the recorded ones that any later cancel() writes back.
 */
package com.evveren.module;

import com.evveren.module.one.OneModule;
import com.evveren.module.one.OneScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XNumberBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTabHost;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;

public class ModuleSettings extends ModuleFrame {

	// STATICS
	public static final int SETTINGS_WINDOW_WIDTH = 560;
	public static final int SETTINGS_WINDOW_HEIGHT = 520;
	
	// VARIABLES
	
	protected XTabHost tabs = new XTabHost();
	/**
	 * Four button cells: Ok, Cancel, a spacer and Set as Default.
	 */
	protected XGrid controls = new XGrid(4, 1, 8, 8);
	
	private XCheckBox fontBoldBox = null;
	private XNumberBox fontSizeBox = null;
	private XNumberBox stockDecimalBox = null;
	private XNumberBox forexDecimalBox = null;
	private XNumberBox futuresDecimalBox = null;
	private XComboBox skins = null;
	
	/**
	 * One editor per scheme color, in the scheme's order, refreshed by show() and apply() and
	 * reverted by cancel().
	 */
	private XArray<ColorInfoItem> colors = new XArray<ColorInfoItem>();	
	// default values
	private int fontSizeDefault = 12;
	private int stockDecimalsDefault = 2;
	private int forexDecimalsDefault = 4;
	private int futuresDecimalsDefault = 4;
	/**
	 * Recorded values that cancel() writes back, each set only when its control exists;
	 * fontBoldDefault starts false.
	 */
	private boolean fontBoldDefault;
	
	private ModuleSettingsListener listener = null;
	private ModuleScheme scheme = null;	
	
	// CONSTRUCTOR
	
	public ModuleSettings(Module module, ModuleScheme scheme) {
		super(module, "Settings", ModuleSettings.SETTINGS_WINDOW_WIDTH, ModuleSettings.SETTINGS_WINDOW_HEIGHT, false);
		this.scheme = scheme;
		this.listener = new ModuleSettingsListener(this.module, this.scheme, this);
		
		this.setBackground(XColor.COLOR_BLACK);
		
		this.tabs.setAutohide(true);
		this.tabs.getHeader().setGravity(1, 2);
		
		this.controls.add(new XButton("Ok", "apply", this.listener));
		this.controls.add(new XButton("Cancel", "cancel", this.listener));
		this.controls.add(new XSpacer(0, 0));
		this.controls.add(new XButton("Set as Default", "default", this.listener));
		
		XPage controlsPage = new XPage();
		controlsPage.setSpacing(16, 10);
		controlsPage.setLeft(new XSpacer(0, 0));
		controlsPage.setRight(new XSpacer(0, 0));
		controlsPage.setCenter(this.controls);
		controlsPage.setFooter(new XSpacer(0, 0));
		
		XPage tabsPage = new XPage();
		tabsPage.setSpacing(16, 8);
		tabsPage.setLeft(new XSpacer(0, 0));
		tabsPage.setRight(new XSpacer(0, 0));
		tabsPage.setCenter(this.tabs);
		tabsPage.setFooter(controlsPage);
		
		this.setCenter(tabsPage);
	}
	
	public XPage buildLayoutTab() {
		// The size range of 4 to 32 matches the clamp in ModuleScheme.validateSettings.
		this.fontSizeBox = new XNumberBox(12.0, 4.0, 32.0, 1.0, "fontSize", this.listener);
		this.fontBoldBox = new XCheckBox("Bold", false, "fontBold", this.listener);
		// Items are the scheme's skin pairs; the listener reads the JSON value of the selected
		// pair.
		this.skins = new XComboBox(this.scheme.skins.buildArray(), 0, "skins", this.listener);
		
		XPanel fontbox = new XPanel(true, 8, 8);
		fontbox.add(new XLabel("Font:", 3));
		fontbox.add(this.fontSizeBox); fontbox.add(this.fontBoldBox);
		XPanel skinbox = new XPanel(true, 16, 8);
		skinbox.add(new XLabel("Skin:", 3));
		skinbox.add(this.skins);
		XGrid headerbox = new XGrid(3, 1); headerbox.add(fontbox); headerbox.add(skinbox);
		XPage page = new XPage();
		page.setHeader(headerbox);
		page.setCenter(this.buildLayoutColors());
		this.tabs.add("Layout", page);
		return page;
	}
	public XScroll buildLayoutColors() {
		// Cleared first so that building the grid again does not leave editors from an earlier
		// build.
		this.colors.clear();
		XGrid grid = new XGrid(2, this.scheme.colors.size(), 12, 2);
		// Includes color 0, the module shade, so the grid has one label and editor row per scheme
		// color.
		for (int i = 0; i < this.scheme.colors.size(); i++) {
			ColorInfoItem colorbox = new ColorInfoItem(this, this.scheme.colors.get(i).value);
			this.colors.add(colorbox);
			grid.add(new XLabel(this.scheme.colors.get(i).key, 3));
			grid.add(colorbox);
		}
		return new XScroll(grid, false, true);
	}
	
	public XPage buildSettingsTab() {
		// The initial 2 is replaced by the scheme value in show(); the range is 0 to 8 places.
		this.stockDecimalBox = new XNumberBox(2.0, 0.0, 8.0, 1.0, "stockDecimals", this.listener);
		this.forexDecimalBox = new XNumberBox(2.0, 0.0, 8.0, 1.0, "forexDecimals", this.listener);
		this.futuresDecimalBox = new XNumberBox(2.0, 0.0, 8.0, 1.0, "futuresDecimals", this.listener);
		
		XPanel stockbox = new XPanel(true, 8, 2);
		stockbox.add(new XLabel("Stock Decimal Places:", 3));
		stockbox.add(this.stockDecimalBox);
		stockbox.get(0).setSize(140, -1);
		XPanel forexbox = new XPanel(true, 8, 2);
		forexbox.add(new XLabel("Forex Decimal Places:", 3));
		forexbox.add(this.forexDecimalBox);
		forexbox.get(0).setSize(140, -1);
		XPanel futuresbox = new XPanel(true, 8, 2);
		futuresbox.add(new XLabel("Futures Decimal Places:", 3));
		futuresbox.add(this.futuresDecimalBox);
		futuresbox.get(0).setSize(140, -1);
		
		XPanel columnbox = new XPanel(false);
		columnbox.add(new XSpacer(32, 32));
		columnbox.add(stockbox);
		columnbox.add(forexbox);
		columnbox.add(futuresbox);
		
		XPage page = new XPage();
		page.setHeader(columnbox);
		this.tabs.add("Settings", page);
		return page;
	}
	
	// OVERRIDES
	
	@Override
	public void setVisible(boolean show, XComponent parent, int location, int x, int y, int z) {
		boolean isVisible = this.getVisible();
		// The position arguments are ignored, and the window is always placed against
		// OneModule.get() with fixed values. Hiding a window that was visible reverts any
		// unapplied edits through cancel().
		super.setVisible(show, OneModule.get(), 0, 0, 2, 2);
		if ((isVisible == true) && (show == false)) {
			this.cancel();
		}
	}
	
	// UTILS
	
	public void show() {
		this.show(-1);
	}
	/**
	 * On the first call while hidden the skin box is used without a null check, so buildLayoutTab
	 * must have run.
	 */
	public void show(int tab) {
		this.setText(this.scheme.name.append(" Settings"));
		
		// Each control's scheme value is loaded and recorded as the value cancel() restores;
		// controls not built yet are skipped.
		if (this.fontSizeBox != null) {
			this.fontSizeBox.setNumber(this.scheme.moduleFontSize);
			this.fontSizeDefault = this.scheme.moduleFontSize;
		}
		if (this.stockDecimalBox != null) {
			this.stockDecimalBox.setNumber(this.scheme.stockDecimals);
			this.stockDecimalsDefault = this.scheme.stockDecimals;
		}
		if (this.forexDecimalBox != null) {
			this.forexDecimalBox.setNumber(this.scheme.forexDecimals);
			this.forexDecimalsDefault = this.scheme.forexDecimals;
		}
		if (this.futuresDecimalBox != null) {
			this.futuresDecimalBox.setNumber(this.scheme.futuresDecimals);
			this.futuresDecimalsDefault = this.scheme.futuresDecimals;
		}
		if (this.fontBoldBox != null) {
			this.fontBoldBox.setChecked(this.scheme.moduleFontBold);
			this.fontBoldDefault = this.scheme.moduleFontBold;
		}

		if (this.getVisible() == false) {
			// The listener is detached while the box is reset, so selecting "Custom" here does not
			// fire a skin change. The Custom slot is filled with the colors current at opening, so
			// choosing it later returns to them.
			this.skins.removeActionListener(this.listener);
			if (this.scheme.skins.isEmpty() == false) {
				this.scheme.skins.get(0).value = this.scheme.buildColors();
			}
			this.skins.setCheckedIndex(0);	// "Custom"
			this.skins.addActionListener(this.listener);
		}
		
		for (int i = 0; i < this.colors.size(); i++) {
			this.colors.get(i).update();
		}
		this.tabs.setCheckedIndex(tab);
		// Styling and showing happen only when the window is hidden; an already visible window
		// just refreshes its values.
		if (this.getVisible()) {
			return;
		}

		this.get(4).setBackground(XColor.COLOR_WHITE);
		this.tabs.setStyle(2, null);
		this.controls.setStyle(2, null);
		XComponent.setFonts(this.tabs, false, XFont.bold(12), null, null);

		this.setVisible(true);
	}
	
	/**
	 * For example, if the size is changed from 12 to 14 and applied, show() records 14, and a
	 * later cancel() writes 14 back rather than 12.
	 */
	protected boolean apply() {
		for (int i = 0; i < this.colors.size(); i++) {
			this.colors.get(i).update();
		}
		this.updateScheme();
		this.show();
		return true;
	}
	protected boolean cancel() {
		// Only fields whose control exists are restored, matching what show() recorded.
		if (this.fontSizeBox != null) this.scheme.moduleFontSize = this.fontSizeDefault;
		if (this.stockDecimalBox != null) this.scheme.stockDecimals = this.stockDecimalsDefault;
		if (this.forexDecimalBox != null) this.scheme.forexDecimals = this.forexDecimalsDefault;
		if (this.futuresDecimalBox != null) this.scheme.futuresDecimals = this.futuresDecimalsDefault;
		if (this.fontBoldBox != null) this.scheme.moduleFontBold = this.fontBoldDefault;
		
		for (int i = 0; i < colors.size(); i++) {
			colors.get(i).cancel();
		}
		
		this.updateScheme();
		return true;
	}
	protected void updateScheme() {
		this.module.updateScheme();
		XComponent parent = this.module.getParent();
		if (parent != null) {
			// The cast requires OneModule's scheme to be a OneScheme, otherwise a
			// ClassCastException is thrown.
			parent.setBackground(((OneScheme)OneModule.get().getScheme()).backgroundOrigin);
		}
	}
}
