/*
 * Hosts one module inside a frame that can sit on the desktop or be popped out to its own screen
 * window, adding header controls and a right-click menu whose commands all return through
 * onAction. Layout is saved and restored as screen-relative ratios: parseSettings applies a
 * settings object and hands back its inner module settings, and buildSettings writes the inverse.
 * Static helpers turn a legacy delimited string or a unit description into the same JSON shape.
 * setViewMode hides the desktop header, and a timestamp set whenever view mode is left blocks
 * re-entering it for ACTIVE_TIMEOUT milliseconds.
 */
package com.evveren.module.one;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Properties;
import com.evveren.manager.MemberSearcher;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Module frame for {@link OneModule} modules.
 */
public class ViewFrame extends ModuleFrame implements XActionListener, XMotionListener
{
    /**
     * Flipped by the "link" action, loaded from and saved as is_linked; it is public so code
     * outside this frame can read it.
     */
    public boolean isLinked = false;

    /**
     * Milliseconds that must pass after the last setViewMode(false) before setViewMode(true) is
     * accepted.
     */
    private static final int ACTIVE_TIMEOUT = 500;

    //****************************** ATTRIBUTES *****************************

    private View view            = null;
    /**
     * Mirrors the mode last passed to module.setViewMode, so repeated requests for the same mode
     * do nothing.
     */
    private boolean isViewMode   = false;
    /**
     * Timestamp of the most recent setViewMode(false) call, refreshed on every such call even when
     * the mode does not change.
     */
    private long activeTime      = 0;
    /**
     * Context menu opened by a non-primary release on either header; setDetached finds the pop out
     * item by its position in this menu, so changing the item order must keep that position right.
     */
    private XMenuPopup menu      = new XMenuPopup();
    /**
     * Kept as a field so parseSettings can sync its check mark with the desktop frame layer after
     * loading.
     */
    private XMenuCheckBox topBox = new XMenuCheckBox("Always on Top", false, "top", this);

    //****************************** UTILITIES *****************************

    /**
     * Converts the given legacy {@code settings} string to json.
     *
     * @param settings legacy settings string
     * @return settings
     */
    public static XJsonObject getJsonSettings(XString settings)
    {
        // Legacy format: type|name;x|y|w|h;flags;settings (unused flags are skipped)
        XJsonObject result = new XJsonObject();
        // Reads fields in order from one parser, so each separator must match the format exactly;
        // for "2|Quotes;0.1|0.2|0.5|0.5;..." the type is 2, the name "Quotes" and the ratios
        // follow.
        XStringParser args = new XStringParser(settings);
        result.set("module_type", args.nextInteger('|'));
        result.set("module_name", args.next(';'));
        result.set("ratio_x", args.nextDouble('|'));
        result.set("ratio_y", args.nextDouble('|'));
        result.set("ratio_w", args.nextDouble('|'));
        result.set("ratio_h", args.nextDouble(';'));
        // Eight flags are read in sequence; the first, second and seventh are discarded, which
        // keeps the rest aligned with their legacy positions.
        args.nextBoolean();
        args.nextBoolean();
        result.set("is_on_top", args.nextBoolean());
        result.set("is_detached", args.nextBoolean());
        result.set("is_minimized", args.nextBoolean());
        result.set("is_maximized", args.nextBoolean());
        args.nextBoolean();
        result.set("is_linked", args.nextBoolean());
        // Skips to the next ';' so that everything left is passed on as the module's own legacy
        // settings.
        args.find(';');
        result.set("module_settings", Module.getJsonSettings(args.end()));
        return result;
    }

