/*
 * Runs one launch of the app as a smoke test. It finds the manifest's launcher activity whose
 * class name ends with start.activity and builds it. It then waits up to 8 s for that activity to
 * finish and hand over to the next screen. After letting replies arrive for 3 s, it prints the
 * screen's texts and saves its picture.
 */
package com.elvivia.lido;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of a program of this project under Robolectric: builds the launcher activity that the manifest names
 * (system property start.activity picks one by its class name's end, default the resident app's), follows it to the
 * screen it opens, prints that screen's texts and saves a PNG under target/. The stand-ins are the ones lido.server
 * and lido.payServer point at (started as processes by start.sh); unset, it starts the community stand-in itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartResident {

    @Test
    public void start() throws Exception {
        if (System.getProperty("lido.server") == null) StandIns.community();
        String wanted = System.getProperty("start.activity", "SplashAct");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = null;
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // If several launcher names end the same way, the last match wins; with no match,
            // launcher stays null and Class.forName throws.
            if (r.activityInfo.name.endsWith(wanted)) launcher = r.activityInfo.name;
        }
        Activity first = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        long end = System.currentTimeMillis() + 8000;
        // Stops at whichever comes first: the launcher finishing, or 8 s of real time for a
        // launcher that stays.
        Screens.waitFor(() -> first.isFinishing() || System.currentTimeMillis() > end);
        // A finished launcher has started its successor, which next builds; otherwise the launcher
        // is itself the screen to show.
        Activity a = first.isFinishing() ? Screens.next(first) : first;
        Screens.settle(3000);
        System.out.println("== " + a.getClass().getName() + "\n" + Screens.texts(a.getWindow().getDecorView()));
        Screens.savePng(a, new File("target/start-" + a.getClass().getSimpleName() + ".png"));
    }
}
