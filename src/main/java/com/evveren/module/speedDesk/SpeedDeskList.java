/*
 * Lays out the story column and the reader side by side and decides which is visible and how wide
 * each is. setColumns, setSearchView and hideReader change the column count, compact flag, search
 * flag or reader mode, then call setLayout, which derives visibility and sizes from those fields.
 * The other public calls pass straight through to the story column.
 */
package com.evveren.module.speedDesk;

import com.evveren.connection.NewsStory;
import com.fendafen.collection.XArray;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;

public class SpeedDeskList extends XPage
{
    static final int COLUMNS_1 = 1;
    static final int COLUMNS_2 = 2;
    static final int COLUMNS_3 = 3;
    /**
     * Pixels taken off the story column's height for the toolbar when not compact.
     */
    private static final int TOOLBARH = 35;

    int LAYOUT_COLUMNS = COLUMNS_3;
    boolean READER_MODE = false;
    boolean isSearch = false;
    private boolean isCompact = false;

    private final XArray<NewsStory> filtered = new XArray<NewsStory>();
    private XPanel layoutColumn = new XPanel(true);

    NewsReader reader = null;
    NewsColumn storyList = null;
    protected SpeedDeskScheme scheme = null;
    protected SpeedDeskModule module = null;
    protected SpeedDeskToolbar toolbar = null;

    public SpeedDeskList(SpeedDeskScheme scheme, SpeedDeskModule module, SpeedDeskToolbar toolbar)
    {
        this.scheme = scheme;
        this.module = module;
        this.toolbar = toolbar;

        storyList = new NewsColumn(this);
        // The reader must exist before setLayout, which shows or resizes it.
        reader = new NewsReader(this);
        layoutColumn.add(storyList);
        setLayout();

        setCenter(layoutColumn);
        setRight(reader);
    }

    public void setColumns(int columns, boolean isCompact)
    {
        LAYOUT_COLUMNS = columns;
        this.isCompact = isCompact;
        setLayout();
    }

    /**
     * In one-column mode the reader replaces the story column. With two or three columns the
     * column stays visible and the reader appears beside it only in reader mode.
     */
    public void setLayout()
    {
        switch (LAYOUT_COLUMNS)
        {
            case COLUMNS_1:
                layoutColumn.setVisible(!READER_MODE);
                reader.setVisible(READER_MODE);
                break;

            case COLUMNS_2:
                layoutColumn.setVisible(true);
                reader.setVisible(READER_MODE);
                break;

            case COLUMNS_3:
                layoutColumn.setVisible(true);
                reader.setVisible(READER_MODE);
                break;
        }
        if (READER_MODE)
        {
            reader.resizeReader(LAYOUT_COLUMNS);
        }
        resizeColumn();
    }

    public void resizeColumn()
    {
        // A 900x600 module in reader mode and not compact gives a column 300 wide and 565 high.
        // Without reader mode the column takes the full 900.
        storyList.setSize(getModuleWidth() / (READER_MODE ? 3 : 1), getModuleHeight() - (isCompact ? 0 : TOOLBARH));
    }

    public void setExtendedView(boolean extended)
    {
        storyList.setExtendedView(extended);
    }

    public void setStock(boolean stock)
    {
        storyList.setStock(stock);
    }

    public void setSearchView(boolean isSearch)
    {
        this.isSearch = isSearch;
        storyList.setSearchView(isSearch);
        // Entering or leaving search closes the reader and forces three columns, keeping the
        // current compact flag.
        READER_MODE = false;
        setColumns(SpeedDeskList.COLUMNS_3, isCompact);
    }

    public void setViewMode(boolean show)
    {
        storyList.scroll.setVisible(!show);
    }

    public void setFilter(XString search)
    {
        storyList.setFilter(search);
    }

    public void hideReader()
    {
        READER_MODE = false;
        setLayout();
    }

    public void destroy()
    {
        storyList.timer.stop();
    }

    public int getModuleWidth()
    {
        return module.getWidth();
    }

    public int getModuleHeight()
    {
        return module.getHeight();
    }

    public void clearFilter()
    {
        filtered.clear();
        storyList.clearFilter();
        storyList.scroll.setScroll(0.0);
    }

    public void requestNews()
    {
        storyList.requestNews();
    }

}
