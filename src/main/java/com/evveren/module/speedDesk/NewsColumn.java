/*
 * Paints a scrolling list of news stories inside a SpeedDesk page and turns pointer activity over
 * it into actions. The filter, source, category and stock setters start a new search through the
 * shared Connection and refill the filtered list, and the news callbacks refill it again as
 * stories arrive. drawNews lays out the visible rows from startY and records each row's top and
 * title bottom for onMove's hit testing. It also consumes the click position saved by onRelease,
 * then opens a link or symbol or shows a copy menu on a pool thread. The filtered list is locked
 * whenever it is filled, drawn or hit-tested.
 */
package com.evveren.module.speedDesk;

import com.evveren.connection.Connection;
import com.evveren.connection.NewsListener;
import com.evveren.connection.NewsStory;
import com.evveren.connection.Properties;
import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

class NewsColumn extends XPage implements XMotionListener, XScrollListener, XTimerListener, XActionListener, NewsListener {

  /**
   * Which part of a hovered story the pointer is on, as chosen by getState; only STATE_TITLE lets
   * a click open the story, and only STATE_SOURCE shows the source hint.
   */
  private static final int STATE_TEXT = 0;
  private static final int STATE_TITLE = 1;
  private static final int STATE_SOURCE = 2;

  /**
   * Milliseconds between "blink" ticks, each of which redraws the column.
   */
  private static final int BLINK_INTERVAL = 500;
  /**
   * Quiet period in milliseconds after a news update before "blinkOn" rearms the top-row blink.
   */
  private static final int WAIT_INTERVAL = 60000;

  private static final int ARC_SIZE = 8;
  private static final int PADDING = 8;

  /**
   * Word limit for the extended-view subtitle; longer text is cut to this many words plus "...".
   */
  private static final int TEXT_LENGHT = 8;

  protected static final int COLUMNS_1 = 1;
  protected static final int COLUMNS_2 = 2;
  protected static final int COLUMNS_3 = 3;

  /**
   * Column layout the parent had when a title click switched it to reader mode.
   */
  private int LAYOUT_COLUMNS_LAST = 0;

  private static final String HOT_NEWS = "MHOT";

  private int blinkTimes = 0;

  /**
   * Upper bound on stories copied into filtered, read from properties with 200 as the default.
   */
  private static final int NEWS_MAX = Properties.getInteger("NEWS_SHOW_COUNT_MAX", 200);

  /**
   * Pixel scroll offset into the list; startY / getCellHeight() is the first story drawn, and
   * onMove uses the same division to map visible rows back to stories.
   */
  private int startY = 0;
  /**
   * X position where the right-hand time and icon column starts, recomputed on every draw; pointer
   * x beyond it counts as the source area.
   */
  private int iconOffset = 0;
  private final XArray<NewsStory> filtered = new XArray<NewsStory>();
  /**
   * Story under the pointer, or null; it is drawn undimmed and is the target of title clicks and
   * the source hint.
   */
  private NewsStory line = null;
  /**
   * Id of the pending search returned by Connection; it is 0 while requestNews refilters before
   * issuing a new search.
   */
  private int searchId = 0;
  private int state = STATE_TEXT;
  private boolean isOver = false;
  private boolean isStock = false;
  private boolean isExtended = true;
  private XString filter = null;
  private XString category = null;
  private XString source = null;
  private boolean isBlink = true;
  /**
   * Set while a search is outstanding, so an empty list reads "Loading news..." rather than "No
   * stories found".
   */
  private boolean isLoading = false;

  public XScrollBar scroll = new XScrollBar(false, "scroll", this);
  public XTimer timer = new XTimer(BLINK_INTERVAL);

  /**
   * Position of the last short click, waiting for the next drawNews to hit-test it; -1 means no
   * click is pending.
   */
  private int mouseX = -1;
  private int mouseY = -1;
  /**
   * True when the pending click was non-primary or multiple, which asks for the copy menu instead
   * of opening a link.
   */
  private boolean isRight = false;

  private XMenuPopup menu = new XMenuPopup();

