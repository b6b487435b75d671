/*
 * Split view with a checkable list of event types on the left and an HTML label of results on the
 * right. It has two modes. In stock mode the list holds only the types found in the loaded
 * ticker's data, and ticking a type re-renders at once. In search mode the list holds every known
 * type, and the ticked types become the request filter when Search runs. displayLoading shows a
 * placeholder before loadStock or loadSearch fetches through the processor. selection, dateRange
 * and isLoading carry state between these calls and the renderers.
 */
package com.evveren.module.corpAction;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XListBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSplit;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

public class CorpActionPanel extends XSplit implements XActionListener
{
	private static final XString TYPE_ALL = new XString("All Active Events");

	private XListBox tools = new XListBox(null, -1, true, false, "tools", this);
	private XLabel hint = new XLabel("Select, then click Search button", 2);
	private XLabel information = new XLabel("");

	/**
	 * Starts true so that the constructor's setSearch(false) passes the equality guard and sets up
	 * stock mode.
	 */
	private boolean isSearch = true;
	private boolean isLoading = false;

	private CorpActionDataProcessor processor = null;
	private LabelText labelText = new LabelText();
	private DateRange dateRange = new DateRange();
	private StringList selection = new StringList();

	private CorpActionModule module = null;
	private CorpActionScheme scheme = null;


	public CorpActionPanel(CorpActionModule module, CorpActionScheme scheme)
	{
		super(true, 0.2, 0.0);

		this.module = module;
		this.scheme = scheme;
		this.processor = new CorpActionDataProcessor(scheme);

		XPage leftPage = new XPage();
		leftPage.setCenter(new XScroll(tools, true, true));
		leftPage.setFooter(hint);

		XPage rightPage = new XPage();
		rightPage.setHeader(information);

		this.add(leftPage);
		this.add(new XScroll(rightPage, true, true));

		setSearch(false);
	}


	public void updateScheme()
	{
		// Re-renders the current content in the new colours and font, or keeps the loading
		// placeholder while a load is pending.
		final XFont font = XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0);

		tools.setBackground(scheme.background.derive(-0.20, true));
		tools.setForeground(scheme.menuColor);
		tools.setFont(font);

		information.setForeground(scheme.valueColor);
		information.setFont(font.derive(2));

