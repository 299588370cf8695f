/*
 * Checks registration from the launcher. The right user and password land on the home tab with the
 * gateway's scenes; a wrong password leaves the register screen open with an error toast and no
 * session.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.sdk.network.PPManager;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering from the smart-home launcher: the gateway's user and password, then SIP, then the home tab. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void registeredUserReachesTheHomeWithTheGatewaysScenes() throws Exception {
        SporchMainAct main = Sporch.start();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        View scenes = main.findViewById(R.id.scene_category);
        // The scene row fills in only after the gateway answers, so it is polled.
        Screens.waitFor(() -> Screens.texts(scenes).equals("外出\n在家\n场景3\n场景4\n场景5\n"));
    }

    @Test
    public void wrongPasswordIsRefusedByTheGateway() throws Exception {
        // This test skips Sporch.start, so the gateway is reset by hand before registering with
        // the wrong password.
        Sporch.gateway().reset();
        RegisterAct reg = Sporch.register("101", "9999");
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Settling after the first toast makes sure no later toast or activity start replaces it
        // before the checks.
        Screens.settle(500);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).peekNextStartedActivity());
        assertFalse(reg.isFinishing());
        // unregistered: the gateway gets no requests
        assertFalse(PPManager.getInstance().getSceneInfo());
    }
}
