/*
 * Table column that adds a layout weight and a pixel width to StockField. The copy constructor
 * copies id, importance, name and weight, but width starts again at 0.
 */
package com.evveren.module.optionChain.table;

import com.evveren.connection.StockField;

public class OptionColumn extends StockField
{
	public static final int COLUMN_WIDTH_MIN = 32;
	
	public double weight = 1.0;
	public int width = 0;

	public OptionColumn(OptionColumn column)
	{
		this(column.id, column.isImportant, column.name, column.weight);
	}
	
	public OptionColumn(int id, boolean isImportant, Object name, double weight)
	{
		super(id, isImportant, name, name);
		
		this.weight = weight;
	}
}
