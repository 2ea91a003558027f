/*
 * Maps a popup gravity to its slide-in or slide-out animation resource; only Gravity.BOTTOM has
 * animations.
 */
package com.zl.pickdatalibrary.pickdata.utils;

import android.view.Gravity;

import com.zl.pickdatalibrary.R;

public class PickerViewAnimateUtil {

    /**
     * Returned for any gravity other than Gravity.BOTTOM, meaning no animation resource applies.
     */
    private static final int INVALID = -1;

    /**
     * 根据传入的gravity来判断使用哪种方式弹出，这里只处理BOTTOM，其余返回INVALID
     * @param gravity         Gravity.BOTTOM
     * @param isInAnimation   是否是弹入动画
     * @return                返回对应的动画资源id
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}
