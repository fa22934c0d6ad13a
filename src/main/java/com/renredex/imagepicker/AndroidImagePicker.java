/*
 * Holds picker state shared across screens in one eagerly created instance: the select mode, a
 * live list of chosen images and the completion listeners. Screens change the list returned by
 * getSelectedImages directly, then call notifyOnImagePickComplete, which hands every registered
 * listener that same list.
 */
package com.renredex.imagepicker;

import com.renredex.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：保存选择模式、已选图片和选择完成的监听
 */
public class AndroidImagePicker {

    /** 多选，其他值为单选 */
    public static final int Select_Mode_Multi = 1;

    private static final AndroidImagePicker instance = new AndroidImagePicker();
    private int selectMode = Select_Mode_Multi;
    private final List<ImageItem> selectedImages = new ArrayList<>();
    private final List<OnImagePickCompleteListener> listeners = new ArrayList<>();

    private AndroidImagePicker() {
    }

    public static AndroidImagePicker getInstance() {
        return instance;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Returns the live list, not a copy; whatever callers add or remove is what listeners later
     * receive.
     */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setOnImagePickCompleteListener(OnImagePickCompleteListener listener) {
        // Registering the same listener twice keeps a single entry, so it is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deleteOnImagePickCompleteListener(OnImagePickCompleteListener listener) {
        listeners.remove(listener);
    }

    /**
     * 选择完成，把已选图片交给监听者
     */
    public void notifyOnImagePickComplete() {
        // Iterating a copy lets a listener remove itself inside its callback without breaking the
        // loop.
        for (OnImagePickCompleteListener listener : new ArrayList<>(listeners)) {
            listener.onImagePickComplete(selectedImages);
        }
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }
}
