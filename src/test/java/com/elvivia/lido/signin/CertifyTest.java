/*
 * Drives certification and password change through the app's own activities under Robolectric,
 * using Flow to make a signed-in, uncertified account and Screens to follow each activity that the
 * previous one started. The first test follows the notice tile through the room picker and the
 * reserved-phone boxes back to the notice screen. The second checks which screen
 * ViewData.certification_action points back to after a repair tile. The third changes the password
 * twice and proves it by logging in. ViewData.certification_action is a static shared across
 * tests, so it is cleared after each one.
 */
package com.elvivia.lido.signin;

import static com.elvivia.lido.signin.Flow.click;
import static com.elvivia.lido.Screens.clickItem;
import static com.elvivia.lido.signin.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.fault.FaultHomeAct;
import com.elvivia.lido.ui.info.XqggAct;
import com.elvivia.lido.ui.user.CommunityInfoAct;
import com.elvivia.lido.ui.user.LoginAct;
import com.elvivia.lido.ui.user.ModifyPasswordAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A signed-in resident certifies a room where a screen asked for it (a notice, a repair), and changes the password. */
@RunWith(RobolectricTestRunner.class)
public class CertifyTest {

    /**
     * Read after each flow to check what the app stored on certification or login.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Robolectric does not reset static fields between tests, so an action left here by one screen
     * would steer where the next test's certification returns.
     */
    @After
    public void forgetAction() {
        ViewData.certification_action = null;
    }

    @Test
    public void certifyingOpensTheScreenThatAsked() throws Exception {
        // The account is uncertified, so the notice tile asks for certification instead of simply
        // showing notices.
        Flow.account("13900000501", "123456");
        Activity main = Flow.launch();
        assertTrue(main instanceof MainAct);
        // Lets MainAct finish its start-up work before the tile is tapped.
        Screens.settle(300);
        click(main, R.id.main_zxgg_layout);
        Activity notices = Screens.next(main);
        // The notice screen finishes at once and hands over to CommunityInfoAct, which the test
        // reaches as the next activity after it.
        assertTrue(notices.isFinishing());
        Activity info = Screens.next(notices);
        assertTrue(info instanceof CommunityInfoAct);

        click(info, R.id.edit_louhao);
        Activity building = Screens.next(info);
        ListView list = building.findViewById(R.id.building_list);
        // Picks 1栋, then position 0 of the list's next level, then room 201, all on the same
        // ListView as it changes level.
        clickItem(list, "1栋");
        list.performItemClick(null, 0, 0);
        clickItem(list, "201");
        // Delivers the picker's result to info, so the chosen room is set before saving.
        Screens.result(info, building);
        click(info, R.id.btn_save);
        Activity register = Screens.next(info);
        ViewGroup boxes = register.findViewById(R.id.certification_tel_layout);
        // Every reserved-phone box gets "0", however many boxes the layout created.
        for (int i = 0; i < boxes.getChildCount(); i++) ((EditText) boxes.getChildAt(i)).setText("0");
        // Taps the view with runtime id 2; registrationAsRelativeOfARoom taps id 1 on the same
        // screen and then has to choose a role.
        register.findViewById(2).performClick();
        click(register, R.id.btn_ok);
        // After a successful certification the screen that asked opens (XqggAct), the 认证成功 toast
        // shows, the certification flag is stored and the register screen finishes.
        Activity asked = Screens.next(register);
        assertTrue(asked instanceof XqggAct);
        assertTrue(ShadowToast.showedToast("认证成功"));
        assertTrue(prefs.getBoolean("certification", false));
        assertTrue(register.isFinishing());
    }

    /** A repair tile sends an uncertified resident to certify; the screen left to return to is the repair tiles, which give the type. */
    @Test
    public void repairAsksForCertificationAndReturnsToTheTiles() throws Exception {
        Flow.account("13900000503", "123456");
        // Built directly rather than reached from MainAct, so FaultHomeAct is the only screen
        // before the repair screen.
        Activity tiles = Robolectric.buildActivity(FaultHomeAct.class).setup().get();
        click(tiles, R.id.btn_indoor);
        Activity repair = Screens.next(tiles);
        // The repair screen finishes at once and opens CommunityInfoAct instead.
        assertTrue(repair.isFinishing());
        assertTrue(Screens.next(repair) instanceof CommunityInfoAct);
        // certification_action holds an intent action; resolving it must land on FaultHomeAct,
        // because the repair screen that asked has already finished.
        Intent back = new Intent(ViewData.certification_action);
        assertEquals(FaultHomeAct.class.getName(), back.resolveActivity(repair.getPackageManager()).getClassName());
    }

    @Test
    public void passwordChangesByOldPasswordAndByCode() throws Exception {
        Flow.account("13900000502", "123456");
        Activity main = Flow.launch();
        // The mine tab holds btn_modify_password, so it is opened and given time to lay out first.
        click(main, R.id.main_mine);
        Screens.settle(300);

        click(main, R.id.btn_modify_password);
        Activity modify = Screens.next(main);
        assertTrue(modify instanceof ModifyPasswordAct);
        type(modify, R.id.old_password, "123456");
        type(modify, R.id.new_password, "222222");
        type(modify, R.id.new_password_2, "222222");
        click(modify, R.id.btn_ok);
        // The screen finishing is the only sign here that the change was accepted.
        Screens.waitFor(modify::isFinishing);

        click(main, R.id.btn_modify_password);
        Activity byCode = Screens.next(main);
        // Switches the same screen to changing by SMS code instead of by old password.
        click(byCode, R.id.modify_type);
        type(byCode, R.id.edit_code, Flow.code(byCode, R.id.btn_send, "13900000502", "04"));
        type(byCode, R.id.new_password, "333333");
        type(byCode, R.id.new_password_2, "333333");
        click(byCode, R.id.btn_ok);
        Screens.waitFor(byCode::isFinishing);
        assertTrue(ShadowToast.showedToast(byCode.getString(R.string.modify_password_success)));

        // A fresh LoginAct proves the result: 222222, the first new password, must now fail with
        // 密码错误, and only 333333 opens MainAct, so the code change replaced the first one.
        Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.edit_phone, "13900000502");
        type(login, R.id.edit_password, "222222");
        click(login, R.id.btn_ok);
        Screens.waitFor(() -> ShadowToast.showedToast("密码错误"));
        type(login, R.id.edit_password, "333333");
        click(login, R.id.btn_ok);
        assertTrue(Screens.next(login) instanceof MainAct);
        assertEquals("13900000502", prefs.getString("tel", null));
    }
}
