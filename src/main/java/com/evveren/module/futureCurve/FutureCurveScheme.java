/*
 * Holds the module's colors, symbol and selected range, and moves them to and from the settings
 * JSON. parseSettings reads the general body, the layout and the colors, and then reads the
 * "curve" block. That block writes straight into the module's split divider and chart visibility
 * flags, and buildCurve writes the same values back. Because parseCurve reaches module.split and
 * module.chart, parseSettings may only run after the module has built them.
 */
package com.evveren.module.futureCurve;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;

public class FutureCurveScheme extends ModuleScheme
{
	public XColor background = new XColor("000000");
	public XColor headerColor = new XColor("000000");
	public XColor headerTextColor = new XColor("FFFFFF");
	public XColor lineColor = new XColor("000000");
	public XColor lineTextColor = new XColor("CCCCCC");
	public XColor upChangeColor = new XColor("00BB00");
	public XColor downChangeColor = new XColor("CC0033");
	public XColor noChangeColor = new XColor("999999");

	public XString symbol = new XString("F:CL");
	/**
	 * This index into RANGES chooses the table's rows and the chart line drawn thicker.
	 */
	public int duration = 0;

	private FutureCurveModule module = null;
	private ModuleSettings window = null;

	public FutureCurveScheme(FutureCurveModule module)
	{
		super(null, 40, null);

		this.module = module;
		this.window = new ModuleSettings(module, this);

		isLinkable = true;
	}

	@Override public ModuleSettings getWindow()
	{
		return window;
	}

	public void build()
	{
		super.build("FUTURE_CURVE_SKIN");

		addColor("Background", background);
		addColor("Header Color", headerColor);
		addColor("Header Text Color", headerTextColor);
		addColor("Cell Color", lineColor);
		addColor("Cell Text Color", lineTextColor);
		addColor("Up Change Color", upChangeColor);
		addColor("Down Change Color", downChangeColor);
		addColor("No Change Color", noChangeColor);

		window.buildLayoutTab();
		window.buildSettingsTab();
	}

	@Override public void parseSettings(XJsonObject json)
	{
		parseBody(json);
		parseLayout((json == null) ? null : json.get("layout"));
		parseColors((json == null) ? null : json.get("colors"));
		parseCurve((json == null) ? null : json.get("curve"));

		validateSettings(1.0);
	}
	private void parseCurve(XJsonObject json)
	{
		if (json == null)
		{
			return;
		}

		symbol = json.getString("symbol", symbol);
		duration = json.getInteger("duration", duration);
		// When "divider" is absent, the split keeps its current position.
		module.split.setSplit(json.getDouble("divider", module.split.getSplit()));

		XJsonArray visible = json.getArray("visible");

		if (visible != null)
		{
			for (int i=0; i<visible.size(); i++)
			{
				// Entries that are missing, negative or past the end of the array are ignored.
				// This loop only sets flags and never clears one that is already true.
				int index = visible.getInteger(i, -1);

				if ((index >= 0) && (index < module.chart.visible.length))
				{
					module.chart.visible[index] = true;
				}
			}
		}
		else
		{
			// When no list is saved, only TODAY is shown.
			module.chart.visible[0] = true;
		}
	}

	@Override public XJsonObject buildSettings(boolean extra)
	{
		XJsonObject json = buildBody(extra);

		json.set("layout", buildLayout());
		json.set("colors", buildColors());
		json.set("curve", buildCurve());

		return json;
	}
	private XJsonObject buildCurve()
	{
		// Visibility is saved as a list of the shown indexes, for example [0, 3] for TODAY and 6M.
		XJsonArray visible = new XJsonArray();

		for (int i=0; i<module.chart.visible.length; i++)
		{
			if (module.chart.visible[i])
			{
				visible.add(i);
			}
		}

		XJsonObject json = new XJsonObject();

		json.set("symbol", symbol);
		json.set("duration", duration);
		json.set("divider", module.split.getSplit());
		json.set("visible", visible);

		return json;
	}
}
