/*
 * Shared by the service tests. signIn gives screens that need a session a signed-in resident, and
 * pickImage completes the gallery pick that image buttons start, so a screen can be given a photo
 * without a real gallery.
 */
package com.elvivia.lido.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elvivia.lido.R;
import com.elvivia.lido.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in resident of these tests and the gallery pick the screens ask for. */
final class Resident {

    /** 张伟, certified owner of 绿洲花园 1栋1单元101 in the stand-in's seed. */
    static final String PHONE = "13800000001";

    /** Signs in through the stand-in's login and keeps the session as LoginAct.saveUserInfo does. */
    static void signIn() throws Exception {
        StandIns.signIn(PHONE, "123456");
    }

    /** With the image dialog that act just opened, picks the gallery and answers the pick with a PNG file. */
    static void pickImage(Activity act) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_gallery).performClick();
        // Takes the gallery start together with its intent, so the answer below reaches the
        // activity's result handling for that request.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // Also takes the next intent off the plain started-activity queue.
        shadowOf(act).getNextStartedActivity();
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 bitmap compressed as PNG gives the screen a small, readable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file's URI as data is the answer a gallery pick returns.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}
