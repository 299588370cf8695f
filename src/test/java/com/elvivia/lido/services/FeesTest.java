/*
 * Drives three fee and repair screens through the actions the app's manifest declares, each
 * started by resolving its intent action rather than by naming a class. Every test runs after
 * signIn, so screens that load resident details find a session. Each test checks an input rule by
 * its toast, corrects the input, and follows the flow to the next screen or to completion. The
 * bill screens end in the payment dialog that payment() reads, and the repair booking ends when
 * the activity finishes and shows its success toast.
 */
package com.elvivia.lido.services;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elvivia.lido.R;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fees and house repair, opened by the actions MainFragment.toView starts. */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {

    /**
     * Runs before each test, so every screen here starts with the same resident signed in.
     */
    @Before
    public void signIn() throws Exception {
        Resident.signIn();
    }

    @Test
    public void propertyFeesCheckIdCardThenShowBillAndPayment() throws Exception {
        Activity fees = open(new Intent("com.lido.view.wyf"));
        // The resident's name appears only after the screen has loaded its data, so the test polls
        // instead of reading the view at once.
        waitFor(() -> texts(fees.getWindow().getDecorView()).contains("张伟"));
        assertTrue(texts(fees.getWindow().getDecorView()).contains("绿洲花园"));
        EditText idCard = fees.findViewById(R.id.edit_shengfenzheng);
        // This number and the one set below differ only in the final character; the screen rejects
        // this one with a toast and accepts the next, which opens the bill.
        idCard.setText("440305198001011234");
        fees.findViewById(R.id.btn_query).performClick();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        idCard.setText("440305198001011235");
        fees.findViewById(R.id.btn_query).performClick();
        // next returns the activity that the query click started.
        Activity bill = next(fees);
        String shown = texts(bill.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1-1-101") && shown.contains("2014.7") && shown.contains("200元"));
        bill.findViewById(R.id.btn_pay).performClick();
        assertTrue(payment().contains("1000"));
    }

    @Test
    public void parkingFeesShowBillAndPayment() throws Exception {
        // This screen receives the community name through the community_name extra on its intent.
        Activity fees = open(new Intent("com.lido.view.tcf").putExtra("community_name", "绿洲花园"));
        ((EditText) fees.findViewById(R.id.edit_chezhu)).setText("张伟");
        ((EditText) fees.findViewById(R.id.edit_chepai)).setText("粤B1234");
        // The plate typed above is one character shorter than the one set below; only the longer
        // one passes the screen's check and opens the bill.
        fees.findViewById(R.id.btn_query).performClick();
        assertEquals("车牌格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) fees.findViewById(R.id.edit_chepai)).setText("粤B12345");
        fees.findViewById(R.id.btn_query).performClick();
        Activity bill = next(fees);
        assertTrue(texts(bill.getWindow().getDecorView()).contains("粤B12345"));
        bill.findViewById(R.id.btn_pay).performClick();
        assertTrue(payment().contains("1100"));
    }

    @Test
    public void houseRepairIsBookedForAChosenDate() throws Exception {
        Activity repair = open(new Intent("com.lido.view.fwxs"));
        waitFor(() -> texts(repair.getWindow().getDecorView()).contains("张伟"));
        // A date two days after today keeps the test from depending on a fixed calendar day.
        LocalDate day = LocalDate.now().plusDays(2);
        repair.findViewById(R.id.select_time).performClick();
        // DatePicker counts months from 0 while LocalDate.getMonthValue counts from 1, so for a
        // day in March the picker gets 2.
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datepick)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.findViewById(R.id.btn_ok).performClick();
        // The chosen date is shown as month and day without zero padding, such as 3月5日.
        assertTrue(texts(repair.getWindow().getDecorView()).contains(day.getMonthValue() + "月" + day.getDayOfMonth() + "日"));
        repair.findViewById(R.id.btn_ok).performClick();
        // Booking without a description is refused by a toast before anything is sent.
        assertEquals("请填写报修内容", ShadowToast.getTextOfLatestToast());
        ((EditText) repair.findViewById(R.id.house_content)).setText("卫生间墙面渗水");
        repair.findViewById(R.id.btn_ok).performClick();
        // The success toast is read only after the screen has begun finishing, which is how a
        // booking completes.
        waitFor(repair::isFinishing);
        assertEquals("报修成功", ShadowToast.getTextOfLatestToast());
    }

    /** The screen the manifest gives the action, started with that intent. */
    private static Activity open(Intent intent) throws Exception {
        // Looks up the activity the manifest registers for the intent's action; when none matches,
        // r is null and the next line throws.
        ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // setup() takes the activity from create through resume with this same intent, so extras
        // such as community_name reach it.
        return Robolectric.buildActivity(Class.forName(r.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The text of the payment confirmation PayHelper shows. */
    private static String payment() {
        // Takes the most recent AlertDialog, which must still be showing; String.valueOf turns a
        // null message into the text null, which then fails the caller's contains check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }
}
