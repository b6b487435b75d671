/*
 * Hosts a credit table view: the constructor makes the scheme, and build creates the toolbar and
 * table, applies the parsed settings and colors, and loads the configured symbols as rows. Symbols
 * typed in the toolbar reach the table through setSymbol, and getScreamer finds or opens another
 * module and focuses it. Toolbar and table stay null until build runs, so setSymbol and destroy
 * need build first.
 */
package com.evveren.module.credit;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.credit.table.CreditTable;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;

public class CreditModule extends Module {
	private CreditScheme scheme = null;
	
	public CreditToolbar toolbar = null;
	public CreditTable table = null;

	/**
	 * Starts from the defaults stored under 43, the same number CreditScheme passes to its
	 * superclass, and puts the symbols into the filter section, creating that section when the
	 * defaults lack one.
	 */
	public static XJsonObject createSettings(Object symbols) {
		XJsonObject settings = new XJsonObject(DEFAULTS.get(Integer.valueOf(43)));

		XJsonObject filter = settings.get("filter");
		if(filter == null) settings.set("filter", filter = new XJsonObject());
		filter.set("symbols", symbols);

		return settings;
	}

	public CreditModule(Module parent) {
		scheme = new CreditScheme(this, parent);
	}

	public ModuleScheme getScheme() {
		return scheme;
	}

	public void build(XJsonObject settings) {
		setLoading(0.3, "Building Settings");
		scheme.build();

		setLoading(0.5, "Creating Components");
		toolbar = new CreditToolbar(this, scheme);
		table = new CreditTable(this, scheme);

		setLoading(0.7, "Parsing Settings");
		// Runs once the table exists and before setSymbol, so parsed symbols replace the scheme
		// default before any rows are added.
		scheme.parseSettings(settings);
		
		updateScheme();
		setSymbol(scheme.symbols);

		setHeader(toolbar);
		setCenter(table);
	}

	public void destroy() {
		table.clear();
	}

	public void setSymbol(XString symbols) {
		// Spaces become commas so either separator works: "AAA BBB,CCC" turns into "AAA,BBB,CCC"
		// and yields three addCredit calls.
		XStringParser parser = new XStringParser(symbols.replace(" ", ","));
		while(!parser.isEmpty()) table.addCredit(parser.next(','));
	}

	public void updateScheme() {
		setBackground(scheme.background);
		setStyle(0, scheme.background);

		redraw();
	}

	public void setViewMode(boolean viewMode) {
		if(toolbar != null) toolbar.setVisible(!viewMode);

		if(table != null) table.setViewMode(viewMode);
	}

	public Module getScreamer() {
		Module module = scheme.parent != null && scheme.parent.isActive() ? scheme.parent : null;
		if(module == null) {
			ViewFrame frame = OneModule.get().control.active.find(2);
			if(frame != null) module = frame.module;
		}
		if(module == null) {
			ViewFrame frame = OneModule.get().control.active.find(6);
			if(frame != null) module = frame.module;
		}
		if(module == null) {
			ViewFrame frame = OneModule.get().addModule(2, null, this);
			if(frame != null) module = frame.module;
		}
		if(module != null) {
			// Waits at most 10 × 500 ms, five seconds in all, for loading to finish, blocking the
			// calling thread meanwhile.
			for(int i = 0; i < 10 && module.isLoading(); i++) XTimer.sleep(500);
			module.getParent().setFocused(true);
		}
		return module;
	}
}
