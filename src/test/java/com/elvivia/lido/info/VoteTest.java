/*
 * Drives the community vote screens end to end under Robolectric, with a neighbour signed in
 * before each test. The first test goes from the neighbourhood screen through the vote list and
 * detail to the result. It then reuses the same detail and list objects to check that a repeated
 * ballot is refused and that a later visit shows the recorded choice. The second test opens a
 * detail directly by vote id. Screens are chained with next, which returns the activity the
 * previous screen started, so the order of taps matters.
 */
package com.elvivia.lido.info;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.info.Neighbour.clickItem;
import static com.elvivia.lido.info.Neighbour.shown;
import static com.elvivia.lido.info.Neighbour.waitShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.info.NeighborhoodAct;
import com.elvivia.lido.ui.yytp.TpDetailAct;
import com.elvivia.lido.ui.yytp.TpResultAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Votes of 在线社区: the stand-in counts each neighbour's ballot once. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each one starts with a signed-in session.
        Neighbour.signIn();
    }

    /** List → vote → the result with this ballot counted; the stale detail's second ballot is refused; a second visit goes to the result. */
    @Test
    public void voteIsCountedOnceAndShownAgain() {
        Activity online = Robolectric.buildActivity(NeighborhoodAct.class).setup().get();
        online.findViewById(R.id.btn_tp).performClick();
        Activity list = next(online);
        AdapterView<?> votes = list.findViewById(R.id.tp_list);
        clickItem(votes, "地面停车位改造方案");
        TpDetailAct detail = (TpDetailAct) next(list);
        ViewGroup options = detail.findViewById(R.id.tp_detail_option_layout);
        // Options load asynchronously. Waiting for three children makes sure index 2, the third
        // option, exists before it is clicked.
        waitFor(() -> options.getChildCount() == 3);
        options.getChildAt(2).performClick();
        detail.findViewById(R.id.btn_submit).performClick();
        TpResultAct result = (TpResultAct) next(detail);
        // A total of two ballots means this one plus one already recorded, which is why the chosen
        // option shows 1 vote at 50% below.
        waitShown(result, "共 2 票");
        String counted = shown(result);
        assertTrue(counted.contains("投票成功，感谢您的参与"));
        assertTrue(counted.contains("C,  维持现状（我的选择）\n1票  50%"));
        assertTrue(counted.contains("A,  增设充电桩\n0票  0%"));

        // Submits again from the stale detail screen, which still holds the selection. The refusal
        // toast and the absence of any started activity show that the second ballot went nowhere.
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "您已投过票".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).peekNextStartedActivity());

        clickItem(votes, "地面停车位改造方案");
        TpDetailAct again = (TpDetailAct) next(list);
        waitShown(again, "已投票/查看结果");
        // The third option's icon being selected shows that the detail restores the earlier
        // choice.
        assertTrue(((ViewGroup) again.findViewById(R.id.tp_detail_option_layout)).getChildAt(2).findViewById(R.id.tp_item_icon).isSelected());
        again.findViewById(R.id.btn_submit).performClick();
        TpResultAct seen = (TpResultAct) next(again);
        waitShown(seen, "共 2 票");
        assertTrue(shown(seen).contains("您已参与本次投票"));
    }

    /** An ended vote takes no ballot. */
    @Test
    public void endedVoteCannotBeCast() {
        // Built straight from an Intent carrying vote_id, bypassing the list.
        TpDetailAct detail = Robolectric.buildActivity(TpDetailAct.class, new Intent().putExtra("vote_id", "7002")).setup().get();
        waitShown(detail, "已结束");
        assertFalse(detail.findViewById(R.id.btn_submit).isEnabled());
    }
}
