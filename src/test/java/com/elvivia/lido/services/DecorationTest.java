/*
 * Checks decoration from the signed-in resident's side: applying with project types and three
 * certificate images, the fee preview, the history, and asking for inspection of an approved
 * entry. The same certificate image step appears on DecorationManagerAct and on
 * CertificationUploadAct, and both are checked so that deleting one image frees only its own
 * certificate. Images are added by tapping a certificate's add_img and answering the picker
 * through Resident.pickImage.
 */
package com.elvivia.lido.services;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.CertificationEntity;
import com.elvivia.lido.entity.DecorationHistoryEntity;
import com.elvivia.lido.ui.decoration.CertificationUploadAct;
import com.elvivia.lido.ui.decoration.DecorationHistoryAct;
import com.elvivia.lido.ui.decoration.DecorationManagerAct;
import com.elvivia.lido.widget.ImageViewDel;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Decoration: apply, see the fees, the history and its detail, ask for the inspection. */
@RunWith(RobolectricTestRunner.class)
public class DecorationTest {

    @Before
    public void signIn() throws Exception {
        // Every test needs a session, so signing in runs before each one.
        Resident.signIn();
    }

    @Test
    public void applicationShowsPricesThenHistory() throws Exception {
        DecorationManagerAct act = Robolectric.buildActivity(DecorationManagerAct.class).setup().get();
        ViewGroup groups = act.findViewById(R.id.container);
        // The three certificate groups are built from loaded data, so the test waits for all of
        // them before using any.
        waitFor(() -> groups.getChildCount() == 3);
        ((EditText) act.findViewById(R.id.name)).setText("刘洋");
        ((EditText) act.findViewById(R.id.phone)).setText("13900000011");
        ((EditText) act.findViewById(R.id.count)).setText("3");
        ((EditText) act.findViewById(R.id.company_name)).setText("安居装饰");
        act.findViewById(R.id.selectPro).performClick();
        // The project types come in a popup window, which Robolectric records as the application's
        // latest.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = pop.getContentView().findViewById(R.id.gridView);
        waitFor(() -> types.getAdapter().getCount() == 4);
        types.performItemClick(null, 0, 0);
        // Picking items 0 and 2 and then submitting joins their names with a slash, in list order.
        types.performItemClick(null, 2, 0);
        pop.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("水电改造/地面铺装", ((TextView) act.findViewById(R.id.selectTxt)).getText().toString());
        // Every certificate needs an image before submitting; deleteFirstOfThree shows what
        // happens when one lacks it.
        for (int i = 0; i < 3; i++) addImage(act, groups, i);
        ((CheckBox) act.findViewById(R.id.checkbox)).setChecked(true);
        act.findViewById(R.id.submit).performClick();

        Activity preview = next(act);
        // The preview's fee is per certificate: the 3 typed into count shows as 10元 × 3张.
        waitFor(() -> texts(preview.getWindow().getDecorView()).contains("10元  * 3张"));
        assertTrue(texts(preview.getWindow().getDecorView()).contains("选缴"));
        // top_text on the preview goes on to the history, which has to list the project just
        // applied for.
        preview.findViewById(R.id.top_text).performClick();
        Activity history = next(preview);
        waitFor(() -> texts(history.getWindow().getDecorView()).contains("水电改造/地面铺装"));
    }

    @Test
    public void inspectionOfApprovedOneKeepsCertificateRows() {
        Activity history = Robolectric.buildActivity(DecorationHistoryAct.class).setup().get();
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        int approved = 0;
        while (!"9201".equals(((DecorationHistoryEntity) list.getAdapter().getItem(approved)).getDecoration_id())) approved++;
        list.performItemClick(null, approved, 0);
        Activity detail = next(history);
        ViewGroup rows = detail.findViewById(R.id.container);
        View submit = detail.findViewById(R.id.submit);
        // The certificate rows are awaited before the submit button is checked, so the detail has
        // fully loaded.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        waitFor(() -> submit.getVisibility() == View.GONE);
        assertEquals("验收申请提交成功", ShadowToast.getTextOfLatestToast());
        // A successful inspection request hides submit but leaves the three certificate rows in
        // place.
        assertEquals(3, rows.getChildCount());
    }

    /** Deleting one certificate's image frees that certificate only (both copies of the step). */
    @Test
    public void deletingAnImageClearsOnlyItsCertificate() throws Exception {
        DecorationManagerAct act = Robolectric.buildActivity(DecorationManagerAct.class).setup().get();
        // The manager screen's image step is checked first, and the upload screen's separately
        // below.
        deleteFirstOfThree(act);

        Intent host = new Intent(RuntimeEnvironment.getApplication(), CertificationUploadAct.class);
        CertificationUploadAct upload = Robolectric.buildActivity(CertificationUploadAct.class, host).setup().get();
        ViewGroup groups = deleteFirstOfThree(upload);
        upload.findViewById(R.id.top_text).performClick();
        // After the deletion, returning via top_text is refused because one certificate has no
        // image.
        assertEquals("证件还未上传完成", ShadowToast.getTextOfLatestToast());
        addImage(upload, groups, 0);
        upload.findViewById(R.id.top_text).performClick();
        // With the image added back, top_text returns all three certificates as the parcelable
        // list data.
        ArrayList<CertificationEntity> data = shadowOf(upload).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(3, data.size());
    }

    /** Adds an image to each of the three certificates, then deletes the first one's. */
    private static ViewGroup deleteFirstOfThree(Activity act) throws Exception {
        ViewGroup groups = act.findViewById(R.id.container);
        waitFor(() -> groups.getChildCount() == 3);
        for (int i = 0; i < 3; i++) addImage(act, groups, i);
        // The first certificate's image is the first child of its img_root.
        ViewGroup first = groups.getChildAt(0).findViewById(R.id.img_root);
        View img = first.getChildAt(0);
        assertTrue(img instanceof ImageViewDel);
        img.performLongClick();
        // The long press comes first, and the click on the same ImageViewDel then removes it.
        img.performClick();
        assertEquals(View.VISIBLE, groups.getChildAt(0).findViewById(R.id.add_img).getVisibility());
        // Only the first certificate's add button comes back; the third still has its image, so
        // its button stays hidden.
        assertEquals(View.GONE, groups.getChildAt(2).findViewById(R.id.add_img).getVisibility());
        return groups;
    }

    private static void addImage(Activity act, ViewGroup groups, int group) throws Exception {
        groups.getChildAt(group).findViewById(R.id.add_img).performClick();
        // add_img starts image picking, which pickImage then answers for the screen.
        Resident.pickImage(act);
    }
}
