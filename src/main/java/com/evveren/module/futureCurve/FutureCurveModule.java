/*
 * Builds the futures curve screen: a toolbar with a symbol box and range links, a chart with a
 * sidebar of comparison check boxes, and a table below it inside a split. All loading goes through
 * setSymbol, which bumps a counter and clears the views on the Swing thread. It then fetches every
 * range from the curves URL on a pool thread, groups the rows by their range tag, and hands them
 * back to the Swing thread, where only the newest load is applied. onAction handles symbol entry,
 * check box changes and range clicks, and each of these ends in chart.setData so the chart bounds
 * are recomputed.
 */
package com.evveren.module.futureCurve;

import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.manager.StockBox;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XSplit;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import javax.swing.SwingUtilities;
import java.util.concurrent.atomic.AtomicInteger;

public class FutureCurveModule extends Module implements XActionListener
{
	private static final XString FUTURE_CURVES_URL = Properties.get("FORWARD_CURVES_URL", "https://api.quotes.example/futures/curves.php?user=##USER##&auth=##AUTH##&symbol=##SYMBOL##&range=ALL");

	/**
	 * This index order is shared by COLORS, chart.visible, chart.colors, fields and the sidebar
	 * and toolbar children at offset 1. Feed rows are matched against these strings by their range
	 * value.
	 */
	public static final XString[] RANGES = {new XString("TODAY"), new XString("1M"), new XString("3M"), new XString("6M"), new XString("1Y"), new XString("18M"), new XString("2Y"), new XString("3Y"), new XString("4Y"), new XString("5Y")};
	public static final XColor[] COLORS = {new XColor("FF0000"), new XColor("00FF00"), new XColor("0000FF"), new XColor("FF9900"), new XColor("229999"), new XColor("EEAAEE"), new XColor("CCCCCC"), new XColor("CC4422"), new XColor("004422"), new XColor("77FF22")};

	/**
	 * Copies the default settings and stores the symbol under "curve", creating that object when
	 * the defaults lack it, so that parseCurve picks the symbol up.
	 */
	public static XJsonObject createSettings(Object symbol)
	{
		XJsonObject json = new XJsonObject(DEFAULTS.get(40));

		XJsonObject curve = json.get("curve");

		if (curve == null)
		{
			curve = new XJsonObject();
			json.set("curve", curve);
		}

		curve.set("symbol", symbol);

		return json;
	}

	protected XSplit split = null;
	private XPanel toolbar = null;
	private XPanel sidebar = null;
	private StockBox stockBox = null;
	protected FutureChart chart = null;
	private FutureTable table = null;

	private FutureCurveScheme scheme = null;
	/**
	 * Holds one list per range, created in build. Each load refills these same lists instead of
	 * replacing them, so table.fields keeps pointing at current data.
	 */
	private XArray<XArray<FutureTable.Field>> fields = new XArray<XArray<FutureTable.Field>>();
	/**
	 * Each setSymbol call takes the next number. A finished load whose number is no longer current
	 * is dropped, so a slow earlier response cannot overwrite a newer symbol.
	 */
	private final AtomicInteger loadCount = new AtomicInteger();

	public FutureCurveModule()
	{
		this.scheme = new FutureCurveScheme(this);
	}

	@Override public ModuleScheme getScheme()
	{
		return scheme;
	}

	@Override public void build(XJsonObject json)
	{
		setLoading(0.3, "Building Settings");
		scheme.build();

		setLoading(0.5, "Building Layout");
		split = new XSplit(false, 0.6, 0.5);

		toolbar = new XPanel(true, 2, 4);
		sidebar = new XPanel(false);

		stockBox = new StockBox("", "symbol", this);
		stockBox.setHint("Enter commodity");

		// Toolbar child 0 is the symbol box and sidebar child 0 is the heading label, so range i
		// sits at index i+1 in both panels.
		toolbar.add(stockBox);

		sidebar.add(new XLabel("Comparisons "));

		sidebar.get(0).setFont(XFont.bold(14));

		for (int i=0; i<RANGES.length; i++)
		{
			fields.add(new XArray<FutureTable.Field>());

			XLabel label = new XLabel(((i > 0) ? "  " : "    ") + RANGES[i] + "  ");

			label.setAction("duration:" + i);
			label.addActionListener(this);
			toolbar.add(label);

			// Every check box sends the same "compare" action, and onAction reads all of the boxes
			// at once.
			XCheckBox box = new XCheckBox(RANGES[i] + ((i > 0) ? " Ago" : ""), false, "compare", this);
			sidebar.add(box);
		}

		chart = new FutureChart(scheme);
		table = new FutureTable(scheme);

		XPage page = new XPage();

		page.setCenter(chart);
		page.setLeft(new XSpacer(8, 8));
		page.setRight(sidebar);
		page.setFooter(new XSpacer(8, 8));

		split.add(page);
		split.add(table);

		setLoading(0.7, "Parsing Settings");
		// Settings are parsed only after split and chart exist, because parseCurve writes into
		// both of them.
		scheme.parseSettings(json);
		setSymbol(scheme.symbol, false);

		setHeader(toolbar);
		setCenter(split);

		updateScheme();
	}

	@Override public void refresh()
	{
		setSymbol(scheme.symbol, false);
	}

