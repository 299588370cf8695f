package com.elvivia.lido.home;

import static com.elvivia.lido.home.Home.click;
import static com.elvivia.lido.home.Home.shows;
import static com.elvivia.lido.home.Home.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.MainAct;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Events: list, detail, sign-up, like and comments; an ended event and one ending at noon seen in the morning. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    private static Activity detail(Activity list, String name) {
        Screens.clickItem((ListView) list.findViewById(R.id.event_list), name);
        Activity detail = Screens.next(list);
        // The people count is filled in from the reply, so a non-empty count marks the detail as
        // loaded.
        Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_event_people)).getText().length() > 0);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpLikeAndComment() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        click(main, R.id.home_menu_9);
        Activity list = Screens.next(main);
        ListView events = list.findViewById(R.id.event_list);
        Screens.waitFor(() -> Screens.items(events).contains("春季植树活动"));
        // An event of another community must not be listed.
        assertFalse(Screens.items(events).contains("星河湾邻里音乐会"));
        Activity detail = detail(list, "端午包粽子亲子活动");
        assertEquals("我要报名", text(detail, R.id.tv_to_sign));
        // The count reads signed-up over limit, so signing up below raises 1 to 2.
        assertEquals("1/30人", text(detail, R.id.tv_event_people));

        Screens.settle(1000); // the screen takes one such tap a second
        click(detail, R.id.tv_to_sign);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remarks)).setText("大人两名");
        Home.clickInDialog(R.id.submit);
        Screens.waitFor(() -> "已报名".equals(text(detail, R.id.tv_to_sign)));
        assertEquals("2/30人", text(detail, R.id.tv_event_people));

        Screens.settle(1000);
        click(detail, R.id.prise);
        Screens.waitFor(() -> "2".equals(text(detail, R.id.prise_txt)));

        Screens.settle(1000);
        click(detail, R.id.comment);
        Activity comments = Screens.next(detail);
        shows(comments, "去年的活动很好玩！");
        Home.type(comments, R.id.editContent, "全家都来");
        click(comments, R.id.send);
        shows(comments, "阿伟:");
        // A new comment is expected above the older ones.
        assertTrue(texts(comments).indexOf("全家都来") < texts(comments).indexOf("去年的活动很好玩！"));
        comments.finish();
        // The comments screen is finished and its result handed back by hand, after which the
        // detail updates its comment count.
        Screens.result(detail, comments);
        Screens.waitFor(() -> "2".equals(text(detail, R.id.comment_text)));
    }

    @Test
    public void endedEventAndNoonEventSeenInTheMorning() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 10:00: the event of today 08:30-12:30 is on, the one of a month ago ended
        // in whole minutes: TimeZone takes no offset with seconds and would fall back to GMT
        int offset = (10 * 3600 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay()) / 60 * 60;
        // Folds the offset into plus or minus 12 h. At 23:00 UTC it would be -46800, which becomes
        // 39600 (+11 h): still 10:00, on the next day.
        offset = offset > 12 * 3600 ? offset - 86400 : offset < -12 * 3600 ? offset + 86400 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset)));
        try {
            MainAct main = Home.launch("13800000001", "123456", null);
            click(main, R.id.home_menu_9);
            Activity list = Screens.next(main);
            Activity ended = detail(list, "春季植树活动");
            assertEquals("已结束", text(ended, R.id.tv_to_sign));
            assertFalse(ended.findViewById(R.id.tv_to_sign).isEnabled());

            Activity noon = detail(list, "社区义诊");
            assertTrue(text(noon, R.id.tv_event_time).endsWith(" 12:30:00"));
            assertEquals("我要报名", text(noon, R.id.tv_to_sign));
            assertTrue(noon.findViewById(R.id.tv_to_sign).isEnabled());
        } finally {
            // Restored in finally, so later tests in this JVM see the original zone.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone)); // joda keeps the zone it first saw
        }
    }
}
