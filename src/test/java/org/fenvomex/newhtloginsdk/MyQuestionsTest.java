/*
 * Tests the player's question list and a question's detail thread on the online service screens.
 * Questions are created with ask, support answers are posted through the SUPPORT path, and topics
 * and detail read the server's copy back so it can be compared with what the list and thread
 * adapters show. The detail tests send replies with and without a picked picture. They also check
 * the input rules and the back navigation to the record tab, and make sure that a failed or
 * interrupted send does not crash.
 */
package org.fenvomex.newhtloginsdk;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.fenvomex.newhtloginsdk.activity.OnlineServiceActivity;
import org.fenvomex.newhtloginsdk.activity.RecordDetailActivity;
import org.fenvomex.newhtloginsdk.fragment.OnlineRecordFragment;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyQuestionsTest extends ServiceTestCase {

    @Test
    public void myQuestionsListThePlayersQuestionsAndATapOpensOne() throws Exception {
        ask("Shop");
        ask("Gems");
        // With false the service screen must open on the record tab.
        OnlineServiceActivity activity = openService(false);
        assertTrue(tab(activity) instanceof OnlineRecordFragment);
        ListView list = activity.findViewById(R.id.fragment_online_record_list);
        // The adapter only appears once the list has loaded, so the count is checked after waiting
        // for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // Index 1 is the second question asked, Gems. Its server date must match the row, and its
        // id must match the extra of the detail screen that is started.
        JSONObject second = topics().getJSONObject(1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Gems", text(row, R.id.item_online_record_list_title));
        assertEquals(second.getString("createdTime"), text(row, R.id.item_online_record_list_date));

        // Clicking position 1, the same row read above, must start the detail screen with that
        // question's id.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second.getString("id"), detail.getStringExtra("id"));
    }

    @Test
    public void detailShowsTheThreadAndTakesRepliesWithAndWithoutImages() throws Exception {
        String id = ask("Gems");
        // A support answer is posted before the detail opens, so the thread holds two rows: the
        // question and the answer.
        call(SUPPORT + "answer?message=Sent&id=" + id);
        RecordDetailActivity activity = openDetail(id);
        ListView thread = activity.findViewById(R.id.record_detail_list);
        assertEquals("Gems", ((TextView) activity.findViewById(R.id.record_detail_problem_title)).getText().toString());
        assertEquals(2, thread.getCount());
        // Each entry gives a row's label string, label color and content. The question row and the
        // answer row differ in both label and color.
        Object[][] rows = {{R.string.question, R.color.colorBackground, "Gems"}, {R.string.answer, R.color.colorButtonBackground, "Sent"}};
        for (int i = 0; i < rows.length; i++) {
            View row = thread.getAdapter().getView(i, null, thread);
            TextView label = row.findViewById(R.id.record_detail_title);
            assertEquals(app.getString((Integer) rows[i][0]), label.getText().toString());
            assertEquals(ContextCompat.getColor(app, (Integer) rows[i][1]), label.getCurrentTextColor());
            assertEquals(rows[i][2], text(row, R.id.record_detail_content));
        }

        // One picture is written to the device, picked from the grid, and must show as a thumbnail
        // before the reply is sent.
        writePictures(1);
        activity.findViewById(R.id.record_detail_list_upload).performClick();
        pick(0);
        ImageView thumb = activity.findViewById(R.id.record_detail_list_upload1);
        waitFor(() -> thumb.getDrawable() != null);
        reply(activity, "Screenshot");
        // A sent reply adds a row to the thread and hides the thumbnail. The second reply has no
        // picture and must empty the edit box.
        waitFor(() -> thread.getCount() == 3 && thumb.getVisibility() == View.GONE);
        EditText edit = reply(activity, "Still nothing");
        waitFor(() -> thread.getCount() == 4 && edit.length() == 0);
        // Indices 2 and 3 come after the question and the answer. images must be "1" for the reply
        // with the picture and "0" for the one without.
        JSONArray reply = detail(id).getJSONArray("reply");
        assertEquals("Still nothing", reply.getJSONObject(3).getString("content"));
        assertEquals("1", reply.getJSONObject(2).getString("images"));
        assertEquals("0", reply.getJSONObject(3).getString("images"));
    }

    @Test
    public void emptyAndEmojiRepliesAreCaughtAndBackReturnsToMyQuestions() throws Exception {
        String id = ask("Lag");
        RecordDetailActivity activity = openDetail(id);
        // An empty reply and a reply holding an emoji are both refused with a dialog, so the
        // server still holds only the question.
        reply(activity, "");
        assertEquals(app.getString(R.string.empty_problem_content), waitForDialog());
        reply(activity, "\u2614");
        assertEquals(app.getString(R.string.illegal_emoji), waitForDialog());
        assertEquals(1, detail(id).getJSONArray("reply").size());

        // Back must finish the detail and start the service screen with isFast false, which opens
        // on the record tab again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertFalse(back.getBooleanExtra("isFast", true));
        assertTrue(tab(open(OnlineServiceActivity.class, back)) instanceof OnlineRecordFragment);
    }

    @Test
    public void aReplyThatCannotBeSentLeavesTheScreenUsable() throws Exception {
        RecordDetailActivity activity = openDetail(ask("Lag"));
        // The old port is kept so that finally can restore it. Otherwise the following tests could
        // not reach the server either.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1"); // the network is gone
        try {
            reply(activity, "Hello");
            // After the failure the test only needs the progress dialog to be gone.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void closingTheDetailWhileAReplyWithAnImageIsSentDoesNotCrash() throws Exception {
        String id = ask("Lag");
        ActivityController<RecordDetailActivity> c = startDetail(id);
        writePictures(1);
        c.get().findViewById(R.id.record_detail_list_upload).performClick();
        pick(0);
        reply(c.get(), "Screenshot");
        // Polls the server until the reply with the image is stored, so the screen is closed while
        // the answer is still coming back.
        while (detail(id).getJSONArray("reply").size() < 2) {
            Thread.sleep(20);
        }
        Thread.sleep(200); // the server's answer is on its way
        close(c);
    }

    /**
     * Starts the detail for one question and waits for its thread adapter, so callers always get a
     * loaded thread.
     */
    private ActivityController<RecordDetailActivity> startDetail(String id) {
        ActivityController<RecordDetailActivity> c = start(RecordDetailActivity.class, new Intent(app, RecordDetailActivity.class).putExtra("id", id));
        waitFor(() -> ((ListView) c.get().findViewById(R.id.record_detail_list)).getAdapter() != null);
        return c;
    }

    private RecordDetailActivity openDetail(String id) {
        return startDetail(id).get();
    }

    /**
     * Types the message, presses send and returns the edit box, so callers can check whether it
     * was cleared.
     */
    private static EditText reply(RecordDetailActivity activity, String message) {
        EditText edit = activity.findViewById(R.id.record_detail_problem_edit);
        edit.setText(message);
        activity.findViewById(R.id.record_detail_problem_commit).performClick();
        return edit;
    }
}
