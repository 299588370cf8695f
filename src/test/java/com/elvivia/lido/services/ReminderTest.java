/*
 * Tests reminders end to end: a signed-in resident's MainAct is set up, a reminder for today's
 * weekday at 00:00 is added through the editor, and the alarm AlarmManager holds is checked, fired
 * and its toasts counted. Switching the reminder off and on in the list, and then moving it to
 * tomorrow's weekday, must change whether firing shows the note. save drives the editor and hands
 * its result back to the list, and fire clears the toasts first so each count covers one firing
 * only.
 */
package com.elvivia.lido.services;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.settle;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.zhyl.JjylAct;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reminders: set in JjylEditAct, listed and switched in JjylAct, scheduled by MainAct, shown by AlarmReceiver.
 * AlarmReceiver takes the weekday from java.util.Calendar (the JVM's clock), so the days are chosen from today's.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The note saved with the reminder; fire accepts a toast only if it shows this text.
     */
    private static final String TEXT = "按时吃降压药";

    @Test
    public void reminderIsShownOnItsDaysOnly() throws Exception {
        Resident.signIn();
        Robolectric.buildActivity(MainAct.class).setup();
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 5 modulo 7 maps Monday 2 to
        // 0 and Sunday 1 to 6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // row of today in weekdays (Monday first)
        // The shadow records every alarm the app sets, so the one MainAct schedules for the new
        // reminder can be inspected and fired.
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));

        JjylAct list = Robolectric.buildActivity(JjylAct.class).setup().get();
        list.findViewById(R.id.addr_add).performClick();
        // Hour 0 makes the reminder time already past today whatever the clock reads, which the
        // assertions on the trigger time rely on.
        save(list, next(list), today, 0);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("00:00"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // today's 00:00 has passed: the first reminder is tomorrow's, not one at once
        assertTrue(at.after(now));
        // The trigger is at most one day ahead and repeats daily; which days actually show the
        // note is left to the receiver.
        assertTrue(alarm.triggerAtTime - now.getTimeInMillis() <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Today is among the reminder's days, so firing shows exactly one toast.
        assertEquals(1, fire(alarms));

        ListView rows = list.findViewById(R.id.jjyl_list);
        // Clicking the row's status switch turns the reminder off, so firing shows nothing; the
        // second click turns it back on and one toast returns.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.jjyl_item_status).performClick();
        assertEquals(0, fire(alarms));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.jjyl_item_status).performClick();
        assertEquals(1, fire(alarms));

        rows.performItemClick(null, 0, 0);
        // Reopening row 0 keeps the time (hour -1) and selects only tomorrow's row, (today + 1) %
        // 7, which wraps Sunday 6 to Monday 0, so firing today shows nothing.
        save(list, next(list), (today + 1) % 7, -1);
        assertEquals(0, fire(alarms));
    }

    /** In the editor: hour:00, only the weekday row day (hour -1 keeps the time), a note, then 完成; back to the list. */
    private static void save(JjylAct list, Activity edit, int day, int hour) {
        // A negative hour leaves the picker as it is, so an edited reminder keeps its time.
        if (hour >= 0) {
            ((TimePicker) edit.findViewById(R.id.jjyl_edit_time)).setCurrentHour(hour);
            ((TimePicker) edit.findViewById(R.id.jjyl_edit_time)).setCurrentMinute(0);
        }
        edit.findViewById(R.id.jjyl_days_layout).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ViewGroup weekdays = days.findViewById(R.id.select_days_layout);
        // Only rows whose selected state differs from i == day are clicked, so afterwards the row
        // day is the single one selected whatever was selected before.
        for (int i = 0; i < 7; i++) {
            if (weekdays.getChildAt(i).findViewById(R.id.item_select).isSelected() != (i == day)) weekdays.getChildAt(i).performClick();
        }
        days.findViewById(R.id.btn_ok).performClick();
        edit.findViewById(R.id.jjyl_remark_layout).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.dialog_edit)).setText(TEXT);
        remark.findViewById(R.id.btn_ok).performClick();
        edit.findViewById(R.id.top_done).performClick();
        // The editor finishes itself after 完成; its result is read only once it is finishing.
        waitFor(edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        // Robolectric does not deliver an activity result by itself, so the editor's result code
        // and intent are passed to the list here.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), result);
    }

    /** Fires the scheduled reminder; how many toasts AlarmReceiver showed. */
    private static int fire(ShadowAlarmManager alarms) {
        // Clearing toasts first makes the count cover this firing alone.
        ShadowToast.reset();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle(300);
        // Any toast shown must be the reminder's note, not some other message.
        assertTrue(ShadowToast.shownToastCount() == 0 || TEXT.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.shownToastCount();
    }
}
