/*
 * Splits a story text into an ordered list of tagged parts for drawing and click testing. "L:"
 * marks web links, "S:" marks runs of capital letters taken as ticker symbols, and "T:" marks the
 * plain text between them. Links are found first, and the text around each link is then scanned
 * for symbols.
 */
package com.evveren.module.speedDesk;

import com.fendafen.collection.XArray;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NewsContent extends XObject {

  /**
   * Matches http, https, ftp and www links; an optional leading parenthesis is included so a link
   * wrapped in parentheses can be unwrapped.
   */
  private static final Pattern PATTERN = Pattern.compile("\\(?\\b(http://|https://|ftp://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");

  XArray<XString> parts = new XArray<XString>();

  NewsContent(XString text) {
    Matcher match = PATTERN.matcher(text.toString());
    int from = 0;
    while (match.find()) {
      String url = match.group();
      if (url.startsWith("(") && url.endsWith(")")) url = url.substring(1, url.length()-1);
      XArray<XString> array = new XArray<XString>();
      array.add(new XString(url));
      // Text between the previous link and this one is scanned for symbols before the link part is
      // added.
      int index = text.index(url, from);
      if (index > from) parseText(text.cut(from, index - from));
      parts.add(new XString("L:" + url));
      from = index + url.length();
    }
    if (from < text.size()) parseText(text.cut(from));
  }

  /**
   * E.g. "Buy AAPL now" gives T:"Buy ", S:"AAPL", T:" now". A capital run that fails isSymbol
   * stays in the text.
   */
  private void parseText(XString text) {
    String part = "";
    String symbol = "";
    for (int i = 0; i < text.size(); i++) {
      char letter = text.get(i);
      if (isSymbolLetter(symbol, letter)) symbol += letter;
      else {
        if (isSymbol(symbol, letter)) {
          if (!part.isEmpty()) {
            parts.add(new XString("T:" + part));
            part = "";
          }
          parts.add(new XString("S:" + symbol));
          symbol = "";
          part += letter;
          continue;
        }
        part += symbol + letter;
        symbol = "";
      }
    }
    // A trailing run is judged as if followed by a space and, if it is a symbol, is added after
    // the last text part.
    if (!isSymbol(symbol, ' ')) {
      part += symbol;
      symbol = "";
    }
    if (!part.isEmpty()) parts.add(new XString("T:" + part));
    if (!symbol.isEmpty()) parts.add(new XString("S:" + symbol));
  }

  private boolean isSymbolLetter(String symbol, char letter) {
    if ((letter >= 'A') && (letter <= 'Z')) return true;
    return false;
  }

  /**
   * A run counts as a symbol only if it has one to five letters, is not followed by a lowercase
   * letter (as in "Buy"), and is not I, AM, PM, EDT, MT or CDT.
   */
  private boolean isSymbol(String symbol, char letter) {
    if (symbol.isEmpty()) return false;
    if (symbol.length() >= 6) return false;
    if (symbol.equals("I")) return false;
    if ((letter >= 'a') && (letter <= 'z')) return false;
    if (symbol.equals("PM")) return false;
    if (symbol.equals("AM")) return false;
    if (symbol.equals("EDT")) return false;
    if (symbol.equals("MT")) return false;
    if (symbol.equals("CDT")) return false;
    return true;
  }
}
