package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import org.junit.Test;

import java.util.List;

/** The News and social module (type 1), from its cell on the event's launcher. */
public class NewsTest extends JobTestBase {

    /** Job 3: the News cell shows the event's news, the newest as the header, from the synced news table. */
    @Test
    public void newsCellShowsTheNewsList() throws Exception {
        Activity top = openNews();
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("Doors open at nine"));
        assertTrue(texts.toString(), texts.contains("Keynote speaker announced"));
        assertEquals(2, DatabaseHelper.countMatching("news", "eventid = ?", new String[]{"100"}));
    }

    /** Job 7: a news row opens its detail, read from the news table: title, HTML text and "read more". */
    @Test
    public void newsRowOpensTheDetail() throws Exception {
        Activity list = openNews();
        Activity detail = AppHost.tap(list, "Doors open at nine", 5);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Registration starts at nine in the Main Hall.\n\n"));
        assertTrue(texts.toString(), texts.contains("Read more"));
        assertEquals("http://127.0.0.1:18080/news/27001",
                DatabaseHelper.queryFirstWhere("news", "id", "27001").getText("url"));
    }

    /** Job 7: a news item with a blank url opens its detail with no "read more". */
    @Test
    public void newsRowWithBlankUrlShowsNoReadMore() throws Exception {
        api.table("100", "news").get(1).getAsJsonObject().addProperty("url", " ");
        Activity detail = AppHost.tap(openNews(), "Keynote speaker announced", 5);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Ada opens the event.\n\n"));
        assertTrue(texts.toString(), !texts.contains("Read more"));
    }

    /** Job 4: the Twitter tab shows the tweets the event's twittersearchurl finds on the stand-in. */
    @Test
    public void twitterTabShowsTheSearchResults() throws Exception {
        Activity tabs = openNews();
        Activity top = AppHost.tap(tabs, "Twitter", 5);
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("See you at #melvovio26 tomorrow"));
        assertTrue(texts.toString(), texts.contains("ada"));
        assertTrue(texts.toString(), !texts.contains("Unrelated tweet"));
        assertEquals("http://127.0.0.1:18080/api/twitter/search?q=%23melvovio26",
                DatabaseHelper.queryFirstWhere("social", "eventid", "100").getText("twittersearchurl"));
    }

    /** Job 2: the News cell shows one tab per source the event has; no Facebook or Instagram tab without their ids. */
    @Test
    public void tabsShowOnlyTheEventsSources() throws Exception {
        List<String> texts = AppHost.texts(openNews());
        assertTrue(texts.toString(), texts.contains("News") && texts.contains("Twitter"));
        assertTrue(texts.toString(), !texts.contains("Facebook") && !texts.contains("Instagram"));
        assertTrue(!DatabaseHelper.queryFirstWhere("social", "eventid", "100").hasValue("facebookid"));
    }

    /** Job 5: with the event's Facebook page set, the Facebook tab shows that page's posts; a link post opens its link. */
    @Test
    public void facebookTabShowsThePagesPosts() throws Exception {
        api.table("100", "social").get(0).getAsJsonObject().addProperty("facebookid", "27301");
        Activity tabs = openNews();
        Activity facebook = AppHost.tap(tabs, "Facebook", 5);
        List<String> texts = AppHost.texts(facebook);
        assertTrue(texts.toString(), texts.contains("Lunch is served on the terrace"));
        assertTrue(texts.toString(), texts.contains("Summer Conference"));
        assertTrue(texts.toString(), !texts.contains("Another page's post"));
        Activity page = AppHost.tap(facebook, "Programme online", 5);
        android.webkit.WebView web = (android.webkit.WebView) AppHost.findOf(page.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("https://example.com/summer/programme", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("27301", DatabaseHelper.queryFirstWhere("social", "eventid", "100").getText("facebookid"));
    }

    /** Job 6: with the event's instagramsearchurl set, the Instagram tab shows the posts that search finds. */
    @Test
    public void instagramTabShowsTheSearchResults() throws Exception {
        String url = AppHost.app().getString(R.string.base_api_url) + "instagram/search?q=%23melvovio26";
        api.table("100", "social").get(0).getAsJsonObject().addProperty("instagramsearchurl", url);
        Activity tabs = openNews();
        List<String> texts = AppHost.texts(AppHost.tap(tabs, "Instagram", 5));
        assertTrue(texts.toString(), texts.contains("The stage is ready #melvovio26"));
        assertTrue(texts.toString(), texts.contains("mia_at_events"));
        assertTrue(texts.toString(), !texts.contains("Fresh bread"));
        assertEquals(url, DatabaseHelper.queryFirstWhere("social", "eventid", "100").getText("instagramsearchurl"));
    }

    /** Job 8: "Read more" on a news item's detail hands the item's url (news table) to the browser. */
    @Test
    public void readMoreOpensTheItemsUrl() throws Exception {
        Activity detail = AppHost.tap(openNews(), "Doors open at nine", 5);
        android.widget.TextView readMore = detail.findViewById(R.id.action);
        assertEquals("Read more", readMore.getText().toString());
        readMore.performClick();
        android.content.Intent view = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals(DatabaseHelper.queryFirstWhere("news", "id", "27001").getText("url"), view.getDataString());
    }

    /** From the start, the News cell. */
    private static Activity openNews() throws Exception {
        return AppHost.tap(AppHost.launch(null, 12), "News", 5);
    }
}
