/*
 * Drives the move-in flow of the app end to end under Robolectric. From the main screen it opens
 * the guide web page and the agreements list, then the form screen, where a family member and a
 * car are each added and then edited through their own child screens. showsPage waits for the web
 * view's last loaded HTML to hold a text, and save closes a child screen and passes its result
 * back to the form. The steps must run in this order, because each screen comes from the one
 * before it through Screens.next, and the last check needs the form to have been sent.
 */
package com.elvivia.lido.home;

import static com.elvivia.lido.home.Home.click;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.home.Home.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.lido.CommonWebAct;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.join.JoinHomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Move-in: the guide, the agreements, then the form with a family member and a car added, edited and sent. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Checks the HTML loaded as data, not a URL, so it fits pages given as strings. The null test
     * comes first because the web view may not have loaded anything yet.
     */
    private static void showsPage(Activity a, String text) {
        WebView web = a.findViewById(R.id.join_webview);
        Screens.waitFor(() -> shadowOf(web).getLastLoadData() != null && shadowOf(web).getLastLoadData().data.contains(text));
    }

    /** Saves the member or car screen and hands its list back to the form. */
    private static void save(Activity form, Activity edit) {
        // top_guide works as the save button on the member and car screens. The assertion after it
        // proves the screen closed itself rather than staying open with an error.
        click(edit, R.id.top_guide);
        assertTrue(edit.isFinishing());
        // Without handing the result back, the form never gets the edited list, and the row checks
        // on family and cars would fail.
        Home.result(form, edit);
    }

    @Test
    public void guideAgreementsAndForm() throws Exception {
        MainAct main = Home.launch("13700000052", null, "1001");
        click(main, R.id.home_menu_10);
        Activity guide = Screens.next(main);
        showsPage(guide, "入伙指南");
        click(guide, R.id.top_guide);
        Activity agreements = Screens.next(guide);
        Screens.clickItem((ListView) agreements.findViewById(R.id.agreement_list), "入伙须知");
        showsPage(Screens.next(agreements), "携带身份证");

        click(main, R.id.home_menu_7);
        Activity form = Screens.next(main);
        assertTrue(form instanceof JoinHomeAct);
        ListView family = form.findViewById(R.id.family_layout), cars = form.findViewById(R.id.car_layout);

        click(form, R.id.btn_add_family);
        Activity member = Home.next(form);
        Home.pickPhoto(member, R.id.item_family_icon);
        type(member, R.id.item_family_name, "王小明");
        click(member, R.id.item_family_sex);
        Home.clickInDialog(R.id.sex_man);
        type(member, R.id.item_family_tel, "13700000053");
        type(member, R.id.item_family_relation, "儿子");
        save(form, member);
        assertTrue(items(family).contains("王小明"));
        // Tapping the saved row reopens the member screen with its data, and the sex check proves
        // the dialog choice from the add step was kept.
        Screens.clickItem(family, "王小明");
        member = Home.next(form);
        assertEquals("男", ((TextView) member.findViewById(R.id.item_family_sex)).getText().toString());
        type(member, R.id.item_family_name, "王小亮");
        save(form, member);
        // A rename must replace the row, not add a second one, so the test checks both that the
        // new name is there and that the old one is gone.
        assertTrue(items(family).contains("王小亮") && !items(family).contains("王小明"));

        click(form, R.id.btn_add_car);
        Activity car = Home.next(form);
        type(car, R.id.item_car_name, "王芳");
        type(car, R.id.item_car_number, "粤B12345");
        save(form, car);
        Screens.clickItem(cars, "粤B12345");
        car = Home.next(form);
        type(car, R.id.item_car_number, "粤B54321");
        save(form, car);
        assertTrue(items(cars).contains("粤B54321") && !items(cars).contains("粤B12345"));

        Home.pickPhoto(form, R.id.iv_user_icon);
        type(form, R.id.edit_user_name, "王芳");
        click(form, R.id.edit_user_sex);
        Home.clickInDialog(R.id.sex_woman);
        type(form, R.id.edit_user_tel, "13700000052");
        type(form, R.id.edit_user_code, "440305199001011234");
        type(form, R.id.edit_user_address, "1栋1单元202");
        type(form, R.id.edit_user_area, "89");
        type(form, R.id.edit_contact_phone, "13700000054");
        // Every field but the work place is filled, so this first send must be refused with that
        // field's message and the form must stay open.
        click(form, R.id.top_guide);
        assertEquals("工作单位不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.edit_user_workspace, "南山科技公司");
        click(form, R.id.top_guide);
        // The second send goes to the server, so the test waits for the form to finish before it
        // reads the toast.
        Screens.waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // sent once: the move-in entry now opens the page of the form sent
        click(main, R.id.home_menu_7);
        Activity sent = Screens.next(main);
        assertTrue(sent instanceof CommonWebAct);
        assertTrue(sent.getIntent().getStringExtra("url").contains("join/joinInfo.html?join_id="));
    }
}
