/*
 * Draws every view of a module as a grid of thumbnails four columns wide inside a single menu item
 * and opens the view the user clicks. The constructor sizes the item from the view count and loads
 * one image per view from the scheme's views URL into a static map keyed "ViewId" plus the view
 * id. The map is shared by every instance, so a later instance overwrites images for the same ids.
 * Pointer motion keeps a hovered cell index that draw highlights together with the active view,
 * and a release shows the hovered view.
 */
package com.evveren.module.one;

import com.fendafen.collection.XHash;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMotionListener;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Menu item with thumbnails for {@link OneModule} view selection menu component.
 */
class ViewMenuItem extends XMenuItem implements XMotionListener
{
    private static final int COLUMN_COUNT     = 4;
    private static final int WIDTH            = 162;
    private static final int HEIGHT           = 93;
    private static final XColor BACKGROUND      = new XColor(0.09, 0.09, 0.09);
    private static final XColor ACTIVE_COLOR   =
            new XColor(0.2, 0.6, 0.8);
    /**
     * Static, so thumbnails loaded by one menu item stay visible to every other instance.
     */
    private static final XHash<String, XBitmap> BITMAP_VIEWS =
            new XHash<String, XBitmap>();
    /**
     * Bundled fallback thumbnail, used when the remote new.png cannot be read.
     */
    private static final XBitmap BITMAP_NEW_VIEW = XBitmap.get("views/" +
            "ViewIdnew.png", true);

    private OneModule module = null;
    private OneScheme scheme = null;
    /**
     * Cell index under the pointer, or -1 when the pointer is outside the grid; it may exceed the
     * view count.
     */
    private int activeId     = -1;
    private String VIEWSURL  = "";

    //**************************** CONSTRUCTORS ****************************

    ViewMenuItem(OneModule module, OneScheme scheme, OneToolbar toolbar,
                 XContainer container)
    {
        super(null);
        this.module = module;
        this.scheme = scheme;
        setFont(getFont().derive(0, 1));
        // Rows are the view count divided by four, rounded up: 6 views give 2 rows, so 4 × 162 + 5
        // = 653 wide and 2 × 93 + 5 = 191 tall.
        setSize(COLUMN_COUNT * WIDTH + 5, HEIGHT * (int)XMath.roundUp(
            module.control.size() / (double)COLUMN_COUNT, 0) + 5);
        VIEWSURL = scheme.viewsURL.toString();

        URL url = null;
        BufferedImage image;
        try
        {
            // The ImageIO read only tests that the remote image is readable; the bitmap itself is
            // then fetched again from the same URL.
            url = new URL(VIEWSURL + "new.png");
            image = ImageIO.read(url);
        }
        catch (IOException exception)
        {
            image = null;
        }
        // A null image, from an IOException or from ImageIO finding no reader, selects the bundled
        // fallback.
        XBitmap bitmapNew = image != null ? XBitmap.get(url, false) :
                BITMAP_NEW_VIEW;
        for (int i = 0; i < module.control.size(); i++)
        {
            View view = module.control.get(i);
            try
            {
                url = new URL(VIEWSURL + view.id + ".png");
                image = ImageIO.read(url);
            }
            catch (IOException exception)
            {
                image = null;
            }
            // Views without a readable remote thumbnail reuse the placeholder chosen above.
            BITMAP_VIEWS.set("ViewId" + view.id, image != null ?
                    XBitmap.get(url, false) : bitmapNew);
        }
        addMotionListener(this);
    }

    //**************************** OVERRIDES *******************************

    @Override
    protected void draw(XGraphics graphics)
    {
        super.draw(graphics);
        graphics.setColor(BACKGROUND);
        graphics.fillRect(1.0, 0.0, getWidth() - 2, getHeight());
        for (int i = 0; i < module.control.size(); i++)
        {
            View view = module.control.get(i);
            XBitmap bitmap = BITMAP_VIEWS.get("ViewId" + view.id);
            // Cell origin comes from the index: view 5 sits in column 1, row 1, at 162, 93.
            int x = (i % COLUMN_COUNT) * WIDTH;
            int y = (i / COLUMN_COUNT) * HEIGHT;
            int w = WIDTH;
            int h = HEIGHT;
            graphics.setColor(XColor.COLOR_DARK.move(XColor.COLOR_BLACK, 0.4));
            graphics.fillRect(x + 4, y + 4, w - 4 + 1, h - 4 + 1);
            graphics.drawBitmap(bitmap, x + 4 + 4, y + 4 + 4);
            // The active view and the hovered cell both get the tinted overlay, the name cut to 20
            // characters and the visible icon.
            if (view == module.control.active || activeId == i)
            {
                graphics.setAlpha(0.6);
                graphics.setColor(ACTIVE_COLOR.move(XColor.COLOR_BLACK, 0.7));
                graphics.fillRect(x + 4 + 4, y + 4 + 4, w - 12, h - 12);
                graphics.setAlpha(1.0);
                XString text = view.name.size() > 20 ? view.name.cut(0, 20) :
                        view.name;
                graphics.setColor(XColor.COLOR_LIGHT.move(XColor.COLOR_WHITE, 0.4));
                graphics.drawTextAligned(text.upperCase(), x + 4 + 4, y, w - 4 + 1,
                                         h, 2, 2);
                graphics.drawBitmap(XBitmap.VISIBLE, x + 4 + 4 + w / 2 - 10,
                        y + h / 2 - XBitmap.VISIBLE.getHeight() - 5);
            }
            graphics.setColor(XColor.COLOR_GRAY.move(XColor.COLOR_BLACK, 0.4));
            graphics.drawRect(x + 4 + 4, y + 4 + 4, w - 12, h - 12);
        }
    }

    //**************************** OVERRIDES *******************************

    @Override
    public void onMove(XString action, XComponent source, XEvent event)
    {
        int column = event.x / WIDTH;
        // Pointer x of 648 or more, beyond the fourth column, yields -1; otherwise x 400, y 100
        // gives column 2 of row 1, index 6.
        int aid = column < COLUMN_COUNT ? column + COLUMN_COUNT * (event.y / HEIGHT) : -1;
        // Redrawing only on a change keeps motion within one cell from repainting.
        if (aid == activeId) return;
        activeId = aid;
        redraw();
    }

    @Override
    public void onDrag(XString action, XComponent source, XEvent event)
    {
        onMove(action, source, event);
    }

    @Override
    public void onRelease(XString action, XComponent source, XEvent event)
    {
        // The bounds check covers cells in the last row that hold no view.
        if (activeId >= 0 && activeId < module.control.size()) module.control.
                get(activeId).show();
    }

    @Override
    public void onEnter(XString action, XComponent source, XEvent event) {}

    @Override
    public void onPress(XString action, XComponent source, XEvent event) {}

    @Override
    public void onExit(XString action, XComponent source, XEvent event)
    {
        // Clears the hover so the highlight does not linger once the pointer leaves the item.
        activeId = -1;
        redraw();
    }
}
