/*
 * Checks the service menus by clicking each tile and inspecting the intent it starts, without
 * building the target screens. tile() pops the next started intent from the menu's shadow, so
 * every click must start exactly one activity and be read before the next click. The returned
 * intent lets the test check the extras that decide what the shared screens show.
 */
package com.elvivia.lido.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.fault.FaultRepairAct;
import com.elvivia.lido.ui.info.FlxxAct;
import com.elvivia.lido.ui.info.WghAct;
import com.elvivia.lido.ui.info.XqggAct;
import com.elvivia.lido.ui.info.ZyzAct;
import com.elvivia.lido.ui.user.FeedbackAct;
import com.elvivia.lido.ui.yanshi.SqfwAct;
import com.elvivia.lido.ui.yanshi.SqfwzxAct;
import com.elvivia.lido.ui.yanshi.WyfwAct;
import com.elvivia.lido.ui.yytp.TpListAct;
import com.elvivia.lido.ui.yytp.YyListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service menus nothing in the app starts, started as a host would: each tile opens its screen with its extras. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Test
    public void menuTilesOpenTheirScreens() {
        Activity wyfw = Robolectric.buildActivity(WyfwAct.class).setup().get();
        // XqggAct and ZyzAct are opened by several tiles and told apart only by the extras checked
        // here: 01 and 04 for info_type_id, 0309 and 0307 for info_id.
        assertEquals("01", tile(wyfw, R.id.btn_xqgg, XqggAct.class).getStringExtra("info_type_id"));
        tile(wyfw, R.id.btn_tp, TpListAct.class);
        tile(wyfw, R.id.btn_gsyy, YyListAct.class);
        assertEquals("1", tile(wyfw, R.id.btn_ggbx, FaultRepairAct.class).getStringExtra("type"));
        tile(wyfw, R.id.btn_tsjy, FeedbackAct.class);

        Activity sqfw = Robolectric.buildActivity(SqfwAct.class).setup().get();
        assertEquals("04", tile(sqfw, R.id.btn_sqbs, XqggAct.class).getStringExtra("info_type_id"));
        tile(sqfw, R.id.btn_wghgl, WghAct.class);

        Activity sqfwzx = Robolectric.buildActivity(SqfwzxAct.class).setup().get();
        tile(sqfwzx, R.id.btn_flxx, FlxxAct.class);
        assertEquals("0309", tile(sqfwzx, R.id.btn_sqgl, ZyzAct.class).getStringExtra("info_id"));
        assertEquals("0307", tile(sqfwzx, R.id.btn_zyz, ZyzAct.class).getStringExtra("info_id"));
    }

    private static Intent tile(Activity menu, int id, Class<?> screen) {
        menu.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a click that starts nothing
        // yields null and the next line throws.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The target is matched by the class name in the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
