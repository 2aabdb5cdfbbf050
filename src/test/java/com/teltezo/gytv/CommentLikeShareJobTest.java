package com.teltezo.gytv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activityex.ExCommnetActivity;
import com.teltezo.gytv.bean.ExComment;
import com.teltezo.gytv.module.ReplyCommentModuleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment panel asks for a login, refuses an empty comment, sends one that shows on
 * the next load; a comment opens its reply screen, takes a reply and a like; an article is
 * liked once and shared, the share reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentLikeShareJobTest {

    @BeforeClass
    public static void servers() {
        AppDriver.startServers();
    }

    @Test
    public void commentLikeAndShareAPost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The thread is chosen by busi_id and busi_type. On the server, likes are keyed as
        // type:id, as in "post:6002".
        Intent panel = new Intent(app, ExCommnetActivity.class).putExtra("busi_id", "2001").putExtra("busi_type", "post");

        // a visitor is sent to the login screen first
        Activity comments = AppDriver.start(panel);
        AppDriver.run(1500);
        // Without a login, the tap starts the login screen instead of opening the input dialog.
        comments.findViewById(R.id.commentTV).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        // Logs in through the driver. The panel stays open and is used next.
        AppDriver.login("13800000001", "123456");

        // an empty comment is refused and nothing is sent
        int before = Servers.current().getContent().getComments().size();
        comments.findViewById(R.id.commentTV).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.commentET)).setText("  ");
        input.findViewById(R.id.commentBtn).performClick();
        AppDriver.run(1000);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Servers.current().getContent().getComments().size());

        ((EditText) input.findViewById(R.id.commentET)).setText("通车了，点赞家乡！");
        input.findViewById(R.id.commentBtn).performClick();
        AppDriver.run(2000);
        // The server takes the comment but reports that it needs review. The next load still lists
        // it.
        assertEquals("评论成功,需要审核", ShadowToast.getTextOfLatestToast());
        List<JsonObject> stored = Servers.current().getContent().getComments();
        assertEquals(before + 1, stored.size());

        // the next load lists it
        Activity again = AppDriver.start(panel);
        AppDriver.run(2000);
        ListView list = (ListView) again.findViewById(R.id.commentsList);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "通车了，点赞家乡！".equals(((ExComment) list.getAdapter().getItem(i)).getContent());
        }
        assertTrue(listed);

        // a comment opens its reply screen; the reply is stored on the comment, listed there and counted on the panel
        AppDriver.click(again, "终于方便了！");
        Activity reply = AppDriver.next(3000);
        assertTrue(reply instanceof ReplyCommentModuleActivity);
        reply.findViewById(R.id.tv_reply_comment_action).performClick();
        Dialog replyInput = ShadowDialog.getLatestDialog();
        ((EditText) replyInput.findViewById(R.id.commentET)).setText("我也坐过了");
        replyInput.findViewById(R.id.commentBtn).performClick();
        AppDriver.run(2000);
        // The reply is stored right after the new comment, at index before + 1. Its busi_id is the
        // id of the comment replied to, not of the post.
        assertEquals("6001", Servers.current().getContent().getComments().get(before + 1).get("busi_id").getAsString());
        // Starting again with the same intent reloads the replies from the server.
        Activity replies = AppDriver.start(reply.getIntent());
        AppDriver.run(2000);
        assertTrue(AppDriver.describe(replies).contains("\"我也坐过了\""));
        Activity third = AppDriver.start(panel);
        AppDriver.run(2000);
        // The panel's reply count for that comment includes the new reply.
        assertEquals("2", ((TextView) row(third, "终于方便了！").findViewById(R.id.tv_comment_count)).getText().toString());

        // a comment liked on the panel stays liked on the next load
        row(third, "春运出行注意安全。").findViewById(R.id.tv_comment_zan_check).performClick();
        AppDriver.run(2000);
        // Exactly one liker, so a single tap records a single like.
        assertEquals(1, Servers.current().getContent().getLikers("post:6002").size());
        Activity fourth = AppDriver.start(panel);
        AppDriver.run(2000);
        assertTrue(((CheckBox) row(fourth, "春运出行注意安全。").findViewById(R.id.tv_comment_zan_check)).isChecked());

        // the article: like, then share to WeChat
        Activity article = AppDriver.start(new Intent(app, ImageArticleModelActivity.class)
                .putExtra("item_id", 2001).putExtra("item_url", "http://gytv.example/h5/post.html?id=2001"));
        AppDriver.run(2000);
        article.findViewById(R.id.teltezo_toolbar_like).performClick();
        AppDriver.run(2000);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Servers.current().getContent().getLikers("post:2001").size());

        // the next load shows it liked
        Activity reopened = AppDriver.start(article.getIntent());
        AppDriver.run(2000);
        // The like state comes back from the server on load. It is not carried over from the first
        // screen.
        assertTrue(reopened.findViewById(R.id.teltezo_toolbar_like).isSelected());

        // Counted first, so the share report is the one appended at this index.
        int shares = Servers.current().getContent().getShares().size();
        article.findViewById(R.id.teltezo_toolbar_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.weixinLayout).performClick();
        AppDriver.run(3000);
        List<JsonObject> reported = Servers.current().getContent().getShares();
        assertEquals(shares + 1, reported.size());
        JsonObject last = reported.get(shares);
        assertEquals("post", last.get("busi_type").getAsString());
        assertEquals("2001", last.get("busi_id").getAsString());
        assertEquals("weixin", last.get("platform").getAsString());
    }

    /** The row of a comment list that shows the text, on a screen tall enough for the whole list. */
    private static View row(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out at 480x2400 makes the list build a row for every item. Rows
        // never laid out do not exist to be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        // The text view's parent is the row that holds the count and the like check.
        return (View) AppDriver.find(root, text).getParent();
    }
}
