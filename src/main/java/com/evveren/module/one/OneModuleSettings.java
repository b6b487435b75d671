/*
 * Builds and drives the module's settings dialog tabs: skin selection on the layout tab, six
 * top-banner tickers with banner flags and time zone, rollover-info fields, profile and about
 * information. The build methods create the controls that show, apply and onAction later
 * dereference, so buildStockTab and buildTipTab must run before show, and buildProfileTab too when
 * CHAT_MODULE_ALLOW is true. show loads the scheme into the controls and snapshots the flags and
 * zone. onAction writes flag and zone clicks into the scheme at once and calls updateScheme; apply
 * commits tickers and rollover fields, while cancel restores the snapshot.
 */
package com.evveren.module.one;

import com.evveren.connection.Connection;
import com.evveren.connection.Properties;
import com.evveren.connection.StockField;
import com.evveren.manager.ProfileManager;
import com.evveren.manager.StockFieldManager;
import com.evveren.module.Module;
import com.evveren.module.ModuleInfo;
import com.evveren.module.ModuleSettings;
import com.fendafen.collection.XPair;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XHyperlink;
import com.fendafen.component.XImage;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XRadioBox;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;
import com.fendafen.object.XZone;

class OneModuleSettings extends ModuleSettings implements XActionListener {
    /**
     * Skin targets: three fixed entries built with 0, 1 and -1, followed by Module.INFOS without
     * its first element; with five INFOS the array holds 7 entries, INFOS[1..4] at 3..6, filling
     * it exactly.
     */
    private static final ModuleInfo[] MODULES = new ModuleInfo[2 + Module.INFOS.length];
    
    static {
        MODULES[0] = new ModuleInfo(0, "Entire Platform", null, null);
        MODULES[1] = new ModuleInfo(1, "Platform Background", null, null);
        MODULES[2] = new ModuleInfo(-1, "Current View Modules", null, null);
        System.arraycopy(Module.INFOS, 1, MODULES, 3, Module.INFOS.length - 1);
    }
    
    private StockFieldManager tipFields;
    private XCheckBox[]     flagBoxes;
    /**
     * Scheme flag values captured by show and written back by cancel, because onAction changes the
     * scheme on each click.
     */
    private boolean[]       flagStart;
    /**
     * Server, local and custom time radios; only index 2 enables zoneBox.
     */
    private XRadioBox[]     zoneBoxes;
    /**
     * Time-zone choice captured by show for cancel, like flagStart.
     */
    private boolean         localStart;
    private XZone           zoneStart;
    
    private XComboBox    colorBox;
    private XComboBox    moduleBox;
    private XComboBox    zoneBox;
    private XLabel       serverId;
    private XGrid        stockGrid;
    private ProfileManager profileTab;
    private OneScheme    scheme;
    
    
    public OneModuleSettings(Module module, OneScheme scheme) {
        super(module, scheme);
        
        this.tipFields = new StockFieldManager();
        this.flagBoxes = new XCheckBox[4];
        this.flagStart = new boolean[flagBoxes.length];
        this.zoneBoxes = new XRadioBox[3];
        this.localStart = false;
        this.zoneStart = null;
        this.colorBox  = null;
        this.moduleBox = new XComboBox(MODULES, 0, null, null);
        this.zoneBox = null;
        this.serverId = new XLabel(null);
        this.stockGrid = null;
        this.profileTab = null;
        this.scheme = scheme;
        
        controls.get(3).setVisible(false);
    }


    ///////////////////////////////////////////////////////////////////////////