    /**
     * Returns views for the given {@code data}.
     *
     * @param data data to build views from.
     * @return views built from the given data.
     */
    public static XJsonArray buildUnit(XString data)
    {
        // Chart:settings1|settings2|... -- charts
        // otherwise a single maximized module of the given type
        if (data.starts("Chart:"))
        {
            // Each '|' separated piece after "Chart:" becomes a half-screen module of type 3, each
            // offset 0.05 further right and down than the one before, so "Chart:a|b|c" gives
            // origins 0, 0.05 and 0.10.
            XJsonArray result = new XJsonArray();
            XStringParser modules = new XStringParser(data);
            modules.find(':');
            double i = 0;
            while (!modules.isEmpty())
            {
                XJsonObject unit = new XJsonObject();
                unit.set("ratio_x", i);
                unit.set("ratio_y", i);
                unit.set("ratio_w", 0.5);
                unit.set("ratio_h", 0.5);
                unit.set("module_type", 3);
                unit.set("module_settings",
                         Module.settings(3, modules.next('|')));
                result.add(unit);
                i += 0.05;
            }
            return result;
        }
        // A type of 0 means the data names no known module, and the caller gets null instead of an
        // empty array.
        int moduleType = OneModule.getModuleType(data);
        if (moduleType == 0) return null;
        XJsonObject unit = new XJsonObject();
        unit.set("is_maximized", true);
        unit.set("module_type", moduleType);
        // Uses the default settings registered for the type, and no position is set, so
        // parseSettings will fall back to its defaults before applying the maximized state.
        unit.set("module_settings", Module.DEFAULTS.get(moduleType));
        XJsonArray result = new XJsonArray();
        result.add(unit);
        return result;
    }

    //****************************** CONSTRUCTORS *****************************

