package com.normeno.nemo.module;

import android.graphics.Bitmap;

import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;

import java.util.List;

/**
 * Receives video-source lists, shared-content frames and content-state changes, using valvirex SDK
 * types.
 */
public interface CallListener {

    void onVideoDataSourceChange(List<VideoInfo> videoDataSource);

    void onNewContentReceive(Bitmap contentImage);

    void onContentStateChanged(NemoSDKListener.ContentState contentState);

}
