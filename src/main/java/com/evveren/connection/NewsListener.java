/*
 * Callback for changes to the news list: newsUpdate passes the stories, the categories and a type
 * code, and newsRemove also names the removed story.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

public interface NewsListener {

    public void newsUpdate(XArray<NewsStory> stories, XArray<XString> categories, int type);
    public void newsRemove(XArray<NewsStory> stories, XArray<XString> categories, NewsStory remove);

}
