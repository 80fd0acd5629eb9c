/*
 * Shows remote video as one equal-width column per participant and rebuilds the columns whenever
 * setLayoutInfos gets a new list. A rendering flag, set by startRender and cleared by pauseRender
 * or stopRender, decides whether requestRender reaches the participant views. A tap anywhere on
 * the view goes to the full-screen listener.
 */
package com.normeno.nemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirex.sdk.otf.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 远端视频画面：按 VideoInfo 列表为每个参会者放一个 ParticipantVideoView，点击画面切换全屏控制。
 */
public class SimpleVideoView extends LinearLayout {

    public interface OnFullScreenViewClickListener {
        void onFullScreenViewClick();
    }

    private final List<ParticipantVideoView> participantViews = new ArrayList<>();
    private OnFullScreenViewClickListener onFullScreenViewClickListener;
    /**
     * While false, requestRender does nothing. pauseRender keeps the views, but stopRender also
     * removes them.
     */
    private boolean rendering;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFullScreenViewClickListener != null) {
                    onFullScreenViewClickListener.onFullScreenViewClick();
                }
            }
        });
    }

    public void setOnFullScreenViewClickListener(OnFullScreenViewClickListener listener) {
        this.onFullScreenViewClickListener = listener;
    }

    /**
     * Each call discards all existing views. Null leaves the view empty, and three entries give
     * three columns of weight 1 each.
     */
    public void setLayoutInfos(List<VideoInfo> videoInfos) {
        removeAllViews();
        participantViews.clear();
        if (videoInfos == null) {
            return;
        }
        for (VideoInfo info : videoInfos) {
            ParticipantVideoView view = new ParticipantVideoView(getContext());
            view.setParticipantId(info.getParticipantId());
            // A non-clickable child does not consume the tap, so it reaches this view's
            // full-screen listener.
            view.setClickable(false);
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            participantViews.add(view);
        }
        requestRender();
    }

    public void startRender() {
        rendering = true;
        requestRender();
    }

    public void pauseRender() {
        rendering = false;
    }

    public void stopRender() {
        rendering = false;
        removeAllViews();
        participantViews.clear();
    }

    public void requestRender() {
        if (!rendering) {
            return;
        }
        for (ParticipantVideoView view : participantViews) {
            view.requestRender();
        }
    }
}
