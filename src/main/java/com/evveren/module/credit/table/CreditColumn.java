/*
 * Extends a stock field with a relative weight and a width starting at 0; 32 is the declared
 * minimum.
 */
package com.evveren.module.credit.table;

import com.evveren.connection.StockField;

public class CreditColumn extends StockField {
	public static final int COLUMN_WIDTH_MIN = 32;

	public double weight = 1;
	public int width = 0;



	public CreditColumn(StockField field, double weight) {
		super(field);
		this.weight = weight;
	}
}
