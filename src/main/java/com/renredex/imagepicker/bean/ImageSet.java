/*
 * Pairs a set name with its list of images; LocalDataSource builds one named "all".
 */
package com.renredex.imagepicker.bean;

import java.util.List;

/**
 * Description: 一组图片
 */
public class ImageSet {
    public String name;
    public List<ImageItem> imageItems;

    public ImageSet(String name, List<ImageItem> imageItems) {
        this.name = name;
        this.imageItems = imageItems;
    }
}
