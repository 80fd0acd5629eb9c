package com.android.sys.component;

import android.view.View;

/**
 * 宿主 Activity 与其中 SysFragment 之间的约定：fragment 初始化时向宿主要参数，点击交给宿主处理。
 */
public interface ParamHandler {

    /** 给 fragment（param 即该 fragment）的初始化参数，可为 null。 */
    Object getInstanceParam(Object param);

    /** 处理 fragment 里的一次点击，obj 为附带的数据。 */
    void handle(View view, Object obj);
}
