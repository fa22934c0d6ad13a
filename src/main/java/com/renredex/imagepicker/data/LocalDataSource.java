/*
 * Reads every image path from the device's external MediaStore, newest added first. It passes them
 * to the listener as a single image set named "all", synchronously within provideMediaItems.
 */
package com.renredex.imagepicker.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 从MediaStore读取设备上的全部图片
 */
public class LocalDataSource implements DataSource {

    private final Context context;

    public LocalDataSource(Context context) {
        this.context = context;
    }

    @Override
    public void provideMediaItems(OnImagesLoadedListener listener) {
        List<ImageItem> items = new ArrayList<>();
        // Only the DATA column is requested, so column index 0 below is the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty; the listener is still called once either way.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new ImageItem(cursor.getString(0)));
            }
            cursor.close();
        }
        listener.onImagesLoaded(Collections.singletonList(new ImageSet("all", items)));
    }
}
