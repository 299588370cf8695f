/*
 * Checks the owner's post and reply history screens and the screens they link to. The post tests
 * use MyPostAct's two tabs: the classified tab loads first and offers an edit mode in which an own
 * ad can be deleted, and a server query afterwards confirms the deletion. The reply test switches
 * MyReplyAct's tabs, opens a forum post from a reply and then its author's profile. It likes a
 * post there and reopens the profile to confirm the like was kept with a count of 1.
 */
package com.elvivia.lido.mine;

import static com.elvivia.lido.mine.Mine.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.mine.Mine.open;
import static com.elvivia.lido.mine.Mine.shows;
import static com.elvivia.lido.mine.Mine.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.ui.user.MyPostAct;
import com.elvivia.lido.ui.user.MyReplyAct;
import com.elvivia.lido.ui.user.OtherUserProfileAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts and my replies, each in its classified and forum tabs; deleting an own ad; another resident's profile with their posts. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Test
    public void myPostsInBothTabs() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        MyPostAct posts = (MyPostAct) open(main, R.id.btn_person_post);
        // the classified tab comes first: it fills at start, with its edit button
        item(posts.findViewById(R.id.flxx_post_list), "出售九成新平板电脑");
        assertEquals(View.VISIBLE, posts.findViewById(R.id.top_text).getVisibility());
        // The forum post must not appear in the classified list, which shows each tab keeps its
        // own items.
        assertFalse(items(posts.findViewById(R.id.flxx_post_list)).contains("跳蚤市场"));

        posts.findViewById(R.id.btn_lt).performClick();
        shows(posts, "星河湾周末跳蚤市场");
        assertFalse(texts(posts).contains("平板电脑"));
    }

    /** The classified tab in edit mode: an own ad is deleted, on the server too. */
    @Test
    public void ownAdIsDeletedFromMyPosts() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        String token = App.getInstance().appData.getToken();
        // Creates a fresh ad through the API with the signed-in token, so the test deletes an item
        // it made rather than seeded data. The info_id is kept for the final check.
        String ad = StandIns.post("rest/info/addInfo", "token", token, "info_type_id", "030101", "title", "旧书架免费送", "content", "自提。")
                .getString("info_id");
        MyPostAct posts = (MyPostAct) open(main, R.id.btn_person_post);
        ListView ads = posts.findViewById(R.id.flxx_post_list);
        item(ads, "旧书架免费送");
        // top_text switches on edit mode, which shows a delete button on each item.
        posts.findViewById(R.id.top_text).performClick();
        item(ads, "旧书架免费送").findViewById(R.id.flxx_item_delete).performClick();
        Mine.confirm();
        Screens.waitFor(() -> !items(ads).contains("旧书架免费送"));
        // The detail query's error message shows the ad is also gone on the server.
        assertEquals("信息不存在或已删除", StandIns.post("rest/info/queryInfoDetail", "token", token, "info_id", ad).getString("errorMsg"));
    }

    @Test
    public void myRepliesInBothTabsThenTheirAuthorsProfileLiked() throws Exception {
        MainAct main = Mine.mineTab(Mine.OWNER, "123456");
        MyReplyAct replies = (MyReplyAct) open(main, R.id.btn_person_reply);
        ListView forum = replies.findViewById(R.id.lt_reply_list), classified = replies.findViewById(R.id.flxx_reply_list);
        // The classified reply list loads together with the screen, before its tab is tapped.
        item(classified, "车位还在吗？");
        replies.findViewById(R.id.btn_flxx).performClick();
        shows(replies, "标题：A座地下车位出租");
        replies.findViewById(R.id.btn_lt).performClick();
        shows(replies, "真漂亮，周末去看看。");
        assertFalse(items(forum).contains("车位"));

        // Tapping the reply opens the forum post it belongs to.
        forum.performItemClick(item(forum, "真漂亮"), 0, 0);
        Activity detail = Screens.next(replies);
        assertTrue(detail instanceof SqltDetailAct);
        shows(detail, "中心花园的樱花开得正好");
        OtherUserProfileAct other = (OtherUserProfileAct) open(detail, R.id.user_icon);
        shows(other, "设计师");
        assertTrue(texts(other).contains("小美\n") && texts(other).contains("女") && texts(other).contains("摄影")
                && texts(other).contains("他的帖子"));

        ListView list = other.findViewById(R.id.sqlt_post_list);
        View post = item(list, "小区花园的樱花开了");
        assertFalse(post.findViewById(R.id.post_item_agree).isSelected());
        post.findViewById(R.id.post_item_agree).performClick();
        // The like is sent asynchronously, so the item is looked up again each poll to pick up the
        // adapter's updated view.
        Screens.waitFor(() -> item(list, "小区花园的樱花开了").findViewById(R.id.post_item_agree).isSelected());

        // A new profile screen opened from the same detail shows that the like was stored, not
        // just set on the old view.
        OtherUserProfileAct again = (OtherUserProfileAct) open(detail, R.id.user_icon);
        View liked = item(again.findViewById(R.id.sqlt_post_list), "小区花园的樱花开了");
        assertTrue(liked.findViewById(R.id.post_item_agree).isSelected());
        // The like button's text starts with the new like count of 1.
        assertTrue(Screens.texts(liked.findViewById(R.id.post_item_agree)).startsWith("1"));
    }
}