    public ViewFrame(OneModule module, View view, Module instance)
    {
        // The frame title is the scheme name; the flag passed here is not otherwise used in this
        // class.
        super(instance, instance.getScheme().name, 0, 0, true);
        this.view = view;

        // The share submenu only appears when the chat module property allows it, which defaults
        // to true when it is unset.
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true))
        {
            XMenu buddies = new XMenu("Share Current Module with Buddies");
            menu.add(buddies);
            module.addBuddyMenu(buddies, "addBuddy", "send", this);
        }
        // The pop out item must stay exactly five places from the end, followed by minimize,
        // maximize, restore and close, because setDetached locates it by that offset.
        menu.add(new XMenuItem("Rename", "rename", this));
        menu.add(new XMenuItem("Settings", "settings", this));
        menu.add(topBox);
        menu.add(new XMenuItem("Duplicate", "copy", this));
        menu.add(new XMenuItem("Pop Out", "detach", this));
        menu.add(new XMenuItem("Minimize", "min", this));
        menu.add(new XMenuItem("Maximize", "max", this));
        menu.add(new XMenuItem("Restore Size", "restore", this));
        menu.add(new XMenuItem("Close", "close", this));

        // Headers get matching controls at positions 2 to 4; the desktop header offers detach and
        // the screen header offers attach.
        desktopFrame.getHeader().insert(new DetachControl("detach", this), 2);
        desktopFrame.getHeader().insert(new RefreshControl("refresh", this), 3);
        desktopFrame.getHeader().insert(new SettingsControl("settings", this), 4);
        screenFrame.getHeader().insert(new AttachControl("attach", this), 2);
        screenFrame.getHeader().insert(new RefreshControl("refresh", this), 3);
        screenFrame.getHeader().insert(new SettingsControl("settings", this), 4);
        // Inserting the link control at position 3 pushes refresh to 4 and settings to 5 in both
        // headers.
        if (instance.getScheme().isLinkable)
        {
            desktopFrame.getHeader().insert(new LinkControl(this, "link", this), 3);
            screenFrame.getHeader().insert(new LinkControl(this, "link", this), 3);
        }
        // Listening to both headers lets onRelease open the context menu whichever window the
        // module is in.
        desktopFrame.getHeader().addMotionListener(this);
        screenFrame.getHeader().addMotionListener(this);

        setCenter(this.module);
        setVisible(true);
    }

    @Override
    public void setBackground(XColor color)
    {
        // Blends the requested color 20% toward the scheme shade, while null is passed through
        // unchanged.
        super.setBackground(color != null ? color.move(module.getScheme().
                shade, 0.2) : null);
    }

    @Override
    public void setVisible(boolean visible, XComponent parent, int x, int y,
                           int width, int height)
    {
        super.setVisible(visible, parent, x, y, width, height);
        // Hiding the frame also destroys its module, so a closed frame is not meant to be shown
        // again.
        if (!visible) module.destroy(false);
    }

    /**
     * Applies a saved layout and returns the nested module_settings for the caller to hand to the
     * module itself.
     */
    public XJsonObject parseSettings(XJsonObject settings)
    {
        if (settings.contains("module_name"))
        {
            module.getScheme().name = settings.getString("module_name", "");
        }
        if (settings.contains("module_shade"))
        {
            module.getScheme().shade.parse(
                    settings.getString("module_shade", null));
        }
        if (settings.getBoolean("is_on_top", false))
        {
            desktopFrame.setLayer(1);
        }
        if (settings.getBoolean("is_detached", false))
        {
            setDetached(true);
        }
        // Ratios are scaled by the current screen size; on a 1920 wide screen ratio_x 0.25 gives x
        // 480, and missing ratios default to 0.1 for position and 0.5 for size.
        int width = XScreen.getWidth();
        int height = XScreen.getHeight();
        setXY((int)(width * settings.getDouble("ratio_x", 0.1)),
                (int)(height * settings.getDouble("ratio_y", 0.1)));
        setSize((int)(width * settings.getDouble("ratio_w", 0.5)),
                (int)(height * settings.getDouble("ratio_h", 0.5)));
        // Maximized (state 2) wins over minimized (state 3) when both flags are set, and state 1
        // is the normal size.
        setState(settings.getBoolean("is_maximized", false) ?
                2 :
                        (settings.getBoolean("is_minimized", false) ?
                                3 : 1));
        // Reads the layer back after is_on_top may have raised it, so the check box matches the
        // real layer.
        topBox.setChecked(desktopFrame.getLayer() == 1);
        isLinked = settings.getBoolean("is_linked", false);
        return settings.get("module_settings");
    }

    /**
     * Returns null for schemes that are not persistent unless full output is asked for.
     */
    public XJsonObject buildSettings(boolean full)
    {
        if (!full && !module.getScheme().isPersistant) return null;
        int width = XScreen.getWidth();
        int height = XScreen.getHeight();
        XJsonObject result = new XJsonObject();
        // Stores position and size as fractions of the screen, so 480 on a 1920 wide screen is
        // saved as 0.25 and parseSettings reverses it.
        result.set("ratio_x", getX() / (double)width);
        result.set("ratio_y", getY() / (double)height);
        result.set("ratio_w", getWidth() / (double)width);
        result.set("ratio_h", getHeight() / (double)height);
        result.set("is_visible", getVisible());
        result.set("is_on_top", desktopFrame.getLayer() == 1);
        result.set("is_detached", getDetached());
        result.set("is_minimized", getState() == 3);
        result.set("is_maximized", getState() == 2);
        result.set("is_linked", isLinked);
        result.set("module_type", module.getScheme().type);
        result.set("module_name", module.getScheme().name);
        result.set("module_shade", module.getScheme().shade.build());
        result.set("module_settings", module.getScheme().buildSettings(full));
        return result;
    }

    public XString buildShare()
    {
        // Always builds full settings, so even non-persistent modules can be shared.
        return new XString("M:").append(buildSettings(true));
    }

    public void rename()
    {
        // The dialog is anchored to the header only while it is visible; the answer comes back
        // through onAction as the "name" action.
        XDialog.askString(getHeader().getVisible() ? getHeader() : null,
                module.getScheme().name, "Enter new module name",
                "", "name", this);
    }

    public void rename(XString name)
    {
        module.getScheme().name = name;
        setText(name);
    }

    public void setViewMode(boolean viewMode)
    {
        // Every request to leave view mode restarts the timeout, even while already out of view
        // mode.
        if (!viewMode) activeTime = XDate.timestamp();
        // Entering view mode is refused while the module loads or until 500 ms after the last exit
        // request: exiting at 1000 and re-entering at 1300 is ignored, but at 1500 it succeeds.
        if (isViewMode != viewMode && !module.isLoading() &&
                (!viewMode || activeTime <= XDate.timestamp() - ACTIVE_TIMEOUT))
        {
            isViewMode = viewMode;
            module.setViewMode(isViewMode);
            desktopFrame.getHeader().setVisible(!isViewMode);
            layout();
        }
    }

    public void duplicate()
    {
        // Uses non-full settings, so a non-persistent module is duplicated with null settings.
        view.addModule(module.getScheme().type, buildSettings(false), true,
                module.getScheme().parent);
    }

    @Override
    public void setDetached(boolean detached)
    {
        super.setDetached(detached);
        // The null check covers calls that arrive before the field initializers have created the
        // menu.
        if (menu != null && menu.size() >= 6)
        {
            // the pop out item is followed by four more items
            XMenuItem item = (XMenuItem)menu.get(menu.size() - 5);
            // Toggles the one item between pop out and pop in so the menu always offers the
            // opposite of the current state.
            item.setAction(detached ? "attach" : "detach");
            item.setText(detached ? "Pop In" : "Pop Out");
        }
    }

    //****************************** OVERRIDES *****************************

    @Override
    public void onAction(XString action, XComponent source, XEvent event)
    {
        // Every menu item and header control routes here by its action string; "name" carries the
        // dialog's new name in event.parameter.
        if (action.isEqual("rename")) rename();
        else if (action.isEqual("name")) rename((XString)event.parameter);
        else if (action.isEqual("settings")) module.getScheme().getWindow().
                show();
        else if (action.isEqual("top")) desktopFrame.setLayer(source.getChecked() ? 1 : 0);
        else if (action.isEqual("copy")) duplicate();
        else if (action.isEqual("detach")) setDetached(true);
        else if (action.isEqual("attach")) setDetached(false);
        else if (action.isEqual("link")) isLinked = !isLinked;
        else if (action.isEqual("refresh")) module.refresh();
        else if (action.isEqual("restore")) setState(1);
        else if (action.isEqual("min")) setState(3);
        else if (action.isEqual("max")) setState(2);
        else if (action.isEqual("close")) setVisible(false);
        else if (action.isEqual("addBuddy")) new MemberSearcher(module).
                setVisible(true, this);
        else if (action.starts("send:"))
        {
            // The text after the first ':' of "send:..." names the buddy, and the shared message
            // is the "M:" prefixed full settings.
            ChatHandler.getInstance().share(XStringParser.after(
                    action, ':'), buildShare());
        }
    }

    @Override
    public void onPress(XString action, XComponent source, XEvent event) {}

    @Override
    public void onRelease(XString action, XComponent source, XEvent event)
    {
        // Only a non-primary button release opens the menu, at the pointer position within the
        // header.
        if (!event.isPrimary) menu.setVisible(true, getHeader(),
                event.x, event.y);
    }

    @Override
    public void onEnter(XString action, XComponent source, XEvent event) {}

    @Override
    public void onExit(XString action, XComponent source, XEvent event) {}

    @Override
    public void onMove(XString action, XComponent source, XEvent event) {}

    @Override
    public void onDrag(XString action, XComponent source, XEvent event) {}

    @Override
    public int compare(Object object)
    {
        // Orders frames by their desktop frames' indexes in the view, taking the other index minus
        // this one, so the sign is reversed from index order.
        return object instanceof ViewFrame ?
                view.index(((ViewFrame)object).desktopFrame) - view.index(desktopFrame) :
                super.compare(object);
    }
}
