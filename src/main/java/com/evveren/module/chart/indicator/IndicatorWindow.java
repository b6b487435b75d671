/*
 * Dialog that builds a chain of indicators before adding it to the chart. show seeds the chain
 * with one base type, the popup menu appends child types after the current item, and the arrow
 * buttons move the current pointer along the chain. The three option rows always display the
 * current item, so every action that moves or replaces it first copies the text boxes back with
 * getValues and then reloads them through navigate. On Add each item becomes an Indicator through
 * the handler's indicator collection, and the later ones are appended to the first before the
 * chain is registered. show must run before any action, because onAction uses current without a
 * null check.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.chart.ChartHandler;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XLabelArea;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class IndicatorWindow extends ModuleFrame implements XActionListener
{
    /**
     * Title label of the dialog; setTitle writes either the breadcrumb or an error message into
     * it, with a colour.
     */
    private XLabel name = new XLabel("Indicator", 2);
    /**
     * Three option rows: navigate fills the labels and boxes from the current item, and getValues
     * reads the boxes back before the item changes, so edits survive moving along the chain.
     */
    private XLabel option1 = new XLabel("", 3), option2 = new XLabel("", 3),
                   option3 = new XLabel("", 3);
    private XTextBox value1 = new XTextBox(""), value2 = new XTextBox(""),
                     value3 = new XTextBox("");
    private XLabelArea about = new XLabelArea("");
    private XButton previous = new XButton("<<", "previous", this),
                    next = new XButton(">>", "next", this);
    /**
     * Per-item visibility toggle; navigate decides when it may be changed.
     */
    private XCheckBox visible = new XCheckBox("Visible", true, "visible", this);
    /**
     * Opens the child menu; enabled only when the current indicator type accepts children.
     */
    private XButton child = new XButton("Indicators", "indicators", this);
    private XMenuPopup menu = new XMenuPopup();
    
    private ChartHandler handler = null;
    /**
     * The chain in order: index 0 is the base type passed to show, and each later item is built
     * over the one before it.
     */
    private XArray<IndicatorSettingsItem> indicators = new XArray<IndicatorSettingsItem>();
    /**
     * Item shown in the dialog; after show it is always an element of indicators.
     */
    private IndicatorSettingsItem current = null;
    
    public IndicatorWindow(Module module, ChartHandler h)
    {
        super(module, "Create Indicator", 480, 480, false);
    
        handler = h;

        // Menu layout is None, then overlay child types, then non-overlay child types; each type's
        // action carries its index in IndicatorData.INDICATORS, which the indicator: branch parses
        // back.
        menu.add(new XMenuItem("None", "none", this));
        menu.addSeparator();
        
        for (int i = 0; i < IndicatorData.INDICATORS.length; i++)
        {
            IndicatorInfo info = IndicatorData.INDICATORS[i];
            if (info.isOverlay && info.isChild)
                menu.add(new XMenuItem(info.name, "indicator:" + i, this));
        }
        
        menu.addSeparator();
        
        for (int i = 0; i < IndicatorData.INDICATORS.length; i++)
        {
            IndicatorInfo info = IndicatorData.INDICATORS[i];
            if (!info.isOverlay && info.isChild)
                menu.add(new XMenuItem(info.name, "indicator:" + i, this));
        }
        
        XGrid grid = new XGrid(2, 3, 16, 2);
        grid.add(option1);
        grid.add(value1);
        grid.add(option2);
        grid.add(value2);
        grid.add(option3);
        grid.add(value3);
        
        XPage header = new XPage();
        header.setSize(-2, 96);
        header.setSpacing(4, 4);
        header.setHeader(name);
        header.setCenter(grid);
        
        XPanel center = new XPanel(true, 0, 0, 2, 2);
        center.add(visible);

        XPage nav = new XPage();
        nav.setSize(-2, 24);
        nav.setLeft(previous);
        nav.setCenter(center);
        nav.setRight(next);
        
        XGrid childGrid = new XGrid(2, 1);
        childGrid.add(new XLabel("Add Indicator over this one: "));
        childGrid.add(child);

        XGrid buttons = new XGrid(3, 1);
        buttons.add(new XButton("Cancel", "close", this));
        buttons.add(new XSpacer(1, 1));
        buttons.add(new XButton("Add", "add", this));
        
        XGrid grid2 = new XGrid(1, 3, 0, 4);
        grid2.add(nav);
        grid2.add(childGrid);
        grid2.add(buttons);
        
        setHeader(header);
        setCenter(new XScroll(about, false, true));
        setFooter(grid2);
    }
    
    /**
     * Starts a fresh chain with one item, so nothing from an earlier use of the window carries
     * over.
     */
    public void show(int indicatorType)
    {
        indicators.clear();
        current = new IndicatorSettingsItem(indicatorType);
        indicators.add(current);
        navigate(true);
        super.setVisible(true);
    }
    
    public void onAction(XString action, XComponent source, XEvent event)
    {
        if (action.isEqual("add"))
        {
            // Copy the latest edits into the current item, because the loop below reads option
            // values from the items, not from the boxes.
            current.getValues(value1, value2, value3);
            
            Indicator tail = null;
            // tail keeps the first created indicator and every later one is appended to it; if any
            // create call returns null, the whole chain is dropped.
            for (int i = 0; i < indicators.size(); i++)
            {
                IndicatorSettingsItem item = indicators.get(i);
                Indicator indicator = handler.indicators.create(item.info.id, item.value1, item.value2, item.value3);
                if (indicator == null)
                {
                    tail = null;
                    break;
                }
                indicator.isVisible = item.isVisible;
                if (tail != null)
                    tail.append(indicator);
                else
                    tail = indicator;
            }
                
            // On failure the window stays open with a red message, so the user can change the
            // values and try again.
            if (tail == null || handler.indicators.add(tail, 0.5) == null)
            {
                setTitle("Can't create indicator", XColor.COLOR_RED);
                return;
            }
            
            setVisible(false);
        }
        
        else if (action.isEqual("close"))
        {
            setVisible(false);
        }
        
        else if (action.isEqual("previous"))
        {
            // The index is clamped, so at the first item the same item is simply reloaded; next
            // does the same at the last item.
            current.getValues(value1, value2, value3);
            int index = indicators.index(current);
            if (index > 0) index--;
            current = indicators.get(index);
            navigate(false);
        }
        
        else if (action.isEqual("next"))
        {
            current.getValues(value1, value2, value3);
            int index = indicators.index(current);
            if (index < indicators.size() - 1) index++;
            current = indicators.get(index);
            navigate(false);
        }
        
        else if (action.isEqual("indicators"))
        {
            menu.setVisible(true, child);
        }
        
        else if (action.isEqual("none"))
        {
            // None cuts the chain after the current item, which makes it the last item, and the
            // last item is always shown visible.
            for (int i = indicators.index(current) + 1; indicators.size() > i;)
                indicators.remove(i);
            
            current.getValues(value1, value2, value3);
            current.isVisible = true;
            navigate(false);
        }
        
        else if (action.isEqual("visible"))
        {
            current.isVisible = source.getChecked();
        }
        
        else if (action.starts("indicator:"))
        {
            // When a child is added below the last item, that item is hidden by default; choosing
            // a child from the middle of the chain first discards everything after the current
            // item and leaves its visibility unchanged.
            if (indicators.index(current) == indicators.size() - 1)
                current.isVisible = false;
            
            for (int i = indicators.index(current) + 1; indicators.size() > i;)
                indicators.remove(i);

            current.getValues(value1, value2, value3);
            // The new item goes at the end and is loaded as new, which fills its option rows and
            // applies the overlay visibility rule.
            current = new IndicatorSettingsItem(XStringParser.afterInteger(action, ':'));
            indicators.add(current);
            navigate(true);
        }
    }
    
    private void navigate(boolean isNew)
    {
        if (current == null)
            return;
        
        // Breadcrumb budget in characters; a following name that would push the title past it is
        // replaced by an ellipsis.
        final int LENGTH = 50;

        int index = indicators.index(current);

        // Breadcrumb of the indicator chain, with the current one in brackets
        XString text = new XString((index > 1 ? "...\u2192" : ""));
        // Example with names A, B, C, D and current C at index 2: the text starts with the prefix
        // ...→, B fits, giving ...→B→[C], and the loop below adds →D. At index 1, if the previous
        // name does not fit, the text becomes →[current] instead.
        if (index > 0 && text.size() + indicators.get(index - 1).info.name.size() + current.info.name.size() < LENGTH)
            text = text.append(indicators.get(index - 1).info.name, '\u2192', '[', current.info.name, ']');
        else
            text = text.append((index == 1 ? "\u2192[" : "["), current.info.name, ']');
        
        for (int i = index + 1; i < indicators.size(); i++)
        {
            // Once an ellipsis has been appended the text ends in '.', so no later names are
            // added.
            if (text.get(text.size() - 1) == '.')
                break;

            if (text.size() + indicators.get(i).info.name.size() < LENGTH)
                text = text.append('\u2192', indicators.get(i).info.name);
            else
                text = text.append('\u2192', "...");
        }

        getHeader().setText(current.info.name);
        setTitle(text, XColor.COLOR_GRAY);
        about.setText(current.info.about);
        
        if (isNew)
        {
            // A new item gets its option rows loaded and is always visible; if it is an overlay,
            // every item before it is hidden.
            current.setValues(option1, value1, option2, value2, option3, value3);

            visible.setEnabled(false);
            visible.setChecked(true);
            
            if (current.info.isOverlay)
                for (int i = 0; i < index; i++)
                    indicators.get(i).isVisible = false;
        }
        
        else
        {
            current.setValues(option1, value1, option2, value2, option3, value3);
            // i1 ends as the index of the last non-overlay item, or 0 if there is none. The box
            // can be toggled only for items from there up to, but not including, the last one,
            // which stays visible. With the chain overlay, non-overlay, overlay, overlay, i1 is 1,
            // so only items 1 and 2 can be toggled.
            int i1 = 0;
            for (int i = 0; i < indicators.size(); i++)
                if (!indicators.get(i).info.isOverlay)
                    i1 = i;
            visible.setEnabled(index < indicators.size() - 1 && index >= i1);
            visible.setChecked(current.isVisible);
        }

        child.setEnabled(current.info.isParent);
        // The arrow buttons are disabled at the two ends of the chain.
        previous.setEnabled(index > 0);
        next.setEnabled(index < indicators.size() - 1);
    }
    
    /**
     * Takes Object so that both plain strings and XString breadcrumbs can be shown.
     */
    private void setTitle(Object title, XColor color)
    {
        name.setText(title);
        name.setForeground(color);
    }
}
