package com.fendafen.component;

import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/** Menu item radio button group. */
public class XMenuRadioBox extends XMenuItem
{
    /**
     * Shared by every radio item. Invoking an item only ever checks it, so clicking the checked
     * item does not uncheck it.
     */
    private static final XActionListener actionListener = new XActionListener() {
        //------------------------------------------------------------------------------------------
        public void onAction(XString command, XComponent source, XEvent event) {
            if(! source.getChecked()) source.setChecked(true);
        }
    };

    private boolean isChecked = false;

    /**
     * Every item belongs to exactly one group and adds itself to it on construction.
     */
    private XArray<XMenuRadioBox> group = null;

    /** Create and return empty radio button group. */
    public static XArray<XMenuRadioBox> createGroup() { return new XArray<>(); }

    /** Create a default XMenuRadioBox.
     @param text is the menu item text.
     @param checked indicate if the menuItem is checked.
     **/
    public XMenuRadioBox(Object text, boolean checked) { this(text, checked, null); }

    /** Create an XMenuRadioBox using specified radio button group.
     @param text is the menu item text.
     @param checked indicate if the menuItem is checked.
     @param group is the radio button group to use.
     **/
    public XMenuRadioBox(Object text, boolean checked, XArray<XMenuRadioBox> group)
        { this(text, checked, group, null, null); }

    /** Create an XMenuRadioBox using specified radio button group, icon and actionListener.
     @param text is the menu item text.
     @param checked indicate if the menuItem is checked.
     @param group is the radio button group to use.
     @param icon is an XString of the icon name or an XBitmap of the icon.
     @param listener is the callback function for when the menu item is invoked.
     **/
    public XMenuRadioBox(Object text, boolean checked, XArray<XMenuRadioBox> group, Object icon,
        XActionListener listener)
    {
        super(text, icon, actionListener);

        // A null group gives this item a new group of its own, so it acts alone.
        this.group = (group != null ? group : createGroup());

        this.group.add(this);

        addActionListener(listener);

        // Set after joining the group, so checking this item unchecks members that are already in
        // it.
        setChecked(checked);
    }

    /** Return radio button group. */
    public XArray<XMenuRadioBox> getGroup() { return group; }

    /** Get menuItem checked state. */
    @Override
    public boolean getChecked() { return isChecked; }

    /** Set menuItem checked state. */
    @Override
    public void setChecked(boolean checked)
    {
        isChecked = checked;

        // Only checking clears the rest. Unchecking leaves other members alone, so a group can end
        // with nothing checked.
        if(checked) for(int i = 0; i < group.size(); i++)
        {
            // Others get false, which clears no further items.
            if(group.get(i) != this) group.get(i).setChecked(false);
        }
    }

    /** Draw MenuRadioBox native.
     @param g is the XGraphics surface to use.
     */
    @Override
    protected void draw(XGraphics g)
    {
        super.draw(g);

        int height = getHeight(), size = 14;

        g.setColor(XColor.COLOR_LIGHT);

        // A 14 px circle centred vertically, e.g. height 20 gives top 3. Rows shorter than 14
        // align the circle to the top.
        g.drawOval(4, (height > size ? (height - size) / 2 : 0),
            size, size);

        if(getChecked())
        {
            g.setColor(getEnabled() ? XColor.COLOR_BLACK : XColor.COLOR_LIGHT);

            // The 9 px dot sits 3 px inside the circle's left and top edges (7 vs 4).
            g.fillOval(7, (height > size ? (height - size) / 2 + 3 : 3),
                size - 5, size - 5);
        }
    }
}
