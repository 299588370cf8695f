package com.elvivia.lido;

import android.preference.PreferenceManager;

import com.elvivia.lido.base.App;
import com.elvivia.lido.data.ApplicationData;
import com.elvivia.lido.ui.GuideAct;
import com.elvivia.lido.ui.user.LoginAct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import stub.community.CommunityServer;
import stub.gateway.HomeGateway;

/** Starts the community stand-in once per JVM on a free loopback port and points the app at it (lido.server). */
public final class StandIns {

    /**
     * Static and started lazily, so within one loading of this class every call shares one server.
     */
    private static CommunityServer community;

    /**
     * synchronized, so that concurrent first callers cannot start two servers.
     */
    public static synchronized CommunityServer community() {
        if (community == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back through port().
                community = CommunityServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // each Robolectric sandbox loads this class anew and starts its own server: point the app at this one
        System.setProperty("lido.server", "http://127.0.0.1:" + community.port());
        return community;
    }

    private static HomeGateway gateway;

    /** Starts the home-gateway stand-in once per JVM on 127.0.0.1:49000 (the port sporch.RegisterAct fixes), with its video and SIP ports. */
    public static synchronized HomeGateway gateway() {
        // A fixed port, so starting twice must be avoided; the null check plus synchronized keeps
        // it to one start per class loading.
        if (gateway == null) {
            try {
                gateway = HomeGateway.start(49000);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return gateway;
    }

    /** Posts form fields (name, value, ...) to the community stand-in and gives its JSON answer. */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come as name and value pairs, and only the values are URL-encoded. For example,
        // ("mobile_no", "1", "x", "y z") gives "mobile_no=1&x=y+z". An odd count would make
        // fields[i + 1] run past the end.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lido.server") + "/community/" + path).openConnection();
        // setDoOutput makes the connection a POST that carries the form body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the answer sends the request; a status outside 2xx makes getInputStream throw an
        // IOException.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in on the community stand-in and keeps the session as LoginAct does; gives the login reply. */
    public static JSONObject signIn(String phone, String password) throws Exception {
        community();
        JSONObject r = post("rest/resident/login", "mobile_no", phone, "password", password);
        keepSession(r, phone);
        return r;
    }

    /** Keeps a login or register reply as LoginAct.saveUserInfo does, past the guide. */
    public static void keepSession(JSONObject r, String phone) throws Exception {
        ApplicationData d = App.getInstance().appData;
        d.setToken(r.getString("token"));
        d.setResident_id(r.getString("resident_id"));
        d.setTel(phone);
        d.setResident_count(r.getString("resident_count"));
        d.setCommunity_name(r.getString("community_name"));
        // certification is a number in the reply, stored as a flag that is true only for 1.
        d.setCertification(r.getInt("certification") == 1);
        // optString leaves identity empty when the reply has none, while every getString field
        // must be present or a JSONException is thrown.
        d.setIdentity(r.optString("identity"));
        d.setWidth(App.getInstance().getResources().getDisplayMetrics().widthPixels);
        LoginAct.saveUserInfo(App.getInstance(), r.getString("community_id"));
        // Clearing the guide flag lets the launcher go past the guide; commit writes
        // synchronously, so the flag is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean(GuideAct.PRE_GUIDE_FLAG, false).commit();
    }
}
