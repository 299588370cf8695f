/*
 * Exercises the owner's room list and sub-account manager. The room test deletes the last room
 * with a long click and checks a reopened list. It then switches to another room and verifies,
 * through the default SharedPreferences, that the session token, resident id and community were
 * all replaced and that the new community's notices appear. The sub-account test moves one account
 * from the active page of a ViewPager to the removed page and back, finding each page's list
 * through listOf. The relative test checks both that the entry is hidden and that the server
 * answers errorCode 1001.
 */
package com.elvivia.lido.mine;

import static com.elvivia.lido.mine.Mine.confirm;
import static com.elvivia.lido.mine.Mine.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.mine.Mine.open;
import static com.elvivia.lido.mine.Mine.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.user.DelFragment;
import com.elvivia.lido.ui.user.EstatesListAct;
import com.elvivia.lido.ui.user.SubCountManagerAct;
import com.elvivia.lido.ui.user.SubFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's rooms (delete one, switch to another) and the sub-accounts of the owner's room. */
@RunWith(RobolectricTestRunner.class)
public class EstatesTest {

    @Test
    public void deleteOneRoomThenSwitchToAnother() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        Activity estates = open(main, R.id.btn_switch_estates);
        assertTrue(estates instanceof EstatesListAct);
        ListView list = estates.findViewById(R.id.estates_list);
        // Waits until the list has loaded, so the count and texts below cover all three rooms.
        item(list, "天河雅苑");
        assertTrue(items(list), items(list).startsWith("星河湾\nA栋1单元0102\n吴磊\n绿洲花园\n1栋2单元101\n吴磊\n切换\n"));

        // The room being deleted is the last item, so its position is count minus one, passed as
        // both position and id.
        int gone = list.getCount() - 1;
        list.getOnItemLongClickListener().onItemLongClick(list, item(list, "天河雅苑"), gone, gone);
        confirm();
        // The same list drops from three entries to two once the delete returns.
        Screens.waitFor(() -> list.getCount() == 2);
        Activity again = open(main, R.id.btn_switch_estates);
        Screens.waitFor(() -> ((ListView) again.findViewById(R.id.estates_list)).getCount() == 2);
        assertFalse(items(again.findViewById(R.id.estates_list)).contains("天河雅苑"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The token is read before the switch, so a different value afterwards proves a new
        // session.
        String token = prefs.getString("token", null);
        item(list, "绿洲花园").findViewById(R.id.estates_item_switch).performClick();
        confirm();
        Activity switched = Screens.next(estates);
        assertTrue(switched instanceof MainAct);
        assertFalse(token.equals(prefs.getString("token", null)));
        // Joins resident id 602, the community name and community id 1001 into one string, so a
        // mismatch in any of them shows all three.
        assertEquals("602 绿洲花园 1001", prefs.getString("resident_id", null) + " " + prefs.getString("community_name", null)
                + " " + prefs.getString("community_id", null));
        shows(switched, "本周六上午小区停水检修"); // the notices of 绿洲花园
        switched.findViewById(R.id.main_mine).performClick();
        Screens.waitFor(() -> switched.findViewById(R.id.person_home_name) != null
                && "绿洲花园".equals(((TextView) switched.findViewById(R.id.person_home_name)).getText().toString()));
    }

    @Test
    public void subAccountRemovedAndRestored() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        SubCountManagerAct sub = (SubCountManagerAct) open(main, R.id.btn_child_manage);
        shows(sub, "电话：" + Mine.OWNER);
        ViewPager pager = sub.findViewById(R.id.pager);
        // Both lists are found up front. listOf waits until each fragment's view exists.
        ListView active = listOf(sub, SubFragment.class), removed = listOf(sub, DelFragment.class);
        item(active, "小美\n亲属").findViewById(R.id.del).performClick();
        confirm();
        Screens.waitFor(() -> !items(active).contains("小美"));

        pager.setCurrentItem(1);
        // On the removed page the same del button restores the account to the active list.
        item(removed, "小美");
        assertTrue(items(removed).contains("浩子\n租客"));
        item(removed, "小美").findViewById(R.id.del).performClick();
        confirm();
        Screens.waitFor(() -> !items(removed).contains("小美"));

        pager.setCurrentItem(0);
        // Waits for the restored account to appear on the active page again.
        item(active, "小美\n亲属");
    }

    /** Only an owner manages sub-accounts: a relative's tab has no entry, and the stand-in refuses the list. */
    @Test
    public void relativeHasNoSubAccounts() throws Exception {
        MainAct main = Mine.mineTab(Mine.RELATIVE, "123456");
        assertEquals(View.GONE, main.findViewById(R.id.btn_child_manage).getVisibility());
        String token = PreferenceManager.getDefaultSharedPreferences(main).getString("token", null);
        // Posting the list call directly with the relative's token shows the refusal comes from
        // the server, not just from the hidden button.
        assertEquals("1001", StandIns.post("rest/friends/queryChildList", "token", token, "child_state", "1").getString("errorCode"));
    }

    /** The list of the pager's page, SubFragment or DelFragment, once its view is up. */
    private static ListView listOf(SubCountManagerAct sub, Class<? extends Fragment> page) {
        // A one-element array lets the lambda record the fragment it finds. When several match,
        // the last one that has a view wins.
        Fragment[] f = new Fragment[1];
        Screens.waitFor(() -> {
            for (Fragment each : sub.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(each) && each.getView() != null) f[0] = each;
            }
            return f[0] != null;
        });
        return f[0].getView().findViewById(R.id.listView);
    }
}
