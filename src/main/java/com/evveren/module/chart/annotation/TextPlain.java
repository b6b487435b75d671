/*
 * Rectangle annotation that shows one line of user-entered text. The text is stored in settings
 * JSON under "text". It is asked for through a string dialog when the annotation is released, and
 * this object is the dialog's listener. It is drawn in a bold font, starting at the box height and
 * shrunk until it fits the box width.
 */
package com.evveren.module.chart.annotation;

import com.evveren.module.chart.graphics.Axis;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;

public class TextPlain extends AnnotationRect implements XActionListener {

    /**
     * Stays null until the user enters text or settings supply it; while null, every release opens
     * the prompt again.
     */
    private XString text = null;

    public TextPlain(Chart chart, double x, double y) {
        super(7, 12, chart, x, y);
    }

    public void parseSettings(XJsonObject json) {
        super.parseSettings(json);
        text = json.getString("text", text);
    }

    public XJsonObject buildSettings() {
        XJsonObject json = super.buildSettings();
        json.set("text", text);
        return json;
    }

    /**
     * Left empty so this annotation adds no special values to the axis.
     */
    public void addToAxis(Axis axis) {
    }

    public void handleRelease(XEvent e) {
        super.handleRelease(e);

        // The prompt opens when there is no text yet, or on a short primary release that is not
        // part of a double click (count below 2). The answer comes back through onAction.
        if (text == null || (e.isShort && e.isPrimary && e.count < 2)) {
            XDialog.askString(chart, "Text Annotation", "Enter text", text, "text", this);
        }
    }

    public void onAction(XString action, XComponent source, XEvent event) {
        // The dialog delivers the entered string as the event parameter; a redraw is needed so
        // draw() shows it.
        text = (XString)event.parameter;
        chart.redraw();
    }

    public void draw(XGraphics g) {
        draw(g, select != 0, true);

        if (text != null && !text.isEmpty()) {
            // The fields w and h hold the opposite corner of the box, not its size, so the locals
            // are spans; for example x=10 and this.w=60 give a width of 50.
            double w = XMath.abs(x - this.w);
            double h = XMath.abs(y - this.h);
            if (w <= 0 || h < 4) {
                return;
            }

            // shrink the font until the text fits the box width
            XFont font = XFont.bold((int)h);
            int max = 0;
            // The counter caps the passes at the box height; for h=20 the font starts at size 20
            // and at most 20 smaller fonts are derived, and the loop stops below size 4.
            while (max < h && font.getWidth(text, g) > w && font.getSize() >= 4) {
                font = font.derive(-1);
                max++;
            }

            g.setFont(font);
            // The box is anchored at its top-left corner, the smaller of each pair of corner
            // coordinates.
            g.drawTextAligned(text, XMath.min(x, this.w), XMath.min(y, this.h), w, h, 2, 2);
        }
    }
}
