/*
 * Shared steps for the sign-in tests. account registers a phone through StandIns requests and
 * keeps that session, so later tests start signed in. launch starts the launcher and follows it,
 * through GuideAct when the guide has not been finished, to the screen it opens. code taps a send
 * button and reads back the captcha StandIns issued for that phone and type.
 */
package com.elvivia.lido.signin;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.GuideAct;
import com.elvivia.lido.ui.SplashAct;

import org.robolectric.Robolectric;

/** Steps the sign-in tests share: the launcher, typing and tapping, and accounts made on the stand-in. */
final class Flow {

    /** Starts the launcher activity and follows it (through the guide on a first start) to the screen it opens. */
    static Activity launch() {
        // Runs before the splash screen starts, as account also does first.
        StandIns.community();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashAct.class, main).setup().get();
        // The splash screen finishes itself; its successor is either GuideAct on a first start or
        // the real target.
        Screens.waitFor(splash::isFinishing);
        Activity a = Screens.next(splash);
        if (a instanceof GuideAct) {
            click(a, com.elvivia.lido.R.id.guide_finish);
            a = Screens.next(a);
        }
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps send, waits until the countdown starts, and gives the code the stand-in issued. */
    static String code(Activity a, int sendId, String phone, String type) {
        click(a, sendId);
        // A disabled send button shows the request was made, so the captcha lookup below runs only
        // after the send was processed.
        Screens.waitFor(() -> !a.findViewById(sendId).isEnabled());
        return StandIns.community().captcha(phone, type);
    }

    /** A new uncertified account of 绿洲花园 on the stand-in, signed in as LoginAct.saveUserInfo leaves it. */
    static void account(String phone, String password) throws Exception {
        StandIns.community();
        // A code of type "01" is requested first because the register call below sends the captcha
        // StandIns holds for that phone and type.
        StandIns.post("rest/resident/getCaptcha", "mobile_no", phone, "captcha_type", "01");
        // keepSession takes the register response and the phone, leaving the app signed in as that
        // new account.
        StandIns.keepSession(StandIns.post("rest/resident/register", "mobile_no", phone, "captcha", StandIns.community().captcha(phone, "01"),
                "community_id", "1001", "nick_name", "新邻居", "password", password), phone);
    }
}
