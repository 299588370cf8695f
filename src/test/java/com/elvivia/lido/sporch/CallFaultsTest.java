/*
 * Covers intercom calls that do not follow the normal path, each driven through the Sporch gateway
 * and closed afterwards. An upper-case "B" caller opens ODPCallActivity, where accepting and
 * opening the door sets opened on that door in the gateway db. Calling an offline unit closes the
 * call screen and leaves no call record. A caller hanging up before the answer closes the ringing
 * screen.
 */
package com.elvivia.lido.sporch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.sdk.widget.SdkSurface;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls that go other ways: an upper-case villa number, an offline unit, a caller who gives up. */
@RunWith(RobolectricTestRunner.class)
public class CallFaultsTest {

    @After
    public void close() {
        Sporch.close();
    }

    /** MonitorService sends "B…" callers to ODPCallActivity, which now treats them as villa stations too. */
    @Test
    public void anUpperCaseVillaCallerGetsTheVillaVideoAndItsDoorOpens() throws Exception {
        SporchMainAct main = Sporch.start();
        // A caller number starting with upper-case "B" opens ODPCallActivity, whose video surface
        // is then expected to report WAN port 49008.
        Sporch.gateway().call("B2");
        Activity call = Sporch.next(main);
        assertTrue(call instanceof ODPCallActivity);
        assertEquals(49008, ((SdkSurface) call.findViewById(R.id.imageview_call_info)).getWan_port());
        // The call is accepted before btn_open_door is tapped; the test then waits for opened to
        // become 1 on the door at index 2.
        call.findViewById(R.id.ll_call_accept).performClick();
        call.findViewById(R.id.btn_open_door).performClick();
        Screens.waitFor(() -> Sporch.gateway().db.getAsJsonArray("doors").get(2).getAsJsonObject().get("opened").getAsInt() == 1);
    }

    @Test
    public void callingAnOfflineUnitClosesTheCallScreen() throws Exception {
        SporchMainAct main = Sporch.start();
        // Status 0 on unit 1 makes the call that IntercomTest.call places to it fail, so the
        // screen finishes and no call entry stays in the db.
        Sporch.gateway().db.getAsJsonArray("units").get(1).getAsJsonObject().addProperty("status", 0);
        Activity call = IntercomTest.call(main, 1);
        Screens.waitFor(call::isFinishing);
        assertFalse(Sporch.gateway().db.has("call"));
    }

    @Test
    public void aCallerWhoHangsUpBeforeTheAnswerClosesTheRingingScreen() throws Exception {
        SporchMainAct main = Sporch.start();
        // An H101 caller rings on NormalCallActivity; hangUp comes while the accept button is
        // still shown, so nobody answers.
        Sporch.gateway().call("H101");
        Activity call = Sporch.next(main);
        assertTrue(call instanceof NormalCallActivity);
        assertTrue(call.findViewById(R.id.ll_call_accept).isShown());
        Sporch.gateway().hangUp();
        Screens.waitFor(call::isFinishing);
    }
}
