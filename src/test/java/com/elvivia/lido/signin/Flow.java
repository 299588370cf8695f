package com.elvivia.lido.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.GuideAct;
import com.elvivia.lido.ui.SplashAct;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the sign-in tests share: the launcher, typing and tapping, and accounts made on the stand-in. */
final class Flow {

    /** Starts the launcher activity and follows it (through the guide on a first start) to the screen it opens. */
    static Activity launch() {
        StandIns.community();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashAct.class, main).setup().get();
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

    /** Taps the first item of the list whose shown texts contain text. */
    static void clickItem(AdapterView<?> list, String text) {
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (Screens.texts(v).contains(text)) {
                list.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps send, waits until the countdown starts, and gives the code the stand-in issued. */
    static String code(Activity a, int sendId, String phone, String type) {
        click(a, sendId);
        Screens.waitFor(() -> !a.findViewById(sendId).isEnabled());
        return StandIns.community().captcha(phone, type);
    }

    /** A new uncertified account of 绿洲花园 on the stand-in, signed in as LoginAct.saveUserInfo leaves it. */
    static void account(String phone, String password) throws Exception {
        post("rest/resident/getCaptcha", "mobile_no", phone, "captcha_type", "01");
        JSONObject r = post("rest/resident/register", "mobile_no", phone, "captcha", StandIns.community().captcha(phone, "01"),
                "community_id", "1001", "nick_name", "新邻居", "password", password);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        e.putBoolean(GuideAct.PRE_GUIDE_FLAG, false).putString("token", r.getString("token")).putString("resident_id", r.getString("resident_id"))
                .putString("tel", phone).putString("resident_count", r.getString("resident_count"))
                .putString("community_name", r.getString("community_name")).putBoolean("certification", false)
                .putString("community_id", r.getString("community_id")).putString("identity", r.getString("identity")).commit();
    }

    /** Posts form fields to the stand-in and gives its JSON answer. */
    static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lido.server") + "/community/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        return new JSONObject(b.toString("UTF-8"));
    }
}
