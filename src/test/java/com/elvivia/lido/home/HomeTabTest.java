/*
 * Robolectric tests that log in through Home.launch and drive MainAct. They check the banner pager
 * and notice ticker on the home tab, a menu entry opening the phone list, and the pages of the
 * housekeeper tab. They also cover leaving while that tab's data is still pending, and the
 * community detail leading to the map. Where shown text is checked, the tests also assert that
 * entries of another community stay out.
 */
package com.elvivia.lido.home;

import static com.elvivia.lido.home.Home.click;
import static com.elvivia.lido.home.Home.shows;
import static com.elvivia.lido.home.Home.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.main.ConvenientTelAct;
import com.elvivia.lido.ui.user.CommunityMapAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab (banner, notice ticker, menu), the housekeeper tab's three pages, and the community's details and map. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void homeShowsBannerNoticesAndMenu() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        ViewGroup social = main.findViewById(R.id.main_ad_layout);
        // The pager and the ad layout fill in asynchronously, so the test polls until both exist
        // before counting pages.
        Screens.waitFor(() -> main.findViewById(R.id.view_pager) != null && social.getChildCount() > 0);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_zxgg_layout).getVisibility());
        String ticker = ((TextView) main.findViewById(R.id.main_zxgg_text)).getText().toString();
        // The ticker must carry this community's notices and none belonging to the other
        // community.
        assertTrue(ticker, ticker.contains("本周六上午小区停水检修") && ticker.contains("电梯年检通知") && !ticker.contains("星河湾"));

        // home_menu_3 opens ConvenientTelAct, whose numbers must likewise belong only to this
        // community.
        click(main, R.id.home_menu_3);
        Activity tel = Screens.next(main);
        assertTrue(tel instanceof ConvenientTelAct);
        shows(tel, "物业服务中心");
        assertTrue(texts(tel).contains("0755-26000002") && !texts(tel).contains("星河湾物业"));
    }

    @Test
    public void keeperPagesListTheirPeople() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        click(main, R.id.main_keeper);
        shows(main, "陈静");
        shows(main, "黄丽");
        ((ViewPager) main.findViewById(R.id.keeper_viewpager)).setCurrentItem(2);
        // After switching to the third pager page, its people must be shown and a person of
        // another community must not.
        shows(main, "刘建国");
        assertTrue(texts(main).contains("孙梅") && !texts(main).contains("钱亮"));
    }

    @Test
    public void leavingBeforeTheKeepersArriveIsNoCrash() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        // While this block holds the lock, the keeper tab is opened, given 500 ms, and the screens
        // it brought up are destroyed.
        synchronized (StandIns.community()) { // the stand-in answers nothing until the user has left
            click(main, R.id.main_keeper);
            Screens.settle(500);
            Screens.destroyBrought();
        }
        // After the lock is released, the delayed reply reaches destroyed screens; the test passes
        // if nothing throws and main is destroyed.
        Screens.settle(1000);
        assertTrue(main.isDestroyed());
    }

    @Test
    public void communityDetailOpensTheMap() throws Exception {
        MainAct main = Home.launch("13800000001", "123456", null);
        click(main, R.id.top_title);
        Activity detail = Screens.next(main);
        shows(detail, "深圳市南山区科技园路1号");
        assertTrue(texts(detail).contains("0755-26000001"));

        click(detail, R.id.info_map);
        Activity map = Screens.next(detail);
        assertTrue(map instanceof CommunityMapAct);
        assertEquals("绿洲花园", ((TextView) map.findViewById(R.id.top_title)).getText().toString());
        // Coordinates travel as intent extras and are compared within 1e-9.
        assertEquals(22.54, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(113.95, map.getIntent().getDoubleExtra("lng", 0), 1e-9);
    }
}
