/*
 * Shows a scrollable, striped list of news stories drawn from the shared Connection, with hover
 * highlighting and hint bubbles. Changing stock mode, filter, source or category calls
 * requestNews, which refilters the cached stories and starts a new server search. News and
 * portfolio callbacks then call filterNews, which refills the filtered array under its lock and
 * pushes the current state back into the module toolbar. Drawing and hover tracking read that
 * array under the same lock. A timer flips the hot-story blink every 500 ms and, every 5000 ms,
 * asks for more news while fewer than NEWS_MIN stories are shown.
 */
package com.evveren.module.news;

import com.evveren.connection.Connection;
import com.evveren.connection.NewsListener;
import com.evveren.connection.NewsStory;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

/**
 * List of news stories.
 */
public class NewsList extends XPage implements NewsListener, PortfolioListener, XMotionListener, XScrollListener,
		XTimerListener
{
	public static final int					NEWS_MIN				= Properties.getInteger("NEWS_SHOW_COUNT_MIN", 50);
	public static final int					NEWS_MAX				= Properties.getInteger("NEWS_SHOW_COUNT_MAX", 500);

	public static final int					BLINK_INTERVAL			= 500;
	public static final int					UPDATE_INTERVAL			= 5000;

	private static final int				STATE_LINK				= 0;
	private static final int				STATE_SYMBOL			= 1;
	private static final int				STATE_TIME				= 2;

	private static final int				ARC_SIZE				= 8;
	private static final int				STORY_SPACING			= 12;

	/**
	 * Pixel offset of the viewport's top into the full list of rows; it is set from the scroll bar
	 * in onScroll.
	 */
	private int								startY					= 0;
	/**
	 * Saved by drawNews and read by getState to split the pointer into symbol, link and time
	 * zones; both stay 0 until stories are first drawn.
	 */
	private int								strongOffset			= 0;
	private int								timeOffset				= 0;

	/**
	 * Holds the stories currently shown and also serves as the lock shared by filtering, drawing
	 * and hover lookup.
	 */
	private final XArray<NewsStory>			filtered				= new XArray<NewsStory>();
	/**
	 * Story under the pointer, compared by identity when drawing highlights.
	 */
	private NewsStory						line					= null;
	/**
	 * Id returned by the last addNewsStories call; requestNews sets it to 0 while a new request is
	 * being prepared.
	 */
	private int								searchId				= 0;
	/**
	 * Length of the longest symbol in the filtered list, used to size the symbol column.
	 */
	private int								maxSymbol				= 0;

	// highlighting
	private int								state					= 0;
	/**
	 * While the pointer is inside, newsUpdate skips refiltering so rows do not shift under the
	 * cursor; onExit catches up.
	 */
	private boolean							isOver					= false;

	private boolean							isStock					= false;
	private XString							filter					= null;
	private XString							category				= null;
	private XString							source					= null;
	private boolean							isBlink					= false;
	private boolean							isLoading				= false;
	protected XScrollBar					scroll					= new XScrollBar(false, "scroll", this);
	private XTimer							timer					= new XTimer(BLINK_INTERVAL);

	private NewsScheme						scheme					= null;
	private NewsModule						module					= null;

	public NewsList (NewsScheme scheme, NewsModule module)
	{
		this.scheme = scheme;
		this.module = module;

		setCursor(2);

		setRight(this.scroll);

		addMotionListener(this);
		addScrollListener(this);

		this.scroll.addScrollListener(this);

		// Registers for news callbacks; destroy must be called to unregister and stop the timer.
		Connection.getInstance().addNewsListener(this);

		timer.addListener("update", this, UPDATE_INTERVAL);
		timer.addListener("blink", this, BLINK_INTERVAL);
	}

	public void destroy ()
	{
		Connection.getInstance().removeNewsListener(this);

		timer.stop();
	}

	public void setStock (boolean isStock)
	{
		if (this.isStock == isStock)
			return;

		this.isStock = isStock;

		requestNews();
	}

	public void setFilter (XString filter)
	{
		// Blank or whitespace-only input becomes null, so "  " and null count as the same filter
		// and start no new search.
		if (filter != null)
		{
			filter = filter.trim();

			if (filter.isEmpty())
				filter = null;
		}

		if (this.filter == null && filter == null || this.filter != null && this.filter.isEqual(filter))
			return;

		this.filter = filter;

		requestNews();
	}

	public void setSource (XString source)
	{
		// Same normalisation and change check as setFilter.
		if (source != null)
		{
			source = source.trim();

			if (source.isEmpty())
				source = null;
		}

		if (this.source == null && source == null || this.source != null && this.source.isEqual(source))
			return;

		this.source = source;

		requestNews();
	}

	public void setCategory (XString category)
	{
		// Same normalisation and change check as setFilter.
		if (category != null)
		{
			category = category.trim();

			if (category.isEmpty())
				category = null;
		}

		if (this.category == null && category == null || this.category != null && this.category.isEqual(category))
			return;

		this.category = category;

		requestNews();
	}

	public boolean getStock ()
	{
		return this.isStock;
	}

	public XString getFilter ()
	{
		// Returns the empty string instead of null when no filter is set.
		return (this.filter != null) ? this.filter : XString.STRING_EMPTY;
	}

	public XString getSource ()
	{
		return (this.source != null) ? this.source : XString.STRING_EMPTY;
	}

	public XString getCategory ()
	{
		return (this.category != null) ? this.category : XString.STRING_EMPTY;
	}

	@Override
	public void newsUpdate (XArray<NewsStory> added, XArray<XString> updated, int searchId)
	{
		// Loading stays flagged while incoming updates belong to a search other than the current
		// one. NewsModule.updateScheme passes -1 to force a refilter.
		isLoading = (this.searchId != searchId);

		if (!isOver)
			filterNews();
	}

	@Override
	public void newsRemove (XArray<NewsStory> removed, XArray<XString> locations, NewsStory story)
	{
		filterNews();
	}

	@Override
	public void portfolioChanged (Portfolio navigated)
	{
		// The portfolio view depends on portfolio contents, so it is refiltered. Other views only
		// need the toolbar's portfolio list refreshed.
		if (category != null && category.isEqual("Portfolio"))
			filterNews();
		else
			module.rebuildToolbar(isStock, filter, category, source);
	}

	@Override
	public void stockAdded (Portfolio portfolio, PortfolioStock stock)
	{
		stockChanged(portfolio, stock);
	}

	@Override
	public void stockRemoved (Portfolio portfolio, PortfolioStock stock)
	{
		stockChanged(portfolio, stock);
	}

	@Override
	public void stockChanged (Portfolio portfolio, PortfolioStock stock)
	{
		if (category != null && category.isEqual("Portfolio"))
			filterNews();
	}

	@Override
	public void stockOrder (Portfolio portfolio, PortfolioStock stock)
	{

	}

	@Override
	public void onEnter (XString name, XComponent component, XEvent event)
	{
		isOver = true;
	}

	@Override
	public void onExit (XString name, XComponent component, XEvent event)
	{
		isOver = false;
		// Clears the hover state and refilters to apply updates deferred while the pointer was
		// inside.
		state = STATE_LINK;
		line = null;

		filterNews();
	}

	@Override
	public void onRelease (XString name, XComponent component, XEvent event)
	{
		// The hover is recomputed at the release point first, so the story opened is the one under
		// the pointer.
		onMove(name, component, event);

		if (line != null && event.isPrimary)
			line.show(module, scheme.showBrowser);
	}

	@Override
	public void onMove (XString name, XComponent component, XEvent event)
	{
		NewsStory story = null;

		synchronized (filtered)
		{
			// The row comes from the absolute y position; for example, startY 45 and event.y 30
			// with 25 px cells gives 75/25 = row 3.
			int index = (startY + event.y) / getCellHeight();

			if (index >= 0 && index < filtered.size())
				story = filtered.get(index);
		}

		// The list is redrawn only when the hovered row or the pointer zone actually changes.
		if (line != story)
		{
			line = story;
			state = getState(event.x);

			redraw();
		}
		else
		{
			int old = state;
			state = getState(event.x);

			if (state != old)
				redraw();
		}
	}

	@Override
	public void onPress (XString name, XComponent component, XEvent event)
	{

	}

	@Override
	public void onDrag (XString name, XComponent component, XEvent event)
	{

	}

	@Override
	public void onScroll (XString name, XComponent component, XEvent event)
	{
		if (component == this)
		{
			// scroll == bar base position.
			scroll.setScroll(scroll.getScroll() + scroll.getStep() * event.scroll);

			// Each wheel notch moves one story's step, so the row under the pointer changes and
			// the hover must be recomputed.
			onMove(name, component, event);
		}
		else if (component == scroll)
		{
			// Converts the scroll fraction into a pixel offset; for example, 0.25 of 200 stories
			// at 25 px gives 1250.
			startY = (int) (scroll.getScroll() * filtered.size() * getCellHeight());

			redraw();
		}
	}

	@Override
	public void onTimer (XString name, long period, boolean once)
	{
		if (name.isEqual("update"))
		{
			// Polls for more stories only when neither the module nor this list is loading and the
			// list is still short.
			if (!module.isLoading() && !isLoading && filtered.size() < NEWS_MIN)
				requestNews();
		}
		else if (name.isEqual("blink"))
		{
			isBlink = !isBlink;

			redraw();
		}
	}

	@Override
	protected void draw (XGraphics graphics)
	{
		super.draw(graphics);

		// The whole paint holds the lock, so filterNews cannot refill the array mid-draw.
		// Exceptions are logged so that one bad frame does not break later repaints.
		synchronized (filtered)
		{
			try
			{
				drawNews(graphics);
			}
			catch (Exception exception)
			{
				XLogger.exception(exception, "NewsList draw");
			}
		}
	}

	private void drawNews (XGraphics graphics)
	{
		int width = getWidth();
		int height = getHeight();

		if (filtered.isEmpty() == true)
		// no stories :(
		{
			graphics.setFont(XFont.bold(32));
			graphics.setColor(scheme.line1TextColor);
			// The empty message distinguishes three cases: no cached news at all, a search still
			// in flight, or no matching stories.
			graphics.drawTextAligned((Connection.getInstance().getNews().isEmpty() == true)
					? "Accessing Publisher Layer" : (isLoading == true) ? "Loading news..." : "No stories found", 0,
					0, width, height, 2, 2);
			return;
		}

		updateScroll();

		XFont font = XFont.plain(scheme.moduleFontSize);
		XColor fore = null;
		XColor back = null;
		XString display = null;
		XString section = null;
		XString section2 = null;

		int index = 0;
		int x = 0;
		int y = 0;
		int extent = 0;

		// setup locations
		int min = 4;
		int space = 10;

		int symbol = min;
		// The symbol column is sized as the longest symbol times the font's getWidth() value, plus
		// 16 px.
		int strongMin = symbol + maxSymbol * font.getWidth() + 16;
		// The time column starts so that the sample text "00:00 PM" fits, with margin and spacing,
		// at the right edge.
		int timeMax = width - font.getWidth("00:00 PM", graphics) - min - space;

		strongOffset = strongMin;
		timeOffset = timeMax;

		int cellHeight = getCellHeight();

		// Finds the first visible row and its negative top offset; for example, startY 60 with 25
		// px cells gives row 2 at y -10.
		index = startY / cellHeight;
		y = -startY % cellHeight;

		while (index < filtered.size() && y < height)
		{
			NewsStory story = filtered.get(index);

			if (story != null)
			{
				// fill line background
				back = (index % 2 == 0) ? (story == line) ? scheme.line1Active
						: (story.isHot() == true) && (isBlink == true) ? XColor.COLOR_ORANGE
								: (story.background != null) ? story.background : scheme.line1Color
						: (story == line) ? scheme.line2Active
								: (story.isHot() == true) && (isBlink == true) ? XColor.COLOR_ORANGE
										: (story.background != null) ? story.background : scheme.line2Color;

				fore = (index % 2 == 0) ? (story == line) ? scheme.line1TextColor
						: (story.foreground != null) ? story.foreground : scheme.line1TextColor
						: (story == line) ? scheme.line2TextColor
								: (story.foreground != null) ? story.foreground : scheme.line2TextColor;

				// text baseline within the row
				int base = y + (cellHeight + font.getHeight()) / 2 - 2;

				graphics.setColor(back);
				graphics.fillRect(0, y, width, cellHeight);

				graphics.setColor(fore);

				// draw all sections
				// symbol
				graphics.setFont(font);

				if (story.symbol != null)
					graphics.drawText(story.symbol, symbol, base);

				// strong text
				graphics.setFont(font.derive(0, 1));

				// Plain text starts 4 px past the left edge of the title column, plus the title's
				// width when there is a title.
				x = strongMin + 4;

				if ((section = story.title) != null)
				{
					graphics.drawText(section, strongMin, base);

					x += graphics.getFont().getWidth(section, graphics);
				}

				// plain text
				graphics.setFont(font);

				if ((section = story.text) != null)
					graphics.drawText(section, x, base);

				// time
				graphics.setColor(back);
				// Stories from today show the time, older ones show the date. The background fill
				// that comes before it, widened by ARC_SIZE, covers any text running into the time
				// column.
				display = Connection.getInstance().serverTime().isToday(Connection.getInstance().serverTime().marketDate(story.timestamp) ) ? story.time : story.date;

				if (display != null)
				{
					graphics.fillRect(timeMax - ARC_SIZE, y, width - timeMax + ARC_SIZE, cellHeight);

					graphics.setColor(fore);
					graphics.drawText(display, timeMax + 4, base);
				}

				// draw story border
				graphics.setColor(scheme.borderColor);
				graphics.drawLine(0, y + cellHeight - 1, width, y + cellHeight - 1);

				// draw selection
				if (story == line && state == STATE_SYMBOL && story.source != null)
				{
					extent = graphics.getFont().getWidth(section2 = story.source, graphics) + ARC_SIZE;

					graphics.setColor(scheme.hintBackground);
					graphics.fillRoundRect(strongMin, y + 1, extent, cellHeight - 4, ARC_SIZE, ARC_SIZE);
					graphics.setColor(scheme.hintBorderColor);
					graphics.drawRoundRect(strongMin, y + 1, extent, cellHeight - 4, ARC_SIZE, ARC_SIZE);
					graphics.setColor(scheme.hintTextColor);
					graphics.drawText(section2, strongMin + ARC_SIZE / 2, base - 1);
				}
				else if (story == line && state == STATE_TIME && story.dateTime != null)
				{
					extent = graphics.getFont().getWidth(section = story.dateTime, graphics) + ARC_SIZE;

					graphics.setColor(scheme.hintBackground);
					graphics.fillRoundRect(x = timeMax - extent, y + 1, extent, cellHeight - 4, ARC_SIZE, ARC_SIZE);
					graphics.setColor(scheme.hintBorderColor);
					graphics.drawRoundRect(x, y + 1, extent, cellHeight - 4, ARC_SIZE, ARC_SIZE);
					graphics.setColor(scheme.hintTextColor);
					graphics.drawText(section, x + ARC_SIZE / 2, base - 1);
				}
			}

			index++;
			y += cellHeight;
		}
	}

	/**
	 * Setup scroll bar. 
	 */
	private void updateScroll ()
	{
		if (filtered.isEmpty())
			return;

		// The step is one story. The extent is the visible fraction; for example, a height of 500
		// over 100 rows of 25 px gives 0.2.
		scroll.setStep(1.0 / filtered.size());
		scroll.setExtent(getHeight() / ((double) (filtered.size() * getCellHeight())));

		layout();
	}

	protected void requestNews ()
	{
		// The previous search id is cleared before the cached stories are refiltered and the new
		// server search is started.
		searchId = 0;

		filterNews();

		boolean isPortfolio = category != null && category.isEqual("Portfolio");

		// In stock mode the text is matched against headlines (tickers); otherwise it is matched
		// against summaries.
		XString summary = (isStock == true) ? null : filter;
		XString headline = (isStock == true) ? filter : null;

		// For the Portfolio category in keyword mode, a comma-joined list of stock symbols is
		// built. It comes from every portfolio, or only the one whose id equals the numeric
		// source.
		if (isPortfolio == true && headline == null)
			for (int index = 0; index < PortfolioStore.getInstance().size(); index++)
			{
				Portfolio portfolio = PortfolioStore.getInstance().get(index);

				if (source == null || XStringParser.parseInteger(source, -1) == portfolio.id)
					for (int stock = 0; stock < portfolio.size(); stock++)
						if (portfolio.get(stock).isStock())
							headline = (headline != null) ? headline.append(',', portfolio.get(stock).symbol)
									: portfolio.get(stock).symbol;
			}

		// "Portfolio" is not passed as a server category, so null goes in its place.
		searchId = Connection.getInstance().addNewsStories((isPortfolio == true) ? null : category, null, summary,
				headline);

		// A negative id means no search was started, so the list does not show loading.
		isLoading = (searchId > -1);
	}

	private void filterNews ()
	{
		boolean isPortfolio = category != null && category.isEqual("Portfolio");

		XString summary = (isStock == true) ? null : filter;
		XString headline = (isStock == true) ? filter : null;
		// The portfolio is looked up by the numeric id held in source; a null or non-numeric
		// source parses as -1.
		Portfolio portfolio = (isPortfolio == true)
				? PortfolioStore.getInstance().getByID(XStringParser.parseInteger(source, -1)) : null;

		synchronized (filtered)
		{
			Connection.getInstance().filterNews(searchId, (isPortfolio == true) ? null : category, null, summary,
					headline, scheme.showTwitter, isPortfolio, portfolio, filtered, NEWS_MAX);

			// Recomputed on every refill, so the symbol column shrinks when long symbols leave the
			// list.
			maxSymbol = 0;

			for (int index = 0; index < filtered.size(); index++)
			{
				NewsStory story = filtered.get(index);

				if (story != null && story.symbol != null && maxSymbol < story.symbol.size())
					maxSymbol = story.symbol.size();
			}
		}

		// The toolbar is rebuilt after the lock is released.
		module.rebuildToolbar(isStock, filter, category, source);

		redraw();
	}

	private int getState (int x)
	{
		// For example, with strongOffset 60 and timeOffset 400, x 30 is the symbol zone, x 500 is
		// the time zone, and anything between is the link zone.
		return (x < strongOffset) ? STATE_SYMBOL : (x > timeOffset) ? STATE_TIME : STATE_LINK;
	}

	private int getCellHeight ()
	{
		// Row height is the plain module font's height plus 12 px of spacing.
		return XFont.plain(scheme.moduleFontSize).getHeight() + STORY_SPACING;
	}
}
