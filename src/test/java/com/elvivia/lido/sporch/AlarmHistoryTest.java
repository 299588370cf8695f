/*
 * Opens alarm history from the alarm screen through Sporch, waits until the list shows all three
 * records, then picks a date range in the SelectDateView dialog. A valid range narrows and
 * renumbers the list. An end before the start shows a toast and leaves the list as it was. Sporch
 * is closed after every test.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Alarm history from the alarm screen: all records, then those of a date range picked in SelectDateView. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryTest {

    /**
     * Joined list text, newest record first and numbered from 1.
     */
    private static final String ALL = "1.2024-06-10 13:15:02\n厨房烟感 报警\n2.2024-05-03 21:05:40\n客厅红外 报警\n"
            + "3.2024-05-01 08:30:12\n大门门磁 报警\n";

    @After
    public void close() {
        // Shuts Sporch down so the next test starts a fresh one.
        Sporch.close();
    }

    @Test
    public void historyShowsAllRecordsThenThoseOfTheChosenDates() throws Exception {
        Activity history = open();
        View list = history.findViewById(R.id.alarm_history_list_view);
        Screens.waitFor(() -> Screens.texts(list).equals(ALL));

        // 1 to 31 May 2024 drops the 10 June record and keeps the two May records, renumbered 1
        // and 2.
        pick(history, 2024, 5, 1, 2024, 5, 31);
        assertEquals("2024-05-01  -  2024-05-31", ((TextView) history.findViewById(R.id.select_date_text)).getText().toString());
        Screens.waitFor(() -> Screens.texts(list).equals("1.2024-05-03 21:05:40\n客厅红外 报警\n2.2024-05-01 08:30:12\n大门门磁 报警\n"));
    }

    @Test
    public void anEndDateBeforeTheStartIsRefusedAndTheListStays() throws Exception {
        Activity history = open();
        View list = history.findViewById(R.id.alarm_history_list_view);
        Screens.waitFor(() -> Screens.texts(list).equals(ALL));

        // The end date of 1 May is before the start of 1 June, so the range is refused.
        pick(history, 2024, 6, 1, 2024, 5, 1);
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        // Waits a moment so a late reload would show before checking that the list is unchanged.
        Screens.settle(500);
        assertEquals(ALL, Screens.texts(list));
    }

    /** 安防, then the history icon of the alarm screen. */
    private static Activity open() throws Exception {
        SporchMainAct main = Sporch.start();
        Sporch.text(main.getWindow().getDecorView(), "安防").performClick();
        Activity alarm = Sporch.next(main);
        alarm.findViewById(R.id.alarm_history).performClick();
        return Sporch.next(alarm);
    }

    /** SelectDateView with the two dates set and 确定 pressed. */
    private static void pick(Activity history, int y1, int m1, int d1, int y2, int m2, int d2) {
        history.findViewById(R.id.select_date_layout).performClick();
        // DatePicker months count from 0, so m1 - 1 turns May (5) into 4.
        Dialog select = ShadowDialog.getLatestDialog();
        ((DatePicker) select.findViewById(R.id.start_date)).updateDate(y1, m1 - 1, d1);
        ((DatePicker) select.findViewById(R.id.end_date)).updateDate(y2, m2 - 1, d2);
        select.findViewById(R.id.btn_ok).performClick();
    }
}
