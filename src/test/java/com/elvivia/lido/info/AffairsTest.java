/*
 * Tests screens of the online-community and community-service menus under Robolectric. Each screen
 * is started directly with Robolectric.buildActivity, after the Before step has signed in through
 * Neighbour and loaded the info types. One test opens the notice list from a push intent and
 * checks which group is expanded. Another fills a generated affairs form, is refused for an empty
 * field, then sends the form and reads it back from the server. The others open a work guide page
 * and the grid keepers list. The header helper searches the list's header views, where the affairs
 * screen puts its form tiles, not its groups.
 */
package com.elvivia.lido.info;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.info.Neighbour.clickItem;
import static com.elvivia.lido.info.Neighbour.post;
import static com.elvivia.lido.info.Neighbour.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.ui.info.BsbjAddAct;
import com.elvivia.lido.ui.info.NeighborhoodAct;
import com.elvivia.lido.ui.info.XqggAct;
import com.elvivia.lido.ui.yanshi.SqfwAct;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Notices, the "办事办件" forms and the work guide of 在线社区, and grid management. */
@RunWith(RobolectricTestRunner.class)
public class AffairsTest {

    /** Signed in, with the info types loaded as the home page loads them at start. */
    @Before
    public void signIn() throws Exception {
        Neighbour.signIn();
        // Waiting for key "0101" makes sure the type map is filled before any test opens a screen
        // that reads it.
        InfoTypeHelper.queryInfoType(App.getInstance());
        waitFor(() -> InfoTypeHelper.infoTypeMap.containsKey("0101"));
    }

    /** A push about notice 9002 opens the notice list with that notice expanded, not the newest. */
    @Test
    public void pushOpensNoticesWithItsNoticeExpanded() {
        // The notice id is given both as a plain extra and inside the push's custom-content JSON,
        // so the screen finds it whichever one it reads.
        Intent push = new Intent().putExtra("info_id", "9002").putExtra(XGPushClickedResult.CUSTOM_CONTENT, "{\"info_id\":\"9002\"}");
        XqggAct notices = Robolectric.buildActivity(XqggAct.class, push).setup().get();
        ExpandableListView list = notices.findViewById(R.id.xqgg_list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertTrue(texts(list.getExpandableListAdapter().getGroupView(0, false, null, list)).contains("本周六上午小区停水检修"));
        // Group 0, the newest notice, stays collapsed, and group 1, the pushed one, is expanded.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertTrue(texts(list.getExpandableListAdapter().getGroupView(1, true, null, list)).contains("电梯年检通知"));
    }

    /** 在线社区 → 办事办件 → a form: an empty field is refused, the filled form is sent as an application. */
    @Test
    public void affairFormIsSentAndAnEmptyFieldRefused() throws Exception {
        Activity online = Robolectric.buildActivity(NeighborhoodAct.class).setup().get();
        online.findViewById(R.id.btn_bsbj).performClick();
        XqggAct affairs = (XqggAct) next(online);
        ExpandableListView list = affairs.findViewById(R.id.xqgg_list);
        // The tiles arrive only after a server call, so the test waits until the header exists
        // before tapping it.
        waitFor(() -> header(list, "居住证申领") != null);
        header(list, "居住证申领").performClick();
        BsbjAddAct form = (BsbjAddAct) next(affairs);
        // The fifth value is empty, and the refusal toast below names 工作单位 as the field that is
        // empty.
        String[] values = {"李娜", "440301199001011234", "湖南省长沙市", "绿洲花园1栋101", "", "13700000005"};
        ViewGroup fields = form.findViewById(R.id.bsbj_add_context_layout);
        // The input fields sit at even child positions of the layout, so value i goes to child
        // 2*i. The empty fifth value (i = 4) lands in child 8, the one filled in after the
        // refusal.
        for (int i = 0; i < values.length; i++) ((EditText) fields.getChildAt(2 * i).findViewById(R.id.bsbj_type_value)).setText(values[i]);
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("工作单位 : 不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) fields.getChildAt(8).findViewById(R.id.bsbj_type_value)).setText("科技园某公司");
        form.findViewById(R.id.btn_ok).performClick();
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The sent form is read back as the newest item of type "0499". Its text must hold the
        // form's title, the filled field written as "label : :value", and the phone.
        String sent = post("rest/info/queryInfoList", "info_type_id", "0499").getJSONArray("info_list").getJSONObject(0).toString();
        assertTrue(sent.contains("居住证申领") && sent.contains("工作单位 : :科技园某公司") && sent.contains("13700000005"));
    }

    /** 在线社区 → 办事列表 → a guide's page. */
    @Test
    public void workGuideListOpensItsDetail() {
        Activity online = Robolectric.buildActivity(NeighborhoodAct.class).setup().get();
        online.findViewById(R.id.btn_bslc).performClick();
        Activity works = next(online);
        // clickItem waits until the guide's title shows among the rows before tapping it.
        clickItem(works.findViewById(R.id.bsbj_list), "老年人优待证办理");
        Activity detail = next(works);
        waitShown(detail, "老年人优待证办理");
        WebView page = detail.findViewById(R.id.bsbj_webview);
        // The guide is loaded into the web view as HTML data, so its body is checked for a text it
        // must hold.
        waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("户口本"));
    }

    /** The community-service menu's grid management lists this community's grid keepers. */
    @Test
    public void gridManagementListsItsKeepers() {
        Activity menu = Robolectric.buildActivity(SqfwAct.class).setup().get();
        menu.findViewById(R.id.btn_wghgl).performClick();
        Activity grid = next(menu);
        waitShown(grid, "黄丽");
        // Only this community's keepers are listed, so one name must be shown and another must
        // not.
        assertFalse(Neighbour.shown(grid).contains("郑凯"));
    }

    /** The header of the list (a form tile) whose texts contain text. */
    private static View header(ExpandableListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // The null check ends the loop before the list has an adapter, and only indices below the
        // header count are tiles. Null means no tile holds the text yet, which lets header be
        // polled inside waitFor.
        for (int i = 0; adapter != null && i < list.getHeaderViewsCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (texts(v).contains(text)) return v;
        }
        return null;
    }
}
