/*
 * Shows one news headline at a time in the module footer. Each headline slides in from the right,
 * parks near the left edge for a while, then slides off before the next one starts. The shared
 * timer only triggers redraws, and every position and state change happens inside draw, so the
 * animation speed follows the redraw rate. newsUpdate rebuilds the story list under the list's own
 * lock, and draw reads the list under the same lock to pick the current story, which onRelease
 * opens on click. Hovering sets pause, which freezes and dims the headline.
 */
package com.evveren.module.screamer;

import com.evveren.connection.Connection;
import com.evveren.connection.NewsListener;
import com.evveren.connection.NewsStory;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

/**
 * Marquee-style news line with state machine for scrolling (ANIMATION_MOVE, ANIMATION_HOLD, ANIMATION_OFF), click-to-open story, and portfolio-filtered news display.
 */
public class NewsLine extends XSpacer implements XTimerListener, PortfolioListener, NewsListener, XMotionListener
{
    /**
     * MOVE slides left until the clamp at x = 5, HOLD counts redraws, and OFF slides left until
     * the title is fully past the left edge.
     */
    private static final int ANIMATION_MOVE = 1;
    private static final int ANIMATION_HOLD = 2;
    private static final int ANIMATION_OFF = 3;
    private boolean pause = false;
    private int state = ANIMATION_MOVE;
    private int holdCount = 0;
    private int storyIndex = 0;
    /**
     * Last story chosen by draw and opened by onRelease. draw returns early without clearing it
     * when news is hidden or the list is empty, so a click can still open the previous headline.
     */
    private NewsStory story = null;
    /**
     * Starting at -1 makes the first headline appear already clamped at 5 and held, instead of
     * entering from the right; later stories start at the component width.
     */
    private int currentX = -1;
    /**
     * Pixels moved per unpaused draw in the MOVE and OFF states.
     */
    private int moveX = 40;
    /**
     * Shared by newsUpdate and draw; both lock this list before touching it.
     */
    private final XArray<NewsStory> news = new XArray<NewsStory>();
    private Portfolio portfolio = null;
    private ScreamerScheme scheme = null;
    private ScreamerModule module = null;

    /**
     * Constructs the news line with scroll (50ms) and no background.
     */
    public NewsLine(ScreamerScheme scheme, ScreamerModule module, XTimer timer)
    {
        // ScreamerModule.updateScheme later resizes the line to -2 by the font size plus 4.
        super(-2, 20);
        this.scheme = scheme;
        this.module = module;

        setBackground(null);
        addMotionListener(this);
        timer.addListener(null, this, 50);
    }

    /**
     * Sets the portfolio for symbol-filtered news and refreshes the news list.
     */
    public void setPortfolio(Portfolio portfolio)
    {
        this.portfolio = portfolio;
        newsUpdate(Connection.getInstance().getNews(), Connection.getInstance().getNewsCategories(), 0);
    }

    /**
     * Redraws on each timer tick.
     */
    @Override
    public void onTimer(XString timer, long current, boolean repeat)
    {
        redraw();
    }

    /** No-op: not used. */
    @Override
    public void portfolioChanged(Portfolio folio)
    {
        // do nothing
    }

    /** Refreshes news filter when a stock is added. */
    @Override
    public void stockAdded(Portfolio folio, PortfolioStock stock)
    {
        stockChanged(folio, stock);
    }

    /** Refreshes news filter when a stock is removed. */
    @Override
    public void stockRemoved(Portfolio folio, PortfolioStock stock)
    {
        stockChanged(folio, stock);
    }

    /** Refreshes news list when a stock in the portfolio changes. */
    @Override
    public void stockChanged(Portfolio folio, PortfolioStock stock)
    {
        // Compared by identity, so events from any other portfolio leave the list unchanged.
        if (portfolio == folio)
            newsUpdate(Connection.getInstance().getNews(), Connection.getInstance().getNewsCategories(), 0);
    }

    /** No-op. */
    @Override
    public void stockOrder(Portfolio folio, PortfolioStock stock)
    {
        // do nothing
    }