  /**
   * Filled by each drawNews with one entry per visible row: the row's top y, and the y just below
   * its title (top - 1 when there is no title, so the title test never matches).
   */
  private XArray<Integer> filteredHeights;
  private XArray<Integer> filteredTitle;
  private XString sources = null;

  private SpeedDeskScheme scheme = null;
  private SpeedDeskModule module = null;
  private SpeedDeskList parent = null;

  private XBitmap bmpmntd = XBitmap.get("news/icon_mntd.png", true);
  private XBitmap bmpmhot = XBitmap.get("news/icon_mhot.png", true);
  private XBitmap bmpmnet = XBitmap.get("news/icon_mnet.png", true);
  private XBitmap bmpfotw = XBitmap.get("news/icon_fotw.png", true);

  /**
   * Creating the column starts searches: setCategory and setSource each change from null, so each
   * of them calls requestNews.
   */
  public NewsColumn(SpeedDeskList parent) {
    this.module = parent.module;
    this.scheme = parent.scheme;
    this.parent = parent;
    setRight(scroll);
    addMotionListener(this);
    addScrollListener(this);
    timer.addListener("blink", this, BLINK_INTERVAL);
    setCategory(new XString("SpeedDesk"));
    this.sources = Properties.get("SPEED_DESK_SOURCES", "MNET,FOTW,MNTD,MHOT");
    setSource(this.sources);
    scroll.addScrollListener(this);
    Connection.getInstance().addNewsListener(this);
  }

  public void setExtendedView(boolean isExtended) {
    this.isExtended = isExtended;
  }

  public void setSearchView(boolean searching) {
    scroll.setScroll(0.0);
  }

  public void setStock(boolean isStock) {
    this.isStock = isStock;
    requestNews();
  }

  /**
   * Trims the value and treats blank as null; an unchanged value returns early so no new search
   * starts. setSource and setCategory follow the same steps.
   */
  public void setFilter(XString filter) {
    if (filter != null) {
      filter = filter.trim();
      if (filter.isEmpty()) filter = null;
    }
    if (this.filter == null && filter == null) return;
    if (this.filter != null && this.filter.isEqual(filter)) return;
    this.filter = filter;
    requestNews();
  }

  public void setSource(XString source) {
    if (source != null) {
      source = source.trim();
      if (source.isEmpty()) source = null;
    }
    if (this.source == null && source == null) return;
    if (this.source != null && this.source.isEqual(source)) return;
    this.source = source;
    requestNews();
  }

  public void setCategory(XString category) {
    if (category != null) {
      category = category.trim();
      if (category.isEmpty()) category = null;
    }
    if (this.category == null && category == null) return;
    if (this.category != null && this.category.isEqual(category)) return;
    this.category = category;
    requestNews();
  }

  void setExtended(boolean isExtended) {
    this.isExtended = isExtended;
  }

  public boolean getStock() {
    return isStock;
  }

  /**
   * Never returns null; an unset filter reads as the empty string. getSource and getCategory do
   * the same.
   */
  public XString getFilter() {
    return filter != null ? filter : XString.STRING_EMPTY;
  }

  public XString getSource() {
    return source != null ? source : XString.STRING_EMPTY;
  }

  public XString getCategory() {
    return category != null ? category : XString.STRING_EMPTY;
  }

  public void clearFilter() {
    filtered.clear();
  }

  /**
   * isLoading stays true while updates belong to a search other than the one this column issued.
   * While the pointer is over the column the list is not refiltered, so rows do not move under it;
   * onExit refilters instead. Each update restarts the wait before the next blink cycle.
   */
  public void newsUpdate(XArray<NewsStory> stories, XArray<XString> titles, int id) {
    isLoading = searchId != id;
    if (!isOver) {
      filterNews();
      timer.removeListener("blinkOn", this, WAIT_INTERVAL);
      timer.addListener("blinkOn", this, WAIT_INTERVAL);
    }
  }

  public void newsRemove(XArray<NewsStory> stories, XArray<XString> titles, NewsStory story) {
    filterNews();
  }

  private void showReader() {
    parent.READER_MODE = true;
    parent.setLayout();
  }