	@Override public void updateScheme()
	{
		setBackground(scheme.background);
		setStyle(0, scheme.background);

		// This guard runs the updates only once build has added the leading child plus one child
		// per range to both panels.
		if ((toolbar != null) && (toolbar.size() > RANGES.length) && (sidebar != null) && (sidebar.size() > RANGES.length) && (chart != null) && (table != null))
		{
			sidebar.get(0).setForeground(scheme.headerTextColor);

			for (int i=0; i<RANGES.length; i++)
			{
				// Comparison colors are moved 20% toward the scheme's border color so they follow
				// the chosen background.
				chart.colors[i] = COLORS[i].move(scheme.background.border(), 0.2);
				toolbar.get(i+1).setForeground((i == scheme.duration) ? scheme.background.border() : XColor.COLOR_HYPERLINK);
				sidebar.get(i+1).setForeground(chart.colors[i]);

				sidebar.get(i+1).setChecked(chart.visible[i]);
			}

			chart.setFont(XFont.plain(scheme.moduleFontSize));
			table.setFont(XFont.plain(scheme.moduleFontSize));
		}

		layout();
		redraw();
	}

	@Override public void setViewMode(boolean viewMode)
	{
		if (toolbar != null)
		{
			toolbar.setVisible(!viewMode);
		}
	}

	@Override public void setLink(XString symbol)
	{
		if (Quote.isFutures(symbol))
		{
			setSymbol(symbol, false);
		}
	}

	@Override public void setSymbol(XString symbol)
	{
		setSymbol(symbol, true);
	}

	private void setSymbol(XString symbol, boolean resetRange)
	{
		scheme.symbol = symbol;
		final int load = loadCount.incrementAndGet();

		// Loads on a pool thread; the screen updates run on the Swing thread. The table and chart
		// are emptied first, so they show their loading text until data arrives.
		SwingUtilities.invokeLater(() ->
		{
			table.fields = null;
			chart.setData(null, null);

			// Only a symbol entered by the user resets the view to range 0 (TODAY) alone. Links
			// and refreshes keep the current range and comparisons.
			if (resetRange)
			{
				scheme.duration = 0;

				for (int i=0; i<RANGES.length; i++)
				{
					sidebar.get(i+1).setChecked(i == scheme.duration);
					chart.visible[i] = (i == scheme.duration);
				}
			}

			updateScheme();
		});

		Helper.submitToPool(() ->
		{
			try
			{
				// A single request returns the rows for all ranges, and each row is sorted into
				// its range list below.
				XJsonObject result = new XJsonObject(XLoader.loadFromURL(Properties.getURL(FUTURE_CURVES_URL, scheme.symbol, null, null), null, false));
				XJsonArray curves = result.getArray("curves");

				XArray<XArray<FutureTable.Field>> loaded = new XArray<XArray<FutureTable.Field>>();

				for (int i=0; i<RANGES.length; i++)
				{
					loaded.add(new XArray<FutureTable.Field>());
				}

				for (int i=0; i<curves.size(); i++)
				{
					XJsonObject curve = curves.get(i);

					FutureTable.Field field = table.new Field();

					field.date = curve.getString("date", "-");
					field.price = curve.getDouble("settle_price", 0);
					field.change = curve.getDouble("change", 0);
					// The feed's percent becomes a fraction, so 2.5 is stored as 0.025.
					field.ratio = curve.getDouble("change_percent", 0) / 100;
					field.low = curve.getDouble("low", 0);
					field.high = curve.getDouble("high", 0);
					field.volume = curve.getLong("volume", 0);
					field.interest = curve.getLong("open_interest", 0);

					// A row whose range matches no entry in RANGES is dropped, and the first match
					// wins.
					XString range = curve.getString("range", "");

					for (int j=0; j<RANGES.length; j++)
					{
						if (RANGES[j].isEqual(range))
						{
							loaded.get(j).add(field);

							break;
						}
					}
				}

				SwingUtilities.invokeLater(() ->
				{
					if (load != loadCount.get())
					{
						return;
					}

					// The loaded rows are copied into the existing lists so the references already
					// held stay valid.
					for (int i=0; i<fields.size(); i++)
					{
						fields.get(i).clear();

						for (int k=0; k<loaded.get(i).size(); k++)
						{
							fields.get(i).add(loaded.get(i).get(k));
						}
					}

					table.fields = fields.get(scheme.duration);

					chart.setData(scheme.symbol, fields);
					updateScheme();
				});
			}
			catch (Exception error)
			{
			}
		});
	}

	@Override public void onAction(XString action, XComponent control, XEvent event)
	{
		if (action.isEqual("symbol"))
		{
			setSymbol(stockBox.getText());
		}
		else if (action.isEqual("compare"))
		{
			for (int i=0; i<RANGES.length; i++)
			{
				chart.visible[i] = sidebar.get(1+i).getChecked();
			}

			chart.setData(scheme.symbol, fields);
		}
		else if (action.starts("duration:"))
		{
			// The range index is read from the "duration:N" action that build set on each link.
			scheme.duration = XStringParser.afterInteger(action, ':');
			table.fields = fields.get(scheme.duration);

			// Picking a range that is not currently shown resets the comparisons to that range
			// alone. Picking one already shown keeps the other comparisons.
			if (!chart.visible[scheme.duration])
			{
				for (int i=0; i<RANGES.length; i++)
				{
					sidebar.get(i+1).setChecked(i == scheme.duration);
					chart.visible[i] = sidebar.get(1+i).getChecked();
				}
			}

			chart.setData(scheme.symbol, fields);

			updateScheme();
		}
	}
}
