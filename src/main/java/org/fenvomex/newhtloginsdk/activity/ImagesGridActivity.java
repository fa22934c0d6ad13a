/*
 * Lets the user pick device images in a grid and hands them to the shared AndroidImagePicker. It
 * clears the picker's selection and loads all images through LocalDataSource, which calls
 * onImagesLoaded before onCreate returns, and the grid adapter is built there. Taps toggle items
 * in the shared selection up to a cap that depends on the mode. The done button notifies the
 * picker's listeners and closes the screen.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.GlideImagePresenter;
import com.renredex.imagepicker.ImagePresenter;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.renredex.imagepicker.data.LocalDataSource;
import com.renredex.imagepicker.data.OnImagesLoadedListener;

import java.util.List;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.adapter.CommonAdapter;
import org.fenvomex.newhtloginsdk.adapter.ViewHolder;

/**
 * 说明：选择设备上的图片，多选最多5张，完成后交给AndroidImagePicker的监听者
 */
public class ImagesGridActivity extends AppCompatActivity implements OnImagesLoadedListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int MAX_SELECT = 5;
    private final ImagePresenter presenter = new GlideImagePresenter();
    private final AndroidImagePicker picker = AndroidImagePicker.getInstance();
    private GridView grid;
    private CommonAdapter adapter;
    private List<ImageItem> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_grid);
        grid = findViewById(R.id.images_grid_grid);
        grid.setOnItemClickListener(this);
        findViewById(R.id.images_grid_done).setOnClickListener(this);
        // Clearing first keeps a selection from an earlier pick out of this one, since the picker
        // instance outlives the activity.
        picker.getSelectedImages().clear();
        new LocalDataSource(this).provideMediaItems(this);
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSets) {
        // LocalDataSource always supplies exactly one set, so index 0 holds every image.
        images = imageSets.get(0).imageItems;
        final int width = Util.dp2px(this, 100);
        adapter = new CommonAdapter(this, R.layout.item_images_grid, images) {
            @Override
            protected void convert(ViewHolder viewHolder, Object item, int position) {
                ImageView image = viewHolder.getView(R.id.item_images_grid_image);
                presenter.onPresentImage(image, images.get(position).path, width);
                // contains compares by reference, which matches because selected items are the
                // same instances taken from images.
                viewHolder.setChecked(R.id.item_images_grid_check, picker.getSelectedImages().contains(item));
            }
        };
        grid.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ImageItem> selected = picker.getSelectedImages();
        ImageItem item = images.get(position);
        // Example: in multi mode with 5 selected, tapping an unselected image does nothing, while
        // tapping a selected one removes it. In single mode the first choice must be deselected
        // before another can be chosen.
        int max = picker.getSelectMode() == AndroidImagePicker.Select_Mode_Multi ? MAX_SELECT : 1;
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() < max) {
            selected.add(item);
        }
        // Redraws every cell so each checkbox reflects the new selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        picker.notifyOnImagePickComplete();
        finish();
    }
}
