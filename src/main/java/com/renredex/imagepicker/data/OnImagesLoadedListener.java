/*
 * Callback interface that receives the list of image sets once loading completes.
 */
package com.renredex.imagepicker.data;

import com.renredex.imagepicker.bean.ImageSet;

import java.util.List;

/**
 * Description: 图片加载完成的监听器
 */
public interface OnImagesLoadedListener {
    void onImagesLoaded(List<ImageSet> imageSets);
}
