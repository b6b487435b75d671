/*
 * Checks that an RSS search for one symbol turns its items into stories held by the Connection,
 * each with a link to the symbol's chart and its source set. find scans the connection's news for
 * a title containing the text.
 */
package com.evveren.connection;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendafen.object.XString;

import org.junit.jupiter.api.Test;

/** The news RSS search (used when NEWS_RSS_REQUEST is set) on the RSS route of the web stand-in. */
class NewsRssRequestTest {

    private static NewsStory find(Connection connection, String text) {
        for (int i = 0; i < connection.getNews().size(); i++) {
            NewsStory story = connection.getNews().get(i);
            // Only stories with ids below -1 are counted, so other stories with the same words in
            // their titles are not matched.
            if (story.id < -1 && story.title != null && story.title.contains(text))
                return story;
        }
        return null;
    }

    @Test
    void searchItemsBecomeStoriesOfTheConnection() throws Exception {
        Connection connection = StandIns.connect();
        new NewsRssRequest(connection, 4242, new XString("NASDAQ:AAPL"), false).request();
        waitFor(() -> find(connection, "Apple expands services bundle") != null && find(connection, "(AAPL)") != null, "the RSS stories");
        NewsStory story = find(connection, "(AAPL)");
        assertTrue(story.link.contains("/market/chartiq?symbol=AAPL"), story.link.toString());
        assertTrue(story.source.isEqual("Market Wire"), String.valueOf(story.source));
    }
}
