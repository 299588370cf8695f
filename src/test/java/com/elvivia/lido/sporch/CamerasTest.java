/*
 * Drives the monitor screen from the home tab's 监控 tile. It checks that the list shows the
 * gateway's two cameras, that the surface starts on the first camera's port, and that choosing the
 * second camera switches both the port and the picture. Sporch.close after the test tears down
 * what Sporch.start brought up.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.ListView;

import com.android.sdk.widget.SdkSurface;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cameras: the gateway's list, the first one shown at once, and the frames of the one chosen next. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void listsTheCamerasAndShowsTheChosenOnesFrames() throws Exception {
        SporchMainAct main = Sporch.start();
        Sporch.text(main.getWindow().getDecorView(), "监控").performClick();
        Activity monitor = Sporch.next(main);
        ListView list = monitor.findViewById(R.id.monitor_list_view);
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals("前门摄像头\n车库摄像头\n", Screens.texts(list));

        SdkSurface cam = monitor.findViewById(R.id.cam_surface_view);
        // The surface is bound to the first camera before any item is tapped. The pixel at (5,5)
        // of its frame is kept so the two streams can be told apart.
        Screens.waitFor(() -> cam.getWan_port() == 49014);
        int front = Sporch.frame(cam).getPixel(5, 5);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Screens.waitFor(() -> cam.getWan_port() == 49016);
        // The port switch alone does not show that the new stream has drawn, so the test also
        // waits for the sampled pixel to change.
        Screens.waitFor(() -> Sporch.frame(cam).getPixel(5, 5) != front);
        int garage = Sporch.frame(cam).getPixel(5, 5);
        // Settling for a second and sampling again checks that the picture stays on the chosen
        // camera. The non-zero check rules out a blank frame.
        Screens.settle(1000);
        assertEquals(garage, Sporch.frame(cam).getPixel(5, 5));
        assertNotEquals(0, garage);
    }
}
