/*
 * Scrollable table of JSON rows whose column widths are proportional to each column's weight.
 * setColumns keeps named columns and sums their weights; setRows swaps the data and loading flag,
 * then updateScroll sizes the vertical bar and sets startY from its position. A header click
 * changes scheme.sort or scheme.sortBack and asks the module to reload. A row click either toggles
 * a favourite or opens the clicked key. Hover tracking keeps activeRow and activeColumn for
 * highlighting.
 */
package com.evveren.module.holdings.table;

import com.evveren.connection.StockField;
import com.evveren.module.holdings.HoldingsModule;
import com.evveren.module.holdings.HoldingsScheme;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class HoldingsTable extends XPage implements XMotionListener, XScrollListener {
  public  XFont          headerFont = XFont.bold(11);
  public  XFont          rowFont = XFont.plain(11);
  /**
   * Header font height plus 8; recomputed in draw when the scheme's font size changes.
   */
  public  int            cellHeight = headerFont.getHeight() + 8;
  
  private XArray<HoldingsColumn> columns = new XArray<>();
  private XJsonArray rows = new XJsonArray();
  private boolean    isLoading = false;
  /**
   * Sum of the kept columns' weights, used as the divisor for column widths.
   */
  private double     weight = 0.0;
  private int        startX = 0;
  /**
   * Pixel offset of the content; startY becomes negative as the view scrolls down.
   */
  private int        startY = 0;
  private int        activeColumn = -1;
  private int        activeRow = -1;
  private XScrollBar barV = new XScrollBar(false, "scroll", this);
  private HoldingsModule module = null;
  private HoldingsScheme scheme = null;
  
  /** Constructor */
  public HoldingsTable(HoldingsModule module, HoldingsScheme scheme) {
    this.module = module;
    this.scheme = scheme;
    
    setRight(barV);
    addMotionListener(this);
    addScrollListener(this);
  }
  
  /** Set columns */
  public void setColumns(HoldingsColumn[] value) {
    weight = 0.0;
    columns.clear();
    
    for(int i=0;i<value.length;i++) {
      // Columns without a name are dropped and add nothing to weight.
      if(value[i].name != null) {
        columns.add(value[i]);
        weight += value[i].weight;
      }
    }
  }
  
  /** Set rows */
  public void setRows(XJsonArray value, boolean loading, boolean reset) {
    isLoading = loading;
    
    // Null with reset clears rows and offsets; null without reset keeps the rows and only changes
    // the loading flag.
    if(value != null) {
      rows = value;
    }
    else if(reset) {
      rows.clear();
      
      startX = 0;
      startY = 0;
    }
    
    updateScroll(true, true);
    redraw();
  }
  
  /** Update scroll bars */
  private void updateScroll(boolean reinit, boolean startPos) {
    int total = getHeight();
    // Three extra cell heights leave room for the header. Example: 20 rows at cellHeight 21 give
    // 483, so a 300-pixel view gets extent about 0.62, step 1/23 and a visible bar.
    int range = (rows.size() + 3) * cellHeight;
    
    // Does nothing before layout, while the height is still 0.
    if(total > 0 && range > 0) {
      if(reinit) {
        barV.setExtent((double)total / (double)range);
        barV.setStep(1.0 / (rows.size() + 3));
        barV.setVisible(total < range);
      }
      
      if(startPos) {
        startX = 0;
        startY = -(int)(range * barV.getScroll());
      }
    }
  }
  
  /** Draw table */
  protected void draw(XGraphics g) {
    super.draw(g);
    
    // Prepare
    int space = 10;
    int width = getWidth() - space;
    int height = getHeight();
    
    // An empty table shows only a message and returns before the font check.
    if(rows.isEmpty()) {
      g.setColor(scheme.textColor);
      g.setFont(XFont.bold(32));
      g.drawTextAligned(isLoading ? "Loading..." : "Not Found", 0, 0, width, height, 2, 2);
      return;
    }
    
    if(headerFont.getSize() != scheme.moduleFontSize) {
      headerFont = XFont.bold(scheme.moduleFontSize);
      rowFont = XFont.plain(scheme.moduleFontSize);
      cellHeight = headerFont.getHeight() + 8;
      
      // cellHeight changed, so the bar's size and startY must be recomputed.
      updateScroll(true, true);
    }
    
    int py = startX;
    
    // Draw columns
    for(int i=0;i<columns.size();i++) {
      HoldingsColumn column = columns.get(i);
      
      // Example: width 790 with weights 1, 2, 1 gives 197, 395 and 197, the remainder lost to
      // truncation; a zero total weight divides by 1.
      column.width = (int)(width * column.weight / (weight > 0 ? weight : 1));
      
      // Draw row
      int row = startY + cellHeight + 8;
      
      for(int j=0;j<rows.size();j++) {
        drawCell(g, py, row, column.width, cellHeight, column, rows.get(j), j);
        row += cellHeight;
      }
      
      // Draw header cell
      drawHeader(g, py, 0, column.width, cellHeight + 8, column);
      
      // Inc
      py += column.width;
    }
    
    // Draw background
    g.setColor(scheme.background);
    // Covers the strip to the right of the last column in the background colour.
    g.fillRect(py + 1, 0, 256, height);
    
    // Draw loading
    if(isLoading) {
      // The loading overlay dims the existing rows instead of replacing them.
      g.setAlpha(0.1);
      g.setColor(scheme.background.border());
      g.fillRect(0, 0, width, height);
      g.setAlpha(1.0);
      g.setColor(scheme.background.limit().derive(0.15));
      g.setFont(XFont.bold(32));
      g.drawTextAligned("Loading...", 0, 0, width, height,
          2, 2);
    }
  }
  
  /** Draw header */
  private void drawHeader(XGraphics g, int x, int y, int width, int height, HoldingsColumn column) {
    g.setColor(scheme.topHeaderColor);
    g.fillRect(x, y, width, height);
    g.setColor(scheme.gridLineColor);
    g.drawRect(x, y, width, height);
    g.setFont(headerFont);
    g.setColor(scheme.headerTextColor);
    g.drawTextAligned(column.name, x + 2, y, width - 4, height, 2, 2);
    
    if(column.id.isEqual(scheme.sort)) {
      // At cellHeight 21 these are 2, 4 and 4, giving a triangle 8 pixels wide and 4 tall whose
      // apex points down when sortBack is set and up otherwise.
      int  cx = cellHeight / 8;
      int  cy = cellHeight / 5;
      int  cz = cellHeight / 5;
      double poly[][] = scheme.sortBack ?
          new double[][] {{x + cx,y + cx,},{x + cx + cy,y + cx + cz,},{x + cx + cy * 2,y + cx}} :
          new double[][] {{x + cx,y + cx + cz,},{x + cx + cy,y + cx,},{x + cx + cy * 2,y + cx + cz,}};
      
      g.setColor(scheme.headerColor.derive(0.4,true));
      g.fillPolygon(poly,0,3);
    }
  }
  
  /** Draw cell */
  private void drawCell(XGraphics g, int x, int y, int width, int height, HoldingsColumn column, XJsonObject row, int rowId) {
    boolean fave = row.getBoolean("isFavorite", false);
    // The hovered row uses the active colour, other rows alternate by parity, and favourites are
    // blended 20 percent toward the active colour.
    XColor  line = rowId == activeRow ? scheme.activeLineColor : (rowId % 2) == 0 ? scheme.line1Color : scheme.line2Color;
    
    g.setColor(fave ? line.move(scheme.activeLineColor, 0.2) : line);
    g.fillRect(x, y, width, height);
    
    g.setColor(scheme.background);
    g.drawRect(x, y, width, height);
    
    double   value = row.getDouble(column.id, 0);
    // A negative decimals value shows the raw string, zero formats the value with grouping, and a
    // positive value passes decimals and the larger of decimals and 4 to the formatter.
    XString  text = column.decimals < 0 ? row.getString(column.id, StockField.EMPTY_VALUE) : (column.decimals == 0 ?
        XNumber.format(value,',') : XNumber.format(value,',',column.decimals, column.decimals > 4 ? column.decimals : 4));
    
    // The institution-name column reserves a square of one cell height at its left for a star,
    // opaque for favourites and at 10 percent for the rest.
    if(column.id.isEqual("inst_name")) {
      g.setAlpha(fave ? 1.0 : 0.1);
      g.setColor(scheme.textColor);
      g.fillPolygon(XGraphics.POLYGON_STAR,0,XGraphics.POLYGON_STAR.length,
          x + (height / 2), y + (height / 2), (height / 2) - 1, (height / 2) - 1);
      x += height;
      width -= height;
      g.setAlpha(1.0);
    }
    
    g.setFont(fave ? rowFont.derive(0,1) : rowFont);
    // Change columns are coloured by sign; zero keeps the plain text colour.
    g.setColor(column.id.isEqual("shares_change") || column.id.isEqual("shares_change_pct") || column.id.isEqual("mkt_val_change") ?
        (value > 0 ? scheme.upChangeColor : (value < 0 ? scheme.downChangeColor : scheme.textColor)) : scheme.textColor);
    g.drawTextAligned(text, x + 2, y, width - 4, height,
        column.id.isEqual("ticker") || column.id.isEqual("inst_name") || column.id.isEqual("comp_name") ?
           1 : 3, 2);
  }
  

  
  /** Get column by position */
  private int getColumn(int mx, int my) {
    // Answers only inside the header band, using the widths from the last draw. Example: widths
    // 197 and 395 with xx = 300 skip column 0 and leave 103, so it returns 1; past the last column
    // it returns -1.
    if(mx >= startX && my <= (cellHeight + 8)) {
      int xx = mx - startX;
      
      for(int i=0;i<columns.size();i++) {
        HoldingsColumn column = columns.get(i);
        
        if(xx <= column.width) {
          return i;
        }
        
        xx -= column.width;
      }
    }
    
    return -1;
  }
  
  /** Get row */
  private int getRow(int mx, int my) {
    if(my >= cellHeight && (my - startY) < ((rows.size() + 2) * cellHeight)) {
      // Example: startY 0, cellHeight 21 and my 60 give (52 / 21) - 1 = 1, the row spanning 50 to
      // 70. The upper bound allows one index past the last row, so callers check against
      // rows.size().
      return (my - startY - 8) / cellHeight - 1;
    }
    
    return -1;
  }
  
  /** Exit */
  public void onExit(XString id, XComponent comp, XEvent e) {
    activeRow = -1;
    activeColumn = -1;
    redraw();
  }

  /** Handle click on header or row */
  public void onRelease(XString id, XComponent comp, XEvent e) {
    // Ignores long presses and any click while loading.
    if(!e.isShort || isLoading) {
      return;
    }
    
    activeColumn = getColumn(e.x, e.y);
    activeRow = getRow(e.x, e.y);
    
    // A header hit takes precedence over a row hit at the same point.
    if(activeColumn >= 0) {
      scheme.page = 0;
      
      // A new sort column starts with sortBack false, and clicking the same column again toggles
      // it.
      if(!columns.get(activeColumn).id.isEqual(scheme.sort)) {
        scheme.sort = columns.get(activeColumn).id;
        scheme.sortBack = false;
      }
      else {
        scheme.sortBack = !scheme.sortBack;
      }
      
      module.setSymbol(scheme.symbol, scheme.search, false);
      
      redraw();
    }
    else if(activeRow >= 0 && activeRow < rows.size()) {
      // column
      activeColumn = getColumn(e.x, 0);
      
      // Rows are keyed by ticker in search mode 2, or in mode 1 when the ticker column was
      // clicked; otherwise by inst_nbr.
      int  by = (scheme.search == 2) || (scheme.search == 1 && activeColumn >= 0 && columns.get(activeColumn).id.isEqual("ticker")) ? 1 : 0;
      XString key = rows.get(activeRow).getString(by == 1 ? "ticker" : "inst_nbr", null);
      
      if(key != null) {
        // favorite
        if(by == 0 && e.x < cellHeight) {
          boolean fave = !rows.get(activeRow).getBoolean("isFavorite", false);
          
          // Every row with the same inst_nbr is updated, so all rows for that institution show the
          // same star.
          for(int i=0;i<rows.size();i++) {
            XJsonObject row = rows.get(i);
            
            if(row.getString("inst_nbr", XString.STRING_EMPTY).isEqual(key)) {
              row.set("isFavorite", fave);
            }
          }
          
          module.saveFavorite(key, fave);
          redraw();
        }
        // update
        else {
          // An institution key reloads with search mode 2, a ticker with mode 0.
          module.setSymbol(key, (by == 0 ? 2 : 0), true);
        }
      }
    }
  }
  
  /** Track hovered cell */
  public void onMove(XString id, XComponent comp, XEvent e) {
    int column = getColumn(e.x, e.y);
    int row = getRow(e.x, e.y);
    
    // Redraws only when the hovered cell changes.
    if(activeColumn != column || activeRow != row) {
      activeColumn = column;
      activeRow = row;
      
      redraw();
    }
  }

  /** Event handler */
  public void onEnter(XString id, XComponent comp, XEvent e) {}
  public void onPress(XString id, XComponent comp, XEvent e) {}
  public void onDrag(XString id, XComponent comp, XEvent e) {}

  /** Trigger scrolling */
  public void onScroll(XString id, XComponent comp, XEvent e) {
    if(comp == this) {
      // Wheel scrolling over the table moves the bar by one step per notch; events from the bar
      // itself only recompute startY without resizing the bar.
      barV.setScroll(barV.getScroll() + barV.getStep() * e.scroll);
    }
    else {
      updateScroll(false, true);
      redraw();
    }
  }
}
