/*
 * Hosts a news view with a toolbar (search box, Clear, a Keyword/Ticker radio pair, category and
 * portfolio combos, and a launch button) above a NewsList. Toolbar actions are routed to the
 * list's setters. The list calls rebuildToolbar after each refilter so the controls mirror its
 * state. Action listeners are detached while the combos are updated, so programmatic selection
 * does not re-enter onAction. build must run before setSymbol, setViewMode or onAction, which use
 * the components without null checks.
 */
package com.evveren.module.news;

import com.evveren.connection.Connection;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XKeyListener;
import com.fendafen.component.XPanel;
import com.fendafen.component.XRadioBox;
import com.fendafen.component.XSearchBox;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class NewsModule extends Module implements XActionListener, XKeyListener
{
	private XPanel				toolbar		= null;
	public XSearchBox			stockBox	= null;
	private XRadioBox			keywordBox	= null;
	private XRadioBox			symbolBox	= null;

	private XComboBox			categoryBox	= null;
	private XComboBox			portfolioBox	= null;
	
	public NewsList				news		= null;
	private NewsScheme			scheme		= null;
	
	public static XJsonObject createSettings (Object value)
	{
		// Reads this module's default settings: the version before '|', then the general section,
		// then the background (from 1.2) or a fixed default.
		XStringParser parser = new XStringParser(Module.getPlainSettings(Module.DEFAULTS.get(5)));

		double version = parser.nextDouble('|');

		XString general = parser.next(';');
		XString background = (version >= 1.2) ? parser.next(';') : new XString("FFFFFFFF");

		// skip the field added in 1.1
		if (version >= 1.1)
			parser.find(';');

		// Rewrites the settings as a 1.2 string with value inserted. The background is split into
		// its first character and its text from index 2 onward, and the rest of the defaults is
		// appended unchanged.
		return Module.getJsonSettings(new XString("1.2|%s;%cT%s;%s||;%s", general, background.get(0), background.cut(2), value, parser.end()));
	}

	public NewsModule ()
	{
		this.scheme = new NewsScheme(this);
	}

	@Override
	public ModuleScheme getScheme ()
	{
		return this.scheme;
	}

	@Override
	public void build (XJsonObject settings)
	{
		setLoading(0.30, "Building Settings");

		this.scheme.build();

		setLoading(0.40, "Creating Components");

		this.toolbar = new XPanel(true, 2, 1);

		this.stockBox = new XSearchBox("", 10, false, "search", this);

		this.keywordBox = new XRadioBox("Keyword", true, null, "search:false", this);
		// Both radios share one group. Their action names carry the ticker mode as a boolean after
		// ':', which onAction parses.
		this.symbolBox = new XRadioBox("Ticker", false, this.keywordBox.getGroup(), "search:true", this);

		this.categoryBox = new XComboBox(null, -1, "category", this);
		this.portfolioBox = new XComboBox(null, -1, "portfolio", this);
		
		this.stockBox.setHint("Search News");
		this.stockBox.setAutoClear(false);
		
		this.categoryBox.setSize(140, -1);

		setLoading(0.50, "Building News");

		this.news = new NewsList(this.scheme, this);
		
		setLoading(0.60, "Parsing Settings");
		
		// Settings are parsed only after the list exists and before the layout is built.
		this.scheme.parseSettings(settings);
		
		setLoading(0.80, "Building Layout");

		this.toolbar.add(this.stockBox);
		this.toolbar.add(new XButton("Clear", "clear", this));
		this.toolbar.add(this.keywordBox);
		this.toolbar.add(this.symbolBox);
		this.toolbar.add(new XSpacer(4, 4));
		this.toolbar.add(this.categoryBox);
		this.toolbar.add(this.portfolioBox);
		this.toolbar.add(new XSpacer(4, 4));
		this.toolbar.add(new XButton("Top Business News", "launch:4", this));

		setHeader(this.toolbar);
		setCenter(this.news);

		// Runs after the layout is set, and also forces the list to refilter through newsUpdate.
		updateScheme();
		
		this.stockBox.addKeyListener(this);

		// Subscribing the list means portfolio edits refilter the Portfolio view and refresh the
		// toolbar.
		PortfolioStore.getInstance().addListener(this.news);
	}

	@Override
	public void destroy ()
	{
		if (this.news != null)
			this.news.destroy();
	}

	@Override
	public void refresh ()
	{
		if (this.news != null)
		{
			// reset connection
			Connection.getInstance().removeNewsListener(this.news);
			Connection.getInstance().addNewsListener(this.news);
			
			news.requestNews();
		}
	}

	@Override
	public void updateScheme ()
	{
		// Stripe colours are reset to their origin values, and the module background becomes their
		// average.
		scheme.line1Color.set(scheme.line1ColorOrigin);
		scheme.line2Color.set(scheme.line2ColorOrigin);
		
		this.setBackground(scheme.line1Color.average(scheme.line2Color));
		this.setStyle(0, this.getBackground());
		
		if (this.news != null)
			this.news.newsUpdate(null, null, -1);

		redraw();
	}

	@Override
	public void setSymbol (XString symbol)
	{
		// Switches to ticker mode, puts the symbol in the box and runs the search as if it had
		// been typed.
		news.setStock(true);
		updateScheme();

		stockBox.setText(symbol);
		onAction(new XString("search"), null, null);
	}

	@Override
	public void setViewMode (boolean clearance)
	{
		toolbar.setVisible(!clearance);
		news.scroll.setVisible(!clearance);
	}

	public void rebuildToolbar (boolean isStock, XString filter, XString category, XString source)
	{
		// Allows up to four retries if rebuilding throws.
		rebuildToolbar(isStock, filter, category, source, 4);
	}

	private void rebuildToolbar (boolean isStock, XString filter, XString category, XString source, int tries)
	{				
		if (this.keywordBox == null || this.symbolBox == null || this.categoryBox == null || this.portfolioBox == null)
			return; 
		
		try
		{
			if (isStock)
				symbolBox.setChecked(true);
			else 
				keywordBox.setChecked(true);
	
			XArray<XString> allCategories = Connection.getInstance().getNewsCategories();
	
			// Maps the list's category to a combo index: the ALL constant when empty, the
			// PORTFOLIO constant for "Portfolio", otherwise its position in the server's category
			// list.
			int selectedCategory = (category == null || category.isEmpty()) ? Connection.NEWS_CATEGORY_ALL :
				category.isEqual("Portfolio") ? Connection.NEWS_CATEGORY_PORTFOLIO :  allCategories.index(category);
			
			categoryBox.removeActionListener(this);
		
			try
			{
				// Items are replaced only when the count differs, so a renamed category list of
				// the same size keeps its old items.
				if (categoryBox.getItems() == null || categoryBox.getItems().length != allCategories.size())
					categoryBox.setItems(allCategories.buildArray());
	
				categoryBox.setCheckedIndex(selectedCategory);
			}
			finally
			{
				// The listener is re-added even if setting the items or the selection throws.
				categoryBox.addActionListener(this);
			}
			
			portfolioBox.setVisible(selectedCategory == Connection.NEWS_CATEGORY_PORTFOLIO);
			
			int selectedID = XStringParser.parseInteger(source, -1);
			int selectedPortfolio = PortfolioStore.getInstance().index(PortfolioStore.getInstance().getByID(selectedID));
			
			portfolioBox.removeActionListener(this);
			
			// The combo keeps "All" at index 0, so store index i maps to item i+1, and an unknown
			// id selects 0.
			if (portfolioBox.getItems() == null || portfolioBox.getItems().length != PortfolioStore.getInstance().size() + 1)
			{
				XObject[] portfolioItems = new XObject[PortfolioStore.getInstance().size() + 1];
				
				portfolioItems[0] = new XString("All");

				for (int index = 0; index < PortfolioStore.getInstance().size(); index++)
					portfolioItems[index + 1] = PortfolioStore.getInstance().get(index);
				
				portfolioBox.setItems(portfolioItems);
			}
				
			portfolioBox.setCheckedIndex((selectedPortfolio < 0) ? 0 : selectedPortfolio + 1);
				
			portfolioBox.addActionListener(this);
		}
		catch (Exception exception)
		{
			// On failure it retries with one fewer try, and logs once no tries are left.
			if (tries > 0)
				rebuildToolbar(isStock, filter, category, source, tries - 1);
			else
				XLogger.exception(exception, "NewsModule rebuildToolbar");
		}
	}
	
	@Override
	public void onAction (XString name, XComponent component, XEvent event)
	{
		if (name.isEqual("search"))
		{
			XString find = stockBox.getText().trim();

			news.setFilter((find.isEmpty() == false) ? find : null);
		}
		else if (name.isEqual("clear"))
		{
			stockBox.setText("");
			news.setFilter(null);
		}
		else if (name.isEqual("category"))
		{
			int checked = categoryBox.getCheckedIndex();
			
			// Combo indexes map back to the list: ALL becomes null, PORTFOLIO becomes "Portfolio",
			// anything else becomes the checked item's text. The portfolio combo is reset to
			// "All".
			news.setCategory((checked == Connection.NEWS_CATEGORY_ALL) ? null : 
				(checked == Connection.NEWS_CATEGORY_PORTFOLIO) ? new XString("Portfolio") : XString.get(categoryBox.getCheckedItem()));
				
			portfolioBox.setCheckedIndex(0);
			portfolioBox.setVisible(checked == Connection.NEWS_CATEGORY_PORTFOLIO);
		}
		else if (name.isEqual("portfolio"))
		{
			int checked = portfolioBox.getCheckedIndex();
			
			// Index 0 (or nothing checked) means all portfolios. Otherwise the id is passed as
			// decimal text, which the list parses back.
			news.setSource((checked <= 0) ? null : new XString("%d", ((Portfolio) portfolioBox.getCheckedItem()).id));
		}
		else if (name.starts("search:"))
		{
			news.setStock(XStringParser.afterBoolean(name, ':'));
		}
		else if (name.starts("launch:"))
		{
			OneModule.get().launch(XStringParser.afterInteger(name, ':'), null);
		}
	}

	@Override
	public void onKey (XString name, XComponent component, XEvent event)
	{
		// Every key in the search box reruns the search; setFilter ignores text that has not
		// changed.
		if (component == stockBox)
			onAction(new XString("search"), component, null);
	}
}
