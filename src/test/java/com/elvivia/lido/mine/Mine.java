/*
 * Shared helpers for the mine-tab tests. mineTab first writes a session through session, then
 * launches SplashAct as the launcher would, takes the MainAct it starts, and opens the mine tab,
 * waiting for the community name to appear. The tap helpers open, item and confirm rely on
 * Screens.waitFor polling until asynchronous loads finish. fetch rewrites the app-facing address
 * to the server given by the lido.server system property.
 */
package com.elvivia.lido.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.SplashAct;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the mine-tab tests share: a session as LoginAct leaves it, the launcher, the tab, taps. */
final class Mine {

    /** 吴磊, owner of 星河湾 A座1单元0102 (and two more rooms) in the stand-in's seed. */
    static final String OWNER = "13600000001";
    /** 吴小美, a relative in the owner's room. */
    static final String RELATIVE = "13600000002";

    /** Signs in (or, with password null, registers a new account of 星河湾) and opens the launcher's MainAct on its mine tab. */
    static MainAct mineTab(String phone, String password) throws Exception {
        // The session must exist before SplashAct starts, because the app restores it from the
        // prefs at start.
        session(phone, password);
        Activity splash = Robolectric.buildActivity(SplashAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setup().get();
        // The splash screen finishes only once it has routed on, and only then is the next started
        // activity the MainAct.
        Screens.waitFor(splash::isFinishing);
        MainAct main = (MainAct) Screens.next(splash);
        main.findViewById(R.id.main_mine).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.person_home_name) != null
                && ((TextView) main.findViewById(R.id.person_home_name)).getText().length() > 0);
        return main;
    }

    /** Signs in as mineTab does, leaving the session as LoginAct does (App restores it from the prefs on a later start). */
    static void session(String phone, String password) throws Exception {
        if (password == null) {
            StandIns.community();
            // Registration requests a captcha of type 01 first. The code is then read back from
            // the server for the same phone and type.
            StandIns.post("rest/resident/getCaptcha", "mobile_no", phone, "captcha_type", "01");
            // The new account joins community 1002 with nick name 新邻居 and password 123456, and
            // keepSession stores the response as the session.
            StandIns.keepSession(StandIns.post("rest/resident/register", "mobile_no", phone, "captcha", StandIns.community().captcha(phone, "01"),
                    "community_id", "1002", "nick_name", "新邻居", "password", "123456"), phone);
        } else {
            StandIns.signIn(phone, password);
        }
    }

    static String texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Waits until the screen shows text. */
    static void shows(Activity a, String text) {
        Screens.waitFor(() -> texts(a).contains(text));
    }

    /** Opens the screen that tapping view id of `from` starts. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return Screens.next(from);
    }

    /** Waits for the list's item whose texts contain text, and gives its view. */
    static View item(AdapterView<?> list, String text) {
        View[] found = new View[1];
        Screens.waitFor(() -> {
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Builds a fresh view for each position with no convertView. The returned view is
                // therefore a new one, not the list's on-screen child.
                View v = adapter.getView(i, null, list);
                if (Screens.texts(v).contains(text)) {
                    found[0] = v;
                    return true;
                }
            }
            // If there is no adapter yet or no item matches, the wait keeps polling.
            return false;
        });
        return found[0];
    }

    /** Confirms the latest ConfirmDialog. */
    static void confirm() {
        // Needs a latest dialog that contains btn_ok; without one, this call throws a
        // NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** What the stand-in serves at an address the app was given (203.0.113.10 standing for lido.server). */
    static byte[] fetch(String url) throws Exception {
        // Only the address prefix is rewritten; the path stays exactly as the app received it.
        return read(new URL(url.replace("http://203.0.113.10", System.getProperty("lido.server"))).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream i = in) {
            // transferTo copies the whole stream, and try-with-resources closes it even if the
            // copy fails.
            i.transferTo(b);
        }
        return b.toByteArray();
    }
}
