/*
 * Builds and runs a futures chain module from three parts: a scheme of colours and fonts, a
 * FutureChainNavigation header that requests chain data for a symbol, and a FutureChainPanel
 * centre that shows it. Settings strings hold three ';' sections, and createSettings puts the
 * symbol into the second. build must run before setSymbol, updateScheme or destroy, since those
 * use the navigation it creates. A static counter tracks built modules less destroyed ones, and
 * getScreamer finds or opens the module that receives symbols sent from the grid's menu.
 */
package com.evveren.module.futureChain;

import com.evveren.connection.Connection;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;

public class FutureChainModule extends Module {
    /**
     * Fallback settings used when no stored defaults exist: a first section, a second section that
     * createSettings replaces with the symbol, and a list of colours.
     */
    public static String DEFAULT_SETTINGS = "1.0|12|12;F:USA;000000|CCCCCC|FF0000|444444|CCCCCC|222222|000000|001A00|FF9900|FF9900|333333|00FF00|CC0033|FF9900";
    public static final int TOTAL_ALLOWED_MODULES = 5;

    private FutureChainScheme scheme = null;
    private FutureChainNavigation navigation = null;
    private FutureChainPanel futures = null;

    private String symbol;

    private static int moduleCount = 0;
    
    public static XJsonObject createSettings(Object symbol) {

    	// Stored defaults are used unless they are null or the literal text null, in which case
    	// DEFAULT_SETTINGS applies. The first section is kept, the second skipped and the rest
    	// appended after the symbol, so the fallback becomes 1.0|12|12;<symbol>;000000|...
    	XString settings = getPlainSettings(Module.DEFAULTS.get(15));//read the default settings
    	System.err.println("Futures Chain Config="+settings);
        if (settings == null || settings.toString().equalsIgnoreCase("null")) {
            settings = new XString(DEFAULT_SETTINGS);
        }

        XStringParser parser = new XStringParser(settings);
        XString user = parser.next(';');
        parser.find(';');
        return getJsonSettings(new XString("%s;%s;%s", user, symbol, parser.end()));
    }
    
    public FutureChainModule(Module parent) {
        scheme = new FutureChainScheme(this, parent);
    }

    @Override
    public ModuleScheme getScheme() {
        return scheme;
    }

    @Override
    public void build(XJsonObject settings) {
        // Counted here and uncounted in destroy.
        moduleCount++;
        XString plain = getPlainSettings(settings);
        if (plain == null || plain.toString().equalsIgnoreCase("null")) plain = new XString(DEFAULT_SETTINGS);
        setLoading(0.3, "Building Settings");

        scheme.build();
        setLoading(0.5, "Building Layout");

        // Navigation needs the panel, and updateScheme below needs navigation, so these steps must
        // keep this order.
        futures = new FutureChainPanel(this, scheme, scheme.parent);
        navigation = new FutureChainNavigation(this, scheme, futures, Connection.getInstance());
        navigation.request(this.symbol);

        System.out.println("FutureChainModule build settings ="+plain);               
        setLoading(0.7, "Parsing Settings");
        scheme.parsePlainSettings(plain);
        updateScheme();

        setHeader(navigation);
        setCenter(futures);
    }

    @Override public void destroy() {
    	System.out.println("FutureChainModule destroy() called for "+this.symbol);
    	// Stops listening for the current symbol before clearing chart data.
    	navigation.removeListener(symbol, navigation);    	
    	navigation.resetChartData();
        moduleCount--;
    }
    
    @Override public void setSymbol(XString symbol) {
    	System.out.println("setSymbol ="+symbol);
    	// The old symbol is unsubscribed first, so a null argument still drops the old listener
    	// while this.symbol keeps its old value.
    	if(this.symbol!=null && !this.symbol.isEmpty()){
    		System.out.println("FutureChainModule setSymbol, remove old symbol: "+this.symbol);
    		navigation.removeListener(this.symbol, navigation);
    	}
        if (symbol == null) return;
        this.symbol = symbol.getNative();
        navigation.request(symbol.getNative());
    }

    @Override public void updateScheme() {
        setBackground(scheme.background);
        navigation.updateColors();
        redraw();
    }

    public String getSymbol() {
        return symbol;
    }

    public static int getModuleCount() {
        return moduleCount;
    }

    static void setModuleCount(int moduleCount) {
        FutureChainModule.moduleCount = moduleCount;
    }

    public FutureChainNavigation getFutureChainNavigation() {
        return navigation;
    }

    public Module getScreamer() {
        // The search goes in this order: the scheme's parent module if it is active, then an open
        // frame from find(2), then one from find(6), and last a newly added module.
        Module scream = (scheme.parent != null && scheme.parent.isActive())
                        ?   scheme.parent
                        :   null;

        if (scream == null) {
            ViewFrame frame = OneModule.get().control.active.find(2);
            if (frame != null) scream = frame.module;
        }

        if (scream == null) {
            ViewFrame frame = OneModule.get().control.active.find(6);
            if (frame != null) scream = frame.module;
        }

        if (scream == null) {
            ViewFrame frame = OneModule.get().addModule(2, null, this);
            if (frame != null) scream = frame.module;
        }

        if (scream != null) {
            // Waits while the module loads, up to 10 checks of 500 ms (about 5 seconds), blocking
            // the caller, and then focuses it whether or not loading has ended.
            for (int i = 0; i < 10; i++) {
                if (scream.isLoading()) {
                    XTimer.sleep(500);
                } else break;
            }

            scream.getParent().setFocused(true);
        }
        return scream;
    }
}
