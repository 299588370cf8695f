/*
 * Checks that arming a security profile needs the gateway's security password. Arming is refused
 * while the phone holds no password. A change from the settings tab succeeds only with the right
 * old password, and it updates both the gateway and the phone's default preferences, after which
 * arming succeeds and the open alarm screen marks the armed profile.
 */
package com.elvivia.lido.sporch;

import static com.elvivia.lido.sporch.Sporch.openSecurity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        // Without a stored password the request is refused, and currentProfile stays 0. The settle
        // gives a reply time to arrive before the check.
        arm(alarm, "外出");
        Screens.settle(500);
        assertEquals(0, profile());

        main.findViewById(R.id.main_setting).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.remove_password) != null);
        // A wrong old password is refused and leaves the gateway's password unchanged. The right
        // one changes it both in the gateway and under AlarmResultAct.PRE_SECURITY_PWD in the
        // phone's preferences.
        assertEquals("设置失败,旧密码错误", changePassword(main, "0000", "5678"));
        assertEquals("1234", Sporch.gateway().db.get("securityPassword").getAsString());
        assertEquals("设置成功", changePassword(main, "1234", "5678"));
        assertEquals("5678", Sporch.gateway().db.get("securityPassword").getAsString());
        assertEquals("5678", PreferenceManager.getDefaultSharedPreferences(main).getString(AlarmResultAct.PRE_SECURITY_PWD, null));

        Activity armed = openSecurity(main);
        arm(armed, "外出");
        // With the new password stored, arming 外出 succeeds: currentProfile becomes 1, and the
        // screen marks 外出 and no longer 解除保全.
        Screens.waitFor(() -> profile() == 1);
        // the gateway's profile push repaints the open screen
        Screens.waitFor(() -> Sporch.current(armed.findViewById(R.id.profile_category), "外出"));
        assertFalse(Sporch.current(armed.findViewById(R.id.profile_category), "解除保全"));
    }

    private static void arm(Activity alarm, String profile) {
        ((View) Sporch.text(alarm.findViewById(R.id.profile_category), profile).getParent()).performClick();
    }

    /** 设置解除密码 with the old and new password; the toast it ends with. */
    private static String changePassword(SporchMainAct main, String old, String neu) {
        // The toast record is cleared first, so the wait below sees only this dialog's result and
        // not an earlier toast.
        ShadowToast.reset();
        main.findViewById(R.id.remove_password).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) d.findViewById(R.id.et_new_pwd)).setText(neu);
        d.findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the gateway's current security profile index, 0 while nothing is armed.
     */
    private static int profile() {
        return Sporch.gateway().db.get("currentProfile").getAsInt();
    }
}
