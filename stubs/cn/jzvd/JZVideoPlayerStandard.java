// Stand-in for JiaoZiVideoPlayer's standard player (cn.jzvd.JZVideoPlayerStandard; the served 6.2.12 is not on
// the class path): a frame that shows the player layout a subclass names. It plays nothing.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class JZVideoPlayerStandard extends FrameLayout {
    protected String url;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View.inflate(context, layoutId, this);
        }
    }

    /** The layout of the player's controls; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
    }
}
