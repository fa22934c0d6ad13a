package com.renredex.imagepicker;

import android.content.Context;
import android.util.TypedValue;

public class Util {

  /**
   * dip 转化 px
   * 
   * @param context
   * @param dp
   * @return
   */
  public static int dp2px(Context context, float dp) {
    // Converts density-independent pixels to physical pixels using the current display density.
    float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
        .getDisplayMetrics());

    // Rounds to the nearest pixel, so 1.25dp at density 2.0 gives 2.5 and becomes 3.
    return Math.round(val);
  }
}
