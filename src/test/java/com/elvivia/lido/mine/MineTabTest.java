/*
 * Checks what the mine tab and its sub-screens show for a seeded owner and for newly registered
 * accounts. Registration happens when mineTab is given a null password, and each such test uses
 * its own phone number so the accounts do not collide. The profile test edits fields and feeds a
 * gallery pick and a crop back through ShadowActivity results. It then saves, delivers the result
 * to MainAct, and verifies both the saved values and the uploaded avatar bytes through Mine.fetch.
 */
package com.elvivia.lido.mine;

import static com.elvivia.lido.mine.Mine.open;
import static com.elvivia.lido.mine.Mine.shows;
import static com.elvivia.lido.mine.Mine.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.main.HouseInfoAct;
import com.elvivia.lido.ui.user.ProfileAct;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The mine tab: the resident's name, community and completeness; the house; editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Test
    public void tabShowsNameCommunityAndCompleteness() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        shows(main, "磊哥");
        assertEquals("星河湾", ((TextView) main.findViewById(R.id.person_home_name)).getText().toString());
        // The seeded owner's profile is 60% complete. An unedited new account shows 20%, and a
        // fully filled profile shows 100%.
        assertTrue(texts(main).contains("资料完整度60%"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_child_manage).getVisibility());
    }

    @Test
    public void houseShowsTheRoomAndItsHandOver() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        Activity house = open(main, R.id.btn_person_home);
        assertTrue(house instanceof HouseInfoAct);
        assertEquals("星河湾", text(house, R.id.edit_xiaoqu));
        // Building, unit and room number joined by spaces.
        assertEquals("A 1 0102", text(house, R.id.edit_louhao) + " " + text(house, R.id.edit_danyuan) + " " + text(house, R.id.edit_fanghao));
        assertEquals("2016-08-18 已交房", text(house, R.id.edit_house_time) + " " + text(house, R.id.edit_house_status));
    }

    /** A newly registered, not yet certified account has its tab too (not a refusal), offering certification. */
    @Test
    public void uncertifiedAccountSeesItsTab() throws Exception {
        MainAct main = Mine.mineTab("13600000101", null);
        shows(main, "新邻居");
        assertTrue(texts(main).contains("资料完整度20%") && texts(main).contains("实名认证"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_child_manage).getVisibility());
    }

    @Test
    public void editedProfileAndAvatarShowOnTheTab() throws Exception {
        MainAct main = Mine.mineTab("13600000102", null);
        ProfileAct profile = (ProfileAct) open(main, R.id.btn_profile);
        assertEquals("新邻居", text(profile, R.id.profile_name));
        ((TextView) profile.findViewById(R.id.profile_name)).setText("阿林");
        // View id 1 is the radio button for female; the test checks it is still checked after
        // reopening below.
        profile.findViewById(1).performClick(); // 女
        ((TextView) profile.findViewById(R.id.profile_occupation)).setText("护士");
        ((TextView) profile.findViewById(R.id.profile_hobbies)).setText("游泳");
        byte[] avatar = pickAvatar(profile);

        profile.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(profile::isFinishing);
        // Hands the finished profile's result to MainAct so that it refreshes the tab.
        Screens.result(main, profile);
        shows(main, "阿林");
        assertTrue(texts(main).contains("资料完整度100%"));

        Activity again = open(main, R.id.btn_profile);
        assertTrue(((RadioButton) again.findViewById(1)).isChecked());
        assertEquals("护士 游泳", text(again, R.id.profile_occupation) + " " + text(again, R.id.profile_hobbies));
        // The reopened profile receives the avatar address as the icon extra, and fetching that
        // address must return exactly the cropped file's bytes.
        String icon = again.getIntent().getStringExtra("icon");
        assertArrayEquals(avatar, Mine.fetch(icon));
    }

    /** Picks a photo from the gallery and crops it as the system would; gives the cropped file's bytes. */
    private static byte[] pickAvatar(Activity a) throws Exception {
        a.findViewById(R.id.img_photo).performClick();
        File picked = new File(a.getCacheDir(), "avatar.png");
        // The picked file must have real contents before the gallery result is delivered.
        png(picked, 0xff3366cc);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        // Returning the picked file's Uri makes the screen start the crop request, which is read
        // next.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop output goes to the file named in EXTRA_OUTPUT, so the test writes a PNG of a
        // different colour there itself. The two colours keep the picked and cropped images
        // distinguishable.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(cropped, 0xffcc6633);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Read only after the crop result is delivered, so these are the bytes the app then
        // uploads.
        return Files.readAllBytes(cropped.toPath());
    }

    private static void png(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        // An 8 by 8 ARGB image filled with one colour, written as a lossless PNG.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
