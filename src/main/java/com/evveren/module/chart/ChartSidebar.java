/*
 * Vertical strip of chart tool buttons bound to a shared ChartScheme. The constructor creates ten
 * buttons, each given the module, the scheme, a hint and an action name, with this sidebar as
 * listener. It lays them out in three groups split by spacers. onAction turns a button's checked
 * index into scheme values and asks the handler to redraw. updateScheme runs the reverse mapping,
 * so the buttons reflect scheme changes made elsewhere.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

/**
 * Implements chart sidebar.
 */
public class ChartSidebar extends XPage implements XActionListener {

	// Variables
	private ChartButton navigate = null;
	private ChartButton fit = null;
	private ChartButton line = null;
	private ChartButton cross = null;
	private ChartButton grid = null;
	private ChartButton log = null;
	private ChartButton percent = null;
	private ChartButton look = null;
	private ChartButton annotation = null;
	private ChartButton snap = null;
	private ChartButton removeLast = null;
	private ChartButton removeAll = null;
	private ChartModule module = null;
	private ChartHandler handler = null;
	private ChartScheme scheme = null;

	/**
	 * Constructs chart sidebar component.
	 * 
	 * @param module module
	 * @param handler chart handler
	 * @param scheme chart scheme
	 */
	public ChartSidebar(ChartModule module, ChartHandler handler, ChartScheme scheme) {
		this.module = module;
		this.handler = handler;
		this.scheme = scheme;

		navigate = new NavigateChartButton(this.module, this.scheme, "Navigation Mode", "navigate", this);
		fit = new FitChartButton(this.module, this.scheme, "Zoom 1:1", "fit", this);
		line = new LineChartButton(this.module, this.scheme, "Line Type", "line", this);
		cross = new CrossChartButton(this.module, this.scheme, "Cursor Mode", "cross", this);
		grid = new GridChartButton(this.module, this.scheme, "Show/Hide Grid", "grid", this);
		log = new LogChartButton(this.module, this.scheme, "Logarithmic Scale", "log", this);
		percent = new PercentChartButton(this.module, this.scheme, "Percentage", "percent", this);
		look = new LookChartButton(this.module, this.scheme, "Show/Hide Annotations", "look", this);
		annotation = new AnnotationChartButton(this.module, this.scheme, "Draw Annotation", "draw", this);
		snap = new SnapChartButton(this.module, this.scheme, "Snap Points", "snap", this);

		// Build
		XPanel panel = new XPanel(false);
		panel.add(navigate);
		panel.add(fit);
		panel.add(new XSpacer(28, 14));
		panel.add(line);
		panel.add(cross);
		panel.add(grid);
		panel.add(log);
		panel.add(percent);
		panel.add(look);
		panel.add(new XSpacer(28, 14));
		panel.add(annotation);
		panel.add(snap);

		// The panel sits in a page padded by 7- and 6-pixel spacers on the left and right, and
		// that page becomes this component's header.
		XPage page = new XPage();
		page.setLeft(new XSpacer(7, 7));
		page.setRight(new XSpacer(6, 6));
		page.setCenter(panel);
		setHeader(page);
	}

	// Operations
	/**
	 * Updates chart scheme.
	 */
	public void updateScheme() {
		// Edit modes 1 and 2 belong to the navigate button (index = mode - 1). Other modes belong
		// to the annotation button (index = mode - 3, so mode 4 gives index 1). The button that
		// does not own the current mode keeps its previous index.
		boolean isNavigate = ((scheme.editMode == 1) || (scheme.editMode == 2));
		navigate.setCheckedIndex(isNavigate ? scheme.editMode - 1 : navigate.getCheckedIndex());
		// chartType is 1-based while button indices are 0-based; boolean flags map true to index 1
		// and false to 0.
		line.setCheckedIndex(scheme.chartType - 1);
		cross.setCheckedIndex(scheme.crossType);
		grid.setCheckedIndex(scheme.showGrid ? 1 : 0);
		look.setCheckedIndex(scheme.clearView ? 1 : 0);
		log.setCheckedIndex(scheme.logScale ? 1 : 0);
		percent.setCheckedIndex(scheme.isPercent ? 1 : 0);
		annotation.setCheckedIndex(isNavigate ? annotation.getCheckedIndex() : scheme.editMode - 3);
		snap.setCheckedIndex(scheme.snapPoints ? 1 : 0);
		redraw();
	}

	/**
	 * Called when event occurs.
	 * 
	 * @param action action
	 * @param sender sender
	 * @param event event
	 */
	public void onAction(XString action, XComponent sender, XEvent event) {
		// A negative index means nothing is selected, so the action is ignored and no redraw
		// happens.
		int index = sender.getCheckedIndex();
		if (index < 0)
			return;
		// Each mapping inverts updateScheme: navigate index 0 gives edit mode 1, draw index 0
		// gives edit mode 3, and line index 2 gives chartType 3.
		if (action.isEqual("navigate")) {
			scheme.editMode = index + 1;
		} else if (action.isEqual("fit")) {
			handler.resetCharts();
		} else if (action.isEqual("line")) {
			scheme.chartType = index + 1;
		} else if (action.isEqual("cross")) {
			scheme.crossType = index;
		} else if (action.isEqual("grid")) {
			scheme.showGrid = (index == 1);
		} else if (action.isEqual("look")) {
			scheme.clearView = (index == 1);
		} else if (action.isEqual("log")) {
			scheme.logScale = (index == 1);
		} else if (action.isEqual("percent")) {
			scheme.isPercent = (index == 1);
		} else if (action.isEqual("draw")) {
			scheme.editMode = index + 3;
		} else if (action.isEqual("snap")) {
			scheme.snapPoints = (index == 1);
		} else if (action.isEqual("last")) {
			handler.removeLayerLast(0);
		} else if (action.isEqual("all")) {
			handler.removeLayerAll(0);
		}
		// Charts are redrawn after every action with a non-negative index, including unrecognised
		// ones.
		handler.redrawCharts(true, true);
	}

}
