/*
 * Shows one news story in a styled text pane beside the story list, with a header holding a
 * light/dark toggle and a close button. The owning SpeedDeskList supplies the scheme for fonts and
 * colors, calls writeReader to load a story and resizeReader to set the width, and gets hideReader
 * back when close is pressed. Three text styles built in the constructor format the date line, the
 * title and the body. A right-button release opens a popup whose copy item puts the selected text
 * on the clipboard.
 */
package com.evveren.module.speedDesk;

import com.evveren.connection.NewsStory;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabelArea;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class NewsReader extends XPage implements XActionListener, XMotionListener
{
    private SpeedDeskScheme scheme = null;
    private SpeedDeskList parent = null;

    /**
     * Flipped by each "light" action; false means the scheme background with white text, true
     * means a white background with the scheme color as text.
     */
    private boolean isLight = false;

    private XLabelArea bodyArea = new XLabelArea("");
    private XMenuPopup copyMenu = new XMenuPopup();

    private XScroll scroll = null;
    /**
     * Kept so the copy action can read the pane's current selection.
     */
    private JTextPane textPane;
    private Style styleTopInfo = null;
    private Style styleTitle = null;
    private Style styleBody = null;

    public NewsReader(SpeedDeskList parent)
    {
        this.scheme = parent.scheme;
        this.parent = parent;

        // Both the page and the body area report mouse events here, so a right-button release over
        // either one opens the copy menu.
        addMotionListener(this);

        copyMenu.add(new XMenuItem("Copy CTRL+C", "copy", this));
        bodyArea.addMotionListener(this);
        scroll = new XScroll(bodyArea, false, true);
        textPane = (JTextPane) bodyArea.getNative();
        textPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        // The styles are registered on the pane itself so writeReader can apply them to the pane's
        // styled document.
        styleTopInfo = textPane.addStyle("StyleTopInfo", null);
        styleTitle = textPane.addStyle("StyleTitle", null);
        styleBody = textPane.addStyle("StyleBody", null);

        // The scheme font is turned into a string and used as the family name. Only the title is
        // bold and 4 points larger, so a module size of 12 gives 16-point title text. The top info
        // line sets no size, so it keeps the pane's default.
        String font = XFont.get(scheme.moduleFontSize, (scheme.moduleFontBold ? 1 : 0)).toString();
        StyleConstants.setFontFamily(styleTopInfo, font);
        StyleConstants.setFontSize(styleTitle, scheme.moduleFontSize + 4);
        StyleConstants.setBold(styleTitle, true);
        StyleConstants.setFontFamily(styleTitle, font);
        StyleConstants.setFontFamily(styleBody, font);
        StyleConstants.setFontSize(styleBody, scheme.moduleFontSize);

        XBitmap icon = XBitmap.get("Close.gif", true);
        XButton button = new XButton(null, icon, "cancel", this);
        button.setSize(22, 22);

        XBitmap light = XBitmap.get("news/icon_lightOn.png", true);
        XButton btnLight = new XButton(null, light, "light", this);
        btnLight.setSize(22, 22);

        XPanel panel = new XPanel(true, 0, 5);
        panel.add(btnLight);
        panel.add(new XSpacer(5, 0));
        panel.add(button);

        XPage header = new XPage();
        header.setRight(panel);

        setHeader(header);
        setCenter(scroll);
    }

    /**
     * Replaces the pane's content with the given story, or with a "No Story Found" notice when
     * story is null, then scrolls back to the top. The parts go in the order date, title, source
     * and text, each on its own line. A null part becomes a blank line so the spacing stays the
     * same.
     */
    void writeReader(NewsStory story)
    {
        try
        {
            bodyArea.setText("");
            JTextPane textPane = (JTextPane) bodyArea.getNative();
            StyledDocument doc = textPane.getStyledDocument();

            if (doc != null)
            {
                if (story == null)
                {
                    try
                    {
                        doc.remove(0, doc.getLength());
                        doc.insertString(doc.getLength(), " No Story Found  \n  \n \n \n", styleTitle);
                    }
                    catch (BadLocationException ex)
                    {
                    }
                }
                else
                {
                    try
                    {
                        // The combined string is only parsed and inserted when story.date is
                        // non-null; otherwise a blank line takes its place.
                        String dateStr = story.date + " " + story.time;
                        if (story.date != null)
                        {
                            // Expects a month/day/two-digit-year date and a 12-hour time with an
                            // AM/PM marker, and rewrites it with the day, the full month name and
                            // a four-digit year. A string that does not match throws
                            // ParseException, which the outer catch logs, so the remove and insert
                            // steps below are skipped.
                            Date date = new SimpleDateFormat("MM/dd/yy hh:mm aa").parse(dateStr);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy  hh:mm a");
                            dateStr = dateFormat.format(date);
                        }

                        // Clears anything left in the document before inserting, so each call
                        // starts from an empty document.
                        doc.remove(0, doc.getLength());
                        doc.insertString(0, story.date != null ? dateStr + "  \n \n" : "  \n", styleTopInfo);
                        doc.insertString(doc.getLength(), story.title != null ? story.title.toString() + "  \n" : "  \n", styleTitle);
                        doc.insertString(doc.getLength(), story.source != null ? "Source: " + story.source.toString() + "  \n " : "  \n", styleBody);
                        doc.insertString(doc.getLength(), story.text != null ? "  \n " + story.text.toString() : "  \n", styleBody);
                    }
                    catch (BadLocationException ex)
                    {
                    }
                }
            }
        }
        catch (Exception ex)
        {
            XLogger.exception(ex, "TopNewDJList draw");
        }
        // Runs after the catch, so the view returns to the top even when writing failed.
        scroll.getScrollBar(false).setScroll(0.0);
    }

    public void updateScheme()
    {
        layout();
        redraw();
    }

    /**
     * Sets the reader width in thirds of the module width, dividing before multiplying. A
     * 900-pixel module gives 300 per third: 600 for two or three columns, and in one-column mode
     * 900, or 600 during search. Any other type value leaves the size unchanged.
     */
    void resizeReader(int type)
    {
        if (type == SpeedDeskList.COLUMNS_1)
        {
            setSize(parent.getModuleWidth() / 3 * (parent.isSearch ? 2 : 3), -3);
        }
        if (type == SpeedDeskList.COLUMNS_2)
        {
            setSize(parent.getModuleWidth() / 3 * 2, -3);
        }
        if (type == SpeedDeskList.COLUMNS_3)
        {
            setSize(parent.getModuleWidth() / 3 * 2, -3);
        }
    }

    @Override
    protected void draw(XGraphics g)
    {
        super.draw(g);
    }

    @Override
    public void onAction(XString action, XComponent component, XEvent event)
    {
        if (action.isEqual("cancel"))
        {
            parent.hideReader();
        }
        else if (action.isEqual("light"))
        {
            // Each press swaps white and the scheme background between background and text, on
            // both the page and the body area.
            isLight = !isLight;
            if (isLight)
            {
                setBackground(XColor.COLOR_WHITE);
                setForeground(scheme.backgroundColor);
                bodyArea.setBackground(XColor.COLOR_WHITE);
                bodyArea.setForeground(scheme.backgroundColor);
            }
            else
            {
                setBackground(scheme.backgroundColor);
                setForeground(XColor.COLOR_WHITE);
                bodyArea.setBackground(scheme.backgroundColor);
                bodyArea.setForeground(XColor.COLOR_WHITE);
            }
        }
        else if (action.isEqual("copy"))
        {
            // With no selection an empty string is copied rather than null.
            XSystem.copy(new XString(textPane.getSelectedText() != null ? textPane.getSelectedText() : ""));
        }
    }

    @Override
    public void onPress(XString action, XComponent component, XEvent event)
    {
    }

    @Override
    public void onRelease(XString action, XComponent component, XEvent event)
    {
        // Only a non-primary button release opens the menu, placed 32 pixels below the pointer.
        if (!event.isPrimary)
        {
            copyMenu.setVisible(true, this, event.x, event.y + 32);
        }
    }

    @Override
    public void onEnter(XString action, XComponent component, XEvent event)
    {
    }

    @Override
    public void onExit(XString action, XComponent component, XEvent event)
    {
    }

    @Override
    public void onMove(XString action, XComponent component, XEvent event)
    {
    }

    @Override
    public void onDrag(XString action, XComponent component, XEvent event)
    {
    }

}
