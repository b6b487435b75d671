/*
 * Shows a scrollable list of news stories for the current symbol, read from the shared Connection
 * news feed. setSymbol calls requestNews, which rebuilds the list and then starts a search whose
 * id newsUpdate matches to clear the loading flag. filterNews refills the shared filtered array
 * under its own lock and inserts marker rows (type -1) for the "Today's News" and "Earlier News"
 * labels, a blank spacer and a "More" toggle; draw, onMove and onScroll read that same array. The
 * update timer re-requests news while the list is short, and the blink timer flashes hot stories.
 * Pointer motion picks the hovered row, and a primary release opens that story or toggles More.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Connection;
import com.evveren.connection.NewsListener;
import com.evveren.connection.NewsStory;
import com.evveren.connection.Properties;
import com.evveren.connection.ServerTime;
import com.evveren.connection.SettingsLoader;
import com.evveren.module.news.NewsList;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XSet;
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

public class TearsheetNews extends XPage implements NewsListener, XMotionListener, XScrollListener, XTimerListener {
    /**
     * Row cap for the collapsed view; filterNews asks for one extra story so it can tell whether a
     * "More" row is needed.
     */
    private static final int NEWS_SHORT = 30;
    private static final int STORY_SPACING = 6;

    private static final XColor HIGHLIGHT_LIGHT_COLOR = new XColor("FFC466");
    private static final XColor HIGHLIGHT_DARK_COLOR = new XColor("FF6600");
    private static XSet<XString> HIGHLIGHT_SOURCES = null;

    static {
        // HIGHLIGHT_SOURCES stays null when the property is absent, and drawNews uses that null to
        // choose between per-story colors and source highlighting; otherwise the decoded value is
        // split on '|' into source names.
        XString properties = SettingsLoader.decodeSettings(Properties.get("TEARSHEET_HIGHLIGHT_SOURCES", null));
        if (properties != null) {
            HIGHLIGHT_SOURCES = new XSet<XString>();
            XStringParser parser = new XStringParser(properties);
            while (!parser.isEmpty()) {
                HIGHLIGHT_SOURCES.put(parser.next('|'));
            }
        } else {
            HIGHLIGHT_SOURCES = null;
        }
    }

    private XString symbol = null;
    private final XArray<NewsStory> filtered = new XArray<NewsStory>();
    /**
     * Row under the pointer, compared by identity in drawNews to pick the active colors; null when
     * the pointer is outside or over no row.
     */
    private NewsStory line = null;
    /**
     * Id of the outstanding search; set to 0 while requestNews rebuilds the list, and to -1 when
     * there is no symbol.
     */
    private int searchId = 0;
    /**
     * Length of the longest source string among the filtered stories, used to place the title
     * column.
     */
    private int maxSymbol = 0;
    /**
     * Pixel offset of the top of the view into the full list of rows.
     */
    private int startY = 0;
    /**
     * While the pointer is over the list, newsUpdate skips re-filtering so rows do not move under
     * it; onExit catches up.
     */
    private boolean isOver = false;
    private boolean isBlink = false;
    private boolean isLoading = false;
    private boolean isMore = false;
    protected XScrollBar scroll = new XScrollBar(false, "scroll", this);
    private XTimer timer = new XTimer(500);
    private TearsheetModule module = null;
    private TearsheetScheme scheme = null;

    public TearsheetNews(TearsheetModule module, TearsheetScheme scheme) {
        this.scheme = scheme;
        this.module = module;
        setCursor(2);
        setRight(scroll);
        addMotionListener(this);
        addScrollListener(this);
        scroll.addScrollListener(this);
        Connection.getInstance().addNewsListener(this);
        timer.addListener("update", this, 5000L);
        timer.addListener("blink", this, 500L);
    }
    
    /**
     * Needed to unregister from the Connection singleton, which otherwise keeps delivering news to
     * this view.
     */
    public void destroy() {
        Connection.getInstance().removeNewsListener(this);
        timer.stop();
    }

    public void setSymbol(XString value) {
        symbol = value;
        // A new symbol always starts in the collapsed view.
        isMore = false;
        requestNews();
    }

    @Override
    public void newsUpdate(XArray<NewsStory> stories, XArray<XString> symbols, int searchid) {
        // Only the response to the current search clears the loading flag; replies to older
        // searches leave it set.
        if (searchId == searchid) isLoading = false;
        if (!isOver) filterNews();
    }

    @Override
    public void newsRemove(XArray<NewsStory> removeStories, XArray<XString> removeSymbols, NewsStory removedStory) {
        filterNews();
    }

    @Override
    public void onEnter(XString name, XComponent component, XEvent event) {
        isOver = true;
    }

    @Override
    public void onExit(XString name, XComponent component, XEvent event) {
        isOver = false;
        // Clears the hover and applies any updates that were skipped while the pointer was inside.
        line = null;
        filterNews();
    }

    @Override
    public void onRelease(XString name, XComponent component, XEvent event) {
        // Re-runs hit testing first, so line reflects where the button was released.
        onMove(name, component, event);
        if (event.isPrimary && line != null) {
            // Marker rows have type -1; of those, only the "More" label reacts to a click.
            if (line.type != -1) line.show(module, scheme.showBrowser);
            else if (line.text != null) {
                if (line.text.isEqual("More")) {
                    isMore = !isMore;
                    filterNews();
                }
            }
        }
    }

    @Override
    public void onPress(XString name, XComponent component, XEvent event) {

    }

    @Override
    public void onMove(XString name, XComponent component, XEvent event) {
        NewsStory newLine = null;
        synchronized (filtered) {
            // Converts the pointer position to a row index, e.g. startY 50, event.y 15 and
            // cellHeight 20 give (50+15)/20 = row 3.
            int row = (startY + event.y) / getCellHeight();
            if (row >= 0 && row < filtered.size()) {
                newLine = filtered.get(row);
            }
        }
        if (line != newLine) {
            line = newLine;
            redraw();
        }
    }

    @Override
    public void onDrag(XString name, XComponent component, XEvent event) {

    }

    @Override
    public void onScroll(XString name, XComponent component, XEvent event) {
        if (component == this) {
            // Wheel input moves the scrollbar by its step per notch; hover is then recomputed
            // because different content now lies under the pointer.
            scroll.setScroll(scroll.getScroll() + scroll.getStep() * event.scroll);
            onMove(name, component, event);
        } else if (component == scroll) {
            // Maps the scrollbar fraction to pixels, e.g. scroll 0.25 with 40 rows of 20 px gives
            // startY 200.
            startY = (int) (scroll.getScroll() * filtered.size() * getCellHeight());
            redraw();
        }
    }

    @Override
    public void onTimer(XString name, long value, boolean isAutomatic) {
        if (name.isEqual("update")) {
            // Refetches only when neither the module nor this view is loading and fewer than
            // NewsList.NEWS_MIN rows are listed.
            if (!module.isLoading() && !isLoading && filtered.size() < NewsList.NEWS_MIN) {
                requestNews();
            }
        } else if (name.isEqual("blink")) {
            isBlink = !isBlink;
            redraw();
        }
    }

    @Override
    protected void draw(XGraphics graphics) {
        super.draw(graphics);
        // Holding the lock keeps filterNews from replacing rows mid-paint; exceptions are logged
        // so a single bad story cannot stop painting.
        synchronized (filtered) {
            try {
                drawNews(graphics);
            } catch (Exception exception) {
                XLogger.exception(exception, "NewsList draw");
            }
        }
    }

    private void drawNews(XGraphics graphics) {
        int width = getWidth();
        int height = getHeight();
        // The "Today's News" header is always present, so fewer than two rows means no stories;
        // a status message is shown instead.
        if (filtered.size() < 2) {
            graphics.setFont(XFont.bold(32));
            graphics.setColor(scheme.background.derive(0.2, true));
            // An empty feed takes priority over the loading state when choosing the message.
            graphics.drawTextAligned((Connection.getInstance().getNews().isEmpty() ? "Accessing Publisher Layer" : (isLoading ? "Loading news..." : "No stories found")), 0, 0, width, height, 2, 2);
        } else {
            updateScroll();
            XFont font = getFont();
            int cellHeight = getCellHeight();
            int left = 4;
            // The title column starts after maxSymbol times the font's getWidth(), so every source
            // fits to its left.
            int center = left + maxSymbol * font.getWidth();
            // The date column is given the width of a sample date string plus 18 px of margin from
            // the right edge.
            int right = width - font.getWidth("00/00/00 00:00 PM", graphics) - 8 - 10;
            XColor background;
            XColor foreground;
            // Starts at the first row that is even partly visible, with y negative for a row cut
            // off at the top; e.g. startY 50 and cellHeight 20 start at row 2 with y = -10.
            for (int i = startY / cellHeight, y = -startY % cellHeight; i < filtered.size() && y < height; i++, y += cellHeight) {
                NewsStory story = filtered.get(i);
                if (story != null) {
                    if (story.type == -1) {
                        if (story.text != null) {
                            // "More" is drawn as a link and other labels in the border color; the
                            // blank spacer has null text and draws nothing.
                            graphics.setColor(story.text.isEqual("More") ? XColor.COLOR_HYPERLINK : scheme.background.border());
                            graphics.drawTextAligned(story.text, 0, y, width, cellHeight, 2, 2);
                        }
                    } else {
                        // Background precedence: the hovered row gets the active color; if
                        // highlight sources are configured, the plain scheme color is used;
                        // otherwise hot stories flash orange on blink ticks, then the story's own
                        // background, then the scheme color. Odd indexes use line1 and even
                        // indexes use line2, so the first story after the header at index 0 gets
                        // line1.
                        background = (i % 2 == 1 ? (story == line ? scheme.line1Active : (HIGHLIGHT_SOURCES != null ? scheme.line1Color : (story.isHot() && isBlink ? XColor.COLOR_ORANGE : (story.background != null ? story.background : scheme.line1Color)))) : (story == line ? scheme.line2Active : (HIGHLIGHT_SOURCES != null ? scheme.line2Color : (story.isHot() && isBlink ? XColor.COLOR_ORANGE : (story.background != null ? story.background : scheme.line2Color)))));
                        // Foreground follows the same precedence. With highlighting on, listed
                        // sources get the light highlight on backgrounds whose limit() is black
                        // and the dark highlight otherwise.
                        foreground = (i % 2 == 1 ? (story == line ? scheme.line1TextColor : (HIGHLIGHT_SOURCES != null ? (HIGHLIGHT_SOURCES.contains(story.source) ? (background.limit() == XColor.COLOR_BLACK ? HIGHLIGHT_LIGHT_COLOR : HIGHLIGHT_DARK_COLOR) : scheme.line1TextColor) : (story.foreground != null ? story.foreground : scheme.line1TextColor))) : (story == line ? scheme.line2TextColor : (HIGHLIGHT_SOURCES != null ? (HIGHLIGHT_SOURCES.contains(story.source) ? (background.limit() == XColor.COLOR_BLACK ? HIGHLIGHT_LIGHT_COLOR : HIGHLIGHT_DARK_COLOR) : scheme.line2TextColor) : (story.foreground != null ? story.foreground : scheme.line2TextColor))));
                        // Centres the text vertically in the cell.
                        int baseline = y + (cellHeight + font.getHeight()) / 2 - 1;
                        graphics.setColor(background);
                        graphics.fillRect(0, y, width, cellHeight);
                        if (story.source != null) {
                            // Scheme text colors map to their matching scheme source colors, and
                            // any other color is blended 0.2 toward the background.
                            graphics.setColor(foreground == scheme.line1TextColor ? scheme.line1SourceColor : (foreground == scheme.line2TextColor ? scheme.line2SourceColor : foreground.move(background, 0.2)));
                            graphics.drawText(story.source, left, baseline);
                        }
                        if (story.title != null) {
                            graphics.setColor(background);
                            // Repainting the background from center-8 clips a long source before
                            // the title is drawn, and the date fill below clips the title in the
                            // same way.
                            graphics.fillRect(center - 8, y, width - center + 8, cellHeight);
                            graphics.setColor(foreground);
                            graphics.drawText(story.title, center, baseline);
                        }
                        if (story.date != null && story.time != null) {
                            graphics.setColor(background);
                            graphics.fillRect(right - 8, y, width - right + 8, cellHeight);
                            graphics.setColor(foreground.move(background, 0.4));
                            graphics.drawText(story.date.append(' ', story.time), right + 4, baseline);
                        }
                    }
                }
            }
        }
    }

    private void updateScroll() {
        if (filtered.isEmpty()) {
            return;
        }
        int height = getHeight();
        // One row is 1/size of the scroll range, and the extent is the visible fraction, e.g. 400
        // px over 40 rows of 20 px gives 0.5.
        scroll.setStep(1.0 / filtered.size());
        scroll.setExtent(height / (double) (filtered.size() * getCellHeight()));
        layout();
    }

    protected void requestNews() {
        // Rebuilds the list with searchId 0 before the new search starts, so existing stories show
        // at once; isLoading is then set only for a positive search id.
        searchId = 0;
        filterNews();
        searchId = (symbol != null ? Connection.getInstance().addNewsStories(null, null, null, symbol) : -1);
        isLoading = (searchId > 0);
    }

    private void filterNews() {
        NewsStory story;
        ServerTime time = Connection.getInstance().serverTime();
        synchronized (filtered) {
            Connection.getInstance().filterNews(searchId, null, null, null, symbol, scheme.showTwitter, false, null, filtered, isMore ? NewsList.NEWS_MAX : (NEWS_SHORT + 1));
            // In the collapsed view, receiving 31 stories means more exist, so the extra one is
            // dropped here and a "More" row is appended later.
            boolean result = !isMore && filtered.size() > NEWS_SHORT;
            if (result) {
                filtered.remove(filtered.size() - 1);
            }
            maxSymbol = 0;
            // index of the first story not from today, where the "Earlier News" label goes
            int disclaimer = -1;
            for (int i = 0; i < filtered.size(); i++) {
                story = filtered.get(i);
                if (story != null) {
                    if (story.source != null && maxSymbol < story.source.size()) {
                        maxSymbol = story.source.size();
                    }
                    // Only the first story whose market date is not today is marked, which assumes
                    // the feed returns stories newest first.
                    if (disclaimer < 0 && !time.isToday(time.marketDate(story.timestamp))) {
                        disclaimer = i;
                    }
                }
            }
            if (disclaimer >= 0) {
                story = new NewsStory(null, null);
                story.type = -1;
                // Inserts the blank spacer and then the "Earlier News" label at the marked index;
                // this has to happen before the header is inserted at 0, which shifts every index
                // by one.
                filtered.insert(story, disclaimer++);
                story = new NewsStory(null, null);
                story.type = -1;
                story.text = new XString("Earlier News");
                filtered.insert(story, disclaimer++);
            }
            story = new NewsStory(null, null);
            story.type = -1;
            story.text = new XString("Today's News");
            // The header is always present, e.g. 5 stories with the first older one at index 3 end
            // up as 8 rows.
            filtered.insert(story, 0);
            if (result) {
                story = new NewsStory(null, null);
                story.type = -1;
                story.text = new XString("More");
                filtered.add(story);
            }
        }
        redraw();
    }

    private int getCellHeight() {
        // Row height is the font height plus STORY_SPACING, so fonts change the hit testing and
        // scrolling maths together.
        return getFont().getHeight() + STORY_SPACING;
    }
}
