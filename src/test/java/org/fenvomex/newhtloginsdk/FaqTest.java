/*
 * Tests the FAQ tab of the online service screen against the entries in the stub server's
 * faq.json. Every entry must show its question and answer, at most one answer may be open at a
 * time, and a refresh must load a new adapter with all answers closed. A second test checks that
 * the chosen tab survives recreation of the activity.
 */
package org.fenvomex.newhtloginsdk;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.fenvomex.newhtloginsdk.activity.OnlineServiceActivity;
import org.fenvomex.newhtloginsdk.fragment.OnlineCommitFragment;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FaqTest extends ServiceTestCase {

    @Test
    public void faqShowsTheEntriesOpensOneAnswerAtATimeAndRefreshes() throws Exception {
        OnlineServiceActivity activity = openService(true);
        ListView list = activity.findViewById(R.id.fragment_online_problem_myListView);
        // The list fills asynchronously, so the test waits for an adapter before counting rows.
        waitFor(() -> list.getAdapter() != null);
        JSONArray faq = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/passport-server/faq.json")), "UTF-8"));
        assertEquals(faq.size(), list.getCount());
        for (int i = 0; i < faq.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(faq.getJSONObject(i).getString("question"), text(row, R.id.item_online_problem_list_title));
            assertEquals(faq.getJSONObject(i).getString("answer"), text(row, R.id.item_online_problem_list_content));
        }
        assertEquals("", opened(list));
        // Taps, and the open positions expected after each: tapping 2 twice closes it again, and
        // tapping another entry closes the one that was open.
        int[] taps = {0, 2, 2, 1};
        String[] then = {"0", "2", "", "1"};
        for (int i = 0; i < taps.length; i++) {
            list.performItemClick(null, taps[i], taps[i]);
            assertEquals(then[i], opened(list));
        }

        ListAdapter before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) tab(activity)).onRefresh();
        // A refresh swaps in a new adapter, which is how the wait detects that reloading finished.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(faq.size(), list.getCount());
        assertEquals("", opened(list));
    }

    @Test
    public void theChosenTabStaysWhenTheScreenIsRecreated() {
        ActivityController<OnlineServiceActivity> c = start(OnlineServiceActivity.class, new Intent(app, OnlineServiceActivity.class).putExtra("isFast", true));
        c.get().findViewById(R.id.online_service_commit).performClick();
        // recreate destroys and rebuilds the activity, which must still show the commit tab chosen
        // before.
        c.recreate();
        assertTrue(tab(c.get()) instanceof OnlineCommitFragment);
    }

    /** The positions whose answer shows. */
    private static String opened(ListView list) {
        // Concatenates the positions with a visible answer: "2" when only the third is open, and
        // "" when none is.
        String open = "";
        for (int i = 0; i < list.getCount(); i++) {
            View answer = list.getAdapter().getView(i, null, list).findViewById(R.id.item_online_problem_list_layout_show);
            open += answer.getVisibility() == View.VISIBLE ? i : "";
        }
        return open;
    }
}
