/*
 * Holds the process-wide list of portfolios as a singleton, fills it from one of several sources,
 * writes it back, and tells registered listeners of changes. Loading goes through loadPortfolios,
 * loadDefaults or loadFromScreamer; each turns its input into Portfolio objects and passes them to
 * add, which applies the portfolio limit and ensures a leading group entry. Saving runs build to
 * turn the list into a JSON object and savePortfolios to store it in the settings, a file or a
 * URL, with updatePortfolios handing that work to a pool thread. The isLoaded flag links the two
 * sides: build returns null until a load has set it.
 */
package com.evveren.connection;

import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class PortfolioStore extends XArray<Portfolio>
{
	/**
	 * Default in the legacy line format; it is a single line, so loadDefaults creates one
	 * portfolio from it unless the PORTFOLIO_DEFAULT_SETTINGS property replaces it with other
	 * legacy text or JSON.
	 */
	public XString defaults = new XString("Sample|0|FFFFFFFF;GOOG;AAPL;MSFT");
	/**
	 * Overridden from properties by the constructor; portfolioLimit makes add and insert return
	 * null once the store holds that many portfolios.
	 */
	public int portfolioLimit = 30;
	public int stockLimit = 200;
	/**
	 * isLoaded is set by a successful load, cleared by clear, and checked by build and
	 * loadPortfolios; autosave is read from loaded data, written back by build, and lets
	 * updatePortfolios save without force.
	 */
	public boolean isLoaded = false;
	public boolean autosave = false;
	
	/**
	 * Called in insertion order, on the thread that made the change.
	 */
	private XArray<PortfolioListener> listeners;
	
	private static PortfolioStore instance;
	
	/**
	 * Converts legacy text, one portfolio per newline-separated line, into the JSON shape the
	 * loaders read: version 1.0 plus a portfolios array whose entries come from
	 * Portfolio.getJsonSettings. Empty input gives an empty array.
	 */
	private static XJsonObject getJsonSettings(XString data)
	{
		 XJsonArray list = new XJsonArray();
		 XStringParser parser = new XStringParser(data);
		 while (!parser.isEmpty())
		 {
			 XString object = parser.next('\n');
			 list.add(Portfolio.getJsonSettings(object));
		 }

		 XJsonObject root = new XJsonObject();
		 root.set("version", 1.0);
		 root.set("portfolios", list);
		 
		 return root;
	}
	
	/**
	 * Synchronized so two concurrent first calls cannot create two stores.
	 */
	public static synchronized PortfolioStore getInstance()
	{
		if (instance == null) instance = new PortfolioStore();
		return instance;
	}
	
	/**
	 * Each property falls back to the field's initial value when unset.
	 */
	private PortfolioStore()
	{
		defaults = Properties.get("PORTFOLIO_DEFAULT_SETTINGS", defaults);
		portfolioLimit = Properties.getInteger("PORTFOLIO_LIMIT", portfolioLimit);
		stockLimit = Properties.getInteger("PORTFOLIO_STOCK_LIMIT", stockLimit);
		
		listeners = new XArray<PortfolioListener>();
	}
	
	/**
	 * Empties the store and keeps the instance, so the views listening to it hear of the reload.
	 */
	public void clear()
	{
		super.clear();
		notifyPortfolioChange(null);
		isLoaded = false;
		autosave = false;
	}
	
	/**
	 * Linear search; returns the first portfolio with that id, or null.
	 */
	public Portfolio getByID(int id)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).id == id) return get(i);
		}
		
		return null;
	}
	
	/**
	 * Returns an existing portfolio that isEqual to the one built from the JSON instead of adding
	 * a duplicate; otherwise goes through add, so it returns null when the store is full.
	 */
	public Portfolio addShare(XJsonObject object)
	{
		Portfolio share = new Portfolio(null, object);
		
		for (int i = 0; i < size(); i++)
			if (get(i).isEqual(share)) return get(i);
		
		return add(share);
	}
	
	public Portfolio add(Portfolio unknown)
	{
		// With the default limit of 30 and 30 portfolios stored, this returns null and listeners
		// hear nothing.
		if (size() >= portfolioLimit) return null;
		if (super.add(unknown) == null) return null;
		
		// The first stock must be a group entry. If it is missing, one named after the portfolio
		// is put at index 0 before listeners hear of it.
		PortfolioStock stock = unknown.get(0);
		if (stock == null || stock.type != PortfolioStock.TYPE_GROUP) 
			unknown.insert(new PortfolioStock(unknown.name, PortfolioStock.TYPE_GROUP, null), 0);
		notifyPortfolioChange(unknown);
		
		return unknown;
	}
	
	/**
	 * Unlike add, insert does not put a group entry at index 0.
	 */
	public Portfolio insert(Portfolio element, int index)
	{
		if (size() >= portfolioLimit || super.insert(element, index) == null) return null;
		notifyPortfolioChange(element);
		return element;
	}
	
	/**
	 * set applies no limit check.
	 */
	public Portfolio set(Portfolio element, int index)
	{
		if (super.set(element, index) == null) return null;
		notifyPortfolioChange(element);
		return element;
	}
	
	public Portfolio remove(int index)
	{
		// Refusing below two portfolios means remove and erase never empty the store; only clear
		// does.
		if (size() < 2) return null;
		Portfolio element = super.remove(index);
		if (element == null) return null;
		notifyPortfolioChange(element);
		return element;
	}
	
	public Portfolio erase(Portfolio element)
	{
		if (size() < 2 || super.erase(element) == null) return null;
		notifyPortfolioChange(element);
		return element;
	}
	
	/**
	 * The new listener gets portfolioChanged(null) at once, so it can build its view from the
	 * current contents.
	 */
	public void addListener(PortfolioListener item)
	{
		listeners.add(item);
		item.portfolioChanged(null);
	}
	
	public void removeListener(PortfolioListener item)
	{
		listeners.erase(item);
	}
	
	/**
	 * A null portfolio, sent by clear and addListener, stands for a change to the whole list.
	 */
	public void notifyPortfolioChange(Portfolio portfolio)
	{
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).portfolioChanged(portfolio);
	}
	
	public void notifyStockAdd(Portfolio portfolio, PortfolioStock stock)
	{
		// Stock events for null or silent portfolios are dropped; notifyPortfolioChange has no
		// such filter.
		if (portfolio == null || portfolio.isSilent) return;
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).stockAdded(portfolio, stock); 
	}
	
	public void notifyStockRemove(Portfolio portfolio, PortfolioStock stock)
	{
		if (portfolio == null || portfolio.isSilent) return;
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).stockRemoved(portfolio, stock); 
	}
	
	public void notifyStockChanged(Portfolio portfolio, PortfolioStock stock)
	{
		if (portfolio == null || portfolio.isSilent) return;
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).stockChanged(portfolio, stock);
	}
	
	public void notifyStockOrder(Portfolio portfolio, PortfolioStock stock)
	{
		if (portfolio == null || portfolio.isSilent) return;
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).stockOrder(portfolio, stock);
	}
	
	/**
	 * Makes a network request on every call; false when no login or password is set or the
	 * response is blank.
	 */
	public boolean hasScreamerPortfolios()
	{
		XString data = loadScreamerData();
		return data != null && !data.trim().isEmpty();
	}
	
	public synchronized boolean loadPortfolios()
	{
		// Loads once; later calls return true without reading until clear resets isLoaded.
		if (isLoaded) return true;
    	
    	// portfolio location: file path or URL
    	XString portfolio = Properties.get(Properties.PORTFOLIO_LOCATION, null);
    	// With a configured location this returns true without adding portfolios or setting
    	// isLoaded; for an http or https location it only issues the request through XLoader.
    	if (portfolio != null)
    	{
    		if (portfolio.lowerCase().starts("https://") || portfolio.lowerCase().starts("http://"))
    			XLoader.loadFromURL(portfolio, null, true);
    		return true;
    	}
		
    	XString data = SettingsLoader.loadSettings("Portfolios");
		try
		{
			// Stored settings may be JSON or legacy text; legacy text is converted first.
			XJsonObject object = XJsonObject.isJson(data) ? new XJsonObject(data) : getJsonSettings(data);
			autosave = object.getBoolean("autosave", autosave);
			
			XJsonArray array = object.getArray("portfolios");
			if (array != null)
			{
				for (int i = 0; i < array.size(); i++)
					add(new Portfolio(null, array.get(i)));
			}
		}
		catch (Exception e)
		{
			// Portfolios added before the failure stay; the module's notifyPortfolios flag is set.
			XLogger.exception(e, "load portfolios");
			OneModule.get().notifyPortfolios = true;
		}
		
		// Data that was present but produced no portfolios sets the same flag; an empty store
		// returns false and leaves isLoaded unset.
		if (isEmpty() && data != null && !data.trim().isEmpty()) OneModule.get().notifyPortfolios = true; 
		if (isEmpty()) return false;
		
		isLoaded = true;
		return true;
	}
	
	public synchronized boolean loadDefaults()
	{
		// Each default portfolio passes through add, so the limit and the leading group entry
		// apply.
		XJsonObject object = XJsonObject.isJson(defaults) ? new XJsonObject(defaults) : getJsonSettings(defaults);
		autosave = object.getBoolean("autosave", autosave);
		XJsonArray array = object.getArray("portfolios");
		for (int i = 0; i < array.size(); i++)
			add(new Portfolio(null, array.get(i)));
		isLoaded = true;
		return true;
	}
	
	public synchronized boolean loadFromScreamer()
	{
		// The response is lines of TAG=value: PORTFOLIOS lists names separated by '|', and each
		// numbered tag holds, for one portfolio, a '|' list whose k-th entry belongs to the k-th
		// stock.
		XStringParser data = new XStringParser(loadScreamerData());
		if (data.isEmpty()) return false;
		
		// Becomes false once at least one portfolio has been built.
		boolean isEmpty = true;
		
		XArray<XString> portfolios = null;
		XStringParser stocks[] = null;
		XStringParser bases[] = null; 
		XStringParser cuts[] = null;
		XStringParser dates[] = null;
		XStringParser commissions[] = null;
		XStringParser highs[] = null;
		XStringParser lows[] = null;
		XStringParser profits[] = null;
		XStringParser losses[] = null;
		XStringParser volumes[] = null;
		XStringParser profitRatios[] = null;
		XStringParser lossRatios[] = null;
		
		while (!data.isEmpty())
		{
			XString tag = data.next('=');
			XString value = data.next('\n');
			
			if (tag == null || tag.isEmpty()) continue;
			// An empty value is stored as null.
			if (value == null || value.isEmpty()) value = null;
			
			if (tag.isEqual("PORTFOLIOS"))
			{
				portfolios = new XArray<XString>();
				XStringParser str = new XStringParser(value);
				while (!str.isEmpty())
					portfolios.add(str.next('|'));
					
				// A PORTFOLIOS line with no names stops the import; the arrays are sized to the
				// name count so each numbered tag has a slot.
				if (portfolios.isEmpty()) return false;
				
				stocks = new XStringParser[portfolios.size()];
				bases = new XStringParser[portfolios.size()];
				cuts = new XStringParser[portfolios.size()];
				dates = new XStringParser[portfolios.size()];
				commissions = new XStringParser[portfolios.size()];
				highs = new XStringParser[portfolios.size()];
				lows = new XStringParser[portfolios.size()];
				profits = new XStringParser[portfolios.size()];
				losses = new XStringParser[portfolios.size()];
				volumes = new XStringParser[portfolios.size()];
				profitRatios = new XStringParser[portfolios.size()];
				lossRatios = new XStringParser[portfolios.size()];
				
				continue;
			}
			
			// the tag ends with the 1-based portfolio number
			int idx = -1;
			// Parses from the first digit: STOCKS2 gives idx 1, while a tag with no digit or with
			// number 0 leaves idx below zero and is skipped.
			for (int i = 0; i < tag.size(); i++)
			{
				if (tag.get(i) >= '0' && tag.get(i) <= '9')
				{
					idx = XStringParser.parseInteger(tag.cut(i), 0) - 1;
					break;
				}
			}
			if (idx < 0) continue;
			
			// A numbered tag before PORTFOLIOS aborts with false, since the arrays are not yet
			// allocated; numbers past the name list are ignored.
			if (portfolios == null) return false;
			if (idx >= portfolios.size()) continue;
			
			// Tags match by prefix; PERGAIN and PERLOSS do not start with GAIN or LOSS, so the
			// branch order does not mix them up.
			if (tag.starts("STOCKS"))
				stocks[idx] = new XStringParser(value);
			else if (tag.starts("BASES"))
				bases[idx] = new XStringParser(value);
			else if (tag.starts("SHARES"))
				cuts[idx] = new XStringParser(value);
			else if (tag.starts("PURCHASEDATE"))
				dates[idx] = new XStringParser(value); 
			else if (tag.starts("COMMISSION"))
				commissions[idx] = new XStringParser(value);
			else if (tag.starts("PHIGH"))
				highs[idx] = new XStringParser(value);
			else if (tag.starts("PLOW"))
				lows[idx] = new XStringParser(value);
			else if (tag.starts("GAIN"))
				profits[idx] = new XStringParser(value);
			else if (tag.starts("LOSS"))
				losses[idx] = new XStringParser(value);
			else if (tag.starts("VOLUME"))
				volumes[idx] = new XStringParser(value);
			else if (tag.starts("PERGAIN"))
				profitRatios[idx] = new XStringParser(value);
			else if (tag.starts("PERLOSS"))
				lossRatios[idx] = new XStringParser(value);
		}
		
		if (portfolios == null) return false;
		
		for (int i = 0; i < portfolios.size(); i++)
		{
			// Stocks come from the STOCKS list; every other list is read one entry per stock in
			// step with it.
			Portfolio unknown = new Portfolio(portfolios.get(i), null);
			
			while (!stocks[i].isEmpty())
			{	
				PortfolioStock stock = new PortfolioStock(stocks[i].next('|'), 0, null);
				
				// Missing entries take -3.2E07 for these market values and 0.0 for base, shares
				// and commission below.
				stock.high = highs[i].nextDouble('|', -3.2E07);
                stock.low = lows[i].nextDouble('|', -3.2E07);
                stock.volume = volumes[i].nextLong('|', -32000000L);
                stock.gain = profits[i].nextDouble('|', -3.2E07);
                stock.loss = losses[i].nextDouble('|', -3.2E07);
                stock.gainRatio = profitRatios[i].nextDouble('|', -3.2E07);
                stock.lossRatio = lossRatios[i].nextDouble('|', -3.2E07);
                
                stock.base = bases[i].nextDouble('|', 0.0);
                stock.shares = cuts[i].nextDouble('|', 0.0);
                stock.commission = commissions[i].nextDouble('|', 0.0);
                
                // Purchase dates are eight digits in month, day, year order; a missing one gives
                // null.
                stock.purchase = dates[i].nextDate('|', "MMddyyyy", null);
                
                // A zero is turned into the same value as a missing entry, so the two cannot be
                // told apart afterwards.
                if (stock.high == 0) stock.high = -3.2E07;
                if (stock.low == 0) stock.low = -3.2E07;
                if (stock.volume == 0) stock.volume = -32000000L;
                if (stock.gain == 0) stock.gain = -3.2E07;
                if (stock.loss == 0) stock.loss = -3.2E07;
                if (stock.gainRatio == 0) stock.gainRatio = -3.2E07;
                if (stock.lossRatio == 0) stock.lossRatio = -3.2E07;
                
                // Percentages become fractions unless unset: 12.5 becomes 0.125.
                if (stock.gainRatio != -3.2E07) stock.gainRatio /= 100.0;
                if (stock.lossRatio != -3.2E07) stock.lossRatio /= 100.0;
                
                unknown.add(stock);
			}
			
			// Going through add puts a group entry named after the portfolio ahead of the imported
			// stocks and applies the limit.
			add(unknown);
			isEmpty = false;
		}
		
		isLoaded = true;
		
		return !isEmpty;
	}
	
	/**
	 * Saving runs on a pool thread, only when autosave is on or force is given; the boolean result
	 * is discarded.
	 */
	public void updatePortfolios(boolean force)
	{
		if (autosave || force)
			Helper.submitToPool(() -> savePortfolios());
	}
	
	/**
	 * Synchronized with the loaders so a save cannot interleave with a load on the same instance.
	 */
	public synchronized boolean savePortfolios()
	{
		XJsonObject object = build();
    	XString data = object != null ? object.string() : null;
    	
    	// With no location the JSON goes to the settings and a null build result gives false;
    	// otherwise it is sent to the http or https URL or written to the file path.
    	XString portfolio = Properties.get(Properties.PORTFOLIO_LOCATION, null);
    	if (portfolio == null) return data != null && SettingsLoader.saveSettings("Portfolios", data);
    	else if (portfolio.lowerCase().starts("https://") || portfolio.lowerCase().starts("http://"))
    		XLoader.loadFromURL(portfolio, data, true);
    	else XLoader.saveToFile(portfolio, data);
    	
    	return true;
	}
	
	/**
	 * Copies the bundled PortfolioSample.txt resource to the given path; any exception is caught
	 * and nothing is returned.
	 */
	public void saveSampleCSV(XString portfolio)
	{
		try 
		{
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(portfolio.toString())));
			writer.write(XLoader.loadResource("PortfolioSample.txt").toString());
			writer.close();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns null before loading, or as soon as a null or silent portfolio is met, so no partial
	 * list is built.
	 */
	public XJsonObject build()
	{
		if (!isLoaded) return null;
		
		XJsonArray list = new XJsonArray();
		for (int i = 0; i < size(); i++)
		{
			Portfolio portfolio = get(i);
			if (portfolio == null || portfolio.isSilent) return null;
			list.add(portfolio.build());
		}
		
		XJsonObject root = new XJsonObject();
		root.set("version", 1.0);
		root.set("autosave", autosave);
		root.set("portfolios", list);
		
		return root;
	}
	
	/**
	 * Sends login and password URL-encoded as query parameters and returns the response text; null
	 * when either credential is missing.
	 */
	private XString loadScreamerData()
	{
		XString login = Properties.getUsername();
		XString password = Properties.getPassword();
		
		if (login == null || password == null) return null;
		
		String request = Properties.get("SCREAMER_SETTINGS_URL", "https://settings.example/phpscripts/getSettings.php") + "?APP=YOUR_APP_ID&" +
						 "APP_AUTH=YOUR_APP_AUTH&" +
						 "USER=" + XLoader.encode(login) + "&" +
						 "AUTH=" + XLoader.encode(password) + "&" +
						 "TAG=Settings";
		return XLoader.loadFromURL(request, null, false);
	}
}
