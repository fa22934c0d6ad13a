package org.fenvomex.newhtloginsdk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.fenvomex.newhtloginsdk.activity.FastLoginActivity;
import org.fenvomex.newhtloginsdk.activity.ImagesGridActivity;
import org.fenvomex.newhtloginsdk.activity.OnlineServiceActivity;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Customer service from its start: the game server set, a guest logged in; the device's pictures. */
public abstract class ServiceTestCase extends SdkTestCase {

    protected static final String SUPPORT = "https://qa.support.example/" + APP_ID + "/topic/";
    protected static final List<File> pictures = new ArrayList<>();
    protected String token;

    @Before
    public void loginAsGuest() {
        HtLoginSdk.getInstance().setCooServer(app, "zone-1");
        open(FastLoginActivity.class).findViewById(R.id.fast_login_button_login).performClick();
        waitForLogin();
        token = prefs().getString("loginToken", "");
        pictures.clear();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    protected OnlineServiceActivity openService(boolean isFast) {
        return open(OnlineServiceActivity.class, new Intent(app, OnlineServiceActivity.class).putExtra("isFast", isFast));
    }

    /** The asking form, from the second tab. */
    protected View openForm() {
        OnlineServiceActivity activity = openService(true);
        activity.findViewById(R.id.online_service_commit).performClick();
        return tab(activity).getView();
    }

    /** The fragment of the tab shown. */
    protected static Fragment tab(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.online_service_layout);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Asks a question on the server as the player; returns its id. */
    protected String ask(String title) throws Exception {
        return JSON.parseObject(call(SUPPORT + "create?zone=zone-1&category=0&token=" + token + "&title=" + title)).getJSONObject("data").getString("id");
    }

    protected JSONArray topics() throws Exception {
        return JSON.parseObject(call(SUPPORT + "list?zone=zone-1&token=" + token)).getJSONArray("data");
    }

    /** A question on the server: d0 the question, reply its rows. */
    protected static JSONObject detail(String id) throws Exception {
        return JSON.parseObject(call(SUPPORT + "detail?id=" + id)).getJSONObject("data");
    }

    protected static void writePictures(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            File file = File.createTempFile("picture", ".png");
            file.deleteOnExit();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            pictures.add(file);
        }
    }

    /** The picture grid the screen opened. */
    protected ImagesGridActivity openGrid() {
        return open(ImagesGridActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Taps pictures in the grid the screen opened, then done. */
    protected void pick(int... positions) {
        ImagesGridActivity grid = openGrid();
        GridView view = grid.findViewById(R.id.images_grid_grid);
        for (int p : positions) {
            view.performItemClick(null, p, p);
        }
        grid.findViewById(R.id.images_grid_done).performClick();
    }

    /** The device's media provider, serving the pictures written. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            pictures.forEach(file -> cursor.addRow(new Object[] {file}));
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
