/*
 * Holds the futures chain color settings and saves and restores the module state as one plain
 * string. build() registers each color under the name shown in the settings window. The plain form
 * is the header, the symbol and the colors joined by ';', in the same order parsePlainSettings
 * reads them back. Restoring the settings calls module.setSymbol, so the module must exist before
 * settings are parsed.
 */
package com.evveren.module.futureChain;

import com.evveren.connection.Connection;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class FutureChainScheme extends ModuleScheme
{
	public XColor background;
	public XColor validColor;
	public XColor invalidColor;
	public XColor headerColor;
	public XColor headerTextColor;
	public XColor strikeHeaderColor;
	public XColor line1Color;
	public XColor line2Color;
	public XColor text1Color;
	public XColor text2Color;
	public XColor gridLineColor;
	public XColor upChangeColor;
	public XColor downChangeColor;
	public XColor noChangeColor;
	private FutureChainModule module;
	private ModuleSettings window;

	public FutureChainScheme( FutureChainModule module, Module parent )
	{
		super(null, 15, parent);
		// The colors are created before build() so that addColor can register these same objects.
		this.background = new XColor();
		this.validColor = new XColor();
		this.invalidColor = new XColor();
		this.headerColor = new XColor();
		this.headerTextColor = new XColor();
		this.strikeHeaderColor = new XColor();
		this.line1Color = new XColor();
		this.line2Color = new XColor();
		this.text1Color = new XColor();
		this.text2Color = new XColor();
		this.gridLineColor = new XColor();
		this.upChangeColor = new XColor();
		this.downChangeColor = new XColor();
		this.noChangeColor = new XColor();
		
		this.module = null;
		this.window = null;

		this.module = module;
		this.window = new ModuleSettings(module, this);
	}

	
	public ModuleSettings getWindow()
	{
		return window;
	}
	
	
	public void build()
	{
		super.build("FUTURE_CHAIN_SKIN");
		
		addColor( "Background", background );
		addColor( "Valid Symbol Header", validColor );
		addColor( "Invalid Symbol Header", invalidColor );
		addColor( "Table Header", headerColor );
		addColor( "Table Header Text", headerTextColor );
		addColor( "Table Strike Header", strikeHeaderColor );
		addColor( "Line 1", line1Color );
		addColor( "Line 2", line2Color );
		addColor( "Text 1", text1Color );
		addColor( "Text 2", text2Color );
		addColor( "Grid Line", gridLineColor );
		addColor( "Up Change color", upChangeColor );
		addColor( "Down Change color", downChangeColor );
		addColor( "No Change color", noChangeColor );

		window.buildLayoutTab();
	}


	@Override
	public void parsePlainSettings( XString plain )
	{
		XStringParser parser = new XStringParser( plain );

		// Fields are read in the order buildPlainSettings writes them: header, symbol, colors.
		XString headerPlain = parser.next(';');

		parsePlainHeader( headerPlain );
		
		XString symbol = parser.next(';');

		XString colorsPlain = parser.next(';');
		parsePlainColors( colorsPlain );

		// A missing symbol, or one that fails the CQG symbol check, falls back to "F:USA", so the
		// module always gets a symbol.
		if ( symbol != null && Connection.getInstance().isCQGSymbol(symbol) ) {
			module.setSymbol( symbol );
		}
		else
		{
			module.setSymbol(new XString("F:USA"));
		}
		
		// Validate settings.
		validateSettings(1.0);
	}


	@Override
	public XString buildPlainSettings( boolean profile )
	{
		XString plainHeader = buildPlainHeader(profile);

		// The symbol comes from the navigation bar, so it is the one last requested there rather
		// than one stored in this scheme.
		String symbol = module.getFutureChainNavigation().symbol;

		XString data = new XString("%s;%s;%s", plainHeader, symbol, buildPlainColors() );
		return data;
	}
}
