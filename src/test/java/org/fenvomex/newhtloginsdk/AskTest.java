/*
 * Tests the question form of the online service screen. A question needs a type chosen from a
 * popup list and content without emoji, and any email given must be valid; a form that is sent
 * clears its fields. Results are checked against the server's topic list and each topic's detail,
 * and upload failures are checked by the toast text shown for each error code.
 */
package org.fenvomex.newhtloginsdk;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;

import org.fenvomex.newhtloginsdk.upload.UploadUtil;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AskTest extends ServiceTestCase {

    @Test
    public void playerAsksWithAndWithoutImages() throws Exception {
        View form = openForm();
        PopupWindow popup = chooseType(form, 3);
        // The type popup offers six entries and closes once one is picked; the picked entry's
        // label then shows on the form.
        assertEquals(6, ((ListView) popup.getContentView()).getCount());
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.online_commit_account), text(form, R.id.fragment_online_commit_problem_text));

        send(form, "Lost it", "me@mail.example");
        waitFor(() -> cleared(form) && text(form, R.id.fragment_online_commit_email_edit).isEmpty());
        writePictures(2);
        form.findViewById(R.id.fragment_online_commit_upload).performClick();
        pick(0, 1);
        // Choosing pictures makes the first thumbnail visible, and a successful send hides it
        // again.
        View thumb = form.findViewById(R.id.fragment_online_commit_upload2);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        send(form, "Screens", "");
        waitFor(() -> cleared(form) && thumb.getVisibility() == View.GONE);
        // A question sent right after the one with images must go out with none, so images do not
        // carry over.
        send(form, "More", "");
        waitFor(() -> cleared(form));

        JSONArray topics = topics();
        // Each row holds the title, the email and the images value expected in that topic's first
        // reply, in sending order.
        String[][] sent = {{"Lost it", "me@mail.example", "0"}, {"Screens", "", "2"}, {"More", "", "0"}};
        assertEquals(sent.length, topics.size());
        for (int i = 0; i < sent.length; i++) {
            JSONObject question = detail(topics.getJSONObject(i).getString("id"));
            assertEquals(sent[i][0], question.getJSONObject("d0").getString("title"));
            assertEquals(sent[i][1], question.getJSONObject("d0").getString("email"));
            // Category is stored as text: choosing list position 3 gives "3".
            assertEquals("3", question.getJSONObject("d0").getString("category"));
            assertEquals(sent[i][2], question.getJSONArray("reply").getJSONObject(0).getString("images"));
        }
    }

    @Test
    public void badFormsShowTheirDialogsAndSendNothing() throws Exception {
        View form = openForm();
        send(form, "Hi", "");
        assertEquals(app.getString(R.string.empty_problem_type), waitForDialog());
        chooseType(form, 0);
        // After a type is picked, each case fails one more check: empty content, content with a
        // surrogate pair, and an email without a dotted domain.
        Object[][] cases = {{"", "", R.string.empty_problem_content}, {"Hi \uD83D\uDE00", "", R.string.illegal_emoji},
                {"Hi", "me@mail", R.string.illegal_uname_tip}};
        for (Object[] c : cases) {
            send(form, (String) c[0], (String) c[1]);
            assertEquals(app.getString((Integer) c[2]), waitForDialog());
        }
        send(form, "Hi", "me@mail.example");
        waitFor(() -> cleared(form));
        assertEquals(1, topics().size());
    }

    @Test
    public void uploadErrorsShowTheirMessages() throws Exception {
        // an app id whose path the server doesn't serve: it answers 404
        HtLoginSdk.getInstance().getSharedPreferencesForAppId(app).edit().putString("appId", "no/such").apply();
        writePictures(1);
        // A temporary file one byte over MAX_FILE_SIZE trips the size check; setLength grows it
        // without writing data.
        File big = File.createTempFile("big", ".png");
        big.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(UploadUtil.MAX_FILE_SIZE + 1);
        }
        View form = openForm();
        chooseType(form, 0);
        // One case per upload error: a path that does not exist, the oversize file, and a normal
        // picture sent to the path that answers 404.
        Object[][] cases = {{big + ".gone", R.string.upload_file_not_exist}, {big.getPath(), R.string.upload_file_over_large},
                {pictures.get(0).getPath(), R.string.upload_server_error}};
        for (Object[] c : cases) {
            form.findViewById(R.id.fragment_online_commit_upload).performClick();
            // The selection is made directly on the picker singleton and completion is signalled
            // by hand, without the picker screen.
            AndroidImagePicker.getInstance().getSelectedImages().add(new ImageItem((String) c[0]));
            AndroidImagePicker.getInstance().notifyOnImagePickComplete();
            send(form, "Hi", "");
            String message = app.getString((Integer) c[1]);
            // Each error code from UploadUtil shows as a toast with its own message.
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static boolean cleared(View form) {
        return text(form, R.id.fragment_online_commit_problem_edit).isEmpty();
    }

    private PopupWindow chooseType(View form, int type) {
        form.findViewById(R.id.fragment_online_commit_problem_type).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, type, type);
        return popup;
    }

    private static void send(View form, String content, String email) {
        ((EditText) form.findViewById(R.id.fragment_online_commit_problem_edit)).setText(content);
        ((EditText) form.findViewById(R.id.fragment_online_commit_email_edit)).setText(email);
        form.findViewById(R.id.fragment_online_commit_button).performClick();
    }
}
