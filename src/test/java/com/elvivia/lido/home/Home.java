package com.elvivia.lido.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.SplashAct;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Steps the home-area tests share: signing in as LoginAct leaves it, the launcher, taps, and a photo picked. */
final class Home {

    /** Signs in on the stand-in (a new account of that community when password is null) and starts the launcher: MainAct. */
    static MainAct launch(String phone, String password, String communityId) throws Exception {
        if (password == null) {
            StandIns.community();
            StandIns.post("rest/resident/getCaptcha", "mobile_no", phone, "captcha_type", "01");
            StandIns.keepSession(StandIns.post("rest/resident/register", "mobile_no", phone, "captcha", StandIns.community().captcha(phone, "01"),
                    "community_id", communityId, "nick_name", "新邻居", "password", "123456"), phone);
        } else {
            StandIns.signIn(phone, password);
        }
        Activity splash = Robolectric.buildActivity(SplashAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setup().get();
        // Waits for SplashAct to finish after starting its successor; the cast below throws if
        // that successor is not MainAct.
        Screens.waitFor(splash::isFinishing);
        return (MainAct) Screens.next(splash);
    }

    /** Like Screens.next, with the intent marshalled as the system does, so the new screen's extras are copies. */
    static Activity next(Activity from) {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Screens.parceled(shadowOf(from).getNextStartedActivity());
        // Unlike Screens.next, the controller is not recorded, so destroyBrought never tears this
        // activity down.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** Like Screens.result, with the result marshalled too. */
    static void result(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), Screens.parceled(shadowOf(to).getResultIntent()));
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only explicit intents work here, since the class comes from the intent's component.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Waits until the screen shows text. */
    static void shows(Activity a, String text) {
        Screens.waitFor(() -> texts(a).contains(text));
    }

    /** Taps the view of the latest dialog. */
    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Picks a photo from the gallery for the icon, and crops it as the system's crop screen would. */
    static void pickPhoto(Activity a, int iconId) throws Exception {
        click(a, iconId);
        clickInDialog(R.id.btn_gallery);
        File picked = new File(a.getCacheDir(), "picked.png");
        png(picked);
        // The gallery request must be the next activity started; the photo goes back as the
        // result's data Uri.
        ShadowActivity.IntentForResult gallery = startedForResult(a);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = startedForResult(a);
        // The crop request names its output file; writing a PNG there does what the crop screen
        // would.
        png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** The activity a started for a result, taken off both lists of started activities. */
    private static ShadowActivity.IntentForResult startedForResult(Activity a) {
        // A start is recorded in both the plain and the for-result lists; draining the plain one
        // keeps a later next(a) from picking up this intent.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        // An 8 by 8 bitmap of one colour is enough for a valid PNG.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
