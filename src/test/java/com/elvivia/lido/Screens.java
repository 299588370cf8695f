/*
 * Lets tests drive the app's screens under Robolectric. waitFor pumps the main looper until a
 * condition holds, and next follows the intent an activity started and builds the target activity.
 * texts, items and clickItem read and tap what is shown. Activities built by next stay in a static
 * list until destroyBrought tears them down, so it has to be called between tests. parceled and
 * result move intents and results between activities, and savePng renders a window to a file.
 */
package com.elvivia.lido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app's screens under Robolectric: waits on the main looper for replies, follows started activities. */
public final class Screens {

    /** Runs the main looper (its clock too) until cond holds, or fails after 15 s of real time. */
    public static void waitFor(BooleanSupplier cond) {
        // The deadline is in wall-clock time, while each round moves the looper's own clock 50 ms
        // ahead, so delayed posts such as timers fire much faster than in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for ms of real time, so that replies under way arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Reuses waitFor with a condition on real time only, so the looper keeps running for the
        // whole period; settle(1000), for example, pumps for about one second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Controllers of every activity that next() built, kept across tests until destroyBrought
     * clears them.
     */
    private static final List<ActivityController<? extends Activity>> brought = new ArrayList<>();

    /** Destroys the activities next() brought up, so that their timers stop before the next test. */
    public static void destroyBrought() {
        for (ActivityController<? extends Activity> c : brought) {
            // only this test's: earlier tests' activities belong to an Application that is gone
            if (c.get().getApplication() == RuntimeEnvironment.getApplication() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
        brought.clear();
    }

    /** Waits for the next activity that from starts (an intent by action resolved as the system would), and brings it up. */
    public static Activity next(Activity from) {
        // Waits first, because the start may happen only after a reply or a posted step on the
        // looper.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the shadow's queue, so a later next(from)
        // waits for a new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An explicit intent carries its component; an implicit one is resolved through the
        // package manager. If nothing resolves, component is null and the class lookup below
        // throws.
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(from.getPackageManager());
        try {
            Class<? extends Activity> c = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and making the window visible, so the returned
            // activity can be tapped at once.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
            brought.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that `to` finished with back to `from`, which started it for a result. */
    public static void result(Activity from, Activity to) {
        // The request intent passed is the one `to` was started with, which receiveResult matches
        // against the requests `from` made.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** A copy of the intent marshalled as the system does (null stays null), so that its extras are copies. */
    public static Intent parceled(Intent intent) {
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // Rewinds the parcel so that reading starts where writing began.
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            // Recycled in finally, so the parcel goes back to the pool even if reading it throws.
            p.recycle();
        }
    }

    /** Taps the first item of the list whose texts contain text, once the list has items. */
    public static void clickItem(AdapterView<?> list, String text) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for each position, so items that are off screen are matched
            // too.
            View v = adapter.getView(i, null, list);
            if (texts(v).contains(text)) {
                // The position also serves as the id; performItemClick passes both to the list's
                // item listener.
                list.performItemClick(v, i, i);
                return;
            }
        }
        // Reached only when no item's shown texts contain the text.
        throw new AssertionError("no item " + text);
    }

    /** The texts of all the list's items, shown or not. */
    public static String items(AdapterView<?> list) {
        StringBuilder b = new StringBuilder();
        // The adapter is checked on every round, so a list without one gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /** The texts of the shown TextViews (buttons and fields too), one a line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank fields add no empty lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void savePng(Activity a, File file) throws IOException {
        View root = a.getWindow().getDecorView();
        // A window that has not been laid out has zero size, so a 480 by 800 frame is used
        // instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measuring and laying out at exactly that size makes the view tree fill the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Creates the parent directories first, so the stream can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
