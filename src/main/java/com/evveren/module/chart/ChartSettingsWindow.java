/*
 * Chart settings dialog that edits a ChartScheme live and can roll the edits back. show copies
 * eleven scheme flags into flagStart and loads them into the checkboxes. Each toggle writes
 * straight to the scheme and calls module.updateScheme, so the chart previews the change at once.
 * cancel restores the copies and apply commits the rollover field selection. After the superclass
 * step succeeds, both trim the scheme's color list back to colorCount. Both build methods must run
 * before show, since show touches every checkbox slot.
 */
package com.evveren.module.chart;

import com.evveren.connection.StockField;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleSettings;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

class ChartSettingsWindow extends ModuleSettings implements XActionListener {

	// Variables
	private StockFieldManager tipFields = new StockFieldManager();
	/**
	 * buildSettingsTab fills slots 0 to 8 and buildTipTab fills 9 and 10; slot i maps to the same
	 * scheme flag in show, cancel and onAction.
	 */
	private XCheckBox[] flagBoxes = new XCheckBox[11];
	/**
	 * Flag values captured by show, indexed like flagBoxes, and written back by cancel.
	 */
	private boolean[] flagStart = new boolean[flagBoxes.length];
	private ChartScheme scheme = null;

	/**
	 * Constructs chart window.
	 * 
	 * @param module module
	 * @param scheme chart scheme
	 */
	public ChartSettingsWindow(Module module, ChartScheme scheme) {
		super(module, scheme);
		this.scheme = scheme;
	}

	// Build
	public XPage buildTipTab() {
		flagBoxes[9] = new XCheckBox("Show Rollover Info", false, "check", this);
		flagBoxes[10] = new XCheckBox("Show Indicators Values", false, "check", this);
		// The indicator-values option is visible only for advanced schemes.
		flagBoxes[10].setVisible(scheme.isAdvanced);
		XGrid grid = new XGrid(2, 1);
		grid.add(flagBoxes[9]);
		grid.add(flagBoxes[10]);
		tipFields.setHeader(grid);
		tabs.add("Rollover Info", tipFields);
		return tipFields;
	}

	public XPage buildSettingsTab() {
		flagBoxes[0] = new XCheckBox("Show Gradient", false, "check", this);
		flagBoxes[1] = new XCheckBox("Show Grid", false, "check", this);
		flagBoxes[2] = new XCheckBox("Colored Volume", false, "check", this);
		flagBoxes[3] = new XCheckBox("Percentage", false, "check", this);
		flagBoxes[4] = new XCheckBox("Logarithmic Scale", false, "check", this);
		flagBoxes[5] = new XCheckBox("Snap Points", false, "check", this);
		flagBoxes[6] = new XCheckBox("Show Day End", false, "check", this);
		flagBoxes[7] = new XCheckBox("Show Pre/Post", false, "check", this);
		flagBoxes[8] = new XCheckBox("Show Previous Close", false, "check", this);
		// The second argument is the number of placed boxes plus the two spacers: 6+2=8 when
		// advanced, 4+2=6 otherwise.
		XGrid grid = new XGrid(1, (scheme.isAdvanced ? 6 : 4) + 2, 2, 2);
		grid.add(new XSpacer(0, 0));
		if (scheme.isAdvanced) {
			grid.add(flagBoxes[0]);
			grid.add(flagBoxes[1]);
			grid.add(flagBoxes[2]);
			grid.add(flagBoxes[3]);
			grid.add(flagBoxes[4]);
			grid.add(flagBoxes[5]);
		} else {
			// Basic schemes place only gradient, grid, percentage and log scale; colored volume
			// and snap points are left out.
			grid.add(flagBoxes[0]);
			grid.add(flagBoxes[1]);
			grid.add(flagBoxes[3]);
			grid.add(flagBoxes[4]);
		}
		grid.add(new XSpacer(0, 0));
		XPage page = super.buildSettingsTab();
		page.setCenter(grid);
		return page;
	}

