/*
 * Base page for one analysis tab, bound to a module and a string id. Settings round-trip through a
 * JSON object keyed by "tab_id", and the lifecycle hooks are empty defaults that subclasses
 * override.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsScheme;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XPage;
import com.fendafen.object.XString;

public class BasicAnalysis extends XPage
{
    public XString id = null;
    protected PortfolioAnalyticsModule module = null;
    
    BasicAnalysis(PortfolioAnalyticsModule module, Object id)
    {
        this.id = XString.get(id);
        this.module = module;
    }

    /**
     * Returns true only when the stored "tab_id" equals this tab's id. A settings object without
     * that key compares the empty default against id.
     */
    public boolean parseSettings(XJsonObject settings)
    {
        return settings.getString("tab_id", "").isEqual(id);
    }

    public XJsonObject buildSettings()
    {
        XJsonObject res = new XJsonObject();
        res.set("tab_id", id);
        return res;
    }

    public void updateScheme(PortfolioAnalyticsScheme scheme)
    {
    }

    public void activate()
    {
    }

    void inactive()
    {
    }

    public void reset()
    {
    }
}
