/*
 * Checks that the home scene row and the 情景 tab both mark the gateway's current scene. Choosing
 * another scene from the tab switches it in the gateway, sets the linked security profile, and
 * repaints the tab, the home row and an already open alarm screen. The alarm screen is opened
 * first, so the profile push has a screen to update.
 */
package com.elvivia.lido.sporch;

import static com.elvivia.lido.sporch.Sporch.current;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scenes: the home row and the 情景 tab show the gateway's scenes with the current one; a tap switches it, with its security profile. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    @After
    public void close() {
        Sporch.close();
    }

    @Test
    public void sceneTabShowsTheCurrentSceneAndSwitchesIt() throws Exception {
        SporchMainAct main = Sporch.start();
        Activity alarm = Sporch.openSecurity(main);
        View home = main.findViewById(R.id.scene_category);
        // The home row is polled until the scenes arrive; 在家 is the seed's current scene.
        Screens.waitFor(() -> Screens.texts(home).contains("在家"));
        assertTrue(current(home, "在家"));
        assertFalse(current(home, "外出"));

        main.findViewById(R.id.main_model).performClick();
        // The tab's layout appears only after the tab is clicked, so the test waits for it to
        // exist before looking inside.
        Screens.waitFor(() -> main.findViewById(R.id.model_layout) != null);
        View model = main.findViewById(R.id.model_layout);
        Screens.waitFor(() -> Screens.texts(model).equals("外出\n在家\n场景3\n场景4\n场景5\n"));
        assertTrue(icon(model, "在家").isSelected());

        ((View) Sporch.text(model, "外出").getParent()).performClick();
        Screens.waitFor(() -> Sporch.gateway().db.get("currentScene").getAsInt() == 1);
        // 外出 links the away profile: the gateway arms it and the open alarm screen marks it
        Screens.waitFor(() -> Sporch.gateway().db.get("currentProfile").getAsInt() == 1);
        Screens.waitFor(() -> current(alarm.findViewById(R.id.profile_category), "外出"));
        assertTrue(icon(model, "外出").isSelected());
        assertFalse(icon(model, "在家").isSelected());
        // the gateway's scene push repaints the home row
        Screens.waitFor(() -> current(home, "外出"));
        assertFalse(current(home, "在家"));
    }

    /**
     * The selected state is kept on the item's icon, which is found through the parent of the
     * name's text view.
     */
    private static View icon(View model, String name) {
        return ((View) Sporch.text(model, name).getParent()).findViewById(R.id.model_item_icon);
    }
}
