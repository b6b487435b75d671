/*
 * Combo box whose closed state is painted entirely by hand: a light tint, the selected text
 * trimmed to fit, a triangle arrow, a focus rectangle, then the owner's drawNative. Colours passed
 * to the public setters are only stored for paintComponent, while the constructor pushes white and
 * black into Swing through super. An item beginning with an asterisk is shown without it.
 */
package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

class XNativeComboBox extends JComboBox<Object> implements XComponentNativeHandler
{
    private XComponent component = null;

    private Color background = null;
    private Color foreground = null;

    //----------------------------------------------------------------------------------------------
    public XNativeComboBox(XComponent c, Object[] items)
    {
        super(items);

        this.component = c;

        // Removes the child components the look-and-feel installed. paintComponent draws its own
        // arrow instead.
        removeAll();

        // super is called because this class's own setters only store the colour.
        super.setBackground(XColor.COLOR_WHITE.getNative());
        super.setForeground(XColor.COLOR_BLACK.getNative());
        setOpaque(false);

        setRenderer(new XNativeComboBoxRenderer());

        //--- Find combobox drop down scrollBar ---
        Component c2 = ((Container)getUI().getAccessibleChild(this, 0)).getComponent(0);

        if(c2 instanceof JScrollPane)
        {
            XScrollBar sb = new XScrollBar(false);

            sb.setBackground(XColor.COLOR_WHITE);
            ((JComponent)sb.getNative()).setOpaque(true);

            ((JScrollPane)c2).setVerticalScrollBar((JScrollBar)sb.getNative());
        }
    }

    //----------------------------------------------------------------------------------------------
    public XComponent getXComponent() { return component; }

    //--------------------------------------------------------------------------
    public Color getBackground() { return background; }
    public void setBackground(Color c) { background = c; }

    //--------------------------------------------------------------------------
    public Color getForeground() { return foreground; }
    public void setForeground(Color c) { foreground = c; }

    /** Paint the native panel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        XGraphics.improveNative(g);

        int w = getWidth(), h = getHeight();

        //--- Paint background ---
        if(background != null)
        {
            // Tints at 17% opacity. Dividing each 0–255 channel by 256 keeps it below 1.
            g.setColor(new Color(background.getRed() / 256F, background.getGreen() / 256F,
                background.getBlue() / 256F, 0.17F));

            g.fillRect(0, 0, w, h);
        }

        //--- Set text color ---
        g.setColor(isEnabled() ? foreground : Color.GRAY);

        //--- Draw text ---
        Object item = getSelectedItem();

        if(item != null)
        {
            String text = item.toString();

            if(text.startsWith("*")) text = text.substring(1);

            // The text must end before the arrow, which starts at w − 9h/16, with a 4-pixel
            // margin. Two characters are cut per pass. Example: w = 200 and h = 32 leave 178
            // pixels.
            while(! text.isEmpty() && g.getFontMetrics().stringWidth(text) > w - ((h * 9) / 16) - 4)
            {
                text = text.substring(0, Math.max(0, text.length() - 2));
            }
            // The baseline is roughly centred: (h + font size) / 2 − 1.
            g.drawString(text, 4, (h + getFont().getSize()) / 2 - 1);
        }

        //--- Draw drop down arrow ---
        g.fillPolygon(
            new int[] { w - ((h * 9) / 16), w - ((h * 3) / 16), w - ((h * 3) / 8) },
            new int[] { (h / 2) - 1, (h / 2) - 1, (h * 2) / 3 },
            3
        );

        //--- Paint focus ---
        if(isFocusOwner() && isEnabled())
        {
            g.setColor(XComponent.COLOR_FOCUS.getNative());

            g.drawRect(0, 0, w - 1, h - 1);
        }

        //--- Paint component stuff ---
        component.drawNative(g);
    }
}
