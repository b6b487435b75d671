/*
 * Shows forward curve records as an eight-column table, shading every other row and colouring the
 * two change columns by the sign of the change.
 */
package com.evveren.module.currency.currencies;

import com.evveren.connection.StockField;
import com.evveren.module.currency.CurrencyScheme;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class ForwardCurvesTable extends CurrencyTable {

    public ForwardCurvesTable(CurrencyScheme scheme) {
        super(scheme);
        setSize(-2, 250);
        // The third values add up to 1.00; drawCell identifies columns by their position in this
        // array, so reordering it changes which field each column shows.
        this.columns = new Column[] { new Column("Date", null, 0.13),
                                      new Column("Settle Price", "Settle", 0.13),
                                      new Column("Change", "Chg", 0.12),
                                      new Column("% Change", "%Chg", 0.12),
                                      new Column("Volume", null, 0.13),
                                      new Column("Open Interest", "Interest", 0.13),
                                      new Column("Low", null, 0.12),
                                      new Column("High", null, 0.12) };
    }

    @Override
    protected void drawCell(XGraphics g, Column column,
                            Field field, int row, int x, int y, int w, int h)
    {
        // Even rows are shaded 10 percent toward the line text colour, and the fill stops 2 pixels
        // short of the cell width.
        g.setColor(row % 2 == 0 ? scheme.background.move(scheme.lineTextColor, 0.1) : scheme.background);
        g.fillRect(x, y, w - 2, h);

        // Columns are matched by reference, and a column not in the array gets a null string.
        XString str = (column == columns[0] ? field.date :
                       column == columns[1] ? StockField.displayDouble(field.price, scheme.futuresDecimals) :
                       column == columns[2] ? StockField.displayDouble(field.change, scheme.futuresDecimals) :
                       column == columns[3] ? StockField.displayRatio(field.ratio)  :
                       column == columns[4] ? StockField.displayLong(field.volume, false) :
                       column == columns[5] ? StockField.displayLong(field.interest, false) :
                       column == columns[6] ? StockField.displayDouble(field.low, scheme.futuresDecimals) :
                       column == columns[7] ? StockField.displayDouble(field.high, scheme.futuresDecimals) : null);

        // Both Change and % Change are coloured by the sign of change, not of ratio.
        g.setColor(column == columns[2] || column == columns[3] ?
                   (field.change > 0 ? scheme.upChangeColor :
                    field.change < 0 ? scheme.downChangeColor : scheme.noChangeColor) :
                scheme.lineTextColor);
        g.drawTextAligned(str, x + 4, y, w - 4, h, 1, 2);
    }

}