	// Events
	public void show(int mode) {
		// Loads the rollover field editor from the simple history field set, with the tip's
		// current selection.
		tipFields.update(StockField.FIELDS_HISTORY_SIMPLE, scheme.stockTip.getFields());
		flagStart[0] = scheme.showGradient;
		flagStart[1] = scheme.showGrid;
		flagStart[2] = scheme.isColored;
		flagStart[3] = scheme.isPercent;
		flagStart[4] = scheme.logScale;
		flagStart[5] = scheme.snapPoints;
		flagStart[6] = scheme.showDayEnd;
		flagStart[7] = scheme.showPost;
		flagStart[8] = scheme.showClose;
		flagStart[9] = scheme.showStockInfo;
		flagStart[10] = scheme.showIndicatorInfo;
		for (int i = 0; i < flagBoxes.length; i++)
			flagBoxes[i].setChecked(flagStart[i]);
		// Only a ChartModule supplies a handler; for other modules the first tab is left as it is.
		ChartHandler handler = (module instanceof ChartModule) ? ((ChartModule)module).handler : null;
		if (handler != null) {
			// Indicator colors are built first, then the color layout is rebuilt and placed in the
			// first tab, which must be an XPage for the cast.
			for (int i = 0; i < handler.indicators.size(); i++)
				scheme.buildIndicatorColors(handler.indicators.get(i));
			XScroll scroll = buildLayoutColors();
			scroll.setStyle(2, null);
			XComponent.setFonts(scroll, false, XFont.bold(12), null, null);
			((XPage)tabs.get(0)).setCenter(scroll);
			layout();
		}
		super.show(mode);
	}

	protected boolean apply() {
		// The tip fields are written before super.apply, so they stay set even when super.apply
		// returns false.
		scheme.stockTip.setFields(tipFields.getFields());
		if (!super.apply())
			return false;
		// Removes at index colorCount until the size matches; for example, 7 colors with
		// colorCount 5 removes index 5 twice.
		while (scheme.colors.size() > scheme.colorCount)
			scheme.colors.remove(scheme.colorCount);
		show();
		return true;
	}

	protected boolean cancel() {
		// Undoes the live edits made by onAction. The tip field selection needs no undo because
		// only apply writes it.
		scheme.showGradient = flagStart[0];
		scheme.showGrid = flagStart[1];
		scheme.isColored = flagStart[2];
		scheme.isPercent = flagStart[3];
		scheme.logScale = flagStart[4];
		scheme.snapPoints = flagStart[5];
		scheme.showDayEnd = flagStart[6];
		scheme.showPost = flagStart[7];
		scheme.showClose = flagStart[8];
		scheme.showStockInfo = flagStart[9];
		scheme.showIndicatorInfo = flagStart[10];
		if (!super.cancel())
			return false;
		while (scheme.colors.size() > scheme.colorCount)
			scheme.colors.remove(scheme.colorCount);
		return true;
	}

	public void onAction(XString action, XComponent sender, XEvent event) {
		// Senders are matched by identity, and updateScheme runs for every check action, even when
		// no box matches.
		if (action.isEqual("check")) {
			if (sender == flagBoxes[0]) {
				scheme.showGradient = sender.getChecked();
			} else if (sender == flagBoxes[1]) {
				scheme.showGrid = sender.getChecked();
			} else if (sender == flagBoxes[2]) {
				scheme.isColored = sender.getChecked();
			} else if (sender == flagBoxes[3]) {
				scheme.isPercent = sender.getChecked();
			} else if (sender == flagBoxes[4]) {
				scheme.logScale = sender.getChecked();
			} else if (sender == flagBoxes[5]) {
				scheme.snapPoints = sender.getChecked();
			} else if (sender == flagBoxes[6]) {
				scheme.showDayEnd = sender.getChecked();
			} else if (sender == flagBoxes[7]) {
				scheme.showPost = sender.getChecked();
			} else if (sender == flagBoxes[8]) {
				scheme.showClose = sender.getChecked();
			} else if (sender == flagBoxes[9]) {
				scheme.showStockInfo = sender.getChecked();
			} else if (sender == flagBoxes[10]) {
				scheme.showIndicatorInfo = sender.getChecked();
			}
			module.updateScheme();
		}
	}

}