  /**
   * Anything right of iconOffset is the source area; left of it, the title band gives STATE_TITLE
   * and the rest gives STATE_TEXT.
   */
  private int getState(int x, boolean onTitle) {
    if ((x > iconOffset) && onTitle) return STATE_SOURCE;
    if ((x <= iconOffset) && onTitle) return STATE_TITLE;
    if ((x <= iconOffset) && !onTitle) return STATE_TEXT;
    return STATE_SOURCE;
  }

  public void onEnter(XString name, XComponent component, XEvent event) {
    isOver = true;
  }

  /**
   * Refilters to catch up on updates skipped while the pointer was inside, then clears the hover.
   */
  public void onExit(XString name, XComponent component, XEvent event) {
    isOver = false;
    filterNews();
    if (line == null) return;
    state = STATE_TEXT;
    line = null;
  }

  public void onRelease(XString name, XComponent component, XEvent event) {
    // Refreshes line and state from the release position so the click acts on what is under the
    // pointer now.
    onMove(name, component, event);
    // A primary release on a title opens the story: in the browser when scheme.newsBrowser is set,
    // otherwise in the parent's reader.
    if (line != null && event.isPrimary && state == STATE_TITLE) {
      if (scheme.newsBrowser) {
        line.show(module, scheme.newsBrowser);
      }
      else {
        if (parent.LAYOUT_COLUMNS == COLUMNS_1) {
          parent.reader.writeReader(line);
          showReader();
        }
        // For two or three columns, the current layout is saved in LAYOUT_COLUMNS_LAST before
        // switching to the reader.
        if (parent.LAYOUT_COLUMNS == COLUMNS_2 ||
          parent.LAYOUT_COLUMNS == COLUMNS_3) {
          LAYOUT_COLUMNS_LAST = parent.LAYOUT_COLUMNS;
          parent.READER_MODE = true;
          parent.reader.writeReader(line);
          showReader();
        }
      }
    }
    // Short clicks only record the position; the next drawNews works out which link or symbol lies
    // there.
    if (event.isShort) {
      mouseX = event.x;
      mouseY = event.y;
      isRight = !event.isPrimary || (event.count > 1);
    }
  }

  /**
   * Hit-tests against the row bounds from the last draw; visible row r maps to filtered index
   * startY / cellHeight + r.
   */
  public void onMove(XString name, XComponent component, XEvent event) {
    NewsStory story = null;
    boolean onTitle = false;
    synchronized (filtered) {
      int first = startY / getCellHeight();
      int y = event.y;
      for (int row = 0; row < filteredHeights.size(); row++) {
        // Each row ends where the next one starts, and the last row extends one cell past the
        // bottom of the page. E.g. with tops 12, 60 and 104, y = 70 falls in row 1.
        int next = (row == filteredHeights.size() - 1) ? getHeight() + getCellHeight() : filteredHeights.get(row+1);
        if (y < filteredHeights.get(row)) continue;
        if (y >=  next) continue;
        story = filtered.get(first + row);
        // onTitle holds when y is no lower than the recorded title bottom.
        if (y <= filteredTitle.get(row)) onTitle = true;
        break;
      }
    }
    // Cursor 2 marks a clickable title; text and source use cursor 0.
    if (line != story) {
      line = story;
      state = getState(event.x, onTitle);
      if (state == STATE_TEXT) setCursor(0);
      if (state == STATE_SOURCE) setCursor(0);
      if (state == STATE_TITLE) setCursor(2);
    }
    else {
      state = getState(event.x, onTitle);
      if (state == STATE_TEXT) setCursor(0);
      if (state == STATE_SOURCE) setCursor(0);
      if (state == STATE_TITLE) setCursor(2);
    }
  }

  public void onPress(XString name, XComponent component, XEvent event) {
  }

  public void onDrag(XString name, XComponent component, XEvent event) {

  }

