/*
 * Opens the article and lesson screen with defaultPage 1 and checks, for each column page, what
 * its list shows, what a tap starts and what the search screens find. Column pages are fetched
 * from the ViewPager with page() and their lists with listOf(), and rows() counts data rows. Each
 * search screen is built from the very intent that the column's search box started, so its extras
 * carry over.
 */
package com.hk1949.gdp.info;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health articles and video lessons by column, and their searches. */
public class HealthInfoTest extends AppTestCase {

    /**
     * The column's PullToRefreshListView wraps the real ListView, which getRefreshableView
     * returns.
     */
    private static ListView listOf(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Counts data rows only: the pull-to-refresh list's headers and footers are subtracted from
     * the adapter count.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * FragmentPagerAdapter.instantiateItem hands back the fragment already held at position i, or
     * creates it, so its view can be read.
     */
    private static Fragment page(ViewPager pager, int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    @Test
    public void articlesByColumnOpenAndAreSearched() throws Exception {
        InfoAndHealthLessonActivity screen = Robolectric.buildActivity(InfoAndHealthLessonActivity.class,
                new Intent(app, InfoAndHealthLessonActivity.class).putExtra("defaultPage", 1)).setup().get();
        ViewPager pager = screen.findViewById(R.id.vPager);
        // The article pager has three column pages.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        View column = page(pager, 0).getView();
        ListView list = listOf(column);
        // the column's first article heads it, the rest are listed
        assertTrue(waitFor(() -> rows(list) == 1));
        assertEquals("降压小知识1", ((TextView) column.findViewById(R.id.tv_title)).getText().toString());
        // The heading article's picture opens that article in the viewer with id 11.
        column.findViewById(R.id.iv_pic).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), article.getComponent().getClassName());
        assertEquals(11, article.getIntExtra("id", -1));

        // The search box acts as a button here: tapping it starts the search screen rather than
        // taking text.
        column.findViewById(R.id.et_search).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchHealthInfoActivity.class.getName(), search.getComponent().getClassName());
        SearchHealthInfoActivity searching = Robolectric.buildActivity(SearchHealthInfoActivity.class, search).setup().get();
        EditText box = searching.findViewById(R.id.et_search);
        // an empty search sends nothing
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(200);
        ListView found = listOf(searching.getWindow().getDecorView());
        // An empty search leaves the result list empty after the wait.
        assertEquals(0, rows(found));
        box.setText("痛风");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query "痛风" yields one row whose title is "痛风饮食1".
        assertTrue(waitFor(() -> rows(found) == 1));
        assertEquals("痛风饮食1", ((TextView) searching.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void lessonsByColumnOpenTheirVideosAndAreSearched() throws Exception {
        InfoAndHealthLessonActivity screen = Robolectric.buildActivity(InfoAndHealthLessonActivity.class,
                new Intent(app, InfoAndHealthLessonActivity.class).putExtra("defaultPage", 1)).setup().get();
        // the Discovery tab opens the articles; the lessons are one tap away
        screen.findViewById(R.id.tv_tab_lesson).performClick();
        // Runs the tab switch now so that tabframe holds the lesson fragment on the next line.
        screen.getSupportFragmentManager().executePendingTransactions();
        ViewPager pager = screen.getSupportFragmentManager().findFragmentById(R.id.tabframe).getView().findViewById(R.id.vPager);
        // The lesson pager has two column pages.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        View column = page(pager, 0).getView();
        ListView list = listOf(column);
        assertTrue(waitFor(() -> rows(list) == 1));
        shownRow(list, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerListActivity.class.getName(), open.getComponent().getClassName());
        // The first lesson row opens the video list with ContentIdNo 1; the search below finds the
        // lesson with ContentIdNo 2.
        assertEquals(1, open.getIntExtra("ContentIdNo", -1));

        column.findViewById(R.id.et_search).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        SearchVideoInfoActivity searching = Robolectric.buildActivity(SearchVideoInfoActivity.class, search).setup().get();
        EditText box = searching.findViewById(R.id.et_search);
        box.setText("血糖");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result list is looked up right after the search, and the wait below covers its
        // loading.
        ListView found = listOf(searching.getWindow().getDecorView());
        assertTrue(waitFor(() -> rows(found) == 1));
        shownRow(found, 0).performClick();
        assertEquals(2, shadowOf(searching).getNextStartedActivity().getIntExtra("ContentIdNo", -1));
    }
}
