/*
 * Holds no state and cannot be instantiated. start passes the type and the caller's class name to
 * PhotoMultiSelectActivity.startMultiSelect, with 1 as the final argument.
 */
package com.android.sys.component.photo;

import android.content.Context;

/**
 * 选一张图片（头像、证件照等）：type 1 拍照，type 2 从相册选。结果以 PhotoEvent 发回，
 * getMsg() 即图片路径。
 */
public class PhotoActivity {

    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_ALBUM = 2;

    private PhotoActivity() {
    }

    public static void start(Context context, int type, String className) {
        PhotoMultiSelectActivity.startMultiSelect(context, type, className, 1);
    }
}
