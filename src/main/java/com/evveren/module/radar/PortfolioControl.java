/*
 * Builds a collapsible checkbox tree for one portfolio: a bold main box, a plus/minus toggle, and
 * one box per distinct stock symbol, all seeded from scheme.exclude for the portfolio id. onAction
 * keeps the boxes consistent as the user clicks, and apply writes their state back into
 * scheme.exclude. No entry means nothing is excluded, an empty set means the whole portfolio is
 * excluded, and a non-empty set lists the excluded symbols.
 */
package com.evveren.module.radar;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.fendafen.collection.XSet;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class PortfolioControl extends XPage implements XActionListener {

   private RadarScheme scheme = null;

   public Portfolio portfolio = null;

   public XCheckBox groupBox = null;
   public XCheckBox checkBox = null;
   private XPanel boxes = new XPanel(false);

   public PortfolioControl(RadarScheme scheme, Portfolio portfolio) {
      this.scheme = scheme;
      this.portfolio = portfolio;

      XSet<XString> excludes = scheme.exclude.get(portfolio.id);

      // Unchecked only when the stored set is empty; for example a stored set of {AAPL} still
      // leaves the main box checked.
      checkBox = new XCheckBox(" " + portfolio.name, (excludes == null || !excludes.isEmpty()), "main", this);
      checkBox.setFont(XFont.bold(13));

      XSet<XString> symbols = new XSet<>();
      for (int i = 0; i < portfolio.size(); i++) {
         PortfolioStock stock = portfolio.get(i);
         // Non-stock entries are skipped, and a symbol held twice gets a single box, so apply
         // reads each symbol once.
         if (!stock.isStock() || symbols.contains(stock.symbol)) continue;

         symbols.put(stock.symbol);
         boxes.add(new XCheckBox(stock.symbol, (excludes == null || (!excludes.isEmpty() && !excludes.contains(stock.symbol))), "check", this));
      }

      // Paints over the default checkbox: a filled circle with a minus bar, plus a vertical bar
      // while unchecked.
      groupBox = new XCheckBox("", checkBox.getChecked(), "group", this) {
         @SuppressWarnings("synthetic-access")
         @Override
         protected void draw(XGraphics graphics) {
            super.draw(graphics);

            int w = getWidth();
            int h = getHeight();

            graphics.setColor(scheme.background);
            graphics.fillRect(0, 0, w, h);
            graphics.setColor(scheme.background.derive(0.4, true));
            graphics.fillOval(1, 1, h - 2, h - 2);
            graphics.setColor(scheme.background);
            graphics.drawLine(3, h / 2, h - 3, h / 2);
            if (!getChecked()) graphics.drawLine(h / 2, 3, h / 2, h - 3);
         }
      };

      boxes.setVisible(groupBox.getChecked());

      XPanel header = new XPanel(true, 0, 2);
      header.add(groupBox);
      header.add(checkBox);

      setHeader(header);
      setLeft(new XSpacer(32, 2));
      setCenter(boxes);
   }

   public void apply() {
      XSet<XString> excludes = new XSet<>();
      // An unchecked main box stores an empty set, which the constructor reads back as the whole
      // portfolio excluded.
      if (!checkBox.getChecked()) scheme.exclude.set(portfolio.id, excludes);
      else {
         for (int i = 0; i < boxes.size(); i++) {
            XComponent child = boxes.get(i);
            if (!child.getChecked()) excludes.put(child.getText());
         }

         // With every symbol checked the entry is removed rather than stored empty, since an empty
         // set would mean the opposite.
         if (!excludes.isEmpty()) scheme.exclude.set(portfolio.id, excludes);
         else scheme.exclude.remove(portfolio.id);
      }
   }

   @Override
   public void onAction(XString command, XComponent sender, XEvent event) {
      if (command.isEqual("main")) {
         boolean checked = checkBox.getChecked();
         // The main box forces every symbol to its own state and expands the list when checked or
         // collapses it when not.
         for (int i = 0; i < boxes.size(); i++) boxes.get(i).setChecked(checked);

         groupBox.setChecked(checked);
         boxes.setVisible(groupBox.getChecked());
      } else if (command.isEqual("check")) {
         // Checking any symbol re-enables the portfolio, while unchecking one leaves the main box
         // alone.
         if (sender.getChecked()) checkBox.setChecked(true);
      } else if (command.isEqual("group")) {
         boxes.setVisible(sender.getChecked());
      }
   }
}
