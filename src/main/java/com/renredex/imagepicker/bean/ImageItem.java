/*
 * Holds the file path of one image; equality is by reference.
 */
package com.renredex.imagepicker.bean;

/**
 * Description: 一张图片
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
