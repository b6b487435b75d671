/*
 * Hosts the news list, building its scheme, toolbar and list in order and choosing a column layout
 * from its own width. build parses settings into the scheme before the toolbar and list exist, so
 * the updateScheme call inside build returns at once. Later scheme changes rerun updateScheme to
 * refresh fonts, colors, the toolbar and the reader. Each resize maps the width to one, two or
 * three columns and a compact flag, and hands both to the list and the toolbar.
 */
package com.evveren.module.speedDesk;

import com.evveren.connection.Connection;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XResizeListener;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

public class SpeedDeskModule extends Module implements XResizeListener
{
    private static final int MODULE_FULL_WIDTH = 628;
    private static final int MODULE_SMALL_WIDTH = 400;

    public SpeedDeskToolbar toolbar;
    private SpeedDeskScheme scheme = new SpeedDeskScheme(this);
    SpeedDeskList speedNews;

    @Override
    public ModuleScheme getScheme()
    {
        return scheme;
    }

    @Override
    public void build(XJsonObject window)
    {
        setLoading(0.3, "Building Settings");
        scheme.build();

        setLoading(0.4, "Creating Components");
        scheme.parseSettings(window);

        setLoading(0.5, "Parsing Settings");
        // speedNews is still null at this point, so this call returns without changing anything.
        updateScheme();

        setLoading(0.6, "Building News");
        // The toolbar is made first because the list constructor takes it.
        toolbar = new SpeedDeskToolbar(this, scheme);
        speedNews = new SpeedDeskList(scheme, this, toolbar);

        setLoading(0.8, "Building Layout");
        addResizeListener(this);
        setHeader(toolbar);

        if (speedNews != null)
        {
            setCenter(speedNews);
        }
    }

    @Override
    public void setSymbol(XString symbol)
    {
        toolbar.setSymbol(symbol);
    }

    @Override
    public void destroy()
    {
        // destroy may run before build has created the list; in that case there is nothing to
        // release.
        if (speedNews == null)
        {
            return;
        }
        Connection.getInstance().removeNewsListener(speedNews.storyList);
        speedNews.destroy();
    }

    @Override
    public void refresh()
    {
        if (speedNews != null)
        {
            // Removing before adding leaves the story list registered afresh before news is
            // requested.
            Connection.getInstance().removeNewsListener(speedNews.storyList);
            Connection.getInstance().addNewsListener(speedNews.storyList);
            speedNews.requestNews();
        }
    }

    @Override
    public void updateScheme()
    {
        if (speedNews == null)
        {
            return;
        }
        setStyle(0, getBackground());
        speedNews.setFont(XFont.get(scheme.moduleFontSize, (scheme.moduleFontBold ? 1 : 0)));
        speedNews.reader.setFont(XFont.get(scheme.moduleFontSize, (scheme.moduleFontBold ? 1 : 0)));
        if (speedNews.storyList != null)
        {
            speedNews.storyList.newsUpdate(null, null, -1);
        }
        if (toolbar != null)
        {
            toolbar.updateScheme();
        }
        if (speedNews.reader != null)
        {
            speedNews.reader.updateScheme();
        }
    }

    @Override
    public void setStyle(int type, XColor style)
    {
        // Text becomes white when getStyle returns 1 for the given color, and black for any other
        // result.
        setForeground(getStyle(type, style) == 1 ? XColor.COLOR_WHITE : XColor.COLOR_BLACK);
    }

    @Override
    public void setViewMode(boolean view)
    {
        // View mode hides the toolbar and the story list's scroll area; leaving it shows both
        // again.
        toolbar.setVisible(!view);
        speedNews.setViewMode(view);
    }

    @Override
    public void onResize(XComponent component)
    {
        resize();
    }

    /**
     * Widths below 400 give one compact column, 400 to 627 give two columns, and 628 or more give
     * three, so a 500-pixel module gets COLUMNS_2. The three tests cover every width, so size
     * never stays -1.
     */
    public void resize()
    {
        int size = -1;
        boolean isCompact = false;
        if (getWidth() < MODULE_FULL_WIDTH && getWidth() >= MODULE_SMALL_WIDTH)
        {
            size = SpeedDeskList.COLUMNS_2;
            isCompact = false;
        }
        if (getWidth() >= MODULE_FULL_WIDTH)
        {
            size = SpeedDeskList.COLUMNS_3;
            isCompact = false;
        }
        if (getWidth() < (MODULE_SMALL_WIDTH))
        {
            size = SpeedDeskList.COLUMNS_1;
            isCompact = true;
        }
        speedNews.setColumns(size, isCompact);
        toolbar.setCompact(isCompact);
    }

}
