/*
 * Represents one news story parsed from a pipe-separated message whose fields are keyed by their
 * first character. It derives display date strings and type-based colors, and provides ad
 * filtering, symbol and text matching, a spoken rendering and a sort order. The constructor
 * formats the timestamp through Connection.getInstance().serverTime(), so the connection must
 * exist before stories are built. compare ranks recent hot stories above others and then orders by
 * whole-second timestamp, while isEqual compares ids only.
 */
package com.evveren.connection;

import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XSet;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class NewsStory extends XObject {

    public static final int NEWS_TYPE_CUSTOM = -1;
    public static final int NEWS_TYPE_NORMAL = 0;
    public static final int NEWS_TYPE_BREAKING = 1;
    public static final int NEWS_TYPE_HOT = 2;
    public static final int NEWS_TYPE_EARNINGS = 3;
    public static final int NEWS_TYPE_FOTW = 4;
    public static final int NEWS_TYPE_MIDNIGHT = 5;

    /**
     * Patterns used to build the date, time and dateTime strings from the timestamp.
     */
    public static final Object DATE_FORMAT = "MM/dd/yy";
    public static final Object TIME_FORMAT = "h:mm a";
    public static final Object FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";


    /**
     * While false, compare orders by timestamp rather than id.
     */
    private static final boolean SORT_BY_ID = false;
    /**
     * One minute in milliseconds: a hot story ranks as hot only this long after its timestamp.
     */
    private static final int HOT_TIMEOUT = 60 * 1000;

    public long id = 0;
    public int type = NewsStory.NEWS_TYPE_NORMAL;
    public XString symbol = null;
    public XString source = null;
    public XString category = null;
    public XString title = null;
    public XString text = null;
    public XString date = null;
    public XString time = null;
    public XString dateTime = null;
    public XString link = null;
    public boolean isSpoken = false;

    public long timestamp = 0;
    public XColor background = null;
    public XColor foreground = null;

    public XSet<Integer> searches = new XSet<>();
    /**
     * Filled from T fields and uppercase-matched by contains in exact mode.
     */
    public XSet<XString> symbols = new XSet<>();


    public NewsStory(XString message, XArray<XString> categories) {
        XStringParser parser = new XStringParser(message);
        while (!parser.isEmpty()) {
            XString fieldData = parser.next('|');
            if (fieldData.size() < 2) {
                continue;
            }
            char field = fieldData.get(0);
            XString value = fieldData.cut(1);
            switch (field) {
            case 'I':
                // An unparseable id becomes -1, and an unparseable type becomes 0, the normal
                // type.
                this.id = XStringParser.parseLong(value, -1);
                break;
            case 'Y':
                this.type = XStringParser.parseInteger(value, 0);
                break;
            case 'C':
                this.symbol = value;
                break;
            case 'N':
                this.source = value;
                break;
            case 'D':
                this.title = value;
                break;
            case 'B':
                this.text = value;
                break;
            case 'U':
                this.link = value;
                break;
            case 'F':
                // F carries seconds, and the field is stored in milliseconds, so "F100" gives
                // 100000; an unparseable value uses the current time in seconds.
                this.timestamp = 1000 * XStringParser.parseLong(value, XDate.timestamp() / 1000);
                break;
            case 'G':
                this.category = value;
                break;
            case 'T':
                // Each T field adds one symbol, so a story can list several.
                this.symbols.put(value);
                break;
            }
        }
        // All three strings come from the same timestamp mapped through the server's market date.
        this.date = Connection.getInstance().serverTime().marketDate(timestamp).format(DATE_FORMAT);
        this.time = Connection.getInstance().serverTime().marketDate(timestamp).format(TIME_FORMAT);
        this.dateTime = Connection.getInstance().serverTime().marketDate(timestamp).format(FULL_FORMAT);
        // Non-blank body text gets a "- " prefix; blank text is left as it is.
        if (this.text != null && !this.text.trim().isEmpty()) {
            this.text = new XString("- ").append(this.text);
        }
        // A missing category falls back to the entry at NEWS_CATEGORY_DEFAULT when a list is
        // given; otherwise it stays null.
        if (this.category == null && categories != null) {
            this.category = categories.get(Connection.NEWS_CATEGORY_DEFAULT);
        }

        // Types without a case, such as normal and custom, leave both colors null.
        switch (this.type) {
        case NEWS_TYPE_BREAKING:
        case NEWS_TYPE_EARNINGS:
            this.background = XColor.COLOR_WHITE;
            this.foreground = XColor.COLOR_RED;
            break;
        case NEWS_TYPE_HOT:
            this.background = XColor.COLOR_RED;
            this.foreground = XColor.COLOR_WHITE;
            break;
        case NEWS_TYPE_FOTW:
            this.background = new XColor(0, 0.2, 0.2);
            this.foreground = XColor.COLOR_ORANGE;
            break;
        case NEWS_TYPE_MIDNIGHT:
            this.background = new XColor(0.1, 0, 0.2);
            this.foreground = new XColor(1, 1, 0.6);
            break;
        }
    }


    /**
     * Exact mode looks the uppercased value up in the symbols set, and a null value never matches.
     * Otherwise it does a case-insensitive substring search over symbol, source, title, text, time
     * and date, where a null value matches every story.
     */
    public boolean contains(XString value,  boolean exactMatch) {
        return (exactMatch ? (value != null && symbols.contains(value.upperCase()))
                : (contains(symbol, value, true)
                        || contains(source, value, true)
                        || contains(title, value, true)
                        || contains(text, value, true)
                        || contains(time, value, true)
                        || contains(date, value, true)));
    }

    /**
     * True if any portfolio symbol is among this story's symbols, using exact matching.
     */
    public boolean contains(Portfolio portfolio) {
        for (int i = 0; i < portfolio.size(); i++) {
            XString symbol = portfolio.get(i).symbol;
            if (contains(symbol, true)) {
                return true;
            }
        }
        return false;
    }

    private boolean contains(XString target, XString value, boolean ignoreCase) {
        // A null value counts as a match, and a null target counts as no match.
        return (value == null || (target != null && (ignoreCase ? target.lowerCase().contains(value.lowerCase()) : target.contains(value))));
    }

    /**
     * Needs a title or a text, and whichever is present must not contain an advertising marker.
     */
    public boolean isValid() {
        return ((title != null || text != null)
                && (title == null || isValid(title))
                && (text == null || isValid(text)));
    }

    private boolean isValid(XString string) {
        return (!string.contains("Advertisement")
                && !string.contains("Sponsored By")
                && !string.contains("Presented By")
                && !string.contains("Paid Content"));
    }

    public boolean isHot() {
        // Hot only for the hot type and only within HOT_TIMEOUT of the timestamp.
        return (type == NewsStory.NEWS_TYPE_HOT && timestamp > (XDate.timestamp() - HOT_TIMEOUT));
    }


    /**
     * Without a link, a dialog shows the title and text wrapped near 64 characters, titled by
     * source or the breaking label; with a link, the browser is opened instead.
     */
    public void show(XComponent component, boolean showInBrowser) {
        if (link == null) {
            XDialog.show(component, (type == NewsStory.NEWS_TYPE_BREAKING ? "Breaking News - Premium" : source),
                    splitString(title).append('\n', splitString(text)), false);
        } else {
            OneModule.get().showBrowser(link, showInBrowser);
        }
    }


    /**
     * Builds a speakable form of the title, or of the text if there is no title, by grouping
     * letters and '/' into words. It drops http tokens, expands known abbreviations and emits each
     * word followed by the character that ended it. Null is returned for "RANsquawk" items or a
     * blank result.
     */
    public XString getSpeech() {
        XString story = (title != null ? title : text);
        if (story != null && !story.contains("RANsquawk")) {
            XString result = XString.STRING_EMPTY;
            XString word = XString.STRING_EMPTY;
            for (int i = 0; i < story.size(); i++) {
                char character = story.get(i);
                if ((character >= 'a' && character <= 'z')
                        || (character >= 'A' && character <= 'Z')
                        || character == '/') {
                    word = word.append(character);
                    // When the last character belongs to a word, the delimiter becomes a space so
                    // the final word is still flushed.
                    if (i < story.size() - 1) {
                        continue;
                    }
                    character = ' ';
                }
                // The word resets only on a space, so an entire URL token up to the next space is
                // dropped, punctuation included, and replaced by one space.
                if (word.starts("http")) {
                    if (character == ' ') {
                        result = result.append(' ');
                        word = XString.STRING_EMPTY;
                    }
                    continue;
                }
                // Matches are whole-word and case-sensitive; "y", "bln" and "mln" expand with a
                // leading space, so "5bln" becomes "5 Billion" after the digit is emitted.
                if (word.isEqual("EPS")) {
                    word = new XString("earnings per share");
                } else if (word.isEqual("EST")) {
                    word = new XString("Estimate");
                } else if (word.isEqual("Est")) {
                    word = new XString("Estimated");
                } else if (word.isEqual("Adj")) {
                    word = new XString("Adjusted");
                } else if (word.isEqual("UK")) {
                    word = new XString("United Kingdom");
                } else if (word.isEqual("US")) {
                    word = new XString("United States");
                } else if (word.isEqual("USD")) {
                    word = new XString("US Dollar");
                } else if (word.isEqual("EUR")) {
                    word = new XString("Euro");
                } else if (word.isEqual("EUR/USD")) {
                    word = new XString("Euro to the US Dollar");
                } else if (word.isEqual("USD/CAD")) {
                    word = new XString("Dollar CAD");
                } else if (word.isEqual("USD/JPY")) {
                    word = new XString("Dollar Yen");
                } else if (word.isEqual("EUR/USD")) {
                    word = new XString("Dollar Euro");
                } else if (word.isEqual("ECB")) {
                    word = new XString("European Central Bank");
                } else if (word.isEqual("EXP")) {
                    word = new XString("Expectation");
                } else if (word.isEqual("EBITDA")) {
                    word = new XString("EBIT DA");
                } else if (word.isEqual("y")) {
                    word = new XString(" year");
                } else if (word.isEqual("bln")) {
                    word = new XString(" Billion");
                } else if (word.isEqual("mln")) {
                    word = new XString(" Million");
                } else if (word.isEqual("co")) {
                    word = new XString("company");
                }  else if (word.ends("/Shr")) {
                    // For example, "Net/Shr" becomes "Net per Share".
                    word = word.replace("/Shr", " per Share");
                }
                result = result.append(word, character);
                word = XString.STRING_EMPTY;
            }
            result = result.trim();
            return !result.isEmpty() ? result : null;
        }
        return null;
    }


    /**
     * Wraps text into lines: it breaks at a newline if one occurs within 64 characters, otherwise
     * at the first space at or after index 64. A 100-character line with a space at 70 splits
     * after 70 characters, and null input returns an empty string.
     */
    private static XString splitString(XString story) {
        XString result = XString.STRING_EMPTY;
        while (story != null) {
            int index = story.index('\n');
            if (index > 64 || (index < 0 && story.size() > 64)) {
                index = story.index(' ', 64);
            }
            if (index > 0) {
                result = result
                        .append(story.cut(0, index))
                        .append("\n");
                story = story.cut(index + 1);
            } else {
                result = result.append(story);
                story = null;
            }
        }
        return result;
    }

    @Override
    public boolean isEqual(Object o) {
        // Equality uses the id only, so stories with the same id from different messages are
        // equal.
        return o instanceof NewsStory && id == ((NewsStory) o).id;
    }

    @Override
    public int compare(Object o) {
        NewsStory other = (NewsStory) o;
        // A hot story compares greater than a non-hot one regardless of time; otherwise
        // whole-second timestamps decide, and stories in the same second compare equal.
        if (isHot() && !other.isHot()) {
            return 1;
        } else if (!isHot() && other.isHot()) {
            return -1;
        } else {
            return (SORT_BY_ID ? (id < other.id ? -1 : id > other.id ? 1 : 0)
                    : ((timestamp / 1000) < (other.timestamp / 1000) ? -1
                            : ((timestamp / 1000) > (other.timestamp / 1000) ? 1
                                    : 0)));
        }
    }
}