    /**
     * Rebuilds the displayed stories, preferring portfolio-filtered news and filling up with the latest stories.
     */
    @Override
    public void newsUpdate(XArray<NewsStory> all, XArray<XString> categories, int index)
    {
        // Holding the lock that draw also takes keeps draw from picking a story while the list is
        // cleared or only partly filled.
        synchronized (this.news)
        {
            this.news.clear();

            if (this.portfolio != null)
            {
                // The portfolio filter fills this.news directly; the branches below decide how
                // much of the unfiltered feed to add.
                Connection.getInstance().filterNews(-1, null, null, null, null, true, true, this.portfolio, this.news, 50);

                // Nothing matched, so fall back to the 64 newest entries, as when no portfolio is
                // set.
                if (this.news.isEmpty())
                {
                    // Walks all backwards from its end, so its last element is shown first.
                    for (int i = 0; i < 64 && i < all.size(); i++)
                        this.news.add(all.get(all.size() - i - 1));
                }
                else if (this.news.size() < 16)
                {
                    // Tops up a short filtered list to 16 with entries from the end of all,
                    // skipping ones already present. For example, 5 matches with 100 entries in
                    // all give the 5 matches followed by the 11 last entries not among them. A
                    // list of 16 or more stays as filtered.
                    for (int i = 0; this.news.size() < 16 && i < all.size(); i++)
                    {
                        NewsStory latest = all.get(all.size() - i - 1);
                        if (!this.news.contains(latest))
                            this.news.add(latest);
                    }
                }
            }
            else
            {
                for (int i = 0; i < 64 && i < all.size(); i++)
                    this.news.add(all.get(all.size() - i - 1));
            }
        }

        // storyIndex is not reset here; if the new list is shorter, draw wraps it to 0 on the next
        // frame.
        redraw();
    }

    /** Refreshes news list when a story is removed. */
    @Override
    public void newsRemove(XArray<NewsStory> all, XArray<XString> categories, NewsStory story)
    {
        newsUpdate(all, categories, 0);
    }

    /** Opens the current news story or redraws. */
    @Override
    public void onRelease(XString tag, XComponent comp, XEvent event)
    {
        // story is whatever draw last rendered, so a click opens the headline on screen.
        if (this.story != null)
            this.story.show(module, false);
        else
            redraw();
    }

    @Override
    public void onEnter(XString tag, XComponent comp, XEvent event)
    {
        // While set, draw dims the headline and neither moves it nor advances the hold counter.
        pause = true;
    }

    @Override
    public void onExit(XString tag, XComponent comp, XEvent event)
    {
        pause = false;
    }

    @Override
    public void onPress(XString tag, XComponent comp, XEvent event)
    {
        // no action
    }

    @Override
    public void onMove(XString tag, XComponent comp, XEvent event)
    {
        // do nothing
    }

    @Override
    public void onDrag(XString tag, XComponent comp, XEvent event)
    {
        // do nothing
    }

    /** Scrolls the story text right-to-left; holds near the left edge, then advances to the next story; stops while hovered. */
    @Override
    protected void draw(XGraphics g)
    {
        super.draw(g);

        // check news display enabled
        if (!scheme.showNews || news == null || news.isEmpty())
            return;

        int width = getWidth();
        int height = getHeight();
        XFont font = XFont.plain(scheme.moduleFontSize);
        g.setFont(font);
        g.setColor(scheme.newsColor);

        synchronized (this.news)
        {
            // Past the end of the list, either after the last story or because newsUpdate shrank
            // it, restart at the first story entering from the right edge.
            if (storyIndex >= news.size())
            {
                storyIndex = 0;
                currentX = width;
            }

            story = (storyIndex < news.size()) ? news.get(storyIndex) : null;
        }

        if (story == null)
            return;

        int stringWidth = font.getWidth(story.title, g);

        // The title is fully past the left edge, so advance to the next story at the right edge
        // and draw nothing this frame.
        if (currentX + stringWidth < 0)
        {
            state = ANIMATION_MOVE;
            storyIndex++;
            currentX = width;
        }
        else
        {
            if (pause)
                g.setColor(scheme.newsColor.derive(0.4, true));

            g.drawText(story.title, currentX, (height + font.getHeight()) / 2);

            if (!pause)
            {
                // OFF moves like MOVE but is never clamped, which carries the title off the left
                // edge.
                if (state == ANIMATION_MOVE || state == ANIMATION_OFF)
                {
                    currentX -= moveX;
                }
                else if (state == ANIMATION_HOLD)
                {
                    // Counts from 0 up to 51 and switches on the following draw, so a held
                    // headline stays still for 52 unpaused draws.
                    if (holdCount > 50)
                    {
                        holdCount = 0;
                        state = ANIMATION_OFF;
                    }
                    else
                    {
                        holdCount++;
                    }
                }
            }
        }

        // Clamps a slide-in once it passes x = 5. With width 300 the title is drawn at 300, 260,
        // ..., 20; then x becomes -20, is reset to 5, and the state turns to HOLD.
        if (state == ANIMATION_MOVE && currentX < 5)
        {
            currentX = 5;
            state = ANIMATION_HOLD;
        }
    }
}
