/*
 * Seeds topic posts into the test server, opens the Education tab of MainActivity and works the
 * topic circle on its first pager page as a user does. Each test logs in and inserts "topic" rows.
 * It then reaches the circle's inner ListView through circle() or the same steps inline, waits on
 * countRows() and reads rows through shownRow() or likes(). Likes and replies are checked twice:
 * once in the server's "topicLike" and "topicReply" rows, and once in the counts a reloaded list
 * shows.
 */
package com.hk1949.gdp.info;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.fragment.EducationFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.topic.CommentInputView;
import com.hk1949.gdp.topic.ui.fragment.TopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Education tab: info columns and the topic circle (list, like, comment, pictures). */
public class EducationTest extends AppTestCase {

    /**
     * Depth-first search. It returns the root itself when it matches, otherwise the first match
     * among the children in order, or null if none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void topicCircleIsListedLikedCommentedAndItsPicturesOpen() throws Exception {
        Person me = login("13800000081");
        Map<String, Object> doctor = new HashMap<>();
        doctor.put("personName", "王医生");
        doctor.put("hospitalName", "第一人民医院");
        Map<String, Object> video = new HashMap<>();
        video.put("doctor", doctor);
        video.put("textContent", "测血压的正确姿势");
        video.put("urlType", "2");
        video.put("urls", Arrays.asList("http://res.app.example/topic/bp.mp4"));
        video.put("homePagePic", "topic/bp.png");
        // The video goes in first and the picture post second. The list shows the newer post on
        // top, so the video is row 1 below.
        server.store().insert("topic", "friendsIdNo", video);
        Map<String, Object> topic = new HashMap<>();
        topic.put("doctor", doctor);
        topic.put("textContent", "今天讲讲低盐饮食");
        topic.put("urlType", "1");
        topic.put("urls", Arrays.asList("topic/1.png", "topic/2.png"));
        topic.put("like", 0);
        topic.put("replyCount", 0);
        topic.put("replies", new ArrayList<>());
        // insert returns the stored row with its generated friendsIdNo, which the reply must later
        // point back to.
        long id = ((Number) server.store().insert("topic", "friendsIdNo", topic).get("friendsIdNo")).longValue();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is the Education tab, whose fragment is tagged "main_tab_3".
        main.setTabSelection(3);
        settle(100);
        EducationFragment education = (EducationFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        ViewPager pager = education.getView().findViewById(R.id.vPager);
        // Four column pages are expected, with the topic circle first.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        assertEquals("话题", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("高血压", pager.getAdapter().getPageTitle(1).toString());

        TopicFragment circle = (TopicFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView topics = ((PullToRefreshListView) circle.getView().findViewById(R.id.pull_refresh_list_topic)).getRefreshableView();
        // Two data rows, not counting headers and footers, means both seeded posts have loaded.
        assertTrue(waitFor(() -> topics.getAdapter() != null && countRows(topics) == 2));
        View row = shownRow(topics, 0);

        row.findViewById(R.id.tv_like_num).performClick();
        assertTrue(waitFor(() -> server.store().rows("topicLike").size() == 1));
        // The like row names the user as "person_" plus the person id; for example, person id 5
        // gives "person_5".
        assertEquals("person_" + me.getPersonIdNo(), server.store().rows("topicLike").get(0).get("userIdNo"));
        // The count on screen follows the server and is read from a fresh view of the first data
        // row.
        assertTrue(waitFor(() -> "1".equals(likes(topics))));

        row.findViewById(R.id.tv_review_num).performClick();
        CommentInputView input = find(circle.getView(), CommentInputView.class);
        assertEquals(View.VISIBLE, input.getVisibility());
        find(input, EditText.class).setText("受教了");
        ((ViewGroup) find(input, EditText.class).getParent()).getChildAt(1).performClick();
        assertTrue(waitFor(() -> server.store().rows("topicReply").size() == 1));
        Map<String, Object> reply = server.store().rows("topicReply").get(0);
        assertEquals("受教了", reply.get("content"));
        assertEquals(id, ((Number) reply.get("friendsIdNo")).longValue());
        // The input bar hides again once the reply has been sent.
        assertEquals(View.GONE, input.getVisibility());

        ViewGroup pics = shownRow(topics, 0).findViewById(R.id.layout_nine_grid); // the list reloaded after the reply
        // Tapping the second picture of the nine-grid opens the image pager.
        pics.getChildAt(1).performClick();
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the older post is a video, played full screen
        assertTrue(waitFor(() -> shownRow(topics, 1) != null)); // scrolled to
        // The play icon's parent shows just the text "播放".
        assertEquals("[播放]", com.hk1949.gdp.im.Views.texts((View) shownRow(topics, 1).findViewById(R.id.iv_video_play).getParent()).toString());
        shownRow(topics, 1).findViewById(R.id.iv_video_play).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        // The player is handed the post's video URL as stored in "urls".
        assertEquals("http://res.app.example/topic/bp.mp4", player.getStringExtra(fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.EXTRA_URL));

        // opened again, the circle shows the like and the reply as kept by the server
        ListView again = circle(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A new MainActivity holds no state of its own, so like and reply counts of 1 here come
        // from the server.
        assertTrue(waitFor(() -> again.getAdapter() != null && countRows(again) == 2 && "1".equals(likes(again))));
        // headers() gives the adapter position of the first data row.
        View seen = again.getAdapter().getView(headers(again), null, again);
        assertEquals("1", ((TextView) seen.findViewById(R.id.tv_review_num)).getText().toString());
    }

    @Test
    public void twoTopicsLikedOneAfterTheOtherEachKeepTheirLike() throws Exception {
        login("13800000082");
        Map<String, Object> doctor = new HashMap<>();
        doctor.put("personName", "王医生");
        for (String text : new String[]{"少吃盐", "多走路"}) {
            Map<String, Object> topic = new HashMap<>();
            topic.put("doctor", doctor);
            topic.put("textContent", text);
            topic.put("urlType", "1");
            topic.put("urls", new ArrayList<>());
            server.store().insert("topic", "friendsIdNo", topic);
        }
        ListView topics = circle(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(waitFor(() -> topics.getAdapter() != null && countRows(topics) == 2));
        View first = shownRow(topics, 0).findViewById(R.id.tv_like_num);
        View second = shownRow(topics, 1).findViewById(R.id.tv_like_num);

        first.performClick(); // the second like is tapped before the first one's answer
        second.performClick();
        // Two like rows must reach the server, and each row must end up showing 1, so neither
        // answer overwrote the other row's count.
        assertTrue(waitFor(() -> server.store().rows("topicLike").size() == 2));
        assertTrue(waitFor(() -> "1".equals(((TextView) shownRow(topics, 0).findViewById(R.id.tv_like_num)).getText().toString())
                && "1".equals(((TextView) shownRow(topics, 1).findViewById(R.id.tv_like_num)).getText().toString())));
    }

    /**
     * Takes the same steps as the first test: select tab 3, wait for the four pages, then return
     * the circle's inner ListView.
     */
    private ListView circle(MainActivity main) throws Exception {
        main.setTabSelection(3);
        settle(100);
        EducationFragment education = (EducationFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        ViewPager pager = education.getView().findViewById(R.id.vPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        TopicFragment circle = (TopicFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        return ((PullToRefreshListView) circle.getView().findViewById(R.id.pull_refresh_list_topic)).getRefreshableView();
    }

    private static int headers(ListView lv) {
        return lv.getHeaderViewsCount();
    }

    /**
     * Counts data rows only; for example, an adapter count of 4 with one header and one footer
     * gives 2.
     */
    private static int countRows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Builds a new view for the first data row and returns its like count text.
     */
    private static String likes(ListView lv) {
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        return ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString();
    }
}
