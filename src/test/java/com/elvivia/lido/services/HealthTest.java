/*
 * Checks the health-care menu and its consultation page. The first test clicks each of ZhylAct's
 * four tiles in turn and matches tile, expected activity class and title by array index. The
 * second submits a question, finishes the activity, and builds a new JkzxAct to show that the
 * question is read back from storage outside the activity.
 */
package com.elvivia.lido.services;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.zhyl.JkjyAct;
import com.elvivia.lido.ui.zhyl.JkzxAct;
import com.elvivia.lido.ui.zhyl.TjjlAct;
import com.elvivia.lido.ui.zhyl.YyghAct;
import com.elvivia.lido.ui.zhyl.ZhylAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Health care: the four pages of ZhylAct; a question asked in JkzxAct is still there after a restart. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Test
    public void tilesOpenTheHealthPages() {
        Activity zhyl = Robolectric.buildActivity(ZhylAct.class).setup().get();
        // The three arrays are read by the same index, so a tile, its page class and its title
        // must stay in the same position.
        int[] tiles = {R.id.tjjl_layout, R.id.jkjy_layout, R.id.jkzx_layout, R.id.yygh_layout};
        Class<?>[] pages = {TjjlAct.class, JkjyAct.class, JkzxAct.class, YyghAct.class};
        String[] titles = {"健康屋", "健康教育", "健康咨询", "预约挂号"};
        for (int i = 0; i < tiles.length; i++) {
            zhyl.findViewById(tiles[i]).performClick();
            // Each click starts one activity and next takes that one, so the loop can keep reusing
            // the same menu instance.
            Activity page = next(zhyl);
            assertEquals(pages[i], page.getClass());
            String shown = texts(page.getWindow().getDecorView());
            assertTrue(shown, shown.contains(titles[i]));
        }
    }

    @Test
    public void questionStaysAfterRestart() {
        Activity jkzx = Robolectric.buildActivity(JkzxAct.class).setup().get();
        ((EditText) jkzx.findViewById(R.id.response_input)).setText("饭后散步多久合适？");
        jkzx.findViewById(R.id.btn_resp_submit).performClick();
        // Submitting completes asynchronously; the success toast marks the point where the
        // question has been stored.
        waitFor(() -> "发表咨询成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        jkzx.finish();

        Activity again = Robolectric.buildActivity(JkzxAct.class).setup().get();
        ExpandableListView list = again.findViewById(R.id.jkzx_list);
        // The fresh instance lists four groups, with the submitted question as the fourth, at
        // index 3, after the three already present.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("饭后散步多久合适？", ((JkzxAct.Bean) list.getExpandableListAdapter().getGroup(3)).title);
    }
}
