/*
 * Parses an option symbol into weekly and mini flags, put or call side, expiry date and strike,
 * and can build the symbol for the opposite side. Symbols with 'C' or 'P' at index 14 use a
 * fixed-width layout; all others use a backslash-separated root\contract\strike layout, where one
 * contract letter encodes both month and side.
 */
package com.evveren.connection;

import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class Option extends XObject {

    /**
     * Index of the C/P side character in the fixed-width layout.
     */
    private static final int VELO_OPT_TYPE_POS = 14;

    public XString symbol = null;
    public boolean isWeekly = false;
    public boolean isMini = false;
    public boolean isPut = false;
    public XDate date = null;
    public double strikePrice = 0;

    private boolean velo = false;

    public Option(XString symbol, XString prefix, XDate initialDate) {
        this.symbol = symbol;
        if (symbol.size() > VELO_OPT_TYPE_POS) {
            char optionType = symbol.get(VELO_OPT_TYPE_POS);
            velo = optionType == 'C' || optionType == 'P';
        }

        if (!velo) {
            // Spaces are removed before splitting on backslashes.
            XStringParser parser = new XStringParser(symbol.replace(" ", ""));
            XString root = parser.next('\\');
            XString contract = parser.next('\\');
            strikePrice = parser.nextDouble('\\');
            // Weekly when the root ends with the prefix, taken after ':' if present, plus 'W', so
            // prefix "X:ABC" checks "ABCW"; mini uses '7' the same way.
            this.isWeekly = root.ends(prefix.contains(':') ? XStringParser.after(prefix, ':').append('W') : prefix.append('W'));
            this.isMini = root.ends(prefix.contains(':') ? XStringParser.after(prefix, ':').append('7') : prefix.append('7'));
            // Letters A–L are calls for months 1–12, and M–X are puts; contract "24O15" is a put
            // with month 'O' - 'L' = 3, giving "240315".
            this.isPut = (contract.get(2) >= 'M');
            date = XStringParser.parseDate((new XString("%s%02d%s",
                    contract.cut(0, 2),
                    (contract.get(2)) - (this.isPut ? 'M' - 1 : 'A' - 1),
                    contract.cut(3))),
                "yyMMdd", initialDate);
        } else {
            String symbolStr = symbol.getNative();
            int pos2 = symbolStr.lastIndexOf('.');
            // The fixed-width date starts at offset 8, and opt runs to the last '.' or to the end
            // of the symbol.
            int optionsPos = 2 + 6;
            String firstParam = "yyMMdd";
            int optSize = firstParam.length();
            String opt = pos2 != -1 ? symbolStr.substring(optionsPos, pos2) : symbolStr.substring(optionsPos);
            date = XStringParser.parseDate(opt.substring(0, optSize), firstParam, initialDate);

            int pos = optSize;
            // After the six date digits comes the side letter, then five digits of whole strike
            // and the remaining digits as thousandths; "240315C00150000" gives a call with strike
            // 150.0.
            isPut = ('P' == opt.charAt(pos));
            pos++;

            int pos0 = pos;
            pos = (pos + 5);
            // opt already ends before the '.' suffix
            strikePrice = XStringParser.parseInteger(opt.substring(pos0, pos), 0) + (XStringParser.parseInteger(opt.substring(pos), 0) * 0.001);

            char currencyType = (pos2 != -1) && pos2 < symbolStr.length() ? symbolStr.substring(pos2++).charAt(0) : 0;
        }
    }


    /**
     * Returns the symbol unchanged when the side already matches. Otherwise the backslash form
     * shifts the month letter by 12, for example 'C' to 'O' for a call turned put, and the
     * fixed-width form swaps C and P at index 14.
     */
    public XString getSideSymbol(boolean isPut) {
        if (this.isPut == isPut) {
            return symbol;
        }
        if (!velo) {
            XStringParser parser = new XStringParser(symbol);
            XString root = parser.next('\\');
            XString contract = parser.next('\\');
            XString strikePrice = parser.next('\\');
            return new XString("%s\\%s%c%s\\%s", root,
                    contract.cut(0, 2),
                    contract.get(2) - (this.isPut ? 12 : -12),
                    contract.cut(3), strikePrice);
        } else {
            char[] symbolChars = symbol.getNative().toCharArray();
            if (symbolChars.length > VELO_OPT_TYPE_POS) {
                symbolChars[VELO_OPT_TYPE_POS] = (this.isPut ? 'C' : 'P');
            }
            return new XString(new String(symbolChars));
        }
    }
}
