/*
 * Holds the module's color and layout settings and converts them to and from JSON. build registers
 * each color under a display label and then builds the settings window tabs. parseSettings reads
 * the body, "layout" and "colors" sections, and buildSettings writes them back under the same
 * keys. The settings window created in the constructor edits the two browser flags directly on
 * this object.
 */
package com.evveren.module.speedDesk;

import com.evveren.module.ModuleScheme;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XJsonObject;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XScreen;

public class SpeedDeskScheme extends ModuleScheme
{
    /**
     * The third value is 800 divided by the screen width, computed once when the class loads; on a
     * 1600-pixel screen it is 0.5.
     */
    private static final XBounds SPEEDDESK_BOUNDS = new XBounds(0.01, 0.02, 800 / (double) XScreen.getWidth(), 0.96);

    public XColor backgroundColor = new XColor("0C2A31");
    public XColor headerColor = new XColor("FFFFFF");
    public XColor titleColor = new XColor("028FBB");
    public XColor contentColor = new XColor("DEE1E0");
    public XColor lineBorder = new XColor("0C2A31");
    public XColor linkColor = new XColor("D7F5FD");
    public XColor hintText = new XColor("0C2A31");
    public XColor hintBorder = new XColor("808080");
    public XColor hintBackground = new XColor("FFFFFF");
    public XColor hotColor = new XColor("9D1D34");

    public boolean linksBrowser = false;
    public boolean newsBrowser = false;

    private SpeedDeskModule module = null;
    private SpeedDeskSettingsWindow window = null;

    public SpeedDeskScheme(SpeedDeskModule module)
    {
        super(null, 24, null);
        this.module = module;
        window = new SpeedDeskSettingsWindow(module, this);
        isLinkable = true;
    }

    @Override
    public XBounds getBounds()
    {
        return SPEEDDESK_BOUNDS;
    }

    @Override
    public ModuleSettings getWindow()
    {
        return window;
    }

    public void build()
    {
        // The base build runs first, then the colors are added. The settings tabs are built last,
        // and their check boxes must exist before the window's show is called.
        super.build("SPEED_DESK_SKIN");

        addColor("Background", backgroundColor);
        addColor("Header Text", headerColor);
        addColor("Title Text", titleColor);
        addColor("Content Text", contentColor);
        addColor("Line Border Color", lineBorder);
        addColor("Link Color", linkColor);
        addColor("Hint Text ", hintText);
        addColor("Hint Border ", hintBorder);
        addColor("Hint Background", hintBackground);
        addColor("Hot News Color", hotColor);

        window.buildLayoutTab();
        window.buildSettingsTab();
    }

    @Override
    public void parseSettings(XJsonObject content)
    {
        parseBody(content);
        // When content is null, each parser gets null and the current values stay in place.
        parseLayout(content != null ? content.get("layout") : null);
        parseColors(content != null ? content.get("colors") : null);

        validateSettings(1.0);
    }

    @Override
    public XJsonObject buildSettings(boolean save)
    {
        XJsonObject content = buildBody(save);
        content.set("colors", buildColors());
        content.set("layout", buildLayout());
        return content;
    }

    @Override
    protected void parseLayout(XJsonObject layout)
    {
        super.parseLayout(layout);
        // With no layout section, only the base parsing runs and both browser flags keep their
        // current values.
        if (layout == null)
        {
            return;
        }
        linksBrowser = layout.getBoolean("links_browser", false);
        newsBrowser = layout.getBoolean("news_browser", false);

        // A missing font key falls back to the current size or bold flag.
        moduleFontSize = layout.getInteger("module_font_size", moduleFontSize);
        moduleFontBold = layout.getBoolean("module_font_bold", moduleFontBold);
    }

    @Override
    protected XJsonObject buildLayout()
    {
        // Writes the same four keys that parseLayout reads, so a saved layout reads back
        // unchanged.
        XJsonObject json = new XJsonObject();
        json.set("links_browser", linksBrowser);
        json.set("news_browser", newsBrowser);

        json.set("module_font_size", moduleFontSize);
        json.set("module_font_bold", moduleFontBold);
        return json;
    }

}
