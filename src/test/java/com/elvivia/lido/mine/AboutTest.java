/*
 * Covers the settings screens reached from the mine tab: feedback submission, the about page with
 * its version check, and sharing the app's download address. Each test starts from Mine.mineTab as
 * the owner. The update test changes the app version published on the community server and
 * restores it in a finally block, so later tests see version 1.0 again. The QR test reads the
 * bitmap shown by EwmAct and decodes it with ZXing, which needs native graphics mode to produce
 * real pixels.
 */
package com.elvivia.lido.mine;

import static com.elvivia.lido.mine.Mine.open;
import static com.elvivia.lido.mine.Mine.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.user.AgreementAct;
import com.elvivia.lido.ui.user.EwmAct;
import com.elvivia.lido.ui.user.FunctionAct;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.community.ProfileApi;

/** Feedback, the about pages with the update check, and the app's QR code and share text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {

    /**
     * The address the app is given for the APK. Both the share text and the QR code must carry
     * exactly this string.
     */
    private static final String APP_URL = "http://203.0.113.10/community/app/lido.apk";

    @Test
    public void feedbackSentAndAnEmptyOneRefused() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        Activity feedback = open(main, R.id.btn_person_feedback);
        // Submitting with no content must only raise a toast; the screen stays open.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((TextView) feedback.findViewById(R.id.feedback_content)).setText("希望增加快递代收服务");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The screen finishing is the sign that sending succeeded, so the success toast is checked
        // only after it.
        Screens.waitFor(feedback::isFinishing);
        assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPagesAndTheUpdateOfANewerVersion() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        Activity about = open(main, R.id.btn_setting_about);
        assertTrue(texts(about).contains("V1.0"));
        // Gives the about screen time to finish its background version check before the button is
        // tapped, so the toast reflects the result of that check.
        Screens.settle(300);
        about.findViewById(R.id.btn_setting_version).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertTrue(open(about, R.id.btn_function) instanceof FunctionAct);
        Activity agreement = open(about, R.id.btn_agreement);
        assertTrue(agreement instanceof AgreementAct && texts(agreement).contains("使用协议"));

        // Publishes version code 2, named 1.1, with a change note. A newly opened about screen
        // should then mark an available update.
        ProfileApi.publishApp(StandIns.community(), 2, "1.1", "修复已知问题");
        try {
            Activity newer = open(main, R.id.btn_setting_about);
            Screens.waitFor(() -> newer.findViewById(R.id.version_new_img).getVisibility() == View.VISIBLE);
            newer.findViewById(R.id.btn_setting_version).performClick();
            // The dialog appears only after the check returns, so this waits until the latest
            // dialog is showing and its confirm text names 1.1.
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_text) != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_text)).getText().toString().contains("1.1"));
            String offer = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_text)).getText().toString();
            assertTrue(offer, offer.startsWith("下载安装") && offer.endsWith("更新内容：\n修复已知问题"));
        } finally {
            // Puts version 1 back so the newer published version does not carry over into other
            // tests.
            ProfileApi.publishApp(StandIns.community(), 1, "1.0", "");
        }
    }

    @Test
    public void qrCodeAndShareTextCarryTheDownloadAddress() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        // The click is repeated inside the wait because, until the address has arrived, a tap only
        // shows a toast and starts nothing.
        Screens.waitFor(() -> {
            main.findViewById(R.id.btn_setting_share).performClick(); // a toast until the address came
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send Intent in EXTRA_INTENT, and that Intent's EXTRA_TEXT is
        // the share text.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("“i绿洲”") && text.contains(APP_URL + " 直接下载"));

        Activity ewm = open(main, R.id.btn_setting_code);
        assertTrue(ewm instanceof EwmAct);
        Bitmap qr = ((BitmapDrawable) ((ImageView) ewm.findViewById(R.id.ewm_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Turns the ARGB pixels into luminance and binarises them so QRCodeReader can decode the
        // code.
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(APP_URL, new QRCodeReader().decode(bits).getText());
    }
}
