/*
 * Two-way share calculator for one symbol. It listens to that symbol's quotes, shows the last
 * price, and converts capital into whole shares or shares into cost, depending on which box was
 * typed in last. The constructor registers the listener, and setVisible removes it or adds it
 * again.
 */
package com.evveren.manager;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XKeyListener;
import com.fendafen.component.XLabel;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class BuyCalculator extends ModuleFrame implements XActionListener, XKeyListener, QuoteListener {
    /**
     * All four boxes trigger calculate.
     */
    private XTextBox amount = new XTextBox("", 0, "calculate", this);
    private XTextBox commission = new XTextBox("", 0, "calculate", this);
    private XTextBox shares = new XTextBox("", 0, "calculate", this);
    private XTextBox last = new XTextBox("", 0, "calculate", this);
    /**
     * true means capital drives shares, and false means shares drive capital.
     */
    private boolean isShare = true;
    private Quote quote = null;
    private final XString symbol;
    /**
     * Tracks registration so the listener is never added or removed twice.
     */
    private boolean listening = false;

    public BuyCalculator(Module module, XString symbol) {
        super(module, "How Much Can I Buy...: " + symbol, 400, 150, false);
        last.setEnabled(false);
        amount.addKeyListener(this);
        shares.addKeyListener(this);
        commission.addKeyListener(this);
        XGrid grid = new XGrid(2, 4, 5, 5);
        grid.add(new XLabel("Capital:"));
        grid.add(new XLabel("Commission:"));
        grid.add(amount);
        grid.add(commission);
        grid.add(new XLabel("Number of Shares:"));
        grid.add(new XLabel("Last Price:"));
        grid.add(shares);
        grid.add(last);
        setCenter(grid);
        setFooter(new XButton("Calculate", "calculate", this));
        this.symbol = symbol;
        Connection.getInstance().addQuoteListener(symbol, this);
        listening = true;
    }

    @Override
    public void setVisible(boolean visible, XComponent parent, int x, int y, int width, int height) {
        // Stops quote updates when hidden and resumes them when shown again.
        if (!visible && listening) {
            Connection.getInstance().removeQuoteListener(symbol, this);
            listening = false;
        } else if (visible && !listening) {
            Connection.getInstance().addQuoteListener(symbol, this);
            listening = true;
        }
        super.setVisible(visible, parent, x, y, width, height);
    }

    @Override
    public void onAction(final XString action, XComponent component, XEvent event) {
        if (action.isEqual("calculate")) {
            calculate();
        }
    }

    @Override
    public void onKey(XString key, XComponent component, XEvent event) {
        // Typing in commission keeps the current direction.
        isShare = component == amount ? true : (component == shares ? false : isShare);
        calculate();
    }

    @Override
    public void quoteSnapshot(Quote quote) {
        quoteUpdate(quote);
    }

    @Override
    public void quoteInvalid(Quote quote) {
        // The price is still shown, but calculate refuses while the quote is invalid.
        quoteUpdate(quote);
    }

    @Override
    public void quoteUpdate(Quote quote) {
        this.quote = quote;
        last.setText(XNumber.format(quote.lastPrice, ',', 2, 4));
        if (quote.isValid) {
            calculate();
        }
    }

    private void calculate() {
        // Skips calculation on a missing or invalid quote, and a zero price would divide by zero.
        if (quote == null || !quote.isValid || quote.lastPrice == 0.0) {
            return;
        }
        double fee = XStringParser.parseDouble(commission.getText(), 0.0);
        if (isShare) {
            double value = XStringParser.parseDouble(amount.getText(), 0.0);
            // Capital 1000, commission 5 and last 33.10 give 995/33.10 = 30.06, truncated to 30.
            // Capital just below the commission truncates to 0.
            long quantity = (long) ((value - fee) / quote.lastPrice);
            shares.setText(XNumber.format(quantity, ','));
        } else {
            long quantity = XStringParser.parseLong(shares.getText(), 0L);
            // 30 shares at 33.10 plus 5 commission gives 998.00.
            double value = quote.lastPrice * quantity + fee;
            amount.setText(XNumber.format(value, ',', 2, 4));
        }
    }
}