    @Override
    public XPage buildLayoutTab() {
        // Skin 0 is left out of the list, so list index i stands for skin i+1, which is why the
        // skin action adds 1.
        XString[] items = new XString[scheme.skins.size() - 1];
        for (int i = 1; i < scheme.skins.size(); i++) {
            items[i - 1] = scheme.skins.get(i).key;
        }
        colorBox = new XComboBox(items, 0);
        
        XPanel combo = new XPanel(true, 8, 8);
        combo.add(new XLabel("Apply skin"));
        combo.add(colorBox);
        combo.add(new XLabel("to"));
        combo.add(moduleBox);
        combo.add(new XButton("Apply", "skin", this));

        XPanel header = new XPanel(true, 8, 0);
        header.add(new XLabel("Background of Platform"));

        XPanel colorPanel = new XPanel(false);
        colorPanel.add(combo);
        colorPanel.add(header);
        
        // The base layout tab is regrouped: its first component and the one then at index 4 move
        // into a nested page placed under the new skin header.
        XPage panelTab = super.buildLayoutTab();
        XComponent header2 = panelTab.remove(0);
        XComponent panelTab2 = panelTab.remove(4);
        
        XPage panelTab3 = new XPage();
        panelTab3.setHeader(header2);
        panelTab3.setCenter(panelTab2);
        
        panelTab.setHeader(colorPanel);
        panelTab.setCenter(panelTab3);
        
        return panelTab;
    }


    public XPage buildStockTab() {
        XPanel header = new XPanel(true, 0, 16);
        header.add(new XSpacer(16, 2));
        header.add(new XLabel("Label"));
        header.add(new XSpacer(154, 2));
        header.add(new XLabel("Symbol"));

        // Children per row: 0 label, 1 label box, 2 spacer, 3 label, 4 symbol box; show and apply
        // read indices 1 and 4 as each scheme.stocks key and value.
        stockGrid = new XGrid(1, 6, 8, 12);
        for (int i = 0; i < 6; i++) {
            XPanel row = new XPanel(true, 8, 0);
            row.add(new XLabel(new XString("Ticker %d", i + 1)));
            row.add(new XTextBox(null, 8));
            row.add(new XSpacer(20, 2));
            row.add(new XLabel(new XString("Ticker %d", i + 1)));
            row.add(new XTextBox(null, 8));
            stockGrid.add(row);
        }
        
        flagBoxes[0] = new XCheckBox("Show Volume on Top Banner", false, "check", this);
        flagBoxes[1] = new XCheckBox("Show Last Time on Top Banner", false, "check", this);
        flagBoxes[2] = new XCheckBox("Pre/Post Mode with futures on Top Banner overnight", false, "check", this);
        // Starts on the scheme's zone, or ZONE_DEFAULT when none is set.
        zoneBox = new XComboBox(
            XZone.ZONES.buildArray(),
            XZone.ZONES.index(scheme.zone != null? scheme.zone : XZone.ZONE_DEFAULT),
            "zone", this);
        zoneBox.setRowsMax(16);
        zoneBox.setSize(240, -1);        
        zoneBoxes[0] = new XRadioBox("Server Time", true, null, "zone", this);
        // The later radios share the first radio's group, so the three act as one choice.
        zoneBoxes[1] = new XRadioBox("Local Time", false, zoneBoxes[0].getGroup(), "zone", this);
        zoneBoxes[2] = new XRadioBox("Custom:", false, zoneBoxes[0].getGroup(), "zone", this);
        
        XPanel timezonePanel = new XPanel(true);
        for (int i = 0; i < zoneBoxes.length; i++) {
            timezonePanel.add(zoneBoxes[i]);
            // 12 between radios and 2 after the last, before zoneBox.
            timezonePanel.add(new XSpacer(i < (zoneBoxes.length - 1) ? 12 : 2));
        }
        timezonePanel.add(zoneBox);

        // Rows: spacer, three flag boxes, time-zone panel, spacer, which is flagBoxes.length + 2 =
        // 6.
        XGrid flagPanel = new XGrid(1, flagBoxes.length + 2);
        flagPanel.add(new XSpacer(0, 0));

        // the last flag box belongs to the rollover info tab
        for (int i = 0; i < flagBoxes.length - 1; i++) {
            flagPanel.add(flagBoxes[i]);
        }
        flagPanel.add(timezonePanel);
        flagPanel.add(new XSpacer(0, 0));

        XPage panelTab = new XPage();
        panelTab.setHeader(header);
        panelTab.setCenter(stockGrid);        
        panelTab.setFooter(flagPanel);
        
        tabs.add("Top Banner", panelTab);
        return panelTab;
    }


