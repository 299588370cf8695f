package com.elvivia.lido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivia.lido.ui.GuideAct;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.SplashAct;
import com.elvivia.lido.ui.user.LoginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the guide on the first run, then the login; after a login a relaunch opens MainAct. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void standIns() {
        StandIns.community();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseFinishOpensLogin() {
        Activity guide = Screens.next(Robolectric.buildActivity(SplashAct.class).setup().get());
        assertTrue(guide instanceof GuideAct);
        ViewPager pages = guide.findViewById(R.id.guide_view);
        assertEquals(4, pages.getAdapter().getCount());
        // Index 3 is the last of the four pages counted above; the finish view is then expected to
        // be visible.
        pages.setCurrentItem(3);
        View finish = guide.findViewById(R.id.guide_finish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        assertTrue(Screens.next(guide) instanceof LoginAct);
    }

    @Test
    public void relaunchAfterLoginOpensMainWithItsTabsAndHome() {
        Activity login = Screens.next(Robolectric.buildActivity(SplashAct.class).setup().get());
        // On a fresh install SplashAct leads to the guide, so this variable first holds the guide.
        // This tap is on the guide's finish view, and the next screen is the login.
        login.findViewById(R.id.guide_finish).performClick();
        login = Screens.next(login);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.next(login) instanceof MainAct);

        // A second SplashAct in the same test finds the session the login stored, so it skips both
        // the guide and the login.
        Activity main = Screens.next(Robolectric.buildActivity(SplashAct.class).setup().get());
        assertTrue(main instanceof MainAct);
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tab_menu)).getChildCount());
        TextView notices = main.findViewById(R.id.main_zxgg_text);
        Screens.waitFor(() -> notices.getText().toString().contains("本周六上午小区停水检修"));
    }
}
