/*
 * Drives the repair screens as a signed-in resident: reporting a fault from FaultHomeAct or the
 * property menu through the type, photo and time pickers, rating a finished order in FaultOrderAct
 * and FaultDetailAct, and opening the note, price and service pages with direct intents.
 * Activities are followed with next(), which yields the one just started from a given screen.
 * Because Robolectric does not pass results back, pickType and answer forward each child's result
 * code and intent to its parent by hand. Toasts show which required field a refused submit is
 * still missing.
 */
package com.elvivia.lido.services;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.fault.FaultDetailAct;
import com.elvivia.lido.ui.fault.FaultHomeAct;
import com.elvivia.lido.ui.fault.FaultNoteAct;
import com.elvivia.lido.ui.fault.FaultOrderAct;
import com.elvivia.lido.ui.fault.FaultPriceAct;
import com.elvivia.lido.ui.fault.FaultRepairAct;
import com.elvivia.lido.ui.fault.FaultTypeAct;
import com.elvivia.lido.ui.fault.ServiceHomeAct;
import com.elvivia.lido.ui.yanshi.WyfwAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Repairs: report one from the home tiles, see it in my orders, rate a finished one. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    /**
     * Each test starts signed in.
     */
    @Before
    public void signIn() throws Exception {
        Resident.signIn();
    }

    @Test
    public void homeRepairIsSubmittedAndListed() throws Exception {
        Activity home = Robolectric.buildActivity(FaultHomeAct.class).setup().get();
        home.findViewById(R.id.btn_indoor).performClick();
        FaultRepairAct repair = (FaultRepairAct) next(home);
        // A repair type must be chosen before submitting; leaf 0 takes the first child of the
        // first group.
        pickType(repair, 0);
        ((EditText) repair.findViewById(R.id.user_descripte)).setText("卫生间水龙头一直滴水");
        repair.findViewById(R.id.add_img).performClick();
        Resident.pickImage(repair);
        repair.findViewById(R.id.time_select_layout).performClick();
        Activity time = next(repair);
        ((RadioGroup) time.findViewById(R.id.fault_date_group)).check(1);
        ((RadioGroup) time.findViewById(R.id.fault_time_group)).check(0);
        time.findViewById(R.id.btn_ok).performClick();
        // The chosen date and time reach the repair form only through this forwarded result, so
        // fault_date_time is filled only after it.
        answer(repair, time);
        assertTrue(((TextView) repair.findViewById(R.id.fault_date_time)).getText().length() > 0);

        repair.findViewById(R.id.btn_submit).performClick();
        // The form closes itself once the submission is accepted, and the toast is read after
        // that.
        waitFor(repair::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A new FaultOrderAct loads the orders again, so the description just submitted must
        // appear there.
        Activity orders = Robolectric.buildActivity(FaultOrderAct.class).setup().get();
        waitFor(() -> texts(orders.getWindow().getDecorView()).contains("卫生间水龙头一直滴水"));
    }

    @Test
    public void finishedOrderIsRatedWithTextBelowFiveStars() {
        FaultOrderAct orders = Robolectric.buildActivity(FaultOrderAct.class).setup().get();
        ListView list = orders.findViewById(R.id.order_list);
        // The empty view being set is taken as the sign that the list is ready before a tab is
        // switched.
        waitFor(() -> list.getEmptyView() != null);
        // findViewById(2) looks the tab up by view id 2, not by position; that tab lists only
        // order 9102.
        orders.findViewById(R.id.type_radio_group).findViewById(2).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && "9102".equals(((FaultOrderAct.FaultOrder) list.getAdapter().getItem(0)).getOrder_id()));
        list.performItemClick(null, 0, 0);
        FaultDetailAct detail = (FaultDetailAct) next(orders);
        ViewGroup stars = detail.findViewById(R.id.comment_root);
        waitFor(() -> stars.getChildCount() == 5);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("已更换漏电开关"));

        // Child 3 is the fourth of five stars; with fewer than five a text is required, so the
        // first submit is refused with 请填写评价内容.
        stars.getChildAt(3).findViewById(R.id.btn_comment).performClick();
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edit_comment_content)).setText("师傅很准时");
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(detail::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Forwarding the detail's result makes the list reload: the rated order leaves tab 2,
        // which ends empty, and tab 3 then shows 客厅插座一用电就跳闸.
        answer(orders, detail);
        waitFor(() -> list.getAdapter().getCount() == 0);
        orders.findViewById(R.id.type_radio_group).findViewById(3).performClick();
        waitFor(() -> texts(orders.getWindow().getDecorView()).contains("客厅插座一用电就跳闸"));
    }

    /** The property menu's public-area tile: a place and a photo are required. */
    @Test
    public void publicAreaRepairNeedsPlaceAndPhoto() throws Exception {
        Activity menu = Robolectric.buildActivity(WyfwAct.class).setup().get();
        // This tile opens FaultRepairAct in its public-area mode, which shows 公共区域报修 in its title.
        menu.findViewById(R.id.btn_ggbx).performClick();
        FaultRepairAct repair = (FaultRepairAct) next(menu);
        assertTrue(texts(repair.getWindow().getDecorView()).contains("公共区域报修"));
        pickType(repair, 0);
        ((EditText) repair.findViewById(R.id.user_descripte)).setText("2栋楼道灯不亮");
        // Submit checks the place first and the photos second, so each missing piece is reported
        // by its own toast, one at a time.
        repair.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写故障报修地点", ShadowToast.getTextOfLatestToast());
        ((TextView) repair.findViewById(R.id.fault_address)).setText("2栋1单元3楼");
        repair.findViewById(R.id.btn_submit).performClick();
        assertEquals("亲，传几张图片吧", ShadowToast.getTextOfLatestToast());
        repair.findViewById(R.id.add_img).performClick();
        Resident.pickImage(repair);
        repair.findViewById(R.id.btn_submit).performClick();
        waitFor(repair::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** The pages nothing in the app starts yet, started as the host would: explanation, price of an expired type, service grid. */
    @Test
    public void warrantyPagesAndServiceGridShow() {
        // FaultNoteAct fills its WebView through loadData; the shadow records the last call and
        // holds null until the page has been filled.
        WebView note = Robolectric.buildActivity(FaultNoteAct.class).setup().get().findViewById(R.id.note_webview);
        waitFor(() -> shadowOf(note).getLastLoadData() != null);
        assertTrue(shadowOf(note).getLastLoadData().data.contains("维保说明"));
        // type_id and type_name are the extras FaultPriceAct is started with here; the page for
        // type 12 must show 60元/次.
        Intent intent = new Intent().putExtra("type_id", "12").putExtra("type_name", "电路跳闸");
        FaultPriceAct price = Robolectric.buildActivity(FaultPriceAct.class, intent).setup().get();
        WebView page = price.findViewById(R.id.note_webview);
        waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("60元/次"));
        // Going back returns the type id as the result intent, so whoever started the price page
        // gets the type.
        price.findViewById(R.id.btn_back).performClick();
        assertEquals("12", shadowOf(price).getResultIntent().getStringExtra("type_id"));
        Activity grid = Robolectric.buildActivity(ServiceHomeAct.class).setup().get();
        // The service grid lists the public-area repair among its entries.
        waitFor(() -> texts(grid.getWindow().getDecorView()).contains("公共区域报修"));
    }

    /** In FaultTypeAct: the first group of the order type, then its child at leaf. */
    private static void pickType(FaultRepairAct repair, int leaf) {
        repair.findViewById(R.id.select_type_layout).performClick();
        FaultTypeAct type = (FaultTypeAct) next(repair);
        ListView list = type.findViewById(R.id.type_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The first click opens group 0; the second picks the row at leaf in the list that then
        // shows that group's children.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, leaf, 0);
        // FaultTypeAct finishes itself once a child is picked, so its result can be read.
        waitFor(type::isFinishing);
        answer(repair, type);
    }

    /** Hands the result that child finished with back to the activity that started it. */
    private static void answer(Activity parent, Activity child) {
        // receiveResult finds the request by the child's starting intent, so the parent's
        // onActivityResult gets the request code it used.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
