/*
 * Fetches an RSS feed for a search term and rewrites each item into the connection's
 * pipe-separated news message format. It then hands the combined message to the connection. For
 * stock searches it first registers for a quote snapshot, prefixes the search with the snapshot's
 * exchange, and only then fetches; other searches are ready at once. request() runs the fetch and
 * parse on a pool thread. Stories it builds get ids below -1, which is how earlier ones are purged
 * from the connection's news list before each fetch.
 */
package com.evveren.connection;

import com.evveren.utils.Helper;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class NewsRssRequest implements QuoteListener {

    Connection connection = null;
    int id = 0;
    XString search = null;
    boolean isStock = false;

    /**
     * Gates the fetch: true from construction for non-stock searches, and for stocks only after a
     * snapshot supplies the exchange.
     */
    boolean isReady = false;
    /**
     * Checked before each fetch; nothing in this class sets it to false.
     */
    boolean isValid = true;


    NewsRssRequest(Connection connection, int id, XString search, boolean isStock) {
        this.connection = connection;
        this.id = id;
        // Uppercased so that the single-letter prefix checks in quoteSnapshot match.
        this.search = search.upperCase();
        this.isStock = isStock;
        isReady = !this.isStock;
    }


    @Override
    public void quoteSnapshot(Quote quote) {
        // If we received a quote snapshot amend the search to include the exchange symbol prefix.
        if (search.starts("O:") || search.starts("F:") || search.starts("S:") || search.starts("B:")
                || search.starts("M:") || search.starts("Y:") || search.starts("X:") || search.starts("^:")) {
            // Strips a two-character prefix such as "O:" so the exchange prefix is not doubled,
            // for example "O:AAPL" becomes "AAPL".
            search = search.cut(2);
        }
        // Only the first snapshot carrying an exchange triggers the fetch, because isReady is true
        // afterwards; with exchange E and search AAPL the search becomes the exchange, ':' and
        // AAPL.
        if (!isReady && quote.exchange != null) {
            search = quote.exchange.append(':', search);
            isReady = true;
            request();
        }
    }

    @Override
    public void quoteUpdate(Quote quote) {

    }

    @Override
    public void quoteInvalid(Quote quote) {

    }

    /**
     * Either schedules requestInline on the pool or registers for a snapshot, in which case
     * quoteSnapshot calls this again once ready.
     */
    public void request() {
        if (isReady) {
            Helper.submitToPool(this::requestInline);
        } else {
            connection.addQuoteSnapshotListener(search, this);
        }
    }

    private void requestInline() {
        if (!isValid) {
            return;
        }

        // Remove any old cached stories.
        for (int i = 0; i < connection.getNews().size(); i++) {
            NewsStory story = connection.getNews().get(i);
            if (story.id < -1) {
                connection.getNews().remove(i--);
            }
        }

        try {
            // The URL template and item count come from Properties with defaults; the URL-encoded
            // search fills %s and the count fills %d.
            XString url = new XString(Properties.get("NEWS_RSS_URL", "https://news.google.com/news/section?pz=1&cf=all&q=%s&num=%d&output=rss"),
                    XLoader.encode(search), Properties.getInteger("NEWS_RSS_COUNT", 30));
            // A null download skips parsing, and nothing is sent.
            XString data = XLoader.loadFromURL(url, null, false);
            if (data != null) {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities.
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                docFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                InputSource source = new InputSource(new StringReader(data.toString()));
                Document document = docBuilder.parse(source);
                // Takes the first child of the document's first element, expected to be the RSS
                // channel, and scans its children for item elements by name.
                NodeList itemList = document.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
                int count = 0;
                // The message starts with "NQ <id>|", and each story is appended after it, ended
                // by '#'.
                XString message = new XString("NQ %d|", id);
                for (int i = 0; i < itemList.getLength(); i++) {
                    Node item = itemList.item(i);
                    if (item.getNodeName().equals("item")) {
                        // Each story starts as "|-|I<id>|Y0"; the id is -2 - i, so child 0 gets -2
                        // and child 3 gets -5, and i counts every channel child, not only items.
                        XString story = message.append("|-|I", (-2 - i), "|Y", NewsStory.NEWS_TYPE_NORMAL);
                        NodeList storyParams = item.getChildNodes();
                        for (int j = 0; j < storyParams.getLength(); j++) {
                            String nodeName = storyParams.item(j).getNodeName();
                            // Pipes in node text become '-' because '|' separates fields in the
                            // message.
                            String nodeText = storyParams.item(j).getTextContent().replace("|", "-");
                            if (nodeName.equals("pubDate")) {
                                // Parse the story date.
                                XDate date = XStringParser.parseDate(nodeText, "EEE, dd MMM yyyy HH:mm:ss zzz", null);
                                // F is in seconds, converted from the millisecond timestamp; an
                                // unparseable date falls back to the current time.
                                story = story.append("|F", (date != null ? date.getTimestamp() / 1000L : XDate.timestamp() / 1000L));
                            } else if (nodeName.equals("description")) {
                                story = story.append(parseDescription(nodeText));
                            } else if (nodeName.equals("title")) {
                                // '#' is removed from titles, and links are cut at their first
                                // '#', because '#' ends a story in the message.
                                story = story.append("|D", nodeText.replace("#", ""));
                            } else if (nodeName.equals("link")) {
                                story = story.append("|U", nodeText.split("#", 2)[0]);
                            }
                        }
                        message = story.append('#');
                        count++;
                    }
                }
                // The message is sent only when at least one item was found.
                if (count > 0) {
                    connection.addMessage(message);
                }
            }
        } catch (Exception e) {
            // Any download, XML or parse failure is logged, and the request ends without sending
            // anything.
            XLogger.exception(e, "NewsRssRequest: request");
        }
    }

    /**
     * Strips bold tags, '#' and two HTML entities, URL-decodes the text, then pulls the source
     * name and date text from font tags; it returns "|N<source>|C<category>|B<date>".
     */
    private XString parseDescription(Object description) {
        XString text = XLoader.decode(description.toString()
                .replace("<b>", "")
                .replace("</b>", "")
                .replace("&#39;", "'")
                .replace("&amp;", "&")
                .replace("#", ""));

        XString source = null;
        XString category = null;
        XString date = null;

        XStringParser parser = new XStringParser(text);

        // The source is the text between the '>' that closes the grey font tag and the next '<'.
        int start0 = text.index("<font color=\"6f6f6f\">");
        if (start0 >= 0 && parser.move(start0)) {
            parser.find('>');
            XString story = parser.next('<');
            source = story;
            if (story != null) {
                // The category is made of the source's capital letters and stops after four, so
                // "The New York Times" gives "TNYT".
                for (int i = 0; i < story.size(); i++) {
                    char character = story.get(i);
                    if (character >= 'A' && character <= 'Z') {
                        category = (category != null ? category.append(character) : new XString(character));
                        if (category.size() > 3) {
                            break;
                        }
                    }
                }
            }
        }

        // The date is the small-font text found after the source tag; if no source tag exists,
        // start0 + 1 is 0 and the search covers the whole text.
        int start1 = text.index("<font size=\"-1\">", start0 + 1);
        if (start1 >= 0 && parser.move(start1)) {
            parser.find('>');
            XString story = parser.next('<');
            date = story;
        }

        // Missing parts fall back to "External News", "EXTN" and an empty body, so the date text
        // ends up as the story's B text.
        return new XString("|N%s|C%s|B%s",
                (source != null ? source : "External News"),
                (category != null ? category : "EXTN"),
                (date != null ? date : ""));
    }

}
