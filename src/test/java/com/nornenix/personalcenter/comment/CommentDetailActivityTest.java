/*
 * Tests CommentDetailActivity for comment 7 against a LoopbackServer. open starts the activity
 * with the comment_id extra; waitFor polls a condition for up to 50 rounds of 100 ms sleep plus
 * 100 ms of main-looper time, about 5 s. The paging test serves a first page of 18 replies,
 * deletes the first through the activity's static helper, requests the next page, and checks the
 * start parameter sent. The other tests cover a detail answer with no replies answer, and a report
 * made before any answer exists.
 */
package com.nornenix.personalcenter.comment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nornenix.R;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.ReadApplication;
import com.nornenix.util.showBelowWithOffset;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/**
 * Comment detail: the comment shows above its replies, a report waits for the comment, and the
 * replies after a deleted one still page in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class CommentDetailActivityTest {

    /**
     * Each path is both the key of a registered answer and the key under which the server records
     * requests.
     */
    private static final String DETAIL = "/AppMember/ChapterCommentSingle";
    private static final String REPLIES = "/AppMember/CommentReplyGetRankingList";

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void theCommentShowsWhenItsFirstReplyPageFails() throws Exception {
        // Only the detail gets an answer; nothing is registered for the replies path.
        server.answer(DETAIL, "{\"Code\":0,\"Data\":{\"ID\":7,\"State\":0,\"Comment\":\"good book\"}}");
        CommentDetailActivity activity = open();
        ListView list = activity.findViewById(R.id.detail_comment_listview);

        // Both conditions: the replies request went out, and the list still received an adapter.
        waitFor(() -> server.paths.contains(REPLIES) && list.getAdapter() != null);

        assertNotNull(list.getAdapter());
    }

    @Test
    public void aReportBeforeTheCommentLoadsDoesNotCrash() {
        CommentDetailActivity activity = open();

        // No answer is registered at all, so the comment has not loaded; the test passes if this
        // throws nothing.
        CommentDetailActivity.reportCommentFor(activity, "1");
    }

    @Test
    public void theNextPageAfterADeletedReplyStartsAtTheFirstUnseenReply() throws Exception {
        // A page of 18 replies whose ID and Ranking both run 1 to 18.
        StringBuilder page = new StringBuilder("{\"Code\":0,\"Attachments\":40,\"Data\":[");
        for (int i = 1; i <= 18; i++) {
            page.append(i > 1 ? "," : "").append("{\"ID\":").append(i).append(",\"Ranking\":").append(i).append("}");
        }
        server.answer(DETAIL, "{\"Code\":0,\"Data\":{\"ID\":7,\"State\":0,\"Comment\":\"good book\"}}")
                .answer(REPLIES, page.append("]}").toString())
                .answer("/AppMember/ChapterCommentReplyDelete", "{\"Code\":0}");
        CommentDetailActivity activity = open();
        waitFor(() -> CommentDetailActivity.getRepliesFor(activity).size() == 18);

        // Deleting position 0 leaves 17 replies loaded.
        CommentDetailActivity.deleteReplyFor(activity, 0);
        waitFor(() -> CommentDetailActivity.getRepliesFor(activity).size() == 17);
        // Cleared so the next wait reacts only to the new replies request.
        server.paths.clear();
        CommentDetailActivity.loadRepliesFor(activity);
        waitFor(() -> server.paths.contains(REPLIES));

        // A trailing "&" lets "start=...&" match even when start is the body's last field.
        String body = server.bodies.get(REPLIES) + "&";
        // 18 loaded minus 1 deleted gives 17, passed through showBelowWithOffset.encrypt as the
        // request sends it.
        assertTrue(body, body.contains("start=" + showBelowWithOffset.encrypt("17") + "&"));
    }

    private static CommentDetailActivity open() {
        // The heartbeat bar animates without end: view animations run only as views draw.
        ShadowView.setUseRealViewAnimations(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
        intent.putExtra("comment_id", 7L);
        return Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
