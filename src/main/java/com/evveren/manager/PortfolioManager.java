/*
 * Lists every stored portfolio as an editable line and holds back the user's changes until Apply
 * or Cancel. Removals collect in removed, and new lines stay outside the store until Apply writes
 * each line's name, adds unknown portfolios and erases removed ones. Cancel only undoes the
 * portfolios that Edit had to store early, tracked in canceled. A static instance keeps only the
 * latest manager visible. The Send button remembers its line in active and opens a buddy menu
 * whose "send:" choices share that line's portfolio through the chat handler.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class PortfolioManager
    extends ModuleFrame
    implements XActionListener
{
    private XPanel body=new XPanel(false,1,1);
    private XMenuPopup sendMenu=new XMenuPopup();

    private PortfolioLine active;

    /**
     * Lines taken off screen by remove or Delete All; their portfolios leave the store only on
     * Apply.
     */
    private XArray<PortfolioLine> removed=new XArray<>();
    /**
     * Lines whose portfolios Edit stored before Apply; Cancel erases exactly these from the store.
     */
    private XArray<PortfolioLine> canceled=new XArray<>();

    private static PortfolioManager instance=null;

    public PortfolioManager(Module module)
    {
        super(module,"Edit Portfolios",380,400,false);

        setFont(XFont.bold(11));

        // only one manager window is shown at a time
        if (instance!=null)
            instance.setVisible(false);

        instance=this;

        // The handler below expects "addBuddy" and actions starting with "send:" from this menu.
        OneModule.get().addBuddyMenu(sendMenu,"addBuddy","send",this);

        for (int i=0; i<PortfolioStore.getInstance().size(); i++)
            body.add(new PortfolioLine(PortfolioStore.getInstance().get(i),this));

        XPanel titles=new XPanel(true);
        titles.add(createTitle("Portfolio",230));
        // The Share title appears only when chat is allowed, matching the Send button that
        // PortfolioLine adds under the same property.
        if (Properties.getBoolean(Properties.CHAT_MODULE_ALLOW,true))
            titles.add(createTitle("Share",44));
        titles.add(createTitle("Tickers",54));

        XPanel meta=new XPanel(false);
        meta.add(titles);

        XPanel footer=new XPanel(true,8,8,3,2);
        footer.add(new XButton("Add more Portfolios","add",this));
        footer.add(new XSpacer(20,8));
        footer.add(new XButton("Cancel","cancel",this));
        footer.add(new XButton("Delete All","clear",this));
        footer.add(new XButton("Apply","apply",this));

        XPage center=new XPage();
        center.setHeader(body);

        setHeader(meta);
        setCenter(new XScroll(center,false,true));
        setFooter(footer);
    }

    @Override
    public void onAction(XString action, XComponent source, XEvent event)
    {
        if (action.isEqual("add"))
        {
            // The limit counts the lines now on screen, so lines that were removed but not yet
            // applied free their slots.
            if (body.size()<PortfolioStore.getInstance().portfolioLimit){
                body.add(new PortfolioLine(new Portfolio("",null),this));

                setStyle(0,null);

                layout();
            }
        } else
        if (action.isEqual("remove"))
        {
            // The remove button's parent is its PortfolioLine, and that line is what gets held for
            // removal and taken off screen.
            removed.add((PortfolioLine)source.getParent());

            body.erase(source.getParent());

            layout();
        } else
        if (action.isEqual("clear"))
        {
            // Every line is held for removal; the store itself is untouched until Apply.
            for (int i=0; i<body.size(); i++)
                removed.add((PortfolioLine)body.get(i));

            body.clear();

            layout();
        } else
        if (action.isEqual("send"))
        {
            // Remembered so that a later "send:" action knows which portfolio to share; a second
            // click on Send toggles the popup off.
            active=(PortfolioLine)source.getParent();

            sendMenu.setVisible(!sendMenu.getVisible(),source,0,source.getHeight());
        } else
        if (action.isEqual("edit"))
        {
            PortfolioLine line=(PortfolioLine)source.getParent();

            // new portfolios are stored right away and dropped again on cancel
            if (!PortfolioStore.getInstance().contains(line.portfolio)){
                PortfolioStore.getInstance().add(line.portfolio);
                canceled.add(line);
            }

            // Only lines first stored by this window take their typed name now; an already stored
            // portfolio is renamed only on Apply, so Cancel leaves its old name.
            if (canceled.contains(line))
                line.portfolio.name=line.get(0).getText().trim(); // take over the name typed so far

            PortfolioStockManager manager=new PortfolioStockManager(module,line.portfolio,true);
            manager.setVisible(true,this);
        }
        else if (action.isEqual("cancel"))
        {
            // Erases only the portfolios that Edit stored early; typed names, added lines and
            // removed lines were never written, so nothing else needs undoing.
            for (int i=0; i<canceled.size(); i++){
                PortfolioLine line=canceled.get(i);
                
                if (PortfolioStore.getInstance().contains(line.portfolio))
                    PortfolioStore.getInstance().erase(line.portfolio);
            }
            
            setVisible(false);
        }
        else if (action.isEqual("apply"))
        {
            for (int i=0; i<body.size(); i++)
            {
                PortfolioLine line=(PortfolioLine)body.get(i);

                // Names are trimmed and written for every line still shown, even unchanged ones.
                line.portfolio.name=line.get(0).getText().trim();

                if (!PortfolioStore.getInstance().contains(line.portfolio)){
                    PortfolioStore.getInstance().add(line.portfolio);
                }
            }

            // Runs after the adds, so a removed line whose portfolio Edit stored early is still
            // erased here.
            for (int i=0; i<removed.size(); i++)
            {
                PortfolioLine line=removed.get(i);

                if (PortfolioStore.getInstance().contains(line.portfolio))
                    PortfolioStore.getInstance().erase(line.portfolio);
            }
            
            // Keeps at least one portfolio: deleting all of them leaves a single empty one named
            // "Portfolio".
            if (PortfolioStore.getInstance().isEmpty()){
                PortfolioStore.getInstance().add(new Portfolio("Portfolio",null));
            }
            
            PortfolioStore.getInstance().updatePortfolios(false);
            
            setVisible(false);
        }
        else if (action.isEqual("addBuddy"))
        {
            MemberSearcher ms = new MemberSearcher(module);
            ms.setVisible(true, this);
        }
        else if (action.starts("send:"))
            ChatHandler.getInstance().share(XStringParser.after(action,':'),active.portfolio.buildShare());
    }

    /**
     * Builds a bold column header with the given width and a height of 28; the widths come from
     * the constructor's calls.
     */
    private static XComponent createTitle(Object text,int width)
    {
        XLabel title=new XLabel(text,1);

        title.setFont(XFont.bold(12));
        title.setSize(width,28);

        return title;
    }
}
