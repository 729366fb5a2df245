/*
 * Robolectric tests walk the inquiry, body-map, symptom search, encyclopedia, test manual and
 * favourite screens against data in the test server's store. Each test builds the next activity by
 * hand from the intent the previous screen started. A @Before step resets ButterKnife's click flag
 * before each test. List contents arrive asynchronously, so tests poll with waitFor, reading items
 * through rows(), which strips header wrappers, and pull(), which reaches the ListView inside a
 * pull-to-refresh view. Edits made to the store, such as extra symptoms or an inquiry node's
 * related symptoms, are what the screens' requests then return.
 */
package com.hk1949.gdp.disease;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.disease.data.model.DiagnosticResultItem;
import com.hk1949.gdp.disease.data.model.GroupType;
import com.hk1949.gdp.disease.data.model.IntelligentInquiry;
import com.hk1949.gdp.disease.ui.activity.DiagnosisResultsActivity;
import com.hk1949.gdp.disease.ui.activity.DiseaseEncyclopeActivity;
import com.hk1949.gdp.disease.ui.activity.InqueryDetailInfoActivity;
import com.hk1949.gdp.disease.ui.activity.InqueryListActivity;
import com.hk1949.gdp.disease.ui.activity.IntelligentInqueryActivity;
import com.hk1949.gdp.disease.ui.activity.InspectManualActivity;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.id.activity.DetailDiagnosisActivity;
import com.hk1949.gdp.id.activity.IntelliDiagnoActivity;
import com.hk1949.gdp.id.activity.SearchSysptomActivity;
import com.hk1949.gdp.id.activity.SelfDiagnosisActivity;
import com.hk1949.gdp.id.activity.SymptomListActivity;
import com.hk1949.gdp.id.activity.SymptomResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intelligent inquiry, self-diagnosis by body map, the older diagnosis search, encyclopedia, test manual, favourite page. */
public class DiseaseJobsTest extends AppTestCase {

