/*
 * Describes one table column: the row JSON key it reads, its header name, its share of the width,
 * how its value is formatted, and its pixel width as last drawn.
 */
package com.evveren.module.holdings.table;

import com.fendafen.object.XString;

public class HoldingsColumn {
  public XString id = null;
  public XString name = null;
  public double  weight = 1.0;
  public int     decimals = -1; 
  public int     width = 0;
  
  /** Constructor */
  public HoldingsColumn(Object id, Object name, double weight, int decimals) {
    this.id = XString.get(id);
    this.name = XString.get(name);
    this.weight = weight;
    this.decimals = decimals;
  }
}
