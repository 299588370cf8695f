/*
 * Raises an alarm on a detect point of the Sporch gateway and follows it into AlarmResultAct,
 * checking the red point, the sound AlarmService plays and that disarming resets the gateway
 * profile. A second alarm then opens the screen again. The service's SoundPool is private, so it
 * is read by reflection.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An alarm on a detect point opens AlarmResultAct with the alarm sound; disarming there ends the alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void alarmOpensTheAlarmScreenWithSoundAndDisarmingEndsIt() throws Exception {
        SporchMainAct main = Sporch.start();
        // The security password is stored under AlarmResultAct.PRE_SECURITY_PWD before any alarm
        // screen opens.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(AlarmResultAct.PRE_SECURITY_PWD, "1234").commit();
        // The gateway starts at currentProfile 1; after disarming, the test expects 0.
        Sporch.gateway().db.addProperty("currentProfile", 1);

        Sporch.gateway().raiseAlarm(2);
        Activity alarm = Sporch.next(main);
        assertTrue(alarm instanceof AlarmResultAct);
        // The default -1 makes a missing alarmDetectId fail instead of matching 2.
        assertEquals(2, alarm.getIntent().getByteExtra("alarmDetectId", (byte) -1));
        View grid = alarm.findViewById(R.id.detect_grid_view);
        Screens.waitFor(() -> Screens.texts(grid).contains("阳台窗磁"));
        assertEquals(alarm.getResources().getColor(R.color.red), ((TextView) Sporch.text(grid, "阳台窗磁")).getCurrentTextColor());
        // notifyResourceLoaded fires the pool's load listener for R.raw.alarm, after which the
        // test expects that sound played.
        SoundPool sound = sound(Sporch.service(AlarmService.class));
        shadowOf(sound).notifyResourceLoaded(R.raw.alarm, true);
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.alarm));

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("是否解除保全？"));
        // Waits until profile_category shows 解除保全 before confirming in the dialog.
        Screens.waitFor(() -> Screens.texts(alarm.findViewById(R.id.profile_category)).contains("解除保全"));
        confirm.findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(() -> Sporch.gateway().db.get("currentProfile").getAsInt() == 0);

        // the service ended that alarm: the next one opens the screen again
        Screens.settle(300);
        Sporch.gateway().raiseAlarm(3);
        assertEquals(3, Sporch.next(main).getIntent().getByteExtra("alarmDetectId", (byte) -1));
    }

    /**
     * Reads AlarmService's private mSoundPool; renaming that field breaks this test.
     */
    private static SoundPool sound(AlarmService service) throws ReflectiveOperationException {
        Field f = AlarmService.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(service);
    }
}
