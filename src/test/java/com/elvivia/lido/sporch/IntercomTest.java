/*
 * Drives the intercom screens against a gateway reached through Sporch: the call list built from
 * the gateway's units, calls that set the gateway's call record to connected and remove it on
 * hang-up, door stations that show their video and open a door, and a gateway-started call that
 * rings through MonitorService and opens NormalCallActivity. Each test waits on the state the
 * gateway keeps in its db JSON, and close runs after every test. The call helper opens the list
 * from the main screen and starts the call at a given grid position.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sdk.call.CallAgent;
import com.android.sdk.widget.SdkSurface;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Intercom: the call list from the gateway's units, calls to an indoor and a door station, an incoming call. */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void callsAnIndoorStationFromTheCallList() throws Exception {
        Activity call = call(Sporch.start(), 1);
        assertEquals("H102", ((TextView) call.findViewById(R.id.tv_call_name)).getText().toString());
        // The gateway's call record must reach connected before the timer is checked.
        Screens.waitFor(() -> "connected".equals(Sporch.gateway().db.getAsJsonObject("call").get("state").getAsString()));
        // The timer shows minutes:seconds without padding the seconds, so one second reads 0:1.
        Screens.waitFor(() -> "0:1".equals(((TextView) call.findViewById(R.id.tv_call_time)).getText().toString()));
        // connected reported again during the call: the timer restarts and still counts one second a second
        CallAgent.getInstance().onCallStateChanged(0, 4, 0, 0, "H102", "H102", 200);
        // Advancing the main looper 3.5 seconds after the restart gives three whole ticks, 0:3; a
        // timer that kept its earlier count, or ran twice, would show a different value.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("0:3", ((TextView) call.findViewById(R.id.tv_call_time)).getText().toString());
        call.findViewById(R.id.ll_call_hangup).performClick();
        Screens.waitFor(call::isFinishing);
        // Hanging up must remove the call record from the gateway, not only close the screen.
        assertFalse(Sporch.gateway().db.has("call"));
    }

    @Test
    public void callsDoorStationsWithTheirVideoAndOpensTheirDoors() throws Exception {
        SporchMainAct main = Sporch.start();
        Activity unit = call(main, 2);
        SdkSurface video = unit.findViewById(R.id.imageview_call_info);
        // Each door station streams on its own port: 49004 here, 49008 for the station called
        // below.
        assertEquals(49004, video.getWan_port());
        assertEquals(320, Sporch.frame(video).getWidth());
        unit.findViewById(R.id.btn_open_door).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("1234");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // opened reads the gateway's per-door count; door 0 belongs to this station.
        Screens.waitFor(() -> opened(0) == 1);
        unit.findViewById(R.id.ll_call_hangup).performClick();
        Screens.waitFor(unit::isFinishing);

        Activity villa = call(main, 3);
        assertEquals(49008, ((SdkSurface) villa.findViewById(R.id.imageview_call_info)).getWan_port());
        // No password dialog is answered here, yet the count of door 1 must still reach 1.
        villa.findViewById(R.id.btn_open_door).performClick();
        Screens.waitFor(() -> opened(1) == 1);
    }

    @Test
    public void anIncomingCallRingsAndOpensTheCallScreen() throws Exception {
        SporchMainAct main = Sporch.start();
        // The gateway starts the call, so the call screen opens without any click in the app.
        Sporch.gateway().call("H102");
        Activity call = Sporch.next(main);
        assertTrue(call instanceof NormalCallActivity);
        assertEquals("H102", ((TextView) call.findViewById(R.id.tv_call_name)).getText().toString());
        // The bell player is a private field of MonitorService, so it is read by reflection from
        // the running service.
        Field f = MonitorService.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        SoundPool bell = (SoundPool) f.get(Sporch.service(MonitorService.class));
        // Reporting the bell as loaded lets the service's load-complete handling run, after which
        // the bell must have been played.
        shadowOf(bell).notifyResourceLoaded(R.raw.bell, true);
        assertTrue(shadowOf(bell).wasResourcePlayed(R.raw.bell));

        call.findViewById(R.id.ll_call_accept).performClick();
        Screens.waitFor(() -> "connected".equals(Sporch.gateway().db.getAsJsonObject("call").get("state").getAsString()));
        // Once accepted, the accept button is hidden.
        Screens.waitFor(() -> call.findViewById(R.id.ll_call_accept).getVisibility() == View.INVISIBLE);
        // A hang-up from the gateway's side must finish the call screen too.
        Sporch.gateway().hangUp();
        Screens.waitFor(call::isFinishing);
    }

    /** 对讲, then the unit at position i of the call list (H101, H102, D1, b1, 102: the own 101 left out). */
    static Activity call(SporchMainAct main, int i) {
        // The call list needs MonitorService's static unit list, which stays null until it has
        // been filled.
        Screens.waitFor(() -> MonitorService.synchronizeUnitInfoList != null);
        Sporch.text(main.getWindow().getDecorView(), "对讲").performClick();
        Activity list = Sporch.next(main);
        GridView grid = list.findViewById(R.id.call_grid_view);
        Screens.waitFor(() -> grid.getChildCount() == 5);
        // Positions follow this order: 1 is H102, 2 is D1, 3 is b1.
        assertEquals("H101\nH102\nD1\nb1\n102\n", Screens.texts(grid));
        grid.performItemClick(grid.getChildAt(i), i, i);
        return Sporch.next(list);
    }

    private static int opened(int door) {
        // The opened count of the door at that index in the gateway's doors array.
        return Sporch.gateway().db.getAsJsonArray("doors").get(door).getAsJsonObject().get("opened").getAsInt();
    }
}
