/*
 * Tests the picture grid opened from the question form and the thumbnails the form shows after
 * Done. Six pictures are written, seven taps are played on the grid, and every cell's checked
 * state is read back as a string of ones and zeros. The form's thumbnails must then match the
 * selection.
 */
package org.fenvomex.newhtloginsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import org.fenvomex.newhtloginsdk.activity.ImagesGridActivity;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PickImagesTest extends ServiceTestCase {

    @Test
    public void gridShowsTheDevicesPicturesAndHandsTheSelectionToTheForm() throws Exception {
        writePictures(6);
        View form = openForm();
        form.findViewById(R.id.fragment_online_commit_upload).performClick();
        ImagesGridActivity grid = openGrid();
        GridView view = grid.findViewById(R.id.images_grid_grid);
        assertEquals(6, view.getCount());
        for (int p : new int[] {0, 1, 2, 3, 4, 5, 0}) { // five at most; a second tap deselects
            view.performItemClick(null, p, p);
        }
        // Taps 0 to 4 fill all five places, so the tap on 5 is refused. The final tap on 0 frees
        // its place again, giving 011110 with four pictures selected.
        assertEquals("01111" + "0", checked(view));
        grid.findViewById(R.id.images_grid_done).performClick();
        assertTrue(grid.isFinishing());

        ViewGroup thumbs = form.findViewById(R.id.fragment_online_commit_upload);
        // Thumbnails start at child 1. Only the first four must be shown, and each shown thumbnail
        // is waited on until its image is loaded.
        for (int i = 0; i < 5; i++) {
            ImageView thumb = (ImageView) thumbs.getChildAt(i + 1);
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, thumb.getVisibility());
            waitFor(() -> thumb.getVisibility() == View.GONE || thumb.getDrawable() != null);
        }
    }

    /** 1 for each checked picture in the grid, 0 for the others. */
    private static String checked(GridView view) {
        // Appends 1 or 0 for each cell in grid order, reading each box from a fresh view made by
        // the adapter.
        String checked = "";
        for (int i = 0; i < view.getCount(); i++) {
            CheckBox box = view.getAdapter().getView(i, null, view).findViewById(R.id.item_images_grid_check);
            checked += box.isChecked() ? 1 : 0;
        }
        return checked;
    }
}
