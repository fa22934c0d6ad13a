package com.renredex.imagepicker.data;

/**
 * Description: 数据提供接口
 */
public interface DataSource {
  /**
   * 获取图片
   * 
   * @param listener
   */
  void provideMediaItems(OnImagesLoadedListener listener);
}
