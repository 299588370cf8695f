/*
 * Tests the door features reached from MainAct's top scan menu, with a signed-in resident. menu
 * opens the popup and taps an item by its text, and doorList waits for the lock list dialog and
 * checks its names against DOORS. The tests open a door from the list, and switch opening modes
 * while watching MainAct add and drop its accelerometer listener. They also give ScanAct a
 * synthetic camera frame holding a QR code, to check that one code opens a door while another
 * shows the result screen.
 */
package com.elvivia.lido.home;

import static com.elvivia.lido.home.Home.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.help.LockHelper;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.main.ScanAct;
import com.elvivia.lido.ui.main.ScanResultAct;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The home tab's door menu: the lock list, the opening mode MainAct then uses, and a door's QR code scanned. */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    private static final String[] DOORS = {"小区东门", "1栋1单元门", "地下车库"};

    /**
     * Taps the scan button to open the popup menu, then taps the list item whose texts contain
     * item.
     */
    private static void menu(MainAct main, String item) {
        click(main, R.id.top_scan);
        Screens.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.more_list_view), item);
    }

    private static AlertDialog doorList() {
        // the latest AlertDialog with a list (the loading one shows first)
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog doors = ShadowAlertDialog.getLatestAlertDialog();
        // Dialog items may be CharSequences, so they are turned into strings before being compared
        // with DOORS.
        assertArrayEquals(DOORS, Arrays.stream(shadowOf(doors).getItems()).map(String::valueOf).toArray());
        return doors;
    }

    @Test
    public void lockListOpensTheChosenDoor() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        menu(main, "按钮开门");
        // Index 1 is the second door; success is judged only by the toast.
        shadowOf(doorList()).clickOnItem(1);
        Screens.waitFor(() -> ShadowToast.showedToast("开门成功"));
    }

    @Test
    public void shakeModeChosenIsTheOneMainActUses() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding an accelerometer gives the shake mode a sensor to listen to.
        sensors.addSensor(accelerometer);
        // Nothing is listening before any mode is chosen here.
        assertTrue(sensors.getListeners().isEmpty());

        menu(main, "设置开门方式");
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.open_door_group)).check(R.id.open_door_shake);
        // Checking the radio button stores the mode at once, without closing the dialog.
        assertEquals(LockHelper.TYPE_SHAKE, PreferenceManager.getDefaultSharedPreferences(main).getString(LockHelper.PRE_OPEN_DOOR_TYPE, null));
        // MainAct picks up the stored mode asynchronously, so the test waits for its listener.
        Screens.waitFor(() -> sensors.getListeners().size() == 1);
        // A strong jolt along x, well above the 9.8 on z. The doorList call after it expects this
        // to bring up the lock list, which is checked and then dismissed.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {30f, 0f, 9.8f}).build());
        doorList().dismiss();

        menu(main, "设置开门方式");
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.open_door_group)).check(R.id.open_door_button);
        // Switching back to button mode must remove the listener.
        Screens.waitFor(() -> sensors.getListeners().isEmpty());
    }

    @Test
    public void scanDoorCodeOpensItAndOtherCodesShow() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        // The text ends with the current time in milliseconds after an ampersand; the success
        // toast then confirms that ScanAct treated it as a door code.
        Activity scan = scan(main, "ovu03" + "5CCF7F100102&" + System.currentTimeMillis());
        Screens.waitFor(() -> ShadowToast.showedToast("开门成功"));
        assertTrue(scan.isFinishing());

        // Any other text goes to ScanResultAct, which shows it as it is, and the wrong-code toast
        // must not appear.
        scan = scan(main, "http://example.com/coupon/88");
        Activity result = Screens.next(scan);
        assertTrue(result instanceof ScanResultAct);
        assertEquals("http://example.com/coupon/88", ((TextView) result.findViewById(R.id.tv_qr_result)).getText().toString());
        assertFalse(ShadowToast.showedToast("请确认二维码是否正确"));
    }

    /** Opens ScanAct from the menu and hands its camera one preview frame (NV21) showing the QR code of text. */
    private static Activity scan(MainAct main, String text) throws Exception {
        menu(main, "扫码开门");
        ScanAct scan = (ScanAct) Screens.next(main);
        // The camera is private to ScanAct's camera manager, so it is reached by reflection;
        // renaming either field breaks this helper.
        Camera camera = (Camera) field(field(scan, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds a full-size luma plane followed by a half-size interleaved chroma
        // plane, so 640 by 480 needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 0xff makes the frame white, and the chroma value 0x80 is neutral, so the picture
        // has no colour.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // Centres the code in the preview. With a 300 by 300 code on a 640 by 480 preview, it
        // starts at column 170, row 90. The preview must be at least as large as the code.
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules set luma to 0; only the luma plane is written.
                if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // Delivers the frame through the preview callback ScanAct registered, as a camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        // In both cases the tests use, ScanAct finishes after decoding, which marks the frame as
        // handled.
        Screens.waitFor(scan::isFinishing);
        return scan;
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
