/*
 * Opens three device lists from the home tiles and checks that taps on their rows and dialogs
 * change the device values in the gateway's JSON db, and that the screens follow those values
 * back. open starts the next activity through Sporch.next, tap clicks a list row, and value reads
 * a device's value by id. Replies arrive asynchronously, so every check polls with Screens.waitFor
 * until the gateway or the view catches up.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdk.network.PPResponse.DeviceInfo;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Devices from the home tiles: lights on and off, a curtain, an air conditioner, as the gateway holds them. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void lightsCurtainAndAirConditionerFollowTheTaps() throws Exception {
        SporchMainAct main = Sporch.start();

        Activity lights = open(main, "灯光");
        ListView list = lights.findViewById(R.id.device_List_view);
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals("客厅灯\n卧室灯\n", Screens.texts(list));
        // The icons' selected state comes from the gateway's seed: the first light starts on and
        // the second off.
        assertTrue(row(list, 0).findViewById(R.id.device_item_icon).isSelected());
        assertFalse(row(list, 1).findViewById(R.id.device_item_icon).isSelected());
        // Tapping the second row toggles that light. The test waits for the gateway value first
        // and the icon second, because the row repaints only after the reply.
        tap(list, 1);
        Screens.waitFor(() -> value("L02").equals("on"));
        Screens.waitFor(() -> row(list, 1).findViewById(R.id.device_item_icon).isSelected());
        tap(list, 1);
        Screens.waitFor(() -> value("L02").equals("off"));

        Activity curtains = open(main, "窗帘");
        ListView curtainList = curtains.findViewById(R.id.device_List_view);
        Screens.waitFor(() -> curtainList.getChildCount() == 1);
        tap(curtainList, 0);
        // A curtain row opens a dialog rather than an activity, so it is taken as the latest
        // dialog. Its three buttons each set the stored value to open, stop or close.
        Dialog curtain = ShadowDialog.getLatestDialog();
        curtain.findViewById(R.id.curtain_open).performClick();
        Screens.waitFor(() -> value("C01").equals("open"));
        curtain.findViewById(R.id.curtain_stop).performClick();
        Screens.waitFor(() -> value("C01").equals("stop"));
        curtain.findViewById(R.id.curtain_close).performClick();
        Screens.waitFor(() -> value("C01").equals("close"));

        Activity acs = open(main, "空调");
        ListView acList = acs.findViewById(R.id.device_List_view);
        Screens.waitFor(() -> acList.getChildCount() == 1);
        tap(acList, 0);
        Dialog ac = ShadowDialog.getLatestDialog();
        // The dialog starts from the stored temperature. The value string holds power, temperature
        // and mode, e.g. ac_up turns on,24,warm into on,25,warm, and ac_off keeps the temperature
        // and mode while switching power off.
        assertEquals("24℃", ((TextView) ac.findViewById(R.id.ac_temp)).getText().toString());
        ac.findViewById(R.id.ac_warm).performClick();
        Screens.waitFor(() -> value("A01").equals("on,24,warm"));
        ac.findViewById(R.id.ac_up).performClick();
        Screens.waitFor(() -> value("A01").equals("on,25,warm"));
        assertEquals("25℃", ((TextView) ac.findViewById(R.id.ac_temp)).getText().toString());
        ac.findViewById(R.id.ac_off).performClick();
        Screens.waitFor(() -> value("A01").equals("off,25,warm"));
        // Choosing a mode while the unit is off turns it back on with the kept temperature, giving
        // on,25,cold.
        ac.findViewById(R.id.ac_cold).performClick();
        Screens.waitFor(() -> value("A01").equals("on,25,cold"));

        // the gateway's status push updates the list, from which the dialog opens again
        ac.dismiss();
        // The adapter's DeviceInfo must hold the pushed value before the row is tapped again.
        // Otherwise the reopened dialog would start from the older temperature.
        Screens.waitFor(() -> "on,25,cold".equals(((DeviceInfo) acList.getAdapter().getItem(0)).deviceValue));
        tap(acList, 0);
        assertEquals("25℃", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ac_temp)).getText().toString());
    }

    /** A tile of the home tab opens DevicesAct for its type. */
    private static Activity open(SporchMainAct main, String tile) {
        Sporch.text(main.getWindow().getDecorView(), tile).performClick();
        return Sporch.next(main);
    }

    private static View row(ListView list, int i) {
        return list.getChildAt(i);
    }

    /**
     * The row view is passed with its index as both position and id.
     */
    private static void tap(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }

    /**
     * Scans the gateway's devices array for the matching id and returns its value as a string; an
     * id not in the array gives null.
     */
    private static String value(String device) {
        for (com.google.gson.JsonElement d : Sporch.gateway().db.getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(device)) return d.getAsJsonObject().get("value").getAsString();
        }
        return null;
    }
}
