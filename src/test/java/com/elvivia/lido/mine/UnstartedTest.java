/*
 * Drives screens that no in-app path reaches, starting each one directly by class as a host would,
 * against data that Mine prepares. The personal centre runs its flow in order: the owner's
 * profile, then settings with its share link, then logout back to the login screen. The collection
 * tap carries an ad id into the detail screen. The web-based home screen tests its menu buttons by
 * the URL the web view loaded last.
 */
package com.elvivia.lido.mine;

import static com.elvivia.lido.mine.Mine.item;
import static com.elvivia.lido.mine.Mine.open;
import static com.elvivia.lido.mine.Mine.shows;
import static com.elvivia.lido.mine.Mine.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.ui.user.LoginAct;
import com.elvivia.lido.ui.user.MyCollection2Act;
import com.elvivia.lido.ui.user.PersonCenterAct;
import com.elvivia.lido.ui.user.SettingAct;
import com.elvivia.lido.ui.wdz.WdzHomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens no entry of the app starts, started as a host would: the older personal centre with its settings and collection, and 微店长. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedTest {

    @Test
    public void personCenterOpensSettingsWhoseLogoutEndsTheSession() throws Exception {
        // The session is set before the activity is built, because setup() runs the whole
        // create-to-resume cycle, and the first layout must already show the signed-in owner.
        Mine.session(Mine.OWNER, "123456");
        Activity center = Robolectric.buildActivity(PersonCenterAct.class, new Intent()).setup().get();
        shows(center, "磊哥");
        assertTrue(texts(center).contains("星河湾") && texts(center).contains("资料完整度60%"));

        Activity setting = open(center, R.id.btn_setting);
        assertTrue(setting instanceof SettingAct);
        // The click sits inside the wait condition, so every poll taps share again. The first tap
        // after the download address has arrived starts a chooser, and peekNextStartedActivity
        // leaves it queued for the next line to take.
        Screens.waitFor(() -> {
            setting.findViewById(R.id.btn_setting_share).performClick(); // a toast until the address came
            return shadowOf(setting).peekNextStartedActivity() != null;
        });
        // The started intent is a chooser, so the real share intent travels inside it as
        // EXTRA_INTENT, and its text has to carry the apk download link.
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://203.0.113.10/community/app/lido.apk"));

        // open taps logout and returns the screen it started, which must be LoginAct flagged
        // isLogout.
        Activity login = open(setting, R.id.btn_logout);
        assertTrue(login instanceof LoginAct && login.getIntent().getBooleanExtra("isLogout", false));
        // A null default means this passes only when the token key is gone from the default
        // preferences, not merely emptied.
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString("token", null));
    }

    @Test
    public void collectionListsTheCollectedAdAndOpensIt() throws Exception {
        // A fresh session is set here too, since this test does not depend on the previous one
        // having run.
        Mine.session(Mine.OWNER, "123456");
        Activity center = Robolectric.buildActivity(PersonCenterAct.class, new Intent()).setup().get();
        Activity collection = open(center, R.id.btn_person_collection);
        assertTrue(collection instanceof MyCollection2Act);
        ListView list = collection.findViewById(R.id.my_collection_list);
        // item finds the adapter entry showing the ad's title; the click's position and id are
        // given as 0.
        list.performItemClick(item(list, "A座地下车位出租"), 0, 0);
        Activity detail = Screens.next(collection);
        assertTrue(detail instanceof FlxxDetailAct);
        // The ad id reaches the detail screen as a string extra, and the detail then loads and
        // shows that ad's rent text.
        assertEquals("9604", detail.getIntent().getStringExtra("info_id"));
        shows(detail, "月租500元");
    }

    @Test
    public void wdzMenuLoadsTheChosenPage() {
        // This screen needs no session: it is built directly and loads its start page at once.
        WdzHomeAct wdz = Robolectric.buildActivity(WdzHomeAct.class, new Intent()).setup().get();
        WebView web = wdz.findViewById(R.id.wdz_home_web);
        // getLastLoadedUrl reports the last loadUrl call, so on create the index page under
        // URL_PREFIX must be the one loaded.
        assertEquals(WdzHomeAct.URL_PREFIX + "dc_wdz/wdz/index", shadowOf(web).getLastLoadedUrl());

        wdz.findViewById(R.id.wdz_menu_sjfx).performClick();
        // The wdz_menu_sjfx button shows a dialog rather than loading a page; getLatestDialog
        // returns the one most recently shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.wdz_menu_list);
        assertEquals(4, items.getCount());
        // The third of the four entries, at position 2, loads the profit page, and picking it must
        // also dismiss the dialog.
        items.performItemClick(item(items, "利润分析"), 2, 2);
        assertEquals(WdzHomeAct.URL_PREFIX + "dc_wdz/wdz/data/profit", shadowOf(web).getLastLoadedUrl());
        assertFalse(menu.isShowing());

        // The wdz_menu_cbjl button loads its page directly, with no menu, and is left selected as
        // the active one.
        wdz.findViewById(R.id.wdz_menu_cbjl).performClick();
        assertEquals(WdzHomeAct.URL_PREFIX + "dc_wdz/wdz/cost/costIndex", shadowOf(web).getLastLoadedUrl());
        assertTrue(wdz.findViewById(R.id.wdz_menu_cbjl).isSelected());
    }
}
