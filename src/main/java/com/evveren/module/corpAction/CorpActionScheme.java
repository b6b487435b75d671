/*
 * Holds the module's colours and its current symbol. It registers the colours with the settings
 * window and turns them into a "header;colours;symbol" string and back. Version 1.0 strings carry
 * no colour field, so the symbol is the second field. Parsing ends by passing the symbol to the
 * module, which starts a load.
 */
package com.evveren.module.corpAction;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class CorpActionScheme extends ModuleScheme
{
	public XColor background = new XColor("000000");
	public XColor menuColor = new XColor("888888");
	public XColor symbolColor = new XColor("FF9900");
	public XColor titleColor = new XColor("99FFFF");
	public XColor fieldColor = new XColor("999999");
	public XColor valueColor = new XColor("FFFFFF");
	public XString symbol = new XString("GOOG");

	private CorpActionModule module = null;
	private ModuleSettings window = null;


	public CorpActionScheme(CorpActionModule module, Module parent)
	{
		super(null, 20, parent);

		this.module = module;
		this.window = new ModuleSettings(module, this);
		this.isLinkable = true;
	}


	@Override
	public ModuleSettings getWindow()
	{
		return window;
	}


	/**
	 * Each addColor registers the named field object with the settings window, and buildLayoutTab
	 * then runs once all six are registered.
	 */
	public void build()
	{
		super.build("CORP_ACTION_SKIN");

		addColor("Background", background);
		addColor("Menu Text Color", menuColor);
		addColor("Ticker Color", symbolColor);
		addColor("Title Color", titleColor);
		addColor("Field Color", fieldColor);
		addColor("Value Color", valueColor);

		window.buildLayoutTab();
	}


	@Override
	public void parsePlainSettings(XString settings)
	{
		XStringParser pts = new XStringParser(settings);

		parsePlainHeader(pts.next(';'));

		// For example, "h;GOOG" at version 1.0 sets only the symbol, while "h;c;GOOG" at 1.1 also
		// reads the colours. A missing symbol field keeps the current symbol.
		if (version == 1.0)
		{
			symbol = pts.next(';', symbol);

		}
		else if (version >= 1.1)
		{
			parsePlainColors(pts.next(';'));
			symbol = pts.next(';', symbol);
		}

		// Loads the parsed symbol, so the module's toolbar and panel must already exist.
		module.setSymbol(symbol);

		validateSettings(1.1);
	}


	@Override
	public XString buildPlainSettings(boolean isDefault)
	{
		return new XString("%s;%s;%s", buildPlainHeader(isDefault), buildPlainColors(), symbol);
	}
}
