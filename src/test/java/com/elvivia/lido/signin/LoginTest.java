/*
 * Tests password and code login, logout from the mine tab, and being sent back to LoginAct when a
 * stored token is refused. Each test starts from Flow.launch; the default shared preferences are
 * seeded before launch or checked afterwards to see what the app saved or cleared.
 */
package com.elvivia.lido.signin;

import static com.elvivia.lido.signin.Flow.click;
import static com.elvivia.lido.signin.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.GuideAct;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.user.LoginAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in with a password or an SMS code, logging out, and the way back to LoginAct when the token is gone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Fills phone and password, submits, and returns whatever activity LoginAct started next.
     */
    private Activity logIn(Activity login, String phone, String password) {
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_ok);
        return Screens.next(login);
    }

    @Test
    public void passwordLogin() {
        // No guide flag is set, so launch passes through GuideAct before reaching LoginAct.
        Activity login = Flow.launch();
        assertTrue(login instanceof LoginAct);

        // Submitting with an empty phone shows phone_no_empty.
        click(login, R.id.btn_ok);
        assertEquals(login.getString(R.string.phone_no_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_password, "654321");
        click(login, R.id.btn_ok);
        // A wrong password leaves LoginAct open and starts no activity.
        Screens.waitFor(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The right password opens MainAct, finishes LoginAct and stores tel, community_id,
        // identity and the certification flag for 13800000001.
        Activity main = logIn(login, "13800000001", "123456");
        assertTrue(main instanceof MainAct);
        assertTrue(login.isFinishing());
        assertEquals("13800000001", prefs.getString("tel", null));
        assertEquals("1001", prefs.getString("community_id", null));
        assertEquals("1", prefs.getString("identity", null));
        assertTrue(prefs.getBoolean("certification", false));
    }

    @Test
    public void codeLogin() {
        // With the guide flag false, launch goes straight to LoginAct without its GuideAct branch.
        prefs.edit().putBoolean(GuideAct.PRE_GUIDE_FLAG, false).commit();
        Activity login = Flow.launch();
        click(login, R.id.login_type);
        type(login, R.id.edit_phone, "13800000001");
        // Switched to code login by login_type; the code comes from Flow.code with type "02".
        type(login, R.id.edit_code, Flow.code(login, R.id.btn_send, "13800000001", "02"));
        click(login, R.id.btn_ok);
        assertTrue(Screens.next(login) instanceof MainAct);
        assertEquals("501", prefs.getString("resident_id", null));
    }

    @Test
    public void logoutFromMineTab() {
        prefs.edit().putBoolean(GuideAct.PRE_GUIDE_FLAG, false).commit();
        Activity main = logIn(Flow.launch(), "13800000001", "123456");
        click(main, R.id.main_mine);
        Screens.settle(300);
        // Logout starts LoginAct with isLogout true and removes the token.
        click(main, R.id.btn_logout);
        Activity login = Screens.next(main);
        assertTrue(login instanceof LoginAct);
        assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
        assertNull(prefs.getString("token", null));
    }

    @Test
    public void lostTokenReturnsToLogin() {
        // Seeds a complete signed-in state around a token the test expects to be refused, so
        // MainAct opens first and then hands over to LoginAct with token_error and the token
        // cleared.
        prefs.edit().putBoolean(GuideAct.PRE_GUIDE_FLAG, false).putString("token", "before-restart").putString("resident_id", "501")
                .putString("tel", "13800000001").putString("community_id", "1001").putBoolean("certification", true).commit();
        Activity main = Flow.launch();
        assertTrue(main instanceof MainAct);
        Activity login = Screens.next(main);
        assertTrue(login instanceof LoginAct);
        assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
        assertTrue(ShadowToast.showedToast(login.getString(R.string.token_error)));
        assertNull(prefs.getString("token", null));
    }
}
