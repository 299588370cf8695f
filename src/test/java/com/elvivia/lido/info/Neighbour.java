/*
 * Holds the session and the taps the info tests share. signIn keeps the token, and post puts it
 * first in every request, so signIn must run before any post. The other helpers answer gallery
 * picks with generated PNGs, find rows and buttons by the text they show, answer the latest
 * confirm dialog, and read all texts in a window. The view helpers search by shown text rather
 * than by id, so tests tap screens the way a user reads them.
 */
package com.elvivia.lido.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in neighbour of these tests (张伟, certified in 绿洲花园, resident 501), and the taps they share. */
final class Neighbour {

    static final String PHONE = "13800000001";
    /**
     * Static and shared by every test; each Before step's sign-in overwrites it.
     */
    static String token;

    /** Signs in on the stand-in and keeps the session as LoginAct.saveUserInfo leaves it. */
    static void signIn() throws Exception {
        token = StandIns.signIn(PHONE, "123456").getString("token");
    }

    /** A form request to the stand-in, with the session's token. */
    static JSONObject post(String path, String... pairs) throws Exception {
        // The token pair goes first: for the pairs "a", "1" the fields become "token", the token,
        // "a", "1".
        String[] fields = new String[pairs.length + 2];
        fields[0] = "token";
        fields[1] = token;
        System.arraycopy(pairs, 0, fields, 2, pairs.length);
        return StandIns.post(path, fields);
    }

    /** The bytes the stand-in serves for an image URL the app was given. */
    static byte[] image(String url) throws Exception {
        // The host in the URL the app was given is swapped for the lido.server system property, so
        // the bytes are read from the server the tests run against.
        try (InputStream in = new URL(url.replace("http://203.0.113.10", System.getProperty("lido.server"))).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Answers the gallery pick act just asked for (request 11) with a small PNG of this colour; gives its bytes. */
    static byte[] pick(Activity act, int color) throws Exception {
        // The activity must already have started the pick. Taking its intent here sends the answer
        // to that exact request.
        Intent asked = shadowOf(act).getNextStartedActivity();
        File png = File.createTempFile("pick", ".png");
        // An 8 by 8 bitmap filled with one colour gives a small PNG whose bytes differ by colour,
        // so tests can tell the images apart.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The bytes are read back from the file that was handed to the app, so tests can compare
        // them with what the server later serves.
        return Files.readAllBytes(png.toPath());
    }

    static byte[] pick(Activity act) throws Exception {
        return pick(act, Color.RED);
    }

    /** Taps the list's item whose shown texts contain text, once it is there. */
    static void clickItem(AdapterView<?> list, String text) {
        Screens.waitFor(() -> find(list, text) >= 0);
        // The index is looked up again after the wait, because the wait's condition only yields a
        // boolean. Row i is passed as both the position and the id.
        int i = find(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int find(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        // The null check lets find be polled before the list has an adapter. A result of -1 means
        // no row holds the text yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (Screens.texts(adapter.getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** Taps OK in the confirm dialog just shown. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps whichever dialog is latest, so it must be called right after the action that opened
        // the confirm.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps the shown view whose text is text (a button with android:onClick, say). */
    static void tap(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view " + text);
        v.performClick();
    }

    private static View withText(View v, String text) {
        // A view that is not visible is skipped together with its children, so a hidden button
        // with the same text is never matched. The first match in depth-first order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole text, so a longer text that merely contains it does not
        // match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String shown(Activity a) {
        // Gathers the texts of the window's whole view tree, which waitShown polls for a
        // substring.
        return Screens.texts(a.getWindow().getDecorView());
    }

    static void waitShown(Activity a, String text) {
        Screens.waitFor(() -> shown(a).contains(text));
    }

    static boolean visible(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not visible.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
