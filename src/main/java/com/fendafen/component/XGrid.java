package com.fendafen.component;

import com.fendafen.object.XScreen;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Grid layout.
 *
 * <p>Fits components into a grid.</p>
 */
public class XGrid extends XContainer
{
	/**
	* Create a grid layout.
	*
	* @param	cols columns
	* @param	rows rows
	*/
	public XGrid(int cols, int rows) {this(cols, rows, 0, 0);}

	/**
	* Create a grid layout.
	*
	* @param	cols columns
	* @param	rows rows
	* @param	sx x spacing
	* @param	sy y spacing
	*/
	public XGrid(int cols, int rows, int sx, int sy)
	{
		// Every accessor below casts the native panel's layout to GridLayout, so buildNative must
		// supply a JPanel using GridLayout.
		super(null);

		// Set the number of rows and colums and the spacing
		setColumns(cols);
		// GridLayout rejects rows and columns that are both zero, so new XGrid(0, 0) throws
		// IllegalArgumentException here.
		setRows(rows);
		setSpacing(sx, sy);
	}

	/**
	* Get the number of columns.
	*
	* @return	columns
	*/
	public int getColumns() {return ((GridLayout)((JPanel)getNative()).getLayout()).getColumns();}

	/**
	* Set the number of columns.
	*
	* @param	cols columns
	*/
	public void setColumns(int cols) {((GridLayout)((JPanel)getNative()).getLayout()).setColumns(cols);}

	/**
	* Get the number of rows.
	*
	* @return	rows
	*/
	public int getRows() {return ((GridLayout)((JPanel)getNative()).getLayout()).getRows();}

	/**
	* Set the number of rows.
	*
	* @param	rows rows
	*/
	public void setRows(int rows) {((GridLayout)((JPanel)getNative()).getLayout()).setRows(rows);}

	/**
	* Set the container spacing.
	*
	* @param	x x spacing
	* @param	y y spacing
	*/
	public void setSpacing(int x, int y)
	{
		// Set the spacing for this object
		super.setSpacing(x, y);

		// Get the layout
		GridLayout layout = (GridLayout)((JPanel)getNative()).getLayout();

		// Set the spacing
		layout.setHgap((int)(getSpacingX() * XScreen.SCREEN_SCALE));
		// Gaps are the spacing times the screen scale, truncated. A spacing of 3 at scale 1.5
		// gives a 4 pixel gap.
		layout.setVgap((int)(getSpacingY() * XScreen.SCREEN_SCALE));
	}

   /**
   * Build a native grid layout.
   *
   * @param	argument arguments
   *
   * @return	grid layout
   */
   protected java.awt.Component buildNative(Object[] argument)
   {
      return new XNativeGrid(this);
   }
}
