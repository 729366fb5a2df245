/*
 * Tests the lesson list and its search, then a lesson's video list with playback and favourites.
 * The lessons screen opens either from the home tab intent or directly. Its inner grid is read
 * through the pull-to-refresh wrapper. Each tap's intent is taken from the screen's shadow and
 * used to build the next screen. Favourite toggles are checked as rows added to and removed from
 * the server's favorite table.
 */
package com.hk1949.gdp.home;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.home.lesson.ui.activity.LessonActivity;
import com.hk1949.gdp.info.VideoPlayerListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Micro lessons (list, search) and a lesson's videos, played and favourited. */
public class LessonTest extends AppTestCase {

    @Test
    public void lessonsAreSearchedAndOpenTheirVideosWhichPlayAndAreFavourited() throws Exception {
        Person me = login("13800000071");
        LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class, HomeStart.tap(R.id.tv_more_lesson, LessonActivity.class)).setup().get();
        // The pull-to-refresh view wraps the real GridView, and the adapter and items live on that
        // inner view.
        GridView grid = ((PullToRefreshGridView) lessons.findViewById(R.id.gv_lessons)).getRefreshableView();
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        ((TextView) lessons.findViewById(R.id.et_search_content)).setText("血压");
        // Only the search label sits under the search icon's parent, so the list of texts prints
        // as a single item.
        assertEquals("[搜索]", com.hk1949.gdp.im.Views.texts((android.view.View) lessons.findViewById(R.id.iv_search).getParent()).toString());
        lessons.findViewById(R.id.iv_search).performClick();
        // Of the two lessons, exactly one matches the search word.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
        tapItem(grid, 0);
        Intent open = shadowOf(lessons).getNextStartedActivity();
        assertEquals(VideoPlayerListActivity.class.getName(), open.getComponent().getClassName());
        // The lesson's id travels as the ContentIdNo extra, and -1 is the default returned when
        // the extra is missing.
        assertEquals(1, open.getIntExtra("ContentIdNo", -1));

        VideoPlayerListActivity videos = Robolectric.buildActivity(VideoPlayerListActivity.class, open).setup().get();
        ListView list = videos.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // Row 1 is the second video, and its URL is handed to the web viewer.
        shownRow(list, 1).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://res.app.example/video/2.mp4", play.getStringExtra("URL"));
        WebViewerActivity player = Robolectric.buildActivity(WebViewerActivity.class, play).setup().get();
        // Opening a page that has no favourite must not raise the unknown-error toast.
        assertFalse("no error toast on a page without a favourite", org.robolectric.shadows.ShadowToast.showedToast("未知错误"));
        android.webkit.WebView web = player.findViewById(R.id.webview);
        assertTrue(waitFor(() -> "http://res.app.example/video/2.mp4".equals(shadowOf(web).getLastLoadedUrl())));

        // The test waits for the favourite icon, since it becomes visible only some time after
        // setup.
        assertTrue(waitFor(() -> videos.getRightImageView().getVisibility() == android.view.View.VISIBLE));
        videos.getRightImageView().performClick();
        // The new favourite row must carry lesson id 1 and this user's person id.
        assertTrue(waitFor(() -> server.store().rows("favorite").size() == 1));
        Map<String, Object> fav = server.store().rows("favorite").get(0);
        assertEquals(1, ((Number) fav.get("lessonIdNo")).intValue());
        assertEquals(me.getPersonIdNo(), ((Number) fav.get("personIdNo")).intValue());
        settle(100);
        // A second tap on the same icon removes the favourite, so the icon toggles.
        videos.getRightImageView().performClick();
        assertTrue(waitFor(() -> server.store().rows("favorite").isEmpty()));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() throws Exception {
        // Built with no intent and no login.
        LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) lessons.findViewById(R.id.gv_lessons)).getRefreshableView();
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        ((TextView) lessons.findViewById(R.id.et_search_content)).setText("没有这门课");
        lessons.findViewById(R.id.iv_search).performClick();
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 0));
        // The grid's empty view is the ll_empty layout, so that layout shows when no lesson
        // matches.
        assertEquals(lessons.findViewById(R.id.ll_empty), grid.getEmptyView());
    }
}
