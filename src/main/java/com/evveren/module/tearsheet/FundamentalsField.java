/*
 * Describes one row of a tearsheet fundamentals panel and draws it into a column. drawField
 * switches on the field's type and moves the shared XPoint cursor down by row height, and for
 * arrays also across. It draws title/value rows through drawValue and returns a mouse state that
 * becomes 2 when the pointer is over a link. Clickable parts test the click position with isActive
 * and call fireAction, which builds a URL from the tag and hands it to a pool task.
 * Expand/collapse state for long text and long arrays lives in scheme.expanded, keyed by tag, so a
 * toggle persists across redraws.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Fundamentals;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.manager.AlertManager;
import com.evveren.module.Module;
import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class FundamentalsField
{
    /**
     * The FIELD_ constants select the case in drawField; a type matching no case draws nothing and
     * leaves the cursor where it was.
     */
    static final int FIELD_NONE = 0;
    static final int FIELD_QUOTE = 1;
    static final int FIELD_TITLE = 2;
    static final int FIELD_TEXT = 3;
    static final int FIELD_TEXT_STRING = 4;
    static final int FIELD_TEXT_LINK = 5;
    static final int FIELD_TEXT_NUMBER = 6;
    static final int FIELD_TEXT_RATIO = 7;
    static final int FIELD_TEXT_PERCENT = 8;
    static final int FIELD_STRING = 9;
    static final int FIELD_AREA = 10;
    static final int FIELD_LINK = 11;
    static final int FIELD_ARRAY = 12;

    /**
     * FIELD_AREA text longer than this many characters is truncated with "..." and gets a "show
     * all" toggle.
     */
    private static final int TEXT_SIZE_LIMIT = 140;
    /**
     * FIELD_ARRAY lists longer than this many items show only the first ones until expanded.
     */
    private static final int ARRAY_SIZE_LIMIT = 12;

    public int type = FIELD_NONE;
    public XString title = null;
    /**
     * Key into the fundamentals data, or a special value such as "v*p", "competitors", "tag:..."
     * or "map:...". It stays null when the constructor received a StockField.
     */
    public XString tag = null;
    /**
     * Divisor key for FIELD_TEXT_RATIO, or a second text key appended on a new line for
     * FIELD_AREA.
     */
    public XString ratio = null;
    /**
     * A value of -1 means the decimals come from scheme.getDecimals(quote).
     */
    public int decimals = -1;
    public StockField stock = null;

    /**
     * point is mutated in place, so the caller draws the next field from wherever this one ends.
     * mouseState passes through unchanged unless a link is hovered. A click inside a link's
     * rectangle fires its action during this same draw.
     */
    static int drawField(XGraphics graphics, XComponent parent, TearsheetModule module, TearsheetScheme scheme, Quote quote, Fundamentals fundamentals,
            FundamentalsField field, XPoint point, int width, int height, int mouseState, int mouseX, int mouseY, int clickX, int clickY)
    {
        XString string = null;

        switch (field.type)
        {
        case FundamentalsField.FIELD_NONE:
            // A spacer that advances half a row.
            point.y += height / 2;
            break;

        case FundamentalsField.FIELD_QUOTE:
            if (quote == null) break;
            string = null;

            // A StockField formats the value itself. The "v*p" tag gives recent price times
            // average volume, e.g. 10.0 × 2,000,000 = 20,000,000.
            if (field.stock != null)
                string = StockField.display(field.stock, quote.symbol, quote, null, (field.decimals >= 0) ? field.decimals : scheme.getDecimals(quote));
            else if ((field.tag != null) && field.tag.isEqual("v*p"))
                string = XNumber.format(quote.recentPrice * quote.avgVolume, ',', 0, (field.decimals >= 0) ? field.decimals : scheme.getDecimals(quote), 1);

            // The stock's name is the fallback title, so the "v*p" case needs an explicit title
            // because stock is null there.
            if (string != null) mouseState = drawValue(graphics, scheme, (field.title != null) ? field.title : field.stock.name, string, point, width, height, mouseState);
            break;

        case FundamentalsField.FIELD_TITLE:
            point.y += height;
            graphics.setColor(scheme.infoTitleColor);
            graphics.drawText(field.title, point.x, point.y);
            break;

        case FundamentalsField.FIELD_TEXT:
            point.y += height;
            graphics.setColor(scheme.infoTextColor);
            graphics.drawText(field.title, point.x, point.y);
            break;

        case FundamentalsField.FIELD_TEXT_STRING:
            string = null;
            if (fundamentals != null) string = fundamentals.get(field.tag);
            // A missing value skips the row entirely, and the cursor does not advance.
            if (string != null) mouseState = drawValue(graphics, scheme, field.title, string, point, width, height, mouseState);
            break;

        case FundamentalsField.FIELD_TEXT_LINK:
            point.y += height;
            int w = graphics.getFont().getWidth(field.title, graphics);
            // Clamping keeps a long link inside the column; it then starts at the left edge
            // instead of being right-aligned.
            if (w > width) w = width;

            if (highlight(graphics, mouseX, mouseY, point.x + width - w, point.y, w, height))
                mouseState = 2;

            graphics.drawText(field.title, point.x + width - w, point.y);

            if (isActive(clickX, clickY, point.x + width - w, point.y, w, height))
                fireAction(parent, module, field, fundamentals, null);
            break;

        case FundamentalsField.FIELD_TEXT_NUMBER:
            double value = (fundamentals != null) ? fundamentals.getDouble(field.tag, Double.NaN) : Double.NaN;

            if (!Double.isNaN(value))
                mouseState = drawValue(graphics, scheme, field.title, XNumber.format(value, ',', 0, (field.decimals >= 0) ? field.decimals : scheme.getDecimals(quote), (field.decimals == 0) ? 0 : 1), point, width, height, mouseState);
            break;

        case FundamentalsField.FIELD_TEXT_RATIO:
            value = (fundamentals != null) ? fundamentals.getDouble(field.tag, Double.NaN) : Double.NaN;

            if (!Double.isNaN(value))
            {
                // The value is divided by the ratio key's value, e.g. 50 / 10 prints "5.0x"; a
                // missing or zero divisor drops the row rather than dividing by zero.
                if (field.ratio != null)
                {
                    double v = (fundamentals != null) ? fundamentals.getDouble(field.ratio, Double.NaN) : Double.NaN;
                    if (Double.isNaN(v) || (v == 0)) break;
                    value /= v;
                }

                mouseState = drawValue(graphics, scheme, field.title, XNumber.format(value, ',', 0, (field.decimals >= 0) ? field.decimals : scheme.getDecimals(quote), 1).append('x'), point, width, height, mouseState);
            }
            break;

        case FundamentalsField.FIELD_TEXT_PERCENT:
            value = (fundamentals != null) ? fundamentals.getDouble(field.tag, Double.NaN) : Double.NaN;
            if (Double.isNaN(value)) break;
            // The value is stored as a fraction, so 0.125 is shown as "12.5%" with one decimal.
            mouseState = drawValue(graphics, scheme, field.title, XNumber.format(value * 100, ',', 0, (field.decimals >= 0) ? field.decimals : scheme.getDecimals(quote), 1).append('%'), point, width, height, mouseState);
            break;

        case FundamentalsField.FIELD_STRING:
            if (fundamentals != null) string = fundamentals.get(field.tag);
            if (string == null) break;
            point.y += height;
            graphics.setColor(scheme.infoValueColor);
            graphics.drawText(string, point.x, point.y);
            break;

        case FundamentalsField.FIELD_AREA:
            // The tag text and the ratio text are joined with a newline; either one alone is also
            // drawn.
            string = (fundamentals != null) ? fundamentals.get(field.tag) : null;

            if (field.ratio != null)
            {
                XString text = (fundamentals != null) ? fundamentals.get(field.ratio) : null;
                if (text != null) string = (string != null) ? string.append('\n', text) : text;
            }

            if (string == null) break;
            // Collapsed text is cut only when it is over the limit and its tag is not in
            // scheme.expanded.
            boolean anyLimit = (string.size() > TEXT_SIZE_LIMIT);
            boolean showMore = anyLimit && scheme.expanded.contains(field.tag);

            if (anyLimit && !showMore)
            {
                // The text is cut at the first space after 140 if that space lies within 16
                // characters, otherwise hard at 140. For example, a space at 150 cuts at 150, and
                // a space at 170 cuts at 140.
                int i = string.index(' ', TEXT_SIZE_LIMIT);
                string = (i > TEXT_SIZE_LIMIT) && (i < TEXT_SIZE_LIMIT + 16) ? string.cut(0, i) : string.cut(0, TEXT_SIZE_LIMIT);
                string = string.append("...");
            }

            graphics.setColor(scheme.infoTextColor);
            XStringParser parser = new XStringParser(string);

            // Each newline-separated paragraph is wrapped by drawTextLines, and the cursor then
            // moves to the returned bottom plus one and a half rows.
            while (!parser.isEmpty())
            {
                string = parser.next('\n');
                XPoint size = graphics.drawTextLines(string, point.x, point.x, point.y, point.x + width, height, false);
                point.y = size.y + height * 3 / 2;
            }

            if (anyLimit)
            {
                point.y += height / 2;
                string = new XString(showMore ? "hide" : "show all");
                w = graphics.getFont().getWidth(string, graphics);

                if (highlight(graphics, mouseX, mouseY, point.x, point.y, w, height))
                    mouseState = 2;

                graphics.drawText(string, point.x, point.y);

                // The click toggles the tag in scheme.expanded. fireAction receives null
                // fundamentals, so its URL is null and the task only redraws.
                if (isActive(clickX, clickY, point.x, point.y, w, height))
                {
                    if (showMore) scheme.expanded.remove(field.tag);
                    else scheme.expanded.put(field.tag);
                    fireAction(parent, module, field, null, null);
                }

                point.y += height / 2;
            }
            break;

        case FundamentalsField.FIELD_LINK:
            point.y += height;
            w = graphics.getFont().getWidth(field.title, graphics);

            if (highlight(graphics, mouseX, mouseY, point.x, point.y, w, height))
                mouseState = 2;

            graphics.drawText(field.title, point.x, point.y);

            if (isActive(clickX, clickY, point.x, point.y, w, height))
                fireAction(parent, module, field, fundamentals, null);
            break;

        case FundamentalsField.FIELD_ARRAY:
            // Only "competitors" and "constituents" produce a list; any other tag draws nothing.
            // field.tag must be non-null here.
            XArray<XString> array = field.tag.isEqual("competitors") ? ((fundamentals != null) ? fundamentals.competitors : null) : (field.tag.isEqual("constituents") ? ((fundamentals != null) ? fundamentals.constituents : null) : null);
            if ((array == null) || array.isEmpty()) break;
            int leftX = (int) point.x;
            boolean anyLimit2 = (array.size() > ARRAY_SIZE_LIMIT);
            boolean showMore2 = anyLimit2 && scheme.expanded.contains(field.tag);

            point.y += height;
            graphics.setColor(scheme.infoTextColor); graphics.drawText(field.title, point.x, point.y);
            // Items flow on the same line after the title and a space.
            point.x += graphics.getFont().getWidth(field.title.append(' '), graphics);

            // The loop stops at ARRAY_SIZE_LIMIT while collapsed; otherwise it shows the whole
            // list.
            for (int i2 = 0, e2 = anyLimit2 && !showMore2 ? ARRAY_SIZE_LIMIT : array.size(); i2 < e2; i2++)
            {
                string = array.get(i2);
                if ((string == null) || string.isEmpty()) continue;

                w = graphics.getFont().getWidth(string, graphics);
                // An item that would overflow wraps to the left edge, unless the cursor is already
                // there, so one over-wide item stays on its own line.
                if ((point.x + w > leftX + width) && (point.x > leftX)) { point.x = leftX; point.y += height; }

                if (highlight(graphics, mouseX, mouseY, point.x, point.y, w, height)) mouseState = 2;
                graphics.drawText(string, point.x, point.y);

                // The clicked item itself is passed on, so the action targets that name rather
                // than the quote's symbol.
                if (isActive(clickX, clickY, point.x, point.y, w, height)) fireAction(parent, module, field, fundamentals, array.get(i2));
                point.x += w;
                // A comma follows every shown item except the last. The color is reset because
                // highlight changed it.
                if (i2 < (anyLimit2 && !showMore2 ? ARRAY_SIZE_LIMIT : array.size()) - 1) { graphics.setColor(scheme.infoTextColor); graphics.drawText(',', point.x, point.y); point.x += graphics.getFont().getWidth(", ", graphics); }
            }

            // x is restored so the fields after this one start at the column's left edge.
            point.x = leftX;
            point.y += height / 2;

            if (anyLimit2)
            {
                point.y += height / 2;
                string = new XString(showMore2 ? "hide" : "show all");
                w = graphics.getFont().getWidth(string, graphics);

                if (highlight(graphics, mouseX, mouseY, point.x, point.y, w, height))
                    mouseState = 2;

                graphics.drawText(string, point.x, point.y);

                if (isActive(clickX, clickY, point.x, point.y, w, height))
                {
                    if (showMore2) scheme.expanded.remove(field.tag);
                    else scheme.expanded.put(field.tag);
                    fireAction(parent, module, field, null, null);
                }

                point.y += height / 2;
            }
            break;
        }

        return mouseState;
    }

    /**
     * The title is drawn at the left and the value at the right. The background rectangle behind
     * the value hides any title text it overlaps, and mouseState is returned unchanged.
     */
    private static int drawValue(XGraphics graphics, TearsheetScheme scheme, XString title, XString string, XPoint point, int width, int height, int mouseState)
    {
        point.y += height;

        graphics.setColor(scheme.infoTextColor);
        graphics.drawText(title, point.x, point.y);

        int w = graphics.getFont().getWidth(string, graphics);
        if (w > width) w = width;

        graphics.setColor(scheme.background);
        graphics.fillRect(point.x + width - w - 2, point.y - height + 2, w + 2, height);
        graphics.setColor(scheme.infoValueColor);
        graphics.drawText(string, point.x + width - w, point.y);

        return mouseState;
    }

    private static boolean isActive(double x, double y, double fieldX, double fieldY, double fieldWidth, double fieldHeight)
    {
        // fieldY is a text baseline, so the hit box runs from fieldHeight-2 above it to 2 below
        // it, with exclusive right and bottom edges.
        return (x >= fieldX) && (x < fieldX + fieldWidth) && (y >= fieldY - fieldHeight + 2) && (y < fieldY + 2);
    }

    private static boolean highlight(XGraphics graphics, double x, double y, double fieldX, double fieldY, double fieldWidth, double fieldHeight)
    {
        // The color set here stays for the caller's next drawText: a lighter hyperlink color with
        // an underline when hovered, the plain hyperlink color otherwise. Callers therefore draw
        // link text after calling this.
        if (isActive(x, y, fieldX, fieldY, fieldWidth, fieldHeight))
        {
            graphics.setColor(XColor.COLOR_HYPERLINK.derive(0.13, true));
            graphics.drawLine(fieldX, fieldY + 2, fieldX + fieldWidth, fieldY + 2);
            return true;
        }

        graphics.setColor(XColor.COLOR_HYPERLINK);
        return false;
    }

    private static void fireAction(XComponent parent, Module module, FundamentalsField field, Fundamentals fundamentals, XString item)
    {
        final XComponent frame = parent;
        final Module source = module;
        // With null fundamentals the URL is null. Arrays map to "module:29". A "tag:" prefix reads
        // the named fundamentals value, "map:" appends the encoded company address, and any other
        // tag is used as is; each of the last three is resolved through Properties.getURL with the
        // symbol.
        XString url = (fundamentals == null) ? null : (field.type == FundamentalsField.FIELD_ARRAY ? new XString("module:%d", 29) : Properties.getURL((field.tag != null) && field.tag.starts("tag:") ? fundamentals.get(XStringParser.after(field.tag, ':')) : ((field.tag != null) && field.tag.starts("map:") ? XStringParser.after(field.tag, ':').append(XLoader.encode(new XString("%s %s %s %s", fundamentals.get("Address1"), fundamentals.get("City"), fundamentals.get("State"), fundamentals.get("CorporateLocation")))) : field.tag), fundamentals.symbol, null, null));
        // The action runs on a pool thread. It captures final copies of the frame and the module.
        Helper.submitToPool(() ->
        {
            if (url == null) frame.redraw();
            else if (url.starts("alert:"))
            {
                // The number after "alert:" is passed on, and a clicked item takes precedence over
                // the quote's symbol.
                AlertManager manager = new AlertManager(source, (item != null) ? item : ((fundamentals != null) ? fundamentals.symbol : null), XStringParser.afterInteger(url, ':'));
                manager.setVisible(true, source, 0, 0, 2, 2);
            }
            else if (url.starts("module:"))
            {
                // "module:" opens the numbered module for the item or symbol; any other URL opens
                // in the browser.
                OneModule.get().addModule(XStringParser.afterInteger(url, ':'), (item != null) ? item : ((fundamentals != null) ? fundamentals.symbol : null), source);
            }
            else OneModule.get().showBrowser(url, false);
        });
    }

    FundamentalsField(int type, Object title, Object tag) { this(type, title, tag, -1); }
    FundamentalsField(int type, Object title, Object tag, int decimals) { this(type, title, tag, null, decimals); }
    /**
     * A StockField tag goes to stock, and any other tag is converted to an XString.
     */
    FundamentalsField(int type, Object title, Object tag, Object ratio, int decimals) { this.type = type; this.title = XString.get(title); if (tag instanceof StockField) this.stock = (StockField) tag; else this.tag = XString.get(tag); this.ratio = XString.get(ratio); this.decimals = decimals; }
}
