// Stand-in for the video-call SDK (com.valvirex.sdk.otf): the view a participant's video is rendered into.
// There is no video renderer here: the view shows a plain dark background.
package com.valvirex.sdk.otf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class OpenGLTextureView extends View {

    public OpenGLTextureView(Context context) {
        this(context, null);
    }

    public OpenGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void requestRender() {
        invalidate();
    }
}
