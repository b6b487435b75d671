package com.fendafen.component;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;

/**
 * A list box.
 *
 * <p>A list box with one or more scrolling items.</p>
 */
public class XListBox extends XComponent
{
   /**
   * True once the list box has been sorted.
   */
   private boolean isSorted = false;

   /**
    * List cells.
    *
    */
   public interface Cell
   {
      /**
       * Get a cell font.
       *
       * @param   component list component
       *
       * @return cell font
       */
      public XFont getFont(XComponent component);
   }

	/**
	 * Create a list box.
	 *
	 * @param	list list items
	 * @param	selected selected index
	 * @param	multiSelect multiselect
	 * @param	dragEnabled true to enable dragging
	 */
	public XListBox(Object[] list, int selected, boolean multiSelect, boolean dragEnabled) {this(list, selected, multiSelect, dragEnabled, null, null);}

	/**
	* Create a list box.
	*
	* @param	list items
	* @param	selected selected index
	* @param	multiSelect multiselect
	* @param	dragEnabled true to enable dragging
	* @param	action action
	* @param	listener listener
	*/
	public XListBox(Object[] list, int selected, boolean multiSelect, boolean dragEnabled, Object action, XActionListener listener)
	{
		// The items reach buildNative as its arguments. The style is set first, so passing a
		// different style later fully replaces the colours.
		super(list);

      // Set the default style
      setStyle(1, null);

		// Set the selected index
		setCheckedIndex(selected);

		// Set multiselect
		((XNativeList)getNative()).setSelectionMode(multiSelect ? javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : javax.swing.ListSelectionModel.SINGLE_SELECTION);

		// Set dragging
		((XNativeList)getNative()).setDragEnabled(dragEnabled);

	   // Set the action and add listeners
		setAction(action);
      addActionListener(listener);
   }

   /**
   * Set the component style and use the default background, foreground, and item colors for the style. If the background or foreground color are set then use the default font.
   *
   * @param	style style
   * @param	root root color
   */
   public void setStyle(int style, XColor root)
   {
      // Check if we are using a dark style
      if(getStyle(style, root) == 1)
      {
         // Set dark colors
         setBackground(XColor.COLOR_DARK);
         // Style 1 gives dark colours. Any other style gives white text on a dark background? No:
         // it gives dark text on white derived by -0.1.
         setForeground(XColor.COLOR_WHITE);
      } else
      {
         // Set light colors
         setBackground(XColor.COLOR_WHITE.derive(-0.1, true));
         setForeground(XColor.COLOR_DARK);
      }
   }

	/**
	 * Get the checked index.
	 *
	 * @return	checked index
	 */
	public int getCheckedIndex() {return ((XNativeList)getNative()).getSelectedIndex();}

	/**
	 * Set the checked index.
	 *
	 * @param	checked checked index
	 */
	public void setCheckedIndex(int checked) {((XNativeList)getNative()).setSelectedIndex(checked);}

	/**
	 * Get the checked item.
	 *
	 * @return	checked item or null if none is checked
	 */
	public Object getCheckedItem() {return ((XNativeList)getNative()).getSelectedValue();}

	/**
	 * Get the checked items.
	 *
	 * @return	checked items
	 */
	public XIterator<Object> getCheckedItems()
	{
		// Create a list
		XIterator<Object> list	= new XIterator<Object>();

		// Get all the selected values
		list.setNative(((XNativeList)getNative()).getSelectedValuesList().iterator());

		// Return the new list
		return list;
	}

	/**
	* Set the checked item.
	*
	* @param	item checked item
	*/
	public void setCheckedItem(Object item) {((XNativeList)getNative()).setSelectedValue(item, true);}

	/**
	 * Get the number of lines on the list box.
	 *
	 * @return	lines
	 */
	public int size() {return ((XNativeList)getNative()).model.getSize();}

   /**
   * Clear the list of all contents.
   */
   public void clear() {((XNativeList)getNative()).model.removeAllElements();}

	/**
	 * Get a line.
	 *
	 * @param	line line
	 *
	 * @return	item
	 */
	public Object get(int line) {return ((XNativeList)getNative()).model.elementAt(line);}

   /**
	 * Add a list box item.
	 *
	 * @param	item list box item
	 *
	 * @return	item added
	 */
	public Object add(Object item)
	{
		((XNativeList)getNative()).model.addElement(item);

		// The same object is returned so the call can be chained. Items are appended at the end
		// and are not re-sorted.
		return item;
   }

   /**
	 * Erase a list box item.
	 *
	 * @param	item list box item
	 *
	 * @return	item removed or null if it was not found
	 */
	public Object erase(Object item) {return (((XNativeList)getNative()).model.removeElement(item) ? item : null);}

   /**
   * Sort the list box.
   */
   public void sort() {sort(false);}

   /**
   * Sort the list box.
	*
	* @param	onlyIfSorted true to sort only if the list box has been sorted before
   */
   protected void sort(boolean onlyIfSorted)
   {
      // IF only re-sorting AND the list was never sorted THEN return
		if(onlyIfSorted && !isSorted) return;

		// Set the sort flag
		this.isSorted = true;

      // Create a list
      XArray<Object> list  = new XArray<Object>();

      // Get the number of items
      int size = size();

      // Copy all elements of the list into an array
      for(int i = 0; i < size; i++)
         list.add(get(i));

      // Sort the list
      list.sort();

      // Clear the list
      clear();

      // Copy back the sorted elements
      for(int i = 0; i < list.size(); i++)
         add(list.get(i));
   }

   /**
   * Build the native implementation .
   *
   * @param   arg arguments
   *
   * @return  native implementation
   */
   protected java.awt.Component buildNative(Object[] arg)
   {
      // The argument array is the item list passed to the constructor.
      return new XNativeList(this, arg);
   }
}
