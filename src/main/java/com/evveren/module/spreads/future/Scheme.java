/*
 * Holds the colour palette and saved options for the futures spreads module and moves those
 * options between JSON and the module's fields. parseSettings copies JSON values into fields on
 * FutureSpreadsModule, and buildSettings writes the same fields back under the same keys, so a
 * built object can be parsed again. build registers every colour under a display name with the
 * base scheme and then builds the settings window's layout tab. The table classes read the colour
 * fields directly through module.scheme when they paint.
 */
package com.evveren.module.spreads.future;

import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;

class Scheme extends ModuleScheme
{
	/**
	 * Fixed placement used for this module's window, returned by getBounds.
	 */
	private static final XBounds FUTURES_BOUNDS = new XBounds (0.05, 0.05, 1280d / XScreen.getWidth (), 1024d / XScreen.getWidth ());

	/**
	 * JSON keys for the module-specific options; parseSettings and buildSettings share them so
	 * reading and writing stay in step.
	 */
	private static final String CROSS_SPREAD = "cross_spread";
	private static final String LHS_FUTURE = "lhs_future";
	private static final String LHS_CONV_FACTOR = "lhs_conv_factor";
	private static final String RHS_FUTURE = "rhs_future";
	private static final String RHS_CONV_FACTOR = "rhs_conv_factor";
	private static final String ALIGN_MONTHS = "align_months";

	private FutureSpreadsModule module;
	private ModuleSettings window;

	/**
	 * Package-visible so TableBody and TableHeader can read these colours directly when painting;
	 * each is also registered by name in build.
	 */
	XColor background = new XColor (XColor.COLOR_BLACK.build ());
	XColor containerBackground = new XColor ("171717");
	XColor headerColor = new XColor ("444444");
	XColor headerTextColor = new XColor (XColor.COLOR_WHITE.build ());
	XColor textColor = new XColor (XColor.COLOR_WHITE.build ());
	XColor line1Color = new XColor (XColor.COLOR_BLACK.build ());
	XColor line2Color = new XColor ("333333");
	XColor chartAxisColor = new XColor ("BBBBBB");
	XColor chartGridColor = new XColor ("444444");
	XColor chartTextColor = new XColor ("AAAAAA");
	XColor chartBaselineColor = new XColor ("BBBBBB");
	XColor chartLineColor = new XColor ("FF6600");
	XColor upColor = new XColor (XColor.COLOR_GREEN.build ());
	private XColor neutralColor = new XColor ("444444");
	XColor downColor = new XColor (XColor.COLOR_RED.build ());

	/**
	 * Settings used when the supplied settings are null or have no "layout" object; the colour
	 * list follows the same order as the addColor calls in build.
	 */
	public static XJsonObject DEFAULT_SETTINGS = new XJsonObject
	(/*@formatter:off*/
		"{"
			+ "\n  \"layout\": {"
			+ "\n    \"header_font_size\": 12,"
			+ "\n    \"module_font_size\": 12"
		  + "\n   },"
			+ "\n  \"version\": 1.0,"
			+ "\n  \"cross_spread\": true,"
			+ "\n  \"lhs_future\": \"F:HO\","
			+ "\n  \"lhs_conv_factor\": 42.0,"
			+ "\n  \"rhs_future\": \"F:CL\","
			+ "\n  \"rhs_conv_factor\": 1.0,"
			+ "\n  \"align_months\": true,"
			+ "\n  \"colors\": {"
			+ "\n    \"plain\": ["
			+ "\n      \"000000\","
			+ "\n      \"171717\""
			+ "\n      \"444444\","
			+ "\n      \"FFFFFF\","
			+ "\n      \"FFFFFF\","
			+ "\n      \"000000\","
			+ "\n      \"333333\","
			+ "\n      \"BBBBBB\","
			+ "\n      \"444444\","
			+ "\n      \"AAAAAA\","
			+ "\n      \"BBBBBB\""
			+ "\n      \"FF6600\""
			+ "\n      \"00FF00\","
			+ "\n      \"444444\","
			+ "\n      \"FF0000\","
			+ "\n    ]"
			+ "\n  }"
			+ "\n}"
	);/*@formatter:on*/

	/**
	 * The settings window is created here with this scheme, but its layout tab is only built later
	 * in build.
	 */
	Scheme (FutureSpreadsModule module, Module parent)
	{
		super (null, 32, parent);
		this.module = module;
		this.window = new ModuleSettings (module, this);
	}

	@Override
	public XBounds getBounds ()
	{
		return FUTURES_BOUNDS;
	}

	@Override
	public ModuleSettings getWindow ()
	{
		return window;
	}

	/**
	 * Each colour is registered under a display name and tied to the field the tables paint with;
	 * buildLayoutTab runs last, after all colours are registered.
	 */
	public void build ()
	{
		super.build ("FUTURE_SPREADS_SKIN");
		addColor ("Background", background);
		addColor ("Container background", containerBackground);
		addColor ("Table Header", headerColor);
		addColor ("Table Header Text", headerTextColor);
		addColor ("Table Text", textColor);
		addColor ("Line 1 Color", line1Color);
		addColor ("Line 2 Color", line2Color);
		addColor ("Chart Axis Color", chartAxisColor);
		addColor ("Chart Grid Color", chartGridColor);
		addColor ("Chart Text Color", chartTextColor);
		addColor ("Chart Baseline Color", chartBaselineColor);
		addColor ("Chart Line Color", chartLineColor);
		addColor ("Up Color", upColor);
		addColor ("Neutral Color", neutralColor);
		addColor ("Down Color", downColor);
		window.buildLayoutTab ();
	}

	@Override
	public void parseSettings (XJsonObject settings)
	{
		// Falls back to the defaults when the object is null, prints as the text null, or lacks a
		// "layout" object.
		if (settings == null || settings.toString ().equalsIgnoreCase ("null") || !settings.contains ("layout"))
			settings = DEFAULT_SETTINGS;

		parseBody (settings);
		parseLayout (settings.get ("layout"));
		parseColors (settings.get ("colors"));
		// Missing keys get fallbacks: crossSpread and alignMonths default to true, both conversion
		// factors to 1, and the future symbols to null.
		module.crossSpread = settings.getBoolean (CROSS_SPREAD, true);
		module.lhsFuture = settings.getString (LHS_FUTURE, null);
		module.lhsConvFactor = settings.getDouble (LHS_CONV_FACTOR, 1d);
		module.rhsFuture = settings.getString (RHS_FUTURE, null);
		module.rhsConvFactor = settings.getDouble (RHS_CONV_FACTOR, 1d);
		module.alignMonths = settings.getBoolean (ALIGN_MONTHS, true);
		validateSettings (1.0);
	}

	@Override
	public XJsonObject buildSettings (boolean editor)
	{
		// The module fields are written under the keys parseSettings reads, so saving and then
		// loading restores the same values.
		XJsonObject settings = buildBody (editor);
		settings.set ("colors", buildColors ());
		settings.set ("layout", buildLayout ());
		settings.set (CROSS_SPREAD, module.crossSpread);
		settings.set (LHS_FUTURE, module.lhsFuture);
		settings.set (LHS_CONV_FACTOR, module.lhsConvFactor);
		settings.set (RHS_FUTURE, module.rhsFuture);
		settings.set (RHS_CONV_FACTOR, module.rhsConvFactor);
		settings.set (ALIGN_MONTHS, module.alignMonths);
		return settings;
	}

}