    public XPage buildTipTab() {
        // Index 3 is created here, not in buildStockTab, so show, which loops over all four boxes,
        // needs this tab built too.
        flagBoxes[3] = new XCheckBox("Show Rollover Info", false, "check", this);
        tipFields.setHeader(flagBoxes[3]);        
        tabs.add("Rollover Info", tipFields);
        return tipFields;
    }


    public XPage buildProfileTab() {
        profileTab = new ProfileManager(OneModule.get());
        profileTab.update();
        tabs.add("Profile", profileTab);
        return profileTab;
    }


    public XPage buildAboutTab() {
        XPanel heaver = new XPanel(true, 0, 0, 2, 2);
        heaver.add(new XImage(XBitmap.get("LogoDark.png", true)));

        XPanel detail1 = new XPanel(true, 8, 0, 2, 1);
        detail1.add(new XLabel("TradeDesk Application"));
        // Adds an x64 or x86 suffix after the version, chosen by XSystem.isX64.
        detail1.add(new XLabel(new XString(" v%.2f %s", Double.valueOf(4.57), (XSystem.isX64 ? "x64" : "x86"))));
        detail1.get(1).setForeground(XColor.COLOR_BLACK);

        XPanel detail2 = new XPanel(true, 8, 0, 2, 1);
        detail2.add(new XLabel("You are connected to cache server:"));
        // serverId is filled in by show with the connected server from Connection.
        detail2.add(serverId);
        detail2.get(1).setForeground(XColor.COLOR_BLACK);

        XPanel detail3 = new XPanel(true, 8, 0, 2, 1);
        detail3.add(new XLabel("\u00a9 2015 TradeDesk Incorporated. All rights reserved."));

        XPanel footer = new XPanel(true, 16, 0, 2, 2);
        footer.add(new XHyperlink("TradeDesk", "http://www.vendor.example", 2));
        footer.add(new XHyperlink("Terms of Services", "http://www.vendor.example/terms-of-service", 2));
        footer.add(new XHyperlink("Privacy Policy", "http://www.vendor.example/privacy-statement", 2));

        XGrid details = new XGrid(1, 3, 8, 8);
        details.add(detail1);
        details.add(detail2);
        details.add(detail3);

        XPage tab = new XPage();
        tab.setSpacing(32, 32);
        tab.setHeader(heaver);
        tab.setCenter(details);
        tab.setFooter(footer);

        XPage panelTab = new XPage();
        panelTab.setHeader(new XSpacer(100, 100));
        panelTab.setCenter(tab);
        panelTab.setFooter(new XSpacer(128, 128));
        
        tabs.add("About", panelTab);

        return panelTab;
    }
    
    
    @Override
    public void setVisible(boolean show, XComponent sender, int x1, int y1, int x2, int y2) {
        // Ignores the given coordinates: when showing it anchors on the module's active control
        // instead of sender, and always passes 0, 0, 2, 1.
        super.setVisible(show, show ? OneModule.get().control.active : sender, 0, 0, 2, 1);
    }


    @Override
    public void show(int mode) {
        // Fills tipFields from FIELDS_QUOTE_FULL and the fields the toolbar stock tip currently
        // uses.
        tipFields.update(StockField.FIELDS_QUOTE_FULL, ((OneModule) module).toolbar.stockInfo.stockTip.getFields());
        
        for (int j = 0; j < 6; j++) {
            ((XContainer) stockGrid.get(j)).get(1).setText(scheme.stocks.get(j).key);
            ((XContainer) stockGrid.get(j)).get(4).setText(scheme.stocks.get(j).value);
        }
        
        flagStart[0] = scheme.showVolume;
        flagStart[1] = scheme.showTime;
        flagStart[2] = scheme.swapMarket;
        flagStart[3] = scheme.showStockInfo;
        for (int j = 0; j < flagBoxes.length; j++) {
            flagBoxes[j].setChecked(flagStart[j]);
        }
        
        localStart = scheme.localTime;
        zoneStart = scheme.zone;
        // Local wins over custom: choosing Local stores ZONE_DEFAULT in zone, so localStart true
        // with a non-null zone selects radio 1; radio 2 needs localTime false and a zone; radio 0
        // is chosen otherwise.
        zoneBoxes[localStart ? 1 : (zoneStart != null ? 2 : 0)].setChecked(true);
        zoneBox.setEnabled(zoneBoxes[2].getChecked());
        // The list shows the stored zone only under Custom.
        if (zoneBox.getEnabled()) {
            zoneBox.setCheckedItem(zoneStart);
        }

        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            profileTab.update();
        }
        serverId.setText(Connection.getInstance().server);

