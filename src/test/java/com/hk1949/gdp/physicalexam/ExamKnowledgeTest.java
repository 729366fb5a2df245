/*
 * Walks the exam-item encyclopedia and the interpretation screens. The path runs from the main
 * screen's Discovery tab, through the class lists, to the WebViewerActivity page of one item or
 * abnormal indicator. Each hop asserts the Intent a screen started and builds the next activity
 * from it, so the titles and extras in those Intents are what link the screens. The search path
 * checks that the typed query is passed on as "searchName" and that the search screen finds a
 * matching item.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ExamSearchActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalItemActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalItemListActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ProjectExceptionListsActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ProjectInterpreteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.find;
import static com.hk1949.gdp.physicalexam.ExamScreens.root;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The exam item encyclopedia; interpreting exam items and abnormal indicators. */
public class ExamKnowledgeTest extends ExamTestCase {

    /** What a button of the Discovery tab opens, tapped from the main screen. */
    private static Intent fromDiscovery(int button, Class<?> screen) throws Exception {
        // Builds a new MainActivity on every call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discovery).performClick();
        // Switching tabs commits a fragment transaction. Running it now puts the Discovery
        // fragment's buttons into the view tree, so findViewById(button) can find them.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(button).performClick();
        return startedScreen(main, screen);
    }

    @Test
    public void encyclopediaClassItemAndSearch() throws Exception {
        PhysicalItemActivity items = Robolectric.buildActivity(PhysicalItemActivity.class,
                fromDiscovery(R.id.physical_item_interpret, PhysicalItemActivity.class)).setup().get();
        see(items, "血常规");
        click(items, "血常规");
        Intent toList = startedScreen(items, PhysicalItemListActivity.class);
        PhysicalItemListActivity list = Robolectric.buildActivity(PhysicalItemListActivity.class, toList).setup().get();
        see(list, "白细胞计数");
        click(list, "白细胞计数");
        Intent web = startedScreen(list, WebViewerActivity.class);
        assertEquals("白细胞计数", web.getStringExtra("title"));
        // Only the end of the item page's URL is checked, not the whole address.
        assertTrue(web.getStringExtra("URL").endsWith("=3"));

        EditText search = (EditText) items.findViewById(R.id.filter_edit);
        search.setText("转氨酶");
        // The search action starts a separate search screen instead of filtering in place.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent toSearch = startedScreen(items, ExamSearchActivity.class);
        assertEquals("转氨酶", toSearch.getStringExtra("searchName"));
        ExamSearchActivity found = Robolectric.buildActivity(ExamSearchActivity.class, toSearch).setup().get();
        see(found, "谷丙转氨酶");
    }

    @Test
    public void interpretByCategoryOpensTheClassItems() throws Exception {
        // Opens the screen directly, not from Discovery, with the defaultPage extra set to 1.
        ProjectInterpreteActivity exam = Robolectric.buildActivity(ProjectInterpreteActivity.class,
                new Intent(app, ProjectInterpreteActivity.class).putExtra("defaultPage", 1)).setup().get();
        settle(300);
        click(exam, "按分类");
        // The category tree appears only after the tab switch, so the test waits for an
        // ExpandableListView before using it.
        assertTrue(waitFor(() -> find(root(exam), ExpandableListView.class) != null));
        ExpandableListView tree = find(root(exam), ExpandableListView.class);
        // Waits until the tree has an adapter holding exactly one group.
        assertTrue(waitFor(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 1));
        // Groups start collapsed; expanding group 0 makes its children, 血常规 among them, clickable.
        tree.expandGroup(0);
        settle(100);
        click(exam, "血常规");
        Intent toList = startedScreen(exam, PhysicalItemListActivity.class);
        PhysicalItemListActivity list = Robolectric.buildActivity(PhysicalItemListActivity.class, toList).setup().get();
        see(list, "白细胞计数");
        // The class name is shown on the list screen as well.
        assertTrue(shows(list, "血常规"));
    }

    @Test
    public void abnormalIndicatorByClassOpensItsExplanation() throws Exception {
        ProjectInterpreteActivity abnormal = Robolectric.buildActivity(ProjectInterpreteActivity.class,
                fromDiscovery(R.id.physical_exception_interpret, ProjectInterpreteActivity.class)).setup().get();
        settle(300);
        // When reached from Discovery's abnormal-indicator button, the same screen shows the 异常解读
        // title.
        assertTrue(shows(abnormal, "异常解读"));
        click(abnormal, "按分类");
        see(abnormal, "血液异常");
        click(abnormal, "血液异常");
        Intent toClass = startedScreen(abnormal, ProjectExceptionListsActivity.class);
        ProjectExceptionListsActivity cls = Robolectric.buildActivity(ProjectExceptionListsActivity.class, toClass).setup().get();
        see(cls, "白细胞偏高");
        click(cls, "白细胞偏高");
        Intent web = startedScreen(cls, WebViewerActivity.class);
        assertEquals("白细胞偏高", web.getStringExtra("title"));
        // The page itself is built, so the test checks that the title is shown on screen and not
        // only carried in the Intent.
        WebViewerActivity page = Robolectric.buildActivity(WebViewerActivity.class, web).setup().get();
        assertTrue(shows(page, "白细胞偏高"));
    }
}
