/*
 * Tests the forum's list, add and detail screens, each started with Robolectric.buildActivity
 * after Neighbour.signIn. The long test posts with a category and an image, then checks the stored
 * image bytes and the owner's buttons on the detail. It comments, likes, deletes the comment and
 * the post, and reports another neighbour's post. Each child screen's result is passed back with
 * result() before its parent is used again, and confirm() answers each confirm dialog. Two short
 * tests check that a second report and a post without a category are refused.
 */
package com.elvivia.lido.info;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.result;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.info.Neighbour.clickItem;
import static com.elvivia.lido.info.Neighbour.confirm;
import static com.elvivia.lido.info.Neighbour.post;
import static com.elvivia.lido.info.Neighbour.tap;
import static com.elvivia.lido.info.Neighbour.visible;
import static com.elvivia.lido.info.Neighbour.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.info.SqltAddAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.ui.info.SqltListAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum (社区论坛, type 02): post, open, comment, like, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void signIn() throws Exception {
        Neighbour.signIn();
    }

    /** As the services tab opens the forum: post with a category and an image, open it, comment, like, delete both; report another's post. */
    @Test
    public void postOpenCommentLikeReportAndDelete() throws Exception {
        SqltListAct list = Robolectric.buildActivity(SqltListAct.class).setup().get();
        ListView posts = list.findViewById(R.id.sqlt_list);
        waitShown(list, "周末一起去公园跑步");
        list.findViewById(R.id.info_add).performClick();
        SqltAddAct add = (SqltAddAct) next(list);
        add.findViewById(R.id.select_type_layout).performClick();
        Activity types = next(add);
        // The category picker is a screen of its own, and its choice reaches the add screen only
        // once result() passes it back.
        clickItem(types.findViewById(R.id.select_type_list), "拼车出行");
        result(add, types);
        ((EditText) add.findViewById(R.id.info_title)).setText("明早拼车去机场");
        ((EditText) add.findViewById(R.id.info_content)).setText("7点出发，还有两个空位。");
        add.findViewById(R.id.add_img).performClick();
        // The image button first shows a dialog, and its gallery button starts the pick that
        // Neighbour.pick answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        byte[] png = Neighbour.pick(add);
        // The send button is found by its exact shown text, so renaming its label would break the
        // tap.
        tap(add, "发布");
        waitFor(add::isFinishing);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        result(list, add);

        clickItem(posts, "明早拼车去机场");
        SqltDetailAct detail = (SqltDetailAct) next(list);
        waitShown(detail, "7点出发，还有两个空位。");
        String id = detail.getIntent().getStringExtra("info_id");
        JSONObject stored = post("rest/info/queryInfoDetail", "info_id", id);
        assertArrayEquals(png, Neighbour.image(stored.getString("imgs")));
        // The new post's id must also appear when the forum list is queried with typename "2".
        assertTrue(post("rest/info/queryInfoList", "info_type_id", "02", "info_typename", "2").toString().contains(id));
        // The owner sees delete and not report; on the other post further on, the reverse must
        // hold.
        assertTrue(visible(detail, R.id.top_delete));
        assertFalse(visible(detail, R.id.btn_report));

        ((EditText) detail.findViewById(R.id.response_input)).setText("我也去，算我一个");
        detail.findViewById(R.id.btn_resp_submit).performClick();
        View comments = detail.findViewById(R.id.sqlt_response_layout);
        waitFor(() -> texts(comments).contains("我也去，算我一个"));
        View agree = detail.findViewById(R.id.sqlt_detail_agree);
        agree.performClick();
        waitFor(agree::isSelected);
        assertEquals("1\n", texts(agree));

        // The post has only the one comment just added, so the first delete button in the comment
        // layout is that comment's.
        comments.findViewById(R.id.btn_delete).performClick();
        confirm();
        waitFor(() -> !texts(comments).contains("我也去，算我一个"));
        detail.findViewById(R.id.top_delete).performClick();
        confirm();
        waitFor(detail::isFinishing);
        // The detail finishes with a result of type "delete" so the list can drop the row. The
        // server must then answer the id with its not-found message.
        assertEquals("delete", shadowOf(detail).getResultIntent().getStringExtra("type"));
        assertEquals("信息不存在或已删除", post("rest/info/queryInfoDetail", "info_id", id).getString("errorMsg"));

        clickItem(posts, "周末一起去公园跑步");
        SqltDetailAct other = (SqltDetailAct) next(list);
        waitShown(other, "每周六早上7点");
        assertFalse(visible(other, R.id.top_delete));
        other.findViewById(R.id.btn_report).performClick();
        confirm();
        // The report's toast comes only after the server answers, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The stand-in counts one report per neighbour and post: a second one shows its refusal. */
    @Test
    public void secondReportIsRefused() {
        // The detail is opened directly with the info id and index extras that a list row would
        // give it.
        Intent open = new Intent().putExtra("info_id", "9102").putExtra("index", 1);
        SqltDetailAct detail = Robolectric.buildActivity(SqltDetailAct.class, open).setup().get();
        waitShown(detail, "寻找走失的橘猫");
        detail.findViewById(R.id.btn_report).performClick();
        confirm();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.btn_report).performClick();
        confirm();
        // A second report on the same post by the same user gets the refusal message.
        waitFor(() -> "您已举报过该信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without a category the post is not sent. */
    @Test
    public void postWithoutCategoryIsRefused() {
        SqltAddAct add = Robolectric.buildActivity(SqltAddAct.class).setup().get();
        ((EditText) add.findViewById(R.id.info_title)).setText("无分类");
        ((EditText) add.findViewById(R.id.info_content)).setText("内容");
        // No category was picked, so the send is refused and the screen stays open.
        tap(add, "发布");
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
