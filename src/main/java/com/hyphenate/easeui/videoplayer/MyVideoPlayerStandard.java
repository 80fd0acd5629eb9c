/*
 * A JZVideoPlayerStandard whose only change is that getLayoutId returns this module's
 * jz_layout_standard, so the player inflates that layout.
 */
package com.hyphenate.easeui.videoplayer;

import android.content.Context;

import cn.jzvd.JZVideoPlayerStandard;

import com.hyphenate.easeui.R;

public class MyVideoPlayerStandard extends JZVideoPlayerStandard {


    public MyVideoPlayerStandard(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard;
    }

}