  public void onScroll(XString name, XComponent component, XEvent event) {
    if (component == this) {
      // A wheel notch moves the bar by one step, which is one story (see updateScroll).
      scroll.setScroll(scroll.getScroll() + scroll.getStep() * event.scroll);
      // Positions above 0.997 leave the hover and startY unchanged.
      if (scroll.getScroll() <= 0.997) {
        onMove(name, component, event);
      }
    }
    else if (component == scroll) {
      if (scroll.getScroll() <= 0.997) {
        // Maps the bar fraction to pixels assuming one cell per story: 100 stories, a cell of 20
        // and scroll 0.5 give startY 1000, so drawing starts at story 50.
        startY = (int) (scroll.getScroll() * filtered.size() * getCellHeight());
        redraw();
      }
    }
  }

  /**
   * blinkOn rearms the blink. Each blink tick then toggles isBlink for the first five ticks and
   * holds it false after that, so the top story flashes dimmed and bright before settling
   * undimmed.
   */
  public void onTimer(XString name, long time, boolean repeat) {
    if (name.isEqual("blinkOn")) {
      blinkTimes = 0;
      isBlink = true;
    }
    else if (name.isEqual("blink")) {
      blinkTimes++;
      if (blinkTimes < 6) {
        isBlink = !isBlink;
      }
      else {
        isBlink = false;
      }
      redraw();
    }
  }

  /**
   * Menu items built in processClick carry their text in the name after "copy:"; that text goes to
   * the clipboard.
   */
  public void onAction(XString name, XComponent component, XEvent event) {
    if (name.starts("copy:")) {
      XSystem.copy(XStringParser.after(name, ':'));
    }
  }

  /**
   * One scroll step per story: 200 stories give a step of 0.005. An empty list keeps the previous
   * step.
   */
  private void updateScroll() {
    if (filtered.isEmpty()) return;
    double step = 1.0 / filtered.size();
    scroll.setStep(step);
    scroll.setExtent(0.0);
  }

  /**
   * Locks filtered, the same lock that filterNews and onMove take, so the list is not refilled
   * mid-paint. A failure while painting is logged and the frame is left as drawn.
   */
  protected void draw(XGraphics graphics) {
    synchronized (filtered) {
      try {
        drawNews(graphics);
      } catch (Exception e) {
        XLogger.exception(e, "SpeedDeskList draw");
      }
    }
  }

