/*
 * Books the meeting room as the signed-in resident. The instructions are agreed to once, and later
 * entries go straight to the list. A booking made for tomorrow appears in my bookings and is
 * cancelled there. A second booking overlapping the first is refused, and so is a length the
 * room's rule does not list, checked through FacilityRuleUtil. room and book drive the list and
 * the date, time and length pickers, and rowOf finds a booking by name and time.
 */
package com.elvivia.lido.services;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.Facility;
import com.elvivia.lido.help.FacilityRuleUtil;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.ui.yanshi.WyfwAct;
import com.elvivia.lido.ui.yytp.MyReserveAct;
import com.elvivia.lido.ui.yytp.YyListAct;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facility bookings: the instructions once, book the meeting room (hours 1.5 or 3, 08:30-18:00), my bookings, cancel. */
@RunWith(RobolectricTestRunner.class)
public class FacilityTest {

    /**
     * Evaluated once when the class loads; tomorrow keeps every booking date in the future
     * whatever the time of day.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    @Before
    public void signIn() throws Exception {
        // The session is needed before any facility screen is built.
        Resident.signIn();
    }

    @Test
    public void bookingIsListedAndCancelled() {
        Activity host = Robolectric.buildActivity(WyfwAct.class).setup().get();
        // The instructions are started from the main fragment's helper, with WyfwAct only as the
        // host.
        MainFragment.getFacilityInstruction(host);
        Activity instruction = next(host);
        waitFor(() -> texts(instruction.getWindow().getDecorView()).contains("仅供本小区已认证业主"));
        instruction.findViewById(R.id.btn_agree).performClick();
        // Agreeing leads to the facility list.
        assertTrue(next(instruction) instanceof YyListAct);
        // A second call skips the instructions already agreed to and opens the list at once, which
        // room then uses.
        MainFragment.getFacilityInstruction(host);
        Activity detail = room(next(host));

        // Hour 09 with the first length, 1.5 hours, makes the slot 09:00-10:30 shown on the
        // result.
        book(detail, "09", 0);
        Activity result = next(detail);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(result.getWindow().getDecorView()).contains("09:00-10:30多功能会议室"));
        result.findViewById(R.id.btn_look).performClick();
        MyReserveAct mine = (MyReserveAct) next(result);
        ListView list = mine.findViewById(R.id.my_reserve_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int row = rowOf(list, "09:00-10:30");
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_yy).performClick();
        waitFor(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the cancellation the booking's row is gone, and rowOf gives -1 when nothing
        // matches.
        assertEquals(-1, rowOf(list, "09:00-10:30"));
    }

    @Test
    public void overlappingBookingIsRefused() {
        Activity detail = room(Robolectric.buildActivity(YyListAct.class).setup().get());
        book(detail, "14", 0);
        // This only takes the result screen off the queue of started screens; the booking was
        // already made by the tap.
        next(detail);
        Activity again = room(Robolectric.buildActivity(YyListAct.class).setup().get());
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("14:00-15:30"));
        // A start of 15:00 falls inside the 14:00-15:30 booking, so it is refused.
        book(again, "15", 0);
        waitFor(() -> "该时段已被预约，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
        // A refused booking starts no screen.
        assertTrue(shadowOf(again).peekNextStartedActivity() == null);
    }

    /** The room's rule lists 1.5 and 3 hours: one hour is refused although "1.5" contains "1". */
    @Test
    public void durationTheRuleDoesNotListIsRefused() {
        Activity yy = Robolectric.buildActivity(YyListAct.class).setup().get();
        ListView list = yy.findViewById(R.id.yy_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Facility room = (Facility) list.getAdapter().getItem(1);
        // 09:00-10:00 lasts one hour, which matches neither 1.5 nor 3, so check returns false and
        // toasts.
        assertFalse(FacilityRuleUtil.check(yy, TOMORROW.toString(), "09:00", "10:00", room.getRule_list()));
        assertEquals("预约时长超过可选时长", ShadowToast.getTextOfLatestToast());
        // 09:00-10:30 lasts 1.5 hours, which the rule lists, so check accepts it.
        assertTrue(FacilityRuleUtil.check(yy, TOMORROW.toString(), "09:00", "10:30", room.getRule_list()));
    }

    /** From the facility list, the meeting room's booking screen. */
    private static Activity room(Activity yy) {
        ListView list = yy.findViewById(R.id.yy_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Of the two facilities the meeting room is at position 1; its booking button is tapped on
        // a row built fresh by getView.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_yy).performClick();
        return next(yy);
    }

    /** Tomorrow at hour:00 with the duration at index duration (1.5 hours first), then 预约. */
    private static void book(Activity detail, String hour, int duration) {
        detail.findViewById(R.id.select_date_btn).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datepick)).updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        date.findViewById(R.id.btn_ok).performClick();
        detail.findViewById(R.id.select_time_btn).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.timepick)).setCurrentHour(Integer.parseInt(hour));
        ((TimePicker) time.findViewById(R.id.timepick)).setCurrentMinute(0);
        // The minute is set to 0, so every slot starts on the hour.
        time.findViewById(R.id.btn_ok).performClick();
        ((android.widget.RadioGroup) detail.findViewById(R.id.select_time_radio)).check(duration);
        detail.findViewById(R.id.btn_yy).performClick();
    }

    private static int rowOf(ListView list, String time) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Facility f = (Facility) list.getAdapter().getItem(i);
            // A booking matches only when both the room name and the exact time string agree.
            if ("多功能会议室".equals(f.getFacility_name()) && f.getFacility_time().equals(time)) return i;
        }
        return -1;
    }
}
