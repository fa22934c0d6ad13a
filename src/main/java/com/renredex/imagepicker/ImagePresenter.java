package com.renredex.imagepicker;

import android.widget.ImageView;

/**
 * 图片显示接口
 * 
 */
public interface ImagePresenter {
	/**
	 * 要显示的图片
	 * @param imgView
	 * @param path
	 * @param reqW
	 */
	void onPresentImage(ImageView imgView, String path, int reqW);
}
