/*
 * Tests the classified-ad screens and the volunteers column, each built with
 * Robolectric.buildActivity after signing in and loading the info types. The main test walks the
 * whole life of an ad. It picks a category and posts with a phone and two picked images, and the
 * list takes the result. It then opens the ad, collects it and dials, and finally reopens it as
 * the poster, replaces one image and checks the stored image bytes on the server. Other tests
 * check that a detail opened from my posts leaves the forum tab's counts unchanged, that a wrong
 * phone is refused, and that the volunteers list holds only its own column.
 */
package com.elvivia.lido.info;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.result;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.info.Neighbour.clickItem;
import static com.elvivia.lido.info.Neighbour.pick;
import static com.elvivia.lido.info.Neighbour.post;
import static com.elvivia.lido.info.Neighbour.shown;
import static com.elvivia.lido.info.Neighbour.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.ui.info.FlxxAct;
import com.elvivia.lido.ui.info.FlxxAddAct;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.ui.info.FlxxListAct;
import com.elvivia.lido.ui.info.ZyzAct;
import com.elvivia.lido.ui.user.MyPostAct;
import com.elvivia.lido.ui.yanshi.SqfwzxAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Classified ads (分类信息, type 03) and the volunteers' column. */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedTest {

    /** Signed in, with the info types loaded as the home page loads them at start. */
    @Before
    public void signIn() throws Exception {
        Neighbour.signIn();
        InfoTypeHelper.queryInfoType(App.getInstance());
        // Waiting for key "030101" makes sure the category names the add screen shows are already
        // known.
        waitFor(() -> InfoTypeHelper.infoTypeMap.containsKey("030101"));
    }

    /** Category → list → post with a phone and two images (the list refreshes) → open, collect, call; then edit it as my post. */
    @Test
    public void postCollectCallAndEditAnAd() throws Exception {
        Activity flxx = Robolectric.buildActivity(FlxxAct.class).setup().get();
        clickItem(flxx.findViewById(R.id.flxx_grid), "数码产品");
        FlxxListAct list = (FlxxListAct) next(flxx);
        waitShown(list, "九成新笔记本电脑转让");
        list.findViewById(R.id.info_add).performClick();
        FlxxAddAct add = (FlxxAddAct) next(list);
        assertFalse(list.isFinishing());
        // Giving the add screen a calling activity makes it behave as if started for a result, so
        // result() can later hand its answer to the list.
        shadowOf(add).setCallingActivity(list.getComponentName());
        // The category chosen in the grid is passed on, so the add screen opens with it already
        // chosen.
        assertEquals("数码产品", ((TextView) add.findViewById(R.id.choose_info_type)).getText().toString());
        ((EditText) add.findViewById(R.id.info_title)).setText("儿童自行车低价转让");
        ((EditText) add.findViewById(R.id.info_content)).setText("16寸，孩子长高了骑不了。");
        add.findViewById(R.id.tel_open).performClick();
        ((EditText) add.findViewById(R.id.info_tel)).setText("13912345678");
        // Each add_img tap starts a gallery pick that pick() answers. The bytes of the second,
        // blue image are kept for the final comparison.
        add.findViewById(R.id.add_img).performClick();
        pick(add, Color.RED);
        add.findViewById(R.id.add_img).performClick();
        byte[] blue = pick(add, Color.BLUE);
        add.findViewById(R.id.add_info_btn).performClick();
        waitFor(add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Posting must not open another screen. The ad's result goes back to the list instead.
        assertNull(shadowOf(add).peekNextStartedActivity());
        result(list, add);

        clickItem(list.findViewById(R.id.flxx_list), "儿童自行车低价转让");
        FlxxDetailAct detail = (FlxxDetailAct) next(list);
        waitShown(detail, "13912345678");
        View collect = detail.findViewById(R.id.flxx_detail_collect);
        collect.performClick();
        waitFor(collect::isSelected);
        // After one collect by this user, the collect view's count reads 1.
        assertEquals("1\n", texts(collect));
        // Calling must only open the dialer with the ad's number, not place the call.
        detail.findViewById(R.id.flxx_detail_tel_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());

        String id = detail.getIntent().getStringExtra("info_id");
        // The ad is reopened as the poster would reach it, with a fromType extra on the intent,
        // which gives the detail a top_edit button.
        Intent mine = new Intent().putExtra("info_id", id).putExtra("p_name", "数码产品").putExtra("fromType", "001");
        FlxxDetailAct own = Robolectric.buildActivity(FlxxDetailAct.class, mine).setup().get();
        waitShown(own, "16寸，孩子长高了骑不了。");
        own.findViewById(R.id.top_edit).performClick();
        FlxxAddAct edit = (FlxxAddAct) next(own);
        View red = ((ViewGroup) edit.findViewById(R.id.img_root)).getChildAt(0);
        // The first image is the red one. The test expects a long click followed by a click to
        // remove it, so the edited ad keeps blue and then the new green image.
        red.performLongClick();
        red.performClick();
        edit.findViewById(R.id.add_img).performClick();
        byte[] green = pick(edit, Color.GREEN);
        edit.findViewById(R.id.modify_info_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        // The server returns the image URLs as one comma-separated string. The order is checked,
        // blue first and then green, and each URL's bytes must equal the file that was picked.
        String[] imgs = post("rest/info/queryInfoDetail", "info_id", id).getString("imgs").split(",");
        assertEquals(2, imgs.length);
        assertArrayEquals(blue, Neighbour.image(imgs[0]));
        assertArrayEquals(green, Neighbour.image(imgs[1]));
    }

    /** My posts: an ad opened from its classified tab hands back no row, so the forum tab's first row keeps its own counts. */
    @Test
    public void adOpenedFromMyPostsLeavesMyForumRowAlone() throws Exception {
        // A forum post and an ad with one comment are made first. The forum row's comment count
        // must stay 0 even after the ad's detail screen returns.
        post("rest/info/addInfo", "info_type_id", "02", "info_typename", "0", "title", "快递柜满了", "content", "谁知道什么时候清？");
        String ad = post("rest/info/addInfo", "info_type_id", "030102", "title", "实木书桌转让", "content", "九成新。").getString("info_id");
        post("rest/info/addInfoResponse", "info_id", ad, "title", "实木书桌转让", "content", "还在吗？");
        MyPostAct mine = Robolectric.buildActivity(MyPostAct.class).setup().get();
        ListView forum = mine.findViewById(R.id.lt_post_list);
        // The first forum row must be the new post before the tab is switched, so the later check
        // reads that same row.
        waitFor(() -> forum.getAdapter().getCount() > 0 && texts(forum.getAdapter().getView(0, null, forum)).contains("快递柜满了"));
        mine.findViewById(R.id.btn_flxx).performClick();
        clickItem(mine.findViewById(R.id.flxx_post_list), "实木书桌转让");
        FlxxDetailAct detail = (FlxxDetailAct) next(mine);
        waitShown(detail, "还在吗？");
        detail.findViewById(R.id.btn_back).performClick();
        // The detail is closed with its own back button and its result is handed to my posts. The
        // forum row's count must still read 0.
        result(mine, detail);
        assertEquals("0\n", texts(forum.getAdapter().getView(0, null, forum).findViewById(R.id.sqlt_item_response)));
    }

    /** A shown phone must be a mobile number. */
    @Test
    public void adWithWrongPhoneIsRefused() {
        // The category is passed by id, so the test needs no grid step.
        Intent open = new Intent().putExtra("infoTypeId", "030102");
        FlxxAddAct add = Robolectric.buildActivity(FlxxAddAct.class, open).setup().get();
        ((EditText) add.findViewById(R.id.info_title)).setText("旧沙发");
        ((EditText) add.findViewById(R.id.info_content)).setText("免费送");
        add.findViewById(R.id.tel_open).performClick();
        ((EditText) add.findViewById(R.id.info_tel)).setText("12345");
        add.findViewById(R.id.add_info_btn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** The community-service menu's volunteers tile: its sub-columns, then that column's own list. */
    @Test
    public void volunteersOpenWithTheirOwnList() {
        Activity menu = Robolectric.buildActivity(SqfwzxAct.class).setup().get();
        menu.findViewById(R.id.btn_zyz).performClick();
        ZyzAct zyz = (ZyzAct) next(menu);
        clickItem(zyz.findViewById(R.id.zyz_grid), "志愿活动");
        FlxxListAct list = (FlxxListAct) next(zyz);
        waitShown(list, "招募周末清洁志愿者");
        // Each column lists only its own items: a volunteer post must be shown and a classified ad
        // must not.
        assertFalse(shown(list).contains("九成新笔记本电脑转让"));
    }
}
