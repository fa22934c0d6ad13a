/*
 * Loads a local file path into an ImageView through Glide, resized to a reqW by reqW square and
 * center-cropped.
 */
package com.renredex.imagepicker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 用Glide显示图片
 */
public class GlideImagePresenter implements ImagePresenter {

    @Override
    public void onPresentImage(ImageView imgView, String path, int reqW) {
        Glide.with(imgView.getContext()).load(new File(path)).override(reqW, reqW).centerCrop().into(imgView);
    }
}