  private void drawNews(XGraphics graphics) {
    updateScroll();
    XPoint point = new XPoint();
    XFont font = XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0);
    int width = getWidth() - 20;
    int height = getHeight();
    int rowheight = getCellHeight();
    int left = PADDING;
    int offsetX = 0;
    // In extended view, 54 pixels on the right are kept for the time and the type icon; compact
    // view uses the full width.
    iconOffset = isExtended ? (width - 40 - 4 - 10) : width;
    NewsContent content = null;
    XString link = null;
    XString mouseNews = new XString("");
    filteredHeights = new XArray<Integer>();
    filteredTitle = new XArray<Integer>();
    // An empty list shows a status: no news received at all, a search still loading, or nothing
    // matching.
    if (filtered.isEmpty()) {
      graphics.setFont(XFont.bold(32));
      graphics.setColor(scheme.contentColor);
      graphics.drawTextAligned(Connection.getInstance().getNews().isEmpty() ? "Accessing Publisher Layer" : isLoading ? "Loading news..." : "No stories found", 0, 0, getWidth(), getHeight(), 2, 2);
      return;
    }
    graphics.setStroke(0.5);
    // Finds the first drawn row and its top; a partly scrolled row starts above 0. E.g. startY 45
    // with a cell of 20 gives row 2 at top -5.
    int row = startY / rowheight;
    int top = -startY % rowheight;
    for (; row < filtered.size() && top < height; row++) {
      // The top story gets 12 extra pixels above it.
      if (row == 0) top += 12;
      filteredHeights.add(top);
      NewsStory story = filtered.get(row);
      // A null entry records bounds but draws nothing and does not advance top.
      if (story == null) {
        filteredTitle.add(top - 1);
        continue;
      }
      XColor background = story.symbol.equals(HOT_NEWS) ? scheme.hotColor : scheme.backgroundColor;
      // Only the top row varies: unless hovered, its title, text and link colours are averaged
      // with the background while isBlink is true.
      XColor title = row % 2 == 0 ? (story == line ? scheme.titleColor : (row == 0 ? (!isBlink ? scheme.titleColor : scheme.titleColor.average(scheme.backgroundColor)) : scheme.titleColor)) : (story == line ? scheme.titleColor : (row == 0 ? (!isBlink ? scheme.titleColor : scheme.titleColor.average(scheme.backgroundColor)) : scheme.titleColor));
      XColor text = row % 2 == 0 ? (story == line ? (row == 0 ? scheme.contentColor : scheme.contentColor) : (row == 0 ? (!isBlink ? scheme.contentColor : scheme.contentColor.average(scheme.backgroundColor)) : scheme.contentColor)) : (story == line ? scheme.contentColor : (row == 0 ? (!isBlink ? scheme.contentColor : scheme.contentColor.average(scheme.backgroundColor)) : scheme.contentColor));
      XColor link2 = row == 0 ? (story == line ? scheme.linkColor : (!isBlink ? scheme.linkColor : scheme.linkColor.average(scheme.backgroundColor))) : scheme.linkColor;

      //+++++O+++++++++++++++++++++++
      //           SEPARATOR LINE  +
      //+++++O+++++++++++++++++++++++
      graphics.setColor(scheme.titleColor.average(scheme.backgroundColor));
      graphics.drawRect(left, top + 2, width - left, 0.5);
      //+++++O+++++++++++++++++++++++
      //             DATE/TIME     +
      //+++++O+++++++++++++++++++++++
      int newsTop = top + 3;
      XString dateTime = new XString(story.date + " " + story.time);
      XString timeDate = new XString(story.time);
      //+++++O+++++++++++++++++++++++
      //                TITLE      +
      //+++++O+++++++++++++++++++++++
      if (story.title != null) {
        int titleTop = newsTop;
        if (isExtended) {
          // Extended view sizes titles by rank: the top story gets base+4, the next three base+2,
          // and the rest base size.
          switch (row) {
            case 0:
              graphics.setFont(XFont.bold(font.getSize()+4));
              break;
            case 1:
            case 2:
            case 3:
              graphics.setFont(XFont.bold(font.getSize()+2));
              break;
            default:
              graphics.setFont(XFont.bold(font.getSize()));
              break;
          }

        }
        // This first pass only measures where the title (and, in compact view, the date) ends, so
        // the background can be filled first and the text drawn over it.
        XPoint end =
        graphics.drawTextLines(story.title, left, PADDING, titleTop, iconOffset, rowheight, false);
        if (!isExtended) {
          graphics.setFont(XFont.bold(font.getSize()));
          end =
          graphics.drawTextLines(" " + dateTime, end.x, PADDING, end.y, iconOffset, rowheight, false);
        }
        //+++++O+++++++++++++++++++++++
        //           BACKGROUND      +
        //+++++O+++++++++++++++++++++++
        graphics.setColor(background);
        // Fills from the title top to two cells below the measured end.
        graphics.fillRect(left, titleTop, width - left, end.y + 2 * rowheight - titleTop + 5.0);
        //+++++O+++++++++++++++++++++++
        //                  TITLE     +
        //+++++O+++++++++++++++++++++++
        graphics.setColor(title);
        point =
        graphics.drawTextLines(story.title, left, PADDING, titleTop, iconOffset, rowheight, false);

        if (!isExtended) {
          graphics.setColor(text);
          graphics.setFont(XFont.get(scheme.moduleFontSize-1, scheme.moduleFontBold ? 1 : 0));
          point =
          graphics.drawTextLines(" " + dateTime, point.x, PADDING, point.y, iconOffset, rowheight, false);
        }
        // Title bottom for onMove, one cell below the last title line.
        filteredTitle.add((int) point.y + rowheight);
      }
      else {
        filteredTitle.add(top - 1);
      }
      if (isExtended) {
      //+++++O+++++++++++++++++++++++
      //              SUBTITLE    +
      //+++++O+++++++++++++++++++++++
      int subTop = (int) point.y + rowheight;
      XString text1;
      if (story.text != null) {
        text1 = story.text.cut(2);

        // Word cut: e.g. twelve words give the first eight, each followed by a space, then "...".
        String[] split = new String(text1.toString()).split(" ");
        if (split.length > TEXT_LENGHT) {
          String string = "";
          for (int q = 0; q < TEXT_LENGHT; q++) {
            string += split[q] + " ";
          }
          string += "...";
          text1 = new XString(string);
        }
      }
      else {
        // Without body text, the title is repeated as the subtitle.
        text1 = story.title;
      }

      graphics.setFont(font);
      graphics.setColor(text);
      // Another measuring pass that sizes the background; the text is then redrawn part by part.
      point =
      graphics.drawTextLines(text1, left, PADDING, subTop, iconOffset, rowheight, false);
      graphics.setColor(background);
      graphics.fillRect(left, subTop, width - left, point.y - subTop + rowheight + 3.0);
      //+++++O+++++++++++++++++++++++
      //                       TEXT  *
      //+++++O+++++++++++++++++++++++
      graphics.setColor(text);
      // Splits the subtitle into text, link and symbol parts, and links and symbols use the link
      // colour. The last row's content is kept for the click handling after the loop.
      content = new NewsContent(text1);
      NewsContent finalText = content;
      point.x = left;
      point.y = subTop;
      for (int q = 0; q < finalText.parts.size(); q++) {
        XString part = finalText.parts.get(q);
        boolean isLink = part.get(0) == 'L';
        boolean isSymbol = part.get(0) == 'S';
        // The pending click lies after where this part starts: right of the start on the same
        // line, or on a later line.
        boolean point1 =
          (isLink || isSymbol) &&
          !isRight &&
         (mouseX >= 0) &&
         (mouseY >= 0) &&
         ((((offsetX + mouseX)> point.x) && (mouseY > point.y)) ||
          ((mouseY > point.y + rowheight)))
        ;
        graphics.setColor(isLink || isSymbol ? link2 : text);
        point =
        graphics.drawTextLines(part.cut(2), point.x, PADDING, point.y, iconOffset, rowheight, isLink);
        // It also lies before where the part ends (left of the end on its last line, or on an
        // earlier line), so this part is the clicked one.
        if (point1) {
          if ((offsetX + mouseX < point.x) && (mouseY < point.y + rowheight) ||
              ((mouseY < point.y))) link = part;
        }
      }
      //+++++O+++++++++++++++++++++++
      //                TIME/DATE   +
      //+++++O+++++++++++++++++++++++
        if ((Connection.getInstance().serverTime().isToday(Connection.getInstance().serverTime().marketDate(story.timestamp)) ? story.time : story.date) != null) {
          // The field picked by the today check (time for stories of the current market date, date
          // otherwise) must be non-null for the time label and the icon to appear.
          graphics.setFont(XFont.bold(font.getSize()-2));
          graphics.setColor(text);
          graphics.drawText(timeDate, iconOffset, newsTop + rowheight - 5);
          graphics.setColor(text);
          // Icons exist for story types 1, 2, 4 and 5; other types show none.
          switch (story.type) {
            case 1 :
              graphics.drawBitmap(bmpmnet, iconOffset + 16, newsTop + rowheight);
              break;
            case 2 :
              graphics.drawBitmap(bmpmhot, iconOffset + 16, newsTop + rowheight);
              break;
            case 4 :
              graphics.drawBitmap(bmpfotw, iconOffset + 16, newsTop + rowheight);
              break;
            case 5 :
              graphics.drawBitmap(bmpmntd, iconOffset + 16, newsTop + rowheight);

          }
        }
      //+++++O+++++++++++++++++++++++
      //                   HINT   +
      //+++++O+++++++++++++++++++++++
      if ((story == line) && (state == STATE_SOURCE) && (story.source != null)) {
        graphics.setFont(font);
        // The hint box is as wide as the wider of source and date, plus padding. It sits left of
        // iconOffset over the row's first two cells.
        int srcwidth = Math.max(graphics.getNative().getFontMetrics().stringWidth(story.source.toString()), graphics.getNative().getFontMetrics().stringWidth(story.date.toString())) + PADDING;
        graphics.setColor(scheme.hintBackground);
        graphics.fillRoundRect(iconOffset - srcwidth - 4, newsTop, srcwidth, 2 * rowheight - 5, ARC_SIZE, ARC_SIZE);
        graphics.setColor(scheme.hintBorder);
        graphics.drawRoundRect(iconOffset - srcwidth - 4, newsTop, srcwidth, 2 * rowheight - 5, ARC_SIZE, ARC_SIZE);
        graphics.setColor(scheme.hintText);
        graphics.drawText(story.source, iconOffset - srcwidth, newsTop + rowheight / 2 + 5);
        graphics.drawText(story.date, iconOffset - srcwidth, newsTop + rowheight + 10);
      }
      }
      // A 4-pixel bar and 5 extra pixels separate the top story from the rest.
      if (row == 0) {
      //+++++O+++++++++++++++++++++++
      //           SEPARATOR LINE  +
      //+++++O+++++++++++++++++++++++
        graphics.setColor(scheme.lineBorder);
        graphics.fillRect(left, point.y + rowheight + 3.0, width - left, 4.0);
      }
      if (row == 0) point.y += 5;
      // Rows have variable height: the next row starts one cell below this row's last text line.
      top = (int) point.y + rowheight;
      // Remembers the title and text of the row the pending click falls in, for the copy menu.
      if ((mouseY > newsTop) && (mouseY < point.y + rowheight))
        mouseNews = new XString(story.title + " " + story.text);
    }
    // A click below the last drawn row is dropped.
    if (mouseY < 0 || mouseY > (int) point.y + rowheight) content = null;
    if (content != null && (link != null || isRight)) {
      int mouseX2 = mouseX;
      int mouseY2 = mouseY;
      XString mouseNews2 = mouseNews;
      NewsContent content2 = content;
      XString content3 = link != null ? link.cut(2) : null;
      boolean isLink3 = link != null && link.get(0) == 'L';
      // Values are copied into locals for the lambda; the menu or browser is opened from the pool
      // rather than inside the paint call.
      Helper.submitToPool(() -> processClick(mouseX2, mouseY2, content2, content3, isLink3, mouseNews2));
    }
    // Clearing the position means each click is handled by one draw only.
    mouseY = -1;
    mouseX = -1;
  }

  /**
   * A clicked link opens in the links browser and a clicked symbol is passed to
   * OneModule.addModule; otherwise a one-item copy menu appears at the click.
   */
  private void processClick(int mouseX2, int mouseY2, NewsContent content2, XString content3, boolean isLink3, XString mouseNews2) {
    menu.setVisible(false);
    if (content3 != null) {
      if (isLink3) {
        OneModule.get().showBrowser(content3, scheme.linksBrowser);
        return;
      }
      OneModule.get().addModule(29, content3, module);
      return;
    }
    menu.clear();
    menu.add(new XMenuItem("Copy Text", "copy:" + mouseNews2, this));
    menu.setVisible(true, this, mouseX2, mouseY2);
  }

  public void requestNews() {
    // The refilter below runs with id 0 rather than the previous search's id; the new search's id
    // then replaces it.
    searchId = 0;
    filterNews();
    // In stock mode the filter is sent as free text, otherwise as symbols; filterNews splits it
    // the same way.
    XString filterSymbols = isStock ? null : filter;
    XString filterText = isStock ? filter : null;
    searchId = Connection.getInstance().addNewsStories(category, null, filterSymbols, filterText);
    // A negative id leaves isLoading false.
    isLoading = searchId > -1;
  }

  private void filterNews() {
    XString filterSymbols = isStock ? null : filter;
    XString filterText = isStock ? filter : null;
    // Refills filtered in place under the lock, with at most NEWS_MAX stories.
    synchronized (filtered) {
      Connection.getInstance().filterNews(searchId, null, source, filterSymbols, filterText, true, false, null, filtered, NEWS_MAX);
    }
  }

  /**
   * Nominal row height is the font size plus 8, e.g. 12 gives 20; scrolling and row-start math
   * assume it.
   */
  private int getCellHeight() {
    return XFont.plain(scheme.moduleFontSize).getSize() + 8;
  }


}
