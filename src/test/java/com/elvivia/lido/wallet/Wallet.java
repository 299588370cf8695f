/*
 * Helpers that drive the wallet as a host app and a user would. gateway() must run before open():
 * it clears a static dialog of DialogUtil, replaces the running WalletGateway with one started
 * from its seed, and points the lido.payServer property at it. The static gateway field lets tests
 * read SMS codes and change state. open() returns once a token has arrived, the dialog helpers
 * search the latest dialog's visible texts, and scan() paints a QR code into a camera preview
 * frame.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.util.DialogUtil;
import com.brasadex.lidao.util.UserInfo;
import com.elvivia.lido.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.wallet.WalletGateway;

/** The host's part for the wallet's tests: a fresh gateway stand-in, and the wallet opened on a user's phone. */
final class Wallet {

    /** 张三: real-named, trade password 123456, an ICBC debit card P0001 and a CMB credit card P0002, balance 865.33. */
    static final String ZHANG = "13800000001";
    /** 李四: real-named, no trade password, no card. */
    static final String LI = "13800000002";
    /** Unknown to the gateway until the wallet first opens on it. */
    static final String NEW = "13800000003";

    static WalletGateway gateway;

    /** Starts a gateway from the seed (the one before stops) and points the wallet at it. */
    static WalletGateway gateway() throws Exception {
        // DialogUtil keeps its last prompt in a static; one left from an earlier test's activity must not be cancelled
        Field last = DialogUtil.class.getDeclaredField("dialog");
        last.setAccessible(true);
        last.set(null, null);
        // Only one gateway runs at a time; the previous test's gateway is stopped before a new one
        // is started.
        if (gateway != null) gateway.stop();
        gateway = WalletGateway.start(0);
        // The address uses the port the started gateway reports, so no port is fixed; the wallet
        // reads the server from this property.
        System.setProperty("lido.payServer", "http://127.0.0.1:" + gateway.port());
        return gateway;
    }

    /** Does what a host does: starts BrasadexPayMain with the user's phone and the merchant id, and waits for its query. */
    static BrasadexPayMain open(String phone) {
        Intent host = new Intent().setClassName("com.elvivia.lido", BrasadexPayMain.class.getName())
                .putExtra("usrMap", phone).putExtra("merId", "H0001");
        // Clearing the token first makes the wait below see this open's token, not one left by an
        // earlier test.
        UserInfo.getInstance().setToken(null);
        BrasadexPayMain main = Robolectric.buildActivity(BrasadexPayMain.class, host).setup().get();
        waitFor(() -> UserInfo.getInstance().getToken() != null);
        return main;
    }

    /** The texts of the latest dialog, empty when it is closed. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string rather than null lets callers use contains() while no dialog shows.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** Waits until the latest dialog shows text. */
    static String dialogWith(String text) {
        waitFor(() -> dialog().contains(text));
        return dialog();
    }

    /** Clicks the shown button of the latest dialog that reads text. */
    static void press(String text) {
        // Matches the whole text exactly, unlike dialogWith's contains, and only among visible
        // views.
        View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (b == null) throw new AssertionError("no button " + text + " in " + dialog());
        b.performClick();
    }

    /** Types the trade password into the pay dialog once it shows. */
    static void payPassword(String pwd) {
        waitFor(() -> dialogView(R.id.paypassworddialogInputView) != null);
        ((EditText) dialogView(R.id.paypassworddialogInputView)).setText(pwd);
    }

    static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView().findViewById(id);
    }

    /** From the home's 扫一扫, hands the scanner's camera one preview frame (NV21) showing the QR code of text. */
    static Activity scan(BrasadexPayMain main, String text) throws Exception {
        main.findViewById(R.id.btn_saoMa).performClick();
        Activity scan = next(main);
        Camera camera = (Camera) field(field(scan, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes, so
        // a 640×480 preview needs 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
        // Luma 0xff makes the frame white and chroma 0x80 leaves it colourless; the code's dark
        // modules are then set to luma 0.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The code is centred, so the preview must be at least as large as the matrix on both
        // sides: for 640×480 and a 300×300 matrix, left is 170 and top is 90.
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // The frame goes to the preview callback that the scan screen registered on its camera, as
        // if the camera had delivered it.
        shadowOf(camera).invokePreviewCallback(frame);
        return next(scan);
    }

    static Object field(Object o, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static View find(View v, String text) {
        // A hidden view hides its whole subtree, so a button inside a gone layout is never
        // pressed.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
