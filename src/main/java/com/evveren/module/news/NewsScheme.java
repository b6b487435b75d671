/*
 * Holds the news module's skin colours and display flags, and saves and loads them, together with
 * the news filter, as a plain settings string split on semicolons. build registers the colours
 * with the inherited scheme and asks the NewsSettingsWindow to build its tabs. parsePlainSettings
 * reads header, layout, filter and colour sections in that order, and buildPlainSettings writes
 * them in the same order. Layout and filter values move to and from the owning NewsModule's news
 * object, and the settings window edits showBrowser and showTwitter directly on this object.
 */
package com.evveren.module.news;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

///////////////////////////////////////////////////////////////
/**
 * Module Scheme.
 */
///////////////////////////////////////////////////////////////
public class NewsScheme extends ModuleScheme
{
	// colors
	public XColor			line1TextColor			= new XColor("CCCCCC");

	public XColor			line1Color				= new XColor("000000");

	public XColor			line1Active				= new XColor("3366FF");

	public XColor			line2TextColor			= new XColor("CCCCCC");

	public XColor			line2Color				= new XColor("333333");

	public XColor			line2Active				= new XColor("3366FF");

	public XColor			borderColor				= new XColor("333333");

	public XColor			hintTextColor			= new XColor("CCCCCC");

	public XColor			hintBorderColor			= new XColor("808080");

	public XColor			hintBackground			= new XColor("222222");

	// precalcs
	public	XColor			line1ColorOrigin		= new XColor(line1Color.build());

	/**
	 * Copies of the default backgrounds taken when the object is built; build registers
	 * line1ColorOrigin and this copy, not line1Color or line2Color, so edits made through the
	 * colour list land in the copies.
	 */
	public	XColor			line2ColorOrigin		= new XColor(line2Color.build());

	/**
	 * Saved as the first layout flag; the settings window changes it live and puts it back on
	 * cancel.
	 */
	public	boolean			showBrowser				= true;

	/**
	 * Saved inverted in the layout section, so a T there means hidden.
	 */
	public	boolean			showTwitter				= true;

	///////////////////////////////////////////////////
	// locals
	private NewsModule		module					= null;

	private NewsSettingsWindow			window					= null;

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	public NewsScheme(NewsModule module)
	{
		super("Newsroom - 1000's of Curated Sources", 5, null);
		this.module = module;
		// The window is created here, before build runs, because build calls its tab builders and
		// getWindow returns it.
		this.window = new NewsSettingsWindow(module, this);
		this.isLinkable = true;
	}
	
	
	///////////////////////////////////////////////////////////////
	// getWindow
	///////////////////////////////////////////////////////////////
	public ModuleSettings getWindow()
	{
		return(window);
	}

	///////////////////////////////////////////////////////////////
	// build
	///////////////////////////////////////////////////////////////
	public void build()
	{
		super.build("NEWS_SKIN");

		addColor("News Line 1 Text Color", line1TextColor);
		addColor("News Line 1 Background", line1ColorOrigin);
		addColor("News Line 1 Active Background", line1Active);

		addColor("News Line 2 Text Color", line2TextColor);
		addColor("News Line 2 Background", line2ColorOrigin);
		addColor("News Line 2 Active Background", line2Active);

		addColor("News Border Color", borderColor);

		addColor("Hint Text Color", hintTextColor);
		addColor("Hint Border Color", hintBorderColor);
		addColor("Hint Background", hintBackground);

		// The settings tab creates the check boxes that NewsSettingsWindow.show later sets.
		window.buildLayoutTab();
		window.buildSettingsTab();

	}

	///////////////////////////////////////////////////////////////
	// parse plain settings
	///////////////////////////////////////////////////////////////
	public void parsePlainSettings(XString settings)
	{
		XStringParser parser = new XStringParser(settings);

		// The header is read first, and the version checks below use the version field as it
		// stands after this call. For a 1.1 string of the form header;filter;colors, the layout
		// step is skipped and showBrowser, showTwitter and the stock flag keep their current
		// values.
		parsePlainHeader(parser.next(';'));

		if (version >= 1.2) parsePlainLayout(parser.next(';'));
		if (version >= 1.1) parsePlainFilter(parser.next(';'));
		parsePlainColors(parser.next(';'));

		// Checks against 1.2, the format that buildPlainSettings writes.
		validateSettings(1.2);
	}

	///////////////////////////////////////////////////////////////
	// build plain settings
	///////////////////////////////////////////////////////////////
	public XString buildPlainSettings(boolean full)
	{
		// Writes all four sections in the order a 1.2 parse reads them; only the header depends on
		// full.
		return (new XString("%s;%s;%s;%s", buildPlainHeader(full), buildPlainLayout(), buildPlainFilter(), buildPlainColors()));
	}

	///////////////////////////////////////////////////////////////
	// parse plain layout
	///////////////////////////////////////////////////////////////
	private void parsePlainLayout(XString layout)
	{
		XStringParser parser = new XStringParser(layout);

		showBrowser = parser.nextBoolean();
		module.news.setStock(parser.nextBoolean());
		// For example, a third flag of T leaves showTwitter false.
		showTwitter = !parser.nextBoolean();	// stored flag means twitter is hidden

	}

	///////////////////////////////////////////////////////////////
	// build plain layout
	///////////////////////////////////////////////////////////////
	private XString buildPlainLayout()
	{
		// Writes three flags as T or F, then five constant F characters. With browser on, stock
		// off and twitter shown, the result is TFF followed by FFFFF; parsePlainLayout reads only
		// the first three.
		return (new XString().append(showBrowser ? 'T' : 'F', module.news.getStock() ? 'T' : 'F',
								     showTwitter ? 'F' : 'T', "FFFFF"));
	}

	///////////////////////////////////////////////////////////////
	// parse plain filter
	///////////////////////////////////////////////////////////////
	private void parsePlainFilter(XString filter)
	{
		XStringParser parser = new XStringParser(filter);

		// Fields are split on '|' and the whole section on ';', so a value that contains either
		// character would shift the fields after it.
		module.news.setFilter(parser.next('|'));
		module.news.setCategory(parser.next('|'));
		module.news.setSource(parser.next('|'));

		// Keeps the stock box text in step with the filter just loaded.
		module.stockBox.setText(module.news.getFilter());
	}

	///////////////////////////////////////////////////////////////
	// build plain filter
	///////////////////////////////////////////////////////////////
	private XString buildPlainFilter()
	{
		return (new XString("%s|%s|%s",  module.news.getFilter(), module.news.getCategory(),
				module.news.getSource()));
	}

}
