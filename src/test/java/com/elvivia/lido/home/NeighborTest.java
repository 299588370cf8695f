/*
 * Robolectric tests of the neighbour tab, using posts created directly through post(...) requests.
 * The first test fills one category past a page and checks that the list grows from 20 to 21 rows
 * without repeats. It then switches category and likes a post, confirming the like both on the row
 * and in the server's list. The second test opens a post from a row's comment icon, comments, and
 * checks the row's count after returning; it then repeats this on a post deleted meanwhile. The
 * private helpers read rows through the adapter that ListViewMore wraps.
 */
package com.elvivia.lido.home;

import static com.elvivia.lido.StandIns.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.widget.ListViewMore;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The neighbour tab: the posts of a category, page after page, another category, a like, and a comment from a row. */
@RunWith(RobolectricTestRunner.class)
public class NeighborTest {

    @Test
    public void categoriesPageOnAndLike() throws Exception {
        // a community of its own: 21 posts of 邻里互助 (index 0), then a second later 2 newer ones of 二手闲置 (index 1)
        MainAct main = Home.launch("13700000051", null, "2001");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The token and resident id stored in preferences after login let the test add posts as
        // this user.
        String token = prefs.getString("token", null), me = prefs.getString("resident_id", null);
        for (int i = 1; i <= 23; i++) {
            boolean help = i <= 21;
            if (i == 22) Thread.sleep(1100);
            post("rest/info/addInfo", "token", token, "resident_id", me, "info_type_id", "02", "info_typename", help ? "0" : "1",
                    "title", (help ? "互助" : "闲置") + i, "content", "帖子内容" + i);
        }
        Home.click(main, R.id.main_neighbor);
        Screens.waitFor(() -> main.findViewById(R.id.sqlt_list) != null);
        ListViewMore list = main.findViewById(R.id.sqlt_list);
        // The first page holds 20 posts, one short of the 21 in the category.
        Screens.waitFor(() -> items(list) == 20);
        // a tap on the 正在加载... row at the end is no post
        list.setSelection(19);
        // Selecting row 19 scrolls until position 20, the footer row after the 20 posts, is
        // visible.
        Screens.waitFor(() -> list.getLastVisiblePosition() == 20);
        View footer = list.getChildAt(list.getChildCount() - 1);
        // A DOWN and an UP at the footer's centre make a tap on it; the test then carries on in
        // the same list.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, footer.getWidth() / 2f, footer.getTop() + footer.getHeight() / 2f, 0));
        }
        Screens.settle(300);
        // Calling the scroll callbacks by hand reports the last row as visible and the list at
        // rest, after which the next page must load.
        list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.waitFor(() -> items(list) == 21);
        // A set of 21 titles shows that the second page added the remaining post without repeating
        // any of the first 20. The prefix check shows that no other category leaked in.
        Set<String> titles = titles(list);
        assertEquals(21, titles.size());
        for (String t : titles) assertTrue(t, t.startsWith("互助"));

        // The radio child with id 2 selects the second category, which holds only the two later
        // posts.
        main.findViewById(R.id.type_radio).findViewById(2).performClick();
        Screens.waitFor(() -> items(list) == 2);
        assertEquals(Set.of("闲置22", "闲置23"), titles(list));

        // getView with no convertView builds a fresh row outside the list, so its like button can
        // be clicked directly.
        View row = adapter(list).getView(0, null, list);
        View agree = row.findViewById(R.id.sqlt_item_agree);
        agree.performClick();
        Screens.waitFor(agree::isSelected);
        // The row's like count must now read 1.
        assertEquals("1", Screens.texts(agree).trim());
        // The server's own list for the category must show the post as liked by this user, with
        // one like.
        JSONObject mine = post("rest/info/queryInfoList", "token", token, "resident_id", me, "info_type_id", "02", "info_typename", "1")
                .getJSONArray("info_list").getJSONObject(0);
        assertEquals("1", mine.getString("is_agree"));
        assertEquals("1", mine.getString("agree_count"));
    }

    /** A row's comment icon opens the post; back from a comment there, the row shows the new count. */
    @Test
    public void commentFromTheRowIconUpdatesItsCount() throws Exception {
        MainAct main = Home.launch("13700000055", null, "1002");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The new post's id is kept so the second half can delete it.
        String id = post("rest/info/addInfo", "token", prefs.getString("token", null), "resident_id", prefs.getString("resident_id", null),
                "info_type_id", "02", "info_typename", "0", "title", "谁有梯子借用", "content", "换灯泡用一下").getString("info_id");
        Home.click(main, R.id.main_neighbor);
        Screens.waitFor(() -> main.findViewById(R.id.sqlt_list) != null);
        ListViewMore list = main.findViewById(R.id.sqlt_list);
        Screens.waitFor(() -> titles(list).contains("谁有梯子借用"));
        row(list, "谁有梯子借用").findViewById(R.id.sqlt_item_response).performClick();
        SqltDetailAct detail = (SqltDetailAct) Home.next(main);
        Home.type(detail, R.id.response_input, "我家有，来拿");
        Home.click(detail, R.id.btn_resp_submit);
        // The detail's response count is polled until it starts with 1, meaning the comment was
        // accepted.
        Screens.waitFor(() -> Screens.texts(detail.findViewById(R.id.sqlt_detail_response)).startsWith("1"));
        detail.onBackPressed();
        // After Home.result(main, detail), a freshly built row must show one comment.
        Home.result(main, detail);
        assertEquals("1", Screens.texts(row(list, "谁有梯子借用").findViewById(R.id.sqlt_item_response)).trim());

        // deleted meanwhile: the post is refused, and back from it the row stays as it was
        post("rest/info/deleteInformation", "token", prefs.getString("token", null), "resident_id", prefs.getString("resident_id", null), "info_id", id);
        row(list, "谁有梯子借用").findViewById(R.id.sqlt_item_response).performClick();
        SqltDetailAct gone = (SqltDetailAct) Home.next(main);
        // The detail still opens for the deleted post; the server's refusal shows only as this
        // toast, while the comment box stays available.
        Screens.waitFor(() -> "信息不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gone.findViewById(R.id.btn_resp_submit).isShown());
        Home.type(gone, R.id.response_input, "还在吗");
        Home.click(gone, R.id.btn_resp_submit);
        // Commenting and liking on the deleted post must leave the row's count at 1 after
        // returning.
        Home.click(gone, R.id.sqlt_detail_agree);
        gone.onBackPressed();
        Home.result(main, gone);
        assertEquals("1", Screens.texts(row(list, "谁有梯子借用").findViewById(R.id.sqlt_item_response)).trim());
    }

    private static View row(ListViewMore list, String title) {
        for (int i = 0; i < items(list); i++) {
            // Builds a fresh row for the first post with that title, and fails the test if there
            // is none.
            if (title.equals(((Info) adapter(list).getItem(i)).getTitle())) return adapter(list).getView(i, null, list);
        }
        throw new AssertionError("no row " + title);
    }

    private static ListAdapter adapter(ListViewMore list) {
        // The list's adapter is a HeaderViewListAdapter that adds the footer row, so posts are
        // read from the wrapped adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int items(ListViewMore list) {
        // Before any adapter is set the count is 0, so waits can poll from the start.
        return list.getAdapter() == null ? 0 : adapter(list).getCount();
    }

    private static Set<String> titles(ListViewMore list) {
        // A set collapses duplicate titles, so a size check reveals repeats.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < items(list); i++) titles.add(((Info) adapter(list).getItem(i)).getTitle());
        return titles;
    }
}
