/*
 * Keeps the list of indicators shown on a chart and keeps the chart handler in step with it. A
 * static table of descriptors drives two things: turning a key and up to three option values into
 * a new indicator in create, and a one-time load of help text from a bundled resource. Adding an
 * indicator requests data for its own symbol if it has one and computes it. It is then attached
 * either to the main chart as an overlay or to a new chart of its own, registered as a layer, and
 * the charts are redrawn. Removal drops the data request and any separate chart, and every
 * indicator created here shares the handler and scheme given to the constructor.
 */
package com.evveren.module.chart.indicator;

import com.evveren.module.Module;
import com.evveren.module.chart.ChartHandler;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.chart.data.StockPoint;
import com.evveren.module.chart.graphics.Chart;
import com.fendafen.collection.XArray;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class IndicatorData extends XArray<Indicator>
{
    /**
     * Order matters: IndicatorSettingsItem picks a descriptor by its position in this array, so
     * reordering changes which indicator a settings id means. loadIndicatorsAbout also searches it
     * front to back and stops at the first id or name match.
     */
    public static final IndicatorInfo[] INDICATORS = new IndicatorInfo[]
    {
        Compare.C_INFO,
        CompareOnPrice.COP_INFO,
        BollingerBands.BB_INFO,
        ExpMovingAverage.EMA_INFO,
        KeltnerChannels.KC_INFO,
        LinearRegression.LR_INFO,
        MovingAverage.SMA_INFO,
        MovingAverageEnvelope.MAE_INFO,
        DayMovingAverage.DMA_INFO,
        ParabolicSAR.PSAR_INFO,
        PivotPoints.PP_INFO,
        PriceChannels.PC_INFO,
        VolumeOnPrice.VOP_INFO,
        VWAP.VWAP_INFO,
        ZigZag.ZZ_INFO,
        ADL.ADL_INFO,
        Aroon.A_INFO,
        AverageTrueRange.ATR_INFO,
        BollingerBandB.BBB_INFO,
        BollingerBandWidth.BBW_INFO,
        CCI.CCI_INFO,
        ChaikinOscillator.CO_INFO,
        CMF.CMF_INFO,
        DMI.DMI_INFO,
        DPO.DPO_INFO,
        FastStochastic.FAS_INFO,
        ForceIndex.FI_INFO,
        FullStochastic.FUS_INFO,
        MACD.MACD_INFO,
        Momentum.M_INFO,
        MoneyFlowIndex.MFI_INFO,
        OnBalanceVolume.OBV_INFO,
        PPO.PPO_INFO,
        RateOfChange.ROC_INFO,
        RSI.RSI_INFO,
        SlowStochastic.SS_INFO,
        StandardDeviation.SD_INFO,
        StochRSI.SRSI_INFO,
        TRIX.TRIX_INFO,
        UltimateOscillator.UO_INFO,
        Volume.V_INFO,
        Williams.W_INFO
    };
    
    /**
     * Used only to call updateScheme after an overlaid symbol switches the scheme to percent mode.
     */
    private Module module = null;
    /**
     * Receives every data request, chart, layer and redraw that this list triggers.
     */
    private ChartHandler handler = null;
    private ChartScheme scheme = null;
    
    /**
     * Static, so the help text is loaded once for all instances rather than once per chart; it is
     * set before parsing starts.
     */
    private static boolean isAboutLoaded = false;
    /**
     * Reads the resource line by line. A line starting with a double quote is a header naming an
     * indicator by id or name, and later lines are appended to that descriptor's about text until
     * the next header.
     */
    private static void loadIndicatorsAbout()
    {
        if(isAboutLoaded) return;
        isAboutLoaded = true;
        
        XStringParser parser = new XStringParser(XLoader.loadResource("Indicators.txt"));
        IndicatorInfo info = null;
        while(!parser.isEmpty())
        {
            XString line = parser.next('\n');
            // Lines shorter than two characters are skipped, so they neither start a header nor
            // add to any about text.
            if(line.size() < 2) continue;
            if(line.starts('"'))
            {
                // Reset before matching, so body lines under a header that names no known
                // indicator are dropped instead of being added to the previous indicator's text.
                info = null;
                XString name = line.cut(1, line.size() - 2);
                for(int i = 0; i < INDICATORS.length && info == null; i++)
                {
                    if(name.isEqual(INDICATORS[i].id) || name.isEqual(INDICATORS[i].name)) info = INDICATORS[i];
                }
            }
            else
            {
                // The result of append is stored back into about, so it is the returned string
                // that is kept.
                if(info != null) info.about = info.about.append(line);
            }
        }
    }
        
    public IndicatorData(Module module, ChartHandler handler, ChartScheme scheme)
    {
        this.module = module;
        this.handler = handler;
        this.scheme = scheme;
        
        // Every construction calls this, but only the first call does any work because of the
        // static flag.
        loadIndicatorsAbout();
    }

    /**
     * Each option is parsed with 0.0 as the fallback, and the int forms truncate toward zero, so
     * "14.7" gives 14 and "-2.5" gives -2. Each constructor takes only the values it needs, so a
     * MACD key uses i1, i2 and i3 while an SMA key uses only i1. The key is tested against each
     * descriptor's isEqual in turn; it may be a descriptor, an id or a name, and the first match
     * wins.
     */
    public Indicator create(Object key, Object optValue1, Object optValue2, Object optValue3)
    {
        double o1 = XStringParser.parseDouble(optValue1, 0.0);
        double o2 = XStringParser.parseDouble(optValue2, 0.0);
        double o3 = XStringParser.parseDouble(optValue3, 0.0);
        int i1 = (int)o1;
        int i2 = (int)o2;
        int i3 = (int)o3;
        
        // Both compare indicators receive the raw first option, not a parsed number.
        if(Compare.C_INFO.isEqual(key)) return new Compare(handler, scheme, optValue1);
        else if(CompareOnPrice.COP_INFO.isEqual(key)) return new CompareOnPrice(handler, scheme, optValue1);
        else if(VolumeOnPrice.VOP_INFO.isEqual(key)) return new VolumeOnPrice(handler, scheme, o1, o2);
        else if(MovingAverage.SMA_INFO.isEqual(key)) return new MovingAverage(handler, scheme, i1);
        else if(ExpMovingAverage.EMA_INFO.isEqual(key)) return new ExpMovingAverage(handler, scheme, i1);
        else if(MovingAverageEnvelope.MAE_INFO.isEqual(key)) return new MovingAverageEnvelope(handler, scheme, i1, o2);
        else if(DayMovingAverage.DMA_INFO.isEqual(key)) return new DayMovingAverage(handler, scheme, i1);
        else if(BollingerBands.BB_INFO.isEqual(key)) return new BollingerBands(handler, scheme, i1, o2);
        else if(LinearRegression.LR_INFO.isEqual(key)) return new LinearRegression(handler, scheme);
        else if(ParabolicSAR.PSAR_INFO.isEqual(key)) return new ParabolicSAR(handler, scheme, o1, o2);
        else if(KeltnerChannels.KC_INFO.isEqual(key)) return new KeltnerChannels(handler, scheme, i1, i2, o3);
        else if(PivotPoints.PP_INFO.isEqual(key)) return new PivotPoints(handler, scheme, i1);
        else if(PriceChannels.PC_INFO.isEqual(key)) return new PriceChannels(handler, scheme, i1);
        else if(VWAP.VWAP_INFO.isEqual(key)) return new VWAP(handler, scheme);
        else if(ZigZag.ZZ_INFO.isEqual(key)) return new ZigZag(handler, scheme, o1);
        else if(Volume.V_INFO.isEqual(key)) return new Volume(handler, scheme);
        else if(RSI.RSI_INFO.isEqual(key)) return new RSI(handler, scheme, i1);
        else if(StochRSI.SRSI_INFO.isEqual(key)) return new StochRSI(handler, scheme, i1, i2);
        else if(FastStochastic.FAS_INFO.isEqual(key)) return new FastStochastic(handler, scheme, i1, i2);
        else if(SlowStochastic.SS_INFO.isEqual(key)) return new SlowStochastic(handler, scheme, i1, i2);
        else if(FullStochastic.FUS_INFO.isEqual(key)) return new FullStochastic(handler, scheme, i1, i2, i3);
        else if(MACD.MACD_INFO.isEqual(key)) return new MACD(handler, scheme, i1, i2, i3);
        else if(Williams.W_INFO.isEqual(key)) return new Williams(handler, scheme, i1);
        else if(Momentum.M_INFO.isEqual(key)) return new Momentum(handler, scheme, i1);
        else if(CCI.CCI_INFO.isEqual(key)) return new CCI(handler, scheme, i1);
        else if(DMI.DMI_INFO.isEqual(key)) return new DMI(handler, scheme, i1);
        else if(RateOfChange.ROC_INFO.isEqual(key)) return new RateOfChange(handler, scheme, i1);
        else if(OnBalanceVolume.OBV_INFO.isEqual(key)) return new OnBalanceVolume(handler, scheme);
        else if(PPO.PPO_INFO.isEqual(key)) return new PPO(handler, scheme, i1, i2);
        else if(Aroon.A_INFO.isEqual(key)) return new Aroon(handler, scheme, i1);
        else if(CMF.CMF_INFO.isEqual(key)) return new CMF(handler, scheme, i1);
        else if(TRIX.TRIX_INFO.isEqual(key)) return new TRIX(handler, scheme, i1, i2);
        else if(StandardDeviation.SD_INFO.isEqual(key)) return new StandardDeviation(handler, scheme, i1);
        else if(AverageTrueRange.ATR_INFO.isEqual(key)) return new AverageTrueRange(handler, scheme, i1);
        else if(ADL.ADL_INFO.isEqual(key)) return new ADL(handler, scheme, i1);
        else if(BollingerBandB.BBB_INFO.isEqual(key)) return new BollingerBandB(handler, scheme, i1, o2);
        else if(BollingerBandWidth.BBW_INFO.isEqual(key)) return new BollingerBandWidth(handler, scheme, i1, o2);
        else if(ChaikinOscillator.CO_INFO.isEqual(key)) return new ChaikinOscillator(handler, scheme, i1, i2, i3);
        else if(DPO.DPO_INFO.isEqual(key)) return new DPO(handler, scheme, i1);
        else if(ForceIndex.FI_INFO.isEqual(key)) return new ForceIndex(handler, scheme, i1);
        else if(MoneyFlowIndex.MFI_INFO.isEqual(key)) return new MoneyFlowIndex(handler, scheme, i1);
        else if(UltimateOscillator.UO_INFO.isEqual(key)) return new UltimateOscillator(handler, scheme, i1, i2, i3);
        // Reached only when no descriptor matched; callers get null, and add ignores null.
        XLogger.error("IndicatorData: create unknown indicator: %s", key);
        return null;
    }
    
    @Override
    public void clear()
    {
        // Must run before super.clear, because it walks the current items to release their symbol
        // data requests.
        removeDataListeners();
        super.clear();
        handler.clearCharts();
        handler.redrawCharts(true, true);
    }
    
    @Override
    public Indicator add(Indicator indicator)
    {
        // Uses a chart scale of 1.0, which only matters for indicators that get a chart of their
        // own.
        return add(indicator, 1.0);
    }
    
    /**
     * Returns null and changes nothing on the handler when the indicator is null, already present
     * by isEqual, or refused by the list. Otherwise it returns the indicator itself.
     */
    public Indicator add(Indicator indicator, double scale)
    {
        if(indicator == null) return null;
        // Linear scan; equality is whatever Indicator.isEqual defines.
        for(int i = 0; i < size(); i++) if(get(i).isEqual(indicator)) return null;
        
        if(super.add(indicator) == null) return null;
        if(indicator.getSymbol() != null)
        {
            handler.request(indicator.stocks, indicator.getSymbol(), scheme.interval, scheme.duration, true, false);
            if(indicator.main.info.isOverlay)
            {
                // An overlay that brings its own symbol switches the shared scheme to percent
                // mode, and the module is told so it can refresh.
                scheme.isPercent = true;
                module.updateScheme();
            }
        }
        
        // Calculated here before any chart is assigned, right after its symbol data was requested.
        indicator.calculate();

        if(!indicator.main.info.isOverlay)
        {
            // The chart is registered under getTotalName, and remove and erase look it up by that
            // same name, so the name must not change while the indicator is listed.
            indicator.main.chart = new Chart(handler, scheme, handler.stocks, this, indicator);
            handler.addChart(indicator.getTotalName(), indicator.main.chart, scale);
        }
        else indicator.main.chart = handler.chart;
        // Every indicator in the child chain draws on the main indicator's chart.
        for(Indicator sub = indicator; sub != null; sub = sub.child) sub.chart = indicator.main.chart;
        handler.addLayer(indicator);
        handler.redrawCharts(true, true);
        return indicator;
    }
    
    @Override
    public Indicator remove(int index)
    {
        // Releases the symbol data and the separate chart only when the list actually removed
        // something.
        Indicator indicator = super.remove(index);
        if(indicator == null) return null;
        
        // Requesting with a null symbol and zero interval and duration is how a symbol's data
        // request is dropped, here and in the other removal paths.
        if(indicator.getSymbol() != null) handler.request(indicator.stocks, null, 0, 0, true, false);
        if(!indicator.main.info.isOverlay) handler.removeChart(indicator.getTotalName());
        return indicator;
    }
    
    @Override
    public Indicator erase(Indicator indicator)
    {
        // Same cleanup as remove, but the indicator is located by erase rather than by index.
        Indicator temp = super.erase(indicator);
        if(temp == null) return null;
        
        if(temp.getSymbol() != null) handler.request(temp.stocks, null, 0, 0, true, false);
        if(!temp.main.info.isOverlay) handler.removeChart(temp.getTotalName());
        return temp;
    }
    
    public void addDataListeners()
    {
        for(int i = 0; i < size(); i++)
        {
            Indicator indicator = get(i);
            // Re-requests each symbol with the scheme's current interval and duration; it pairs
            // with removeDataListeners.
            if(indicator.getSymbol() != null) handler.request(indicator.stocks, indicator.getSymbol(), scheme.interval, scheme.duration, true, false);
        }
    }
    
    public void removeDataListeners()
    {
        for(int i = 0; i < size(); i++)
        {
            Indicator indicator = get(i);
            if(indicator.getSymbol() != null) handler.request(indicator.stocks, null, 0, 0, true, false);
        }
    }

    public void calculate()
    {
        // Recomputes every indicator in list order.
        for(int i = 0; i < size(); i++) get(i).calculate();
    }
    
    public void updateLast()
    {
        for(int i = 0; i < size(); i++) get(i).updateLast();
    }
    
    /**
     * Names and values are both built in list order, so the pieces match up position by position
     * as long as the list does not change between the two calls.
     */
    public XString getExportNames()
    {
        XString names = new XString();
        for(int i = 0; i < size(); i++) names = names.append(get(i).getExportNames());
        return names;
    }
    
    public XString getExportValues(StockPoint point)
    {
        XString values = new XString();
        for(int i = 0; i < size(); i++) values = values.append(get(i).getExportValues(point));
        return values;
    }
}
