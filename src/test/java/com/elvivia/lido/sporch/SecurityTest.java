package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Security: arming a profile takes the gateway's security password; the settings tab changes it after checking the old one. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void armingNeedsTheSecurityPasswordWhichTheSettingsChange() throws Exception {
        SporchMainAct main = Sporch.start();

        // no password set on this phone yet: the gateway refuses to arm
        Activity alarm = openSecurity(main);
        arm(alarm, "外出");
        Screens.settle(500);
        assertEquals(0, profile());

        main.findViewById(R.id.main_setting).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.remove_password) != null);
        assertEquals("设置失败,旧密码错误", changePassword(main, "0000", "5678"));
        assertEquals("1234", Sporch.gateway().db.get("securityPassword").getAsString());
        assertEquals("设置成功", changePassword(main, "1234", "5678"));
        assertEquals("5678", Sporch.gateway().db.get("securityPassword").getAsString());
        assertEquals("5678", PreferenceManager.getDefaultSharedPreferences(main).getString(AlarmResultAct.PRE_SECURITY_PWD, null));

        alarm = openSecurity(main);
        arm(alarm, "外出");
        Screens.waitFor(() -> profile() == 1);
        assertTrue(current(openSecurity(main), "外出"));
    }

    /** The 安防 tile of the home tab: AlarmResultAct with the gateway's profiles. */
    private static Activity openSecurity(SporchMainAct main) {
        main.findViewById(R.id.main_home).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.scene_category).isShown());
        Sporch.text(main.getWindow().getDecorView(), "安防").performClick();
        Activity alarm = Sporch.next(main);
        Screens.waitFor(() -> Screens.texts(alarm.findViewById(R.id.profile_category)).equals("外出\n在家\n模式3\n模式4\n解除保全\n"));
        return alarm;
    }

    private static void arm(Activity alarm, String profile) {
        ((View) Sporch.text(alarm.findViewById(R.id.profile_category), profile).getParent()).performClick();
    }

    private static boolean current(Activity alarm, String name) {
        View item = (View) Sporch.text(alarm.findViewById(R.id.profile_category), name).getParent();
        return shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.radio_bg;
    }

    /** 设置解除密码 with the old and new password; the toast it ends with. */
    private static String changePassword(SporchMainAct main, String old, String neu) {
        ShadowToast.reset();
        main.findViewById(R.id.remove_password).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) d.findViewById(R.id.et_new_pwd)).setText(neu);
        d.findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static int profile() {
        return Sporch.gateway().db.get("currentProfile").getAsInt();
    }
}