        super.show(mode);
    }


    @Override
    protected boolean apply() {
        // A failed profile apply aborts before tickers or rollover fields are written.
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
            if (!profileTab.apply()) {
                return false;
            }
        }
        
        ((OneModule) module).toolbar.stockInfo.stockTip.setFields(tipFields.getFields());        
                
        for (int i = 0; i < 6; i++) {
            scheme.stocks.get(i).key = ((XContainer) stockGrid.get(i)).get(1).getText().trim();
            scheme.stocks.get(i).value = ((XContainer) stockGrid.get(i)).get(4).getText().trim();
        }
        
        // move empty tickers to the end
        for (int i = 5; i >= 0; i--) {
            // Scanning from slot 5 down means the later slots are already compacted when an empty
            // one pulls them up, so runs of empties need one pass; keys A, empty, B, empty, C, D
            // become A, B, C, D, null, null.
            XPair pair = scheme.stocks.get(i);
            if ((pair.key == null) || (((XString) pair.key).isEmpty())) {
                for (int j = i + 1; j < 6; j++) {
                    scheme.stocks.get(j - 1).set(scheme.stocks.get(j));
                }
                scheme.stocks.get(5).set(null, null);
            }
        }

        return super.apply();
    }


    @Override
    protected boolean cancel() {
        // Only flags and time zone are restored; tickers and rollover fields reach the scheme only
        // in apply.
        scheme.showVolume = flagStart[0];
        scheme.showTime = flagStart[1];
        scheme.swapMarket = flagStart[2];
        scheme.showStockInfo = flagStart[3];
        scheme.localTime = localStart;
        scheme.zone = zoneStart;

        return super.cancel();
    }


    @Override
    public void onAction(XString param, XComponent sender, XEvent e) {
        if (param.isEqual("check")) {
            if (sender == flagBoxes[0]) {
                scheme.showVolume = sender.getChecked();
            } else if (sender == flagBoxes[1]) {
                scheme.showTime = sender.getChecked();
            } else if (sender == flagBoxes[2]) {
                scheme.swapMarket = sender.getChecked();
            } else if (sender == flagBoxes[3]) {
                scheme.showStockInfo = sender.getChecked();
            }
            module.updateScheme();
        } else if (param.isEqual("zone")) {
            // Also fires for zoneBox, whose action is also zone, so picking a zone under Custom
            // updates the scheme too.
            scheme.localTime = zoneBoxes[1].getChecked();
            // Local stores ZONE_DEFAULT, Custom the listed zone, Server null.
            scheme.zone = zoneBoxes[1].getChecked()? XZone.ZONE_DEFAULT :
                ((zoneBoxes[2].getChecked())? (XZone) zoneBox.getCheckedItem() : null);

            zoneBox.setEnabled(zoneBoxes[2].getChecked());
            module.updateScheme();
        } else if (param.isEqual("skin")) {
            // Example: the second skin in the list (index 1) is skin 2.
            int index = colorBox.getCheckedIndex() + 1;
            int type  = ((ModuleInfo) moduleBox.getCheckedItem()).type;
            
            // A view-module target (type -1) passes type 0 with both flags false; type 0 passes
            // true, true and type 1 passes true, false.
            scheme.setSkin(index, (type < 0)? 0 : type, (type >= 0), (type == 0));
            
            // For the two platform-wide targets the dialog's full apply runs right away,
            // committing tickers and rollover fields too.
            if ((type == 0) || (type == 1)) {
                apply();
            }
        }
    }


}