		if (isLoading)
		{
			displayLoading();

		}
		else
		{
			displayData(selection);
		}
	}


	public void setSearch(boolean isSearch)
	{
		// Calling with the current mode does nothing, so the list and the screen are left as they
		// are.
		if (this.isSearch == isSearch)
		{
			return;
		}

		this.isSearch = isSearch;
		processor.setSearch(this.isSearch);

		hint.setVisible(this.isSearch);

		if (this.isSearch)
		{
			// Search mode lists every known type, indented by three spaces under the bold "All"
			// item. Stock mode keeps the list until loadStock rebuilds it.
			tools.clear();
			tools.add(new ListItem(TYPE_ALL, true));

			for (String type : CorpActionDataProcessor.getTypelist())
			{
				tools.add(new ListItem("   " + type, false));
			}
		}

		clearScreen();

		// clearScreen checked the first item, and the synthetic "tools" action rebuilds selection
		// from that.
		onAction(tools.getAction(), tools, null);
	}


	/**
	 * Any ticker list allows any non-empty selection. A search of all tickers needs exactly one
	 * specific type, so "All" or two types are rejected.
	 */
	public boolean isAllowed(XString ticker)
	{
		if (selection.isEmpty())
		{
			XDialog.show(module, "Missing type", "No type is selected, please select type(s).", true);
			return false;
		}

		if (!ticker.isEmpty())
		{
			return true;
		}

		if (selection.isEmpty())
		{
			XDialog.show(module, "Invalid selection", "When ticker(s) is not specified, one specific type must be selected.", true);
			return false;
		}

		if (selection.contains(TYPE_ALL))
		{
			XDialog.show(module, "The selection is not allowed",

					"When ticker(s) is not specified, selection of " + TYPE_ALL + " is not allowed."
							+ " Please select a specific event type from the list to search.", true);
			return false;
		}

		if (selection.size() > 1)
		{
			XDialog.show(module, "The selection is not allowed",

					"When ticker(s) is not specified, only 1 specific event type selection is allowed.", true);
			return false;
		}

		return true;
	}




	/**
	 * Requests the ticker's data, then rebuilds the list from the types actually returned, checks
	 * "All" and renders every event.
	 */
	public void loadStock(XString ticker)
	{
		processor.resetRequestParameters();
		processor.setTicker(ticker.getNative());
		processor.requestData();

		tools.clear();
		tools.add(new ListItem(TYPE_ALL, true));

		for (String type : processor.getDataMap().keySet())
		{
			tools.add(new ListItem("   " + type, false));
		}

		// Sets selection directly to match the checked "All" row, without going through onAction.
		tools.setCheckedIndex(0);

		selection.clear();
		selection.add(TYPE_ALL);

		displayData(selection);
	}


	public void loadSearch(XString tickers, XDate start, XDate end)
	{
		// The ticked types are joined with commas, so "A" and "B" give "A,B". A selection that
		// includes "All" gives null.
		final XString type = selection.getSearch();

		processor.setTicker(tickers.getNative());
		processor.setStartDate(start.format("yyyy-MM-dd").getNative());
		processor.setEndDate(end.format("yyyy-MM-dd").getNative());
		processor.setType(type != null ? type.getNative() : null);
		processor.setIncludeSymbol(true);
		processor.setMixedTypeMode(true);
		processor.requestData();

		displayData(selection);
	}


	public void displayLoading()
	{
		isLoading = true;

		// Only stock mode clears the list, because loadStock rebuilds it from the new ticker's
		// types; the search list stays fixed.
		if (!isSearch)
		{
			tools.clear();
		}

		labelText.clear();
		labelText.head = new XString("Corp Actions");
		labelText.data = new XString("Processing your request, please wait...");

		information.setText(labelText.toLabel());
	}


	private void displayData(StringList selection)
	{
		isLoading = false;

		updateScreen(getEvents(selection));
	}


	private void clearScreen()
	{
		information.setText("");
		dateRange.clear();
		tools.setCheckedIndex(0);
	}


	/**
	 * Builds the range line: the symbol in stock mode, then, when dates are known, " (start - end,
	 * N Events)", for example "GOOG (… - …, 3 Events)".
	 */
	private void updateScreen(XString content)
	{
		final StringBuilder range = new StringBuilder();

		if (!isSearch)
		{
			range.append(scheme.symbol);
		}

		if (!dateRange.isEmpty())
		{
			range.append(" (").append(dateRange.getRangeLabel()).append(")");
		}

		labelText.head = new XString("Corp Actions");
		labelText.range = new XString(range);
		labelText.data = content;

		information.setText(labelText.toLabel());
	}


	// XActionListener

	@Override
	public void onAction(XString action, XComponent source, XEvent event)
	{
		// Rebuilds selection from the checked rows, trimming the indent so that "   X" matches the
		// processor's key "X". Only stock mode renders at once.
		if (action.isEqual("tools"))
		{
			selection.clear();

			for (XIterator i = tools.getCheckedItems(); !i.isEmpty();)
			{
				selection.add(((XString) i.next()).trim());
			}

			if (!isSearch)
			{
				displayData(selection);
			}
		}
	}


	/**
	 * Search mode or an "All" selection returns the full map with mixed mode on. Otherwise it
	 * builds a new map that holds only the selected types present in the data, skipping absent
	 * ones.
	 */
	private CorpActionDataProcessor.CorpEventMap getRequestData(StringList selection)
	{
		boolean isSelectedAll = selection.contains(TYPE_ALL);
		processor.setMixedTypeMode(false);
		CorpActionDataProcessor.CorpEventMap requestData = processor.getDataMap();

		if (isSearch || isSelectedAll)
		{
			processor.setMixedTypeMode(true);
			return requestData;
		}
		else
		{
			CorpActionDataProcessor.CorpEventMap corpEventMap = processor.new CorpEventMap();

			for (int i = 0; i < selection.size(); i++)
			{
				final XString type = selection.get(i);
				CorpActionDataProcessor.CorpEventList list = requestData.get(type.getNative());

				if (list != null)
				{
					corpEventMap.put(type.getNative(), list);
				}
			}

			return corpEventMap;
		}
	}


	private XString handleEmptyData()
	{
		dateRange.clear();
		return new XString(isSearch ? "   No event data is available for the selected type(s)!" : "   No event data is available!");
	}


	/**
	 * Search mode renders the processor's search list. Stock mode renders a merged list for "All",
	 * or one section per selected type. An empty result clears the dates and shows a notice.
	 */
	private XString getEvents(StringList selection)
	{
		if (isSearch)
		{
			CorpActionDataProcessor.CorpEventList searchDataList = processor.getSearchDataList();
			return searchDataList.isEmpty() ? handleEmptyData() : getMixedResult(searchDataList);

		}
		else
		{
			final CorpActionDataProcessor.CorpEventMap map = getRequestData(selection);

			return map != null && !map.isEmpty()
					? (selection.contains(TYPE_ALL) ? getMixedResult(map.getMixedList()) : formatEventData(map))
					: handleEmptyData();
		}
	}


	/**
	 * Widens dateRange over each list's start and end and adds up the event counts, then appends
	 * each list's HTML after setDates.
	 */
	private XString formatEventData(CorpActionDataProcessor.CorpEventMap data)
	{
		dateRange.clear();

		StringBuilder sb = new StringBuilder();
		sb.append("<br>");

		for (CorpActionDataProcessor.CorpEventList list : data.values())
		{
			if (list != null && !list.isEmpty())
			{
				if (list.getStart() != null)
				{
					dateRange.include(new XDate(list.getStart().getTime()));
				}

				if (list.getEnd() != null)
				{
					dateRange.include(new XDate(list.getEnd().getTime()));
				}

				dateRange.events += list.size();
				list.setDates();
				sb.append(list.toHTMLStr());
			}
		}

		return new XString(sb);
	}


	/**
	 * The count is the merged list's size, and its start and end are read after setDates, so they
	 * bound the range label.
	 */
	private XString getMixedResult(CorpActionDataProcessor.CorpEventList mixedList)
	{
		dateRange.clear();
		mixedList.setDates();
		dateRange.events = mixedList.size();

		if (mixedList.getStart() != null)
		{
			dateRange.include(new XDate(mixedList.getStart().getTime()));
		}

		if (mixedList.getEnd() != null)
		{
			dateRange.include(new XDate(mixedList.getEnd().getTime()));
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<br>");
		sb.append(mixedList.toHTMLStr());

		return new XString(sb);
	}


	/**
	 * Holds the three parts of the results label. Null parts are left out of the HTML.
	 */
	private class LabelText
	{
		public XString head = null;
		public XString range = null;
		public XString data = null;
		public boolean isCenter = false;


		public void clear()
		{
			head = null;
			range = null;
			data = null;
		}


		public XString toLabel()
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("<html>");

			if (isCenter)
			{
				sb.append("<center><font size=6>");

				if (head != null)
				{
					sb.append(head);
				}

				sb.append("</font></center>");

				sb.append("<center><font color='#").append(scheme.titleColor.derive(-0.1, true).build()).append("'>");

				if (range != null)
				{
					sb.append(range);
				}

				sb.append("</font></center>");

				if (data != null)
				{
					sb.append("<p><p>");
					sb.append("<center><font color='#").append(scheme.valueColor.build()).append("'>");
					sb.append(data);
					sb.append("</font></center>");
				}

			}
			else
			{
				// Left-aligned layout: a large heading, the range in a darkened title colour on
				// the same line, then the data on the next line.
				sb.append("<font size=6>");

				if (head != null)
				{
					sb.append(head);
				}

				sb.append("</font>");
				sb.append("&nbsp;&nbsp;");
				sb.append("<font color='#").append(scheme.titleColor.derive(-0.1, true).build()).append("'>");

				if (range != null)
				{
					sb.append(range);
				}

				sb.append("</font>");

				sb.append("<br>");

				if (data != null)
				{
					sb.append(data);
				}
			}

			sb.append("</html>");
			return new XString(sb);
		}
	}


	private class DateRange
	{
		public int events = 0;

		private XDate start = null;
		private XDate end = null;


		public boolean isEmpty()
		{
			return this.start == null && this.end == null;
		}


		public void clear()
		{
			this.start = null;
			this.end = null;
			this.events = 0;
		}


		/**
		 * The first date sets both ends; later dates only widen the range. A null date is ignored.
		 */
		public void include(XDate date)
		{
			if (date == null)
			{
				return;
			}

			if (this.start == null || date.compare(this.start) < 0)
			{
				this.start = date;
			}

			if (this.end == null || date.compare(this.end) > 0)
			{
				this.end = date;
			}
		}


		public XString getStartLabel()
		{
			return this.start != null ? this.start.format("MMM dd, yyyy") : null;
		}


		public XString getEndLabel()
		{
			return this.end != null ? this.end.format("MMM dd, yyyy") : null;
		}


		/**
		 * Equal start and end labels are shown once. One event gives ", 1 Event", three give ", 3
		 * Events", and zero adds no count.
		 */
		public XString getRangeLabel()
		{
			final XString startLabel = getStartLabel();
			final XString endLabel = getEndLabel();

			if (startLabel == null && endLabel == null)
			{
				return XString.STRING_EMPTY;
			}

			final StringBuilder sb = new StringBuilder();

			if (startLabel != null)
			{
				sb.append(startLabel);

				if (endLabel != null && !startLabel.isEqual(endLabel))
				{
					sb.append(" - ").append(endLabel);
				}

			}
			else if (endLabel != null)
			{
				sb.append(endLabel);
			}

			// Append event count
			if (events > 0)
			{
				sb.append(", ");
				sb.append(events);
				sb.append(events > 1 ? " Events" : " Event");
			}

			return new XString(sb);
		}
	}


	/**
	 * List row whose font is derived from the list's font when marked important, as the "All" row
	 * is.
	 */
	private class ListItem extends XString implements XListBox.Cell
	{
		private boolean isImportant = false;


		public ListItem(Object value, boolean isImportant)
		{
			super(value);
			this.isImportant = isImportant;
		}


		// XListBox.Cell

		@Override
		public XFont getFont(XComponent source)
		{
			return (isImportant) ? source.getFont().derive(2, 1) : source.getFont();
		}
	}


	private class StringList extends XArray<XString>
	{
		/**
		 * Joins the non-null entries with commas, returning null as soon as any entry contains the
		 * "All" text. An empty list gives an empty string.
		 */
		public XString getSearch()
		{
			StringBuilder sb = new StringBuilder();
			int count = 0;

			for (int i = 0; i < this.size(); i++)
			{
				XString value = this.get(i);

				if (value != null)
				{
					if (value.contains(CorpActionPanel.TYPE_ALL))
					{
						return null;
					}
					else
					{
						if (count++ > 0)
						{
							sb.append(',');
						}

						sb.append(value);
					}
				}
			}

			return new XString(sb);
		}
	}
}
