/*
 * Test driver for the smart-home app. start resets the gateway, registers user 101 through the
 * launcher, and brings up the main activity and every service it started, recording each
 * controller in shown; next and show add later activities the same way. text and find locate views
 * by their exact shown text, current checks an item's background, and frame reads a surface's last
 * bitmap. close must run after each test: it ends a live call, destroys the surfaces and every
 * recorded controller newest first, and drops the gateway link.
 */
package com.elvivia.lido.sporch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdk.call.CallAgent;
import com.android.sdk.network.PPManager;
import com.android.sdk.widget.SdkSurface;
import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;

import stub.gateway.HomeGateway;

/**
 * The smart-home program from its launcher (RegisterAct) against the gateway stand-in, reset to its seed for each test.
 * PPManager and CallAgent live on across tests, so what a test brings up is destroyed after it (their observers go)
 * and the gateway drops the app's link.
 */
final class Sporch {

    /**
     * Every controller built here, in creation order; close destroys them in reverse order and
     * empties the list.
     */
    private static final List<ComponentController<?, ?>> shown = new ArrayList<>();
    /**
     * Surfaces that frame has made ready, so each is readied only once and close can destroy it.
     */
    private static final List<SdkSurface> surfaces = new ArrayList<>();

    static HomeGateway gateway() {
        return StandIns.gateway();
    }

    /** Registers 101 from the launcher and brings up SporchMainAct and the services it started. */
    static SporchMainAct start() throws IOException {
        // The gateway's data goes back to its seed before registering, so tests do not see each
        // other's changes.
        gateway().reset();
        SporchMainAct main = (SporchMainAct) next(register("101", "1234"));
        // Robolectric records started services without running them. Each one is loaded by name,
        // created and given one start command, so the main activity's services run as on a device.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                shown.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return main;
    }

    /** The running service of class c that start() brought up. */
    static <T extends Service> T service(Class<T> c) {
        // Matches by instance, so a subclass of c also counts, and the first match wins.
        for (ComponentController<?, ?> s : shown) if (c.isInstance(s.get())) return c.cast(s.get());
        throw new AssertionError(c + " not running");
    }

    /** The launcher activity with user, password and the gateway's address entered and 注册 pressed. */
    static RegisterAct register(String user, String password) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RegisterAct reg = show(Robolectric.buildActivity(RegisterAct.class, main));
        ((EditText) reg.findViewById(R.id.et_username)).setText(user);
        ((EditText) reg.findViewById(R.id.et_password)).setText(password);
        ((EditText) reg.findViewById(R.id.et_serverip)).setText("127.0.0.1");
        // Registering ends in the main activity's start, which next then picks up from the
        // register screen.
        text(reg.getWindow().getDecorView(), "注册").performClick();
        return reg;
    }

    /** Brings up the activity that from starts next (as Screens.next), to be destroyed after the test. */
    static Activity next(Activity from) {
        // The start may come from a callback after the gateway's reply, so the helper waits for it
        // instead of reading it at once.
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent is built with that intent, so its extras reach the new
            // activity.
            return show(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T show(ActivityController<T> c) {
        shown.add(c);
        // setup takes the activity through create, start, resume and visible, so it is fully shown
        // when returned.
        return c.setup().get();
    }

    /** The 安防 tile of the home tab: AlarmResultAct with the gateway's profiles. */
    static Activity openSecurity(SporchMainAct main) {
        // The home tab is selected and shown before its 安防 tile is looked up, because find skips
        // views that are not visible.
        main.findViewById(R.id.main_home).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.scene_category).isShown());
        text(main.getWindow().getDecorView(), "安防").performClick();
        Activity alarm = next(main);
        // Returns only once the gateway's five profiles are listed in order.
        Screens.waitFor(() -> Screens.texts(alarm.findViewById(R.id.profile_category)).equals("外出\n在家\n模式3\n模式4\n解除保全\n"));
        return alarm;
    }

    /** Whether the row item showing name is marked current (the radio_bg background), in the home scene row or the alarm screen's profiles. */
    static boolean current(View row, String name) {
        // The marked item is recognized by the drawable resource its background was created from,
        // as recorded by Robolectric's shadow.
        return shadowOf(((View) text(row, name).getParent()).getBackground()).getCreatedFromResId() == R.drawable.radio_bg;
    }

    /** The shown view whose text is exactly t. */
    static View text(View root, String t) {
        View hit = find(root, t);
        if (hit == null) throw new AssertionError("no view shows " + t);
        return hit;
    }

    private static View find(View v, String t) {
        // A view that is not VISIBLE hides its whole subtree, so the search neither matches nor
        // descends into it.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The search is depth first in child order, and the first exact match is returned.
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), t);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The picture the surface drew last, once it drew one; the surface is made ready first (Robolectric never does). */
    static Bitmap frame(SdkSurface s) {
        // Robolectric never creates the surface itself, so surfaceCreated is called by hand, once
        // per surface, before anything can be drawn.
        if (!surfaces.contains(s)) {
            surfaces.add(s);
            s.surfaceCreated(s.getHolder());
        }
        try {
            Field f = SdkSurface.class.getDeclaredField("ObbefenSurfaceViewMap");
            f.setAccessible(true);
            // The last drawn bitmap sits in a private field, which is polled every 100 ms for up
            // to 10 seconds; if nothing has been drawn by then, null is returned.
            long end = System.currentTimeMillis() + 10000;
            while (f.get(s) == null && System.currentTimeMillis() < end) Screens.settle(100);
            return (Bitmap) f.get(s);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** After a test: a call still under way is ended, and the screens and services it brought up are destroyed. */
    static void close() {
        // A non-zero call state means a call is still under way.
        if (CallAgent.getInstance().getCallState() != 0) CallAgent.getInstance().endCall();
        for (SdkSurface s : surfaces) s.surfaceDestroyed(s.getHolder());
        surfaces.clear();
        // Controllers are destroyed newest first: later activities go before the services, and the
        // services before the main and register screens. A controller that was already destroyed
        // throws, and it is skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            try {
                shown.get(i).destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        shown.clear();
        // the link goes too, so that the next test (or another area's PPManager test) starts unconnected
        gateway().disconnect();
        // Waits up to 250 × 20 ms, about 5 seconds, for PPManager to stop reporting itself
        // initialized after the link drops.
        for (int i = 0; i < 250 && PPManager.getInstance().isInited(); i++) Screens.settle(20);
    }
}
