/*
 * Exercises the Newsroom's filters and the Speed Desk's first column in the program from
 * StandIns.program(), reading each list's private "filtered" array through reflection. Each filter
 * change is followed by a wait until every shown story matches it. The Speed Desk part walks two
 * private fields to reach its story list. StandIns is released after the class.
 */
package com.evveren.module.news;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.NewsStory;
import com.evveren.connection.StandIns;
import com.evveren.module.Module;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 6: the Newsroom's keyword, category and ticker searches, and the Speed Desk's columns. */
class NewsJobTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    /**
     * Returns the array the list holds in "filtered" at this moment; the waits below keep polling
     * this same array object.
     */
    static XArray<NewsStory> shown(Object list) throws Exception {
        Field field = list.getClass().getDeclaredField("filtered");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        XArray<NewsStory> stories = (XArray<NewsStory>) field.get(list);
        return stories;
    }

    static boolean all(XArray<NewsStory> stories, java.util.function.Predicate<NewsStory> test) {
        // An empty list counts as not matching, so a wait cannot pass before any stories are
        // shown.
        if (stories.isEmpty())
            return false;
        for (int i = 0; i < stories.size(); i++)
            if (!test.test(stories.get(i)))
                return false;
        return true;
    }

    @Test
    void newsroomSearchesAndSpeedDeskColumns() throws Exception {
        NewsModule room = (NewsModule) StandIns.program().addModule(Module.MODULE_NEWS, null, null).module;
        waitFor(() -> !room.isLoading(), "the Newsroom to build");
        XArray<NewsStory> stories = shown(room.news);
        waitFor(() -> stories.size() >= 10, "the news snapshot");

        room.news.setFilter(new XString("crude"));
        // Keyword matches are checked without regard to case, against either the title or the
        // text.
        waitFor(() -> all(stories, s -> s.title.lowerCase().contains("crude") || s.text.lowerCase().contains("crude")), "the keyword search");

        // The keyword is cleared first so that the category check sees only the category filter.
        room.news.setFilter(null);
        room.news.setCategory(new XString("Earnings"));
        waitFor(() -> all(stories, s -> s.category.isEqual("Earnings")), "the Earnings category");

        room.news.setCategory(null);
        // setStock(true) before setFilter makes "TSLA" a ticker search, checked against each
        // story's symbol list.
        room.news.setStock(true);
        room.news.setFilter(new XString("TSLA"));
        waitFor(() -> all(stories, s -> s.symbols.contains(new XString("TSLA"))), "the ticker search");

        Module desk = StandIns.program().addModule(Module.MODULE_SPEED_DESK, null, null).module;
        waitFor(() -> !desk.isLoading(), "the Speed Desk to build");
        // The desk keeps its news in a private speedNews object, whose storyList field holds the
        // column read here.
        Field list = desk.getClass().getDeclaredField("speedNews");
        list.setAccessible(true);
        Object deskList = list.get(desk);
        Field column = deskList.getClass().getDeclaredField("storyList");
        column.setAccessible(true);
        XArray<NewsStory> column0 = shown(column.get(deskList));
        waitFor(() -> column0.size() >= 5, "stories in the Speed Desk");
        // No story in that column may carry the symbol "TWIT".
        assertTrue(all(column0, s -> !s.symbol.isEqual("TWIT")), "desk sources only");
    }
}