    /**
     * ButterKnife's bound views take one click per looper turn (a static flag set back by a posted
     * task); a test that ended right after such a click leaves it unset for the next test.
     */
    @Before
    public void clicksEnabled() {
        // ReflectionHelpers writes the static field directly, so the test does not depend on the
        // field being accessible.
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * A ListView with headers or footers wraps its adapter in HeaderViewListAdapter. Unwrapping it
     * makes getCount and getView index data items only.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The laid-out row of a list's item (past any header rows), as its user sees and taps it. */
    static ListView pull(android.app.Activity a, int id) {
        // Casts the view to PullToRefreshListView and returns its inner ListView, whose adapter
        // and rows the tests read.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @Test
    public void inquiryFollowsTheDecisionTreeToADiagnosis() throws Exception {
        login("13900000805");
        IntelligentInqueryActivity start = Robolectric.buildActivity(IntelligentInqueryActivity.class).setup().get();
        // Starting before an identity is chosen only shows a toast and starts no screen.
        start.findViewById(R.id.btn_inquery).performClick();
        assertEquals("请先选择对应身份,再开始问诊", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.iv_male).performClick();
        // Lets the work posted by the identity click run before the start button is clicked again.
        settle(50);
        start.findViewById(R.id.btn_inquery).performClick();
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // taken only once.
        Intent listIntent = shadowOf(start).getNextStartedActivity();
        InqueryListActivity list = Robolectric.buildActivity(InqueryListActivity.class, listIntent).setup().get();
        GridView symptoms = (GridView) list.findViewById(R.id.gridview);
        // adult men see only the symptoms for them (suitablePeople 1)
        assertTrue(waitFor(() -> symptoms.getAdapter() != null && symptoms.getAdapter().getCount() == 1));
        // getChildAt works because the grid has been laid out with its single item.
        symptoms.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        InqueryDetailInfoActivity detail = Robolectric.buildActivity(InqueryDetailInfoActivity.class, detailIntent).setup().get();
        TextView question = (TextView) detail.findViewById(R.id.tv_inquery_problem);
        assertTrue(waitFor(() -> "头痛是否伴有发热？".equals(question.getText().toString())));

        ((android.widget.RadioButton) detail.findViewById(R.id.rb_yes)).setChecked(true);
        // Checking the radio button must be enough to move on. peek keeps polling until the
        // started intent is the results screen, so any other started intent just keeps the wait
        // going.
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(DiagnosisResultsActivity.class.getName());
        }));
        DiagnosisResultsActivity result = Robolectric.buildActivity(DiagnosisResultsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The results screen shows the diagnosis name that ends this branch of the tree.
        assertEquals("上呼吸道感染", ((TextView) result.findViewById(R.id.tv_remark)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inquiryDiagnosisEntryOpensItsSymptom() throws Exception {
        Map<String, Object> fever = new java.util.HashMap<>();
        fever.put("symptomId", 2);
        fever.put("symptomName", "发热");
        ((Map<String, Object>) server.store().rows("inquiryNode").get(0).get("qa")).put("relateSymptomListObj", java.util.Collections.singletonList(fever));
        IntelligentInquiry headache = new IntelligentInquiry();
        headache.setSymptomId(1);
        // Opens the detail screen directly with symptom 1 and an empty GroupType, skipping the
        // list screen.
        Intent start = new Intent(app, InqueryDetailInfoActivity.class).putExtra(InqueryDetailInfoActivity.KEY_INQUERY, headache)
                .putExtra(InqueryDetailInfoActivity.KEY_GROUP, new GroupType());
        InqueryDetailInfoActivity detail = Robolectric.buildActivity(InqueryDetailInfoActivity.class, start).setup().get();
        ListView items = (ListView) detail.findViewById(R.id.list_info);
        // tip, warning, then the related symptom as a diagnosis entry
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3));
        // Row 2 is the related-symptom entry, and its tv_check view opens it.
        shownRow(items, 2).findViewById(R.id.tv_check).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(InqueryDetailInfoActivity.class.getName(), next.getComponent().getClassName());
        // The entry reopens the same detail screen, carrying the related symptom's id, 2, as the
        // result item.
        assertEquals(2, ((DiagnosticResultItem) next.getSerializableExtra(InqueryDetailInfoActivity.KEY_RESULT_ITEM)).getResultItemId());
    }

    @Test
    public void inquiryAnswerAfterAFailedFirstRequestAsksTheFirstQuestionAgain() throws Exception {
        IntelligentInquiry headache = new IntelligentInquiry();
        headache.setSymptomId(1);
        Intent start = new Intent(app, InqueryDetailInfoActivity.class).putExtra(InqueryDetailInfoActivity.KEY_INQUERY, headache)
                .putExtra(InqueryDetailInfoActivity.KEY_GROUP, new GroupType());
        // replaceAll is greedy and removes everything up to the last colon, so a base address
        // ending in :8080 gives 8080. The server is restarted on this same port, the one the app
        // already uses.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        server.stop(); // the network is down while the page asks for its first question
        InqueryDetailInfoActivity detail = Robolectric.buildActivity(InqueryDetailInfoActivity.class, start).setup().get();
        // Exactly one toast marks the failed first request.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
        // Reassigned, so later reads of server.store() reach the restarted instance.
        server = backend.HealthServer.start(port);
        ((android.widget.RadioButton) detail.findViewById(R.id.rb_yes)).setChecked(true);
        TextView question = (TextView) detail.findViewById(R.id.tv_inquery_problem);
        // The first answer must make the screen ask for the first question again, because the
        // failed request never delivered it.
        assertTrue(waitFor(() -> "头痛是否伴有发热？".equals(question.getText().toString())));
    }

    @Test
    public void bodyMapHeadLeadsToSymptomsAndTheirDiseases() throws Exception {
        login("13900000801");
        SelfDiagnosisActivity map = Robolectric.buildActivity(SelfDiagnosisActivity.class).setup().get();
        settle(300);
        map.findViewById(R.id.ivHead).performClick();
        Intent listIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(SymptomListActivity.class.getName(), listIntent.getComponent().getClassName());
        // The head is sent as body part code 02.
        assertEquals("02", listIntent.getStringExtra("bodyPart"));
        SymptomListActivity symptoms = Robolectric.buildActivity(SymptomListActivity.class, listIntent).setup().get();
        ListView list = pull(symptoms, R.id.listview);
        // Two symptoms are listed for the head.
        assertTrue(waitFor(() -> rows(list) != null && rows(list).getCount() == 2));
        // the whole row takes the tap
        shownRow(list, 0).performClick();
        Intent resultIntent = shadowOf(symptoms).getNextStartedActivity();
        assertEquals(SymptomResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        assertEquals("男", resultIntent.getStringExtra("sexValue"));

        SymptomResultActivity result = Robolectric.buildActivity(SymptomResultActivity.class, resultIntent).setup().get();
        ListView diseases = (ListView) result.findViewById(R.id.listview);
        assertTrue(waitFor(() -> diseases.getAdapter() != null && diseases.getAdapter().getCount() >= 1));
        // 头痛 belongs to 高血压; its other symptom 头晕 is offered to narrow down
        GridView more = (GridView) result.findViewById(R.id.gv_gridview);
        assertTrue(waitFor(() -> more.getAdapter() != null && more.getAdapter().getCount() == 1));

        // tapping the chest row lists the chest's symptoms
        ListView parts = (ListView) symptoms.findViewById(R.id.lv_diagnosis);
        // The body-part list on the symptom screen has 12 rows, and row 4 is the chest.
        assertEquals(12, parts.getAdapter().getCount());
        shownRow(parts, 4).findViewById(R.id.layout_body).performClick();
        // The same symptom list is reused: it still has two rows, but its first row now reads the
        // chest symptom.
        assertTrue(waitFor(() -> rows(list).getCount() == 2 && "胸闷".equals(
                ((TextView) rows(list).getView(0, null, list).findViewById(R.id.tv_name)).getText().toString())));
        // The first disease row reads 50% before the second symptom is picked.
        assertEquals("50%可能性", text(diseases, R.id.tv_value));
        // picking 头晕 too narrows it down: 高血压 has both
        more.getChildAt(0).findViewById(R.id.layout_check).performClick();
        result.findViewById(R.id.tv_confirm).performClick();
        // After the second symptom is confirmed, the list narrows to one row at 100%.
        assertTrue(waitFor(() -> diseases.getAdapter().getCount() == 1 && "100%可能性".equals(text(diseases, R.id.tv_value))));
        assertEquals("高血压", text(diseases, R.id.tv_name));
    }

    /** The map's part opens its symptom list, with this symptom first (no self-diagnosis entry leads to the map). */
    private void firstSymptom(SelfDiagnosisActivity map, int part, String symptom) throws Exception {
        map.findViewById(part).performClick();
        SymptomListActivity symptoms = Robolectric.buildActivity(SymptomListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ListView list = pull(symptoms, R.id.listview);
        // The symptom is the assertion message, so a failure names the part that failed. Row 0 is
        // built with getView from the unwrapped adapter, so no layout pass is needed.
        assertTrue(symptom, waitFor(() -> rows(list) != null && rows(list).getCount() > 0 && symptom.equals(
                ((TextView) rows(list).getView(0, null, list).findViewById(R.id.tv_name)).getText().toString())));
    }

    @Test
    public void bodyMapChestAndNeckListTheirOwnSymptoms() throws Exception {
        login("13900000806");
        SelfDiagnosisActivity map = Robolectric.buildActivity(SelfDiagnosisActivity.class).setup().get();
        settle(300);
        firstSymptom(map, R.id.ivChest, "胸闷");
        firstSymptom(map, R.id.ivNeck, "颈部疼痛");
    }

    /**
     * Builds a fresh view for item 0 from the list's own adapter, so it reads the first row's data
     * even before the list is laid out.
     */
    private static String text(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void olderDiagnosisSearchPassesTheSexOn() throws Exception {
        Person me = login("13900000802");
        // the screen reads the user's own sex and birth date
        me.setSex("女");
        // 40L keeps the product in long: 40 × 365 × 86 400 000 ms is 1 261 440 000 000 ms, which
        // would overflow an int.
        me.setDateOfBirth(System.currentTimeMillis() - 40L * 365 * 86400000L);
        // Saving the edited profile through loginFromNetwork makes the screen read the new sex and
        // an age of about 40.
        com.hk1949.gdp.account.business.process.LogoutLoginProcessor.loginFromNetwork(app, "token-13900000802", me);
        Intent start = new Intent(app, IntelliDiagnoActivity.class).putExtra("age", 40).putExtra("sex", "女");
        IntelliDiagnoActivity diagno = Robolectric.buildActivity(IntelliDiagnoActivity.class, start).setup().get();
        settle(200);
        diagno.findViewById(R.id.iv_top_right).performClick();
        Intent searchIntent = shadowOf(diagno).getNextStartedActivity();
        assertEquals(SearchSysptomActivity.class.getName(), searchIntent.getComponent().getClassName());
        String sex = ((TextView) diagno.findViewById(R.id.sex)).getText().toString();
        // The sex passed on is the one the screen shows, whatever the starting extras said.
        assertEquals(sex, searchIntent.getStringExtra("sexValue"));

        SearchSysptomActivity search = Robolectric.buildActivity(SearchSysptomActivity.class, searchIntent).setup().get();
        ((TextView) search.findViewById(R.id.et_search)).setText("头");
        ListView found = pull(search, R.id.listview);
        // Searching 头 finds two symptoms.
        assertTrue(waitFor(() -> rows(found) != null && rows(found).getCount() == 2));
        shownRow(found, 0).performClick();
        Intent resultIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(SymptomResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        assertEquals(sex, resultIntent.getStringExtra("sexValue"));

        // 头部's first symptom 头痛 gives 高血压; picking its other symptom 头晕 gives both diseases with 头晕
        ListView parts = (ListView) diagno.findViewById(R.id.lv_diagnosis);
        // Here the head is row 1 of the parts list.
        shownRow(parts, 1).findViewById(R.id.layout_body).performClick();
        ListView partSymptoms = pull(diagno, R.id.listview);
        assertTrue(waitFor(() -> rows(partSymptoms).getCount() == 2));
        // lay_itemroot is the tappable root of a symptom row.
        shownRow(partSymptoms, 0).findViewById(R.id.lay_itemroot).performClick();
        DetailDiagnosisActivity detail = Robolectric.buildActivity(DetailDiagnosisActivity.class,
                shadowOf(diagno).getNextStartedActivity()).setup().get();
        ListView diseases = (ListView) detail.findViewById(R.id.listview);
        assertTrue(waitFor(() -> diseases.getAdapter().getCount() == 1));
        assertEquals("50%可能性", text(diseases, R.id.tv_value));
        assertEquals("高血压", text(diseases, R.id.tv_name));
        GridView more = (GridView) detail.findViewById(R.id.gv_gridview);
        more.getChildAt(0).findViewById(R.id.layout_check).performClick();
        detail.findViewById(R.id.tv_confirm).performClick();
        // Confirming the second symptom lists two diseases.
        assertTrue(waitFor(() -> diseases.getAdapter().getCount() == 2));
    }

    @Test
    public void symptomSearchPullUpAppendsTheNextPage() throws Exception {
        login("13900000807");
        // Eleven symptoms under part 02 share the search word, with codes 901 to 911.
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> s = new java.util.HashMap<String, Object>();
            s.put("symptomCode", 900 + i);
            s.put("symptomName", "乏力" + i);
            s.put("partCode", "02");
            server.store().insert("symptom", "symptomIdNo", s);
        }
        SearchSysptomActivity search = Robolectric.buildActivity(SearchSysptomActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.et_search)).setText("乏力");
        PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.listview);
        ListView found = pull.getRefreshableView();
        // Waits for the first page of results.
        assertTrue(waitFor(() -> rows(found) != null && rows(found).getCount() > 0));
        settle(200);
        found.setSelection(rows(found).getCount() - 1); // scrolled to the end, the user pulls up
        settle(100);
        drag(pull, 300, 100);
        // The wait ends when the pull-up load has finished.
        assertTrue(waitFor(() -> !pull.isRefreshing()));
        settle(200);
        // The count must be exactly 11, so a page appended twice would fail.
        assertEquals(11, rows(found).getCount());
    }

    @Test
    public void encyclopediaAndTestManualOpenDetailPages() throws Exception {
        login("13900000803");
        DiseaseEncyclopeActivity encyclopedia = Robolectric.buildActivity(DiseaseEncyclopeActivity.class).setup().get();
        ListView diseases = pull(encyclopedia, R.id.ptrlv_disease_list);
        assertTrue(waitFor(() -> rows(diseases) != null && rows(diseases).getCount() == 2));
        View first = shownRow(diseases, 0);
        first.performClick();
        Intent page = shadowOf(encyclopedia).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), page.getComponent().getClassName());
        assertEquals("Disease", page.getStringExtra("type"));
        // The page address must carry the same id as the id extra.
        assertTrue(page.getStringExtra("URL").contains("id=" + page.getIntExtra("id", -1)));

        InspectManualActivity manual = Robolectric.buildActivity(InspectManualActivity.class).setup().get();
        ListView items = pull(manual, R.id.ptrlv_inspect_list);
        assertTrue(waitFor(() -> rows(items) != null && rows(items).getCount() == 2));
        shownRow(items, 0).performClick();
        Intent itemPage = shadowOf(manual).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), itemPage.getComponent().getClassName());
        // A manual item opens the item detail page.
        assertTrue(itemPage.getStringExtra("URL").contains("itemDetail.html"));
    }

    @Test
    public void webPageFavouriteIsSavedAndRemoved() throws Exception {
        Person me = login("13900000804");
        // Opens the viewer directly with the extras a disease entry passes: its address, a title,
        // type Disease and id 1.
        Intent start = new Intent(app, WebViewerActivity.class).putExtra("URL", "http://res.staging.example/assistantweb/diseaseDetail.html?id=1")
                .putExtra("title", "高血压").putExtra("type", "Disease").putExtra("id", 1);
        WebViewerActivity page = Robolectric.buildActivity(WebViewerActivity.class, start).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview);
        // The web view must load exactly the address it was given.
        assertTrue(waitFor(() -> start.getStringExtra("URL").equals(shadowOf(web).getLastLoadedUrl())));
        View collect = page.findViewById(R.id.iv_top_right2);
        // The favourite icon gets its listener some time after setup, so the test waits for it
        // before clicking.
        assertTrue(waitFor(collect::hasOnClickListeners));
        collect.performClick();
        assertTrue(waitFor(() -> server.store().rows("favorite").size() == 1));
        Map<String, Object> fav = server.store().rows("favorite").get(0);
        assertEquals("Disease", fav.get("type"));
        // Both sides are compared as strings, so a stored number and a stored text id compare the
        // same.
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(fav.get("personIdNo")));
        assertEquals("1", String.valueOf(fav.get("diseaseIdNo")));
        // Lets the saved state and the click flag reset before the second click, which must remove
        // the row.
        settle(300);
        collect.performClick();
        assertTrue(waitFor(() -> server.store().rows("favorite").isEmpty()));
    }
}
