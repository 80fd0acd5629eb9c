/*
 * Shows a promotional image full-screen during the welcome flow and leaves it either automatically
 * or on a tap. onCreateView loads the picture named in preferences from the cache directory into
 * the root layout. It then starts a timer whose background task counts one tick per second and, on
 * the third tick, calls goToNextPage, which hands control back to the hosting
 * WelcomeGuideActivity. Tapping the skip label moves on at once, while tapping the picture opens
 * EventJumpActivity with the stored link and finishes the host. Both click paths cancel the timer,
 * and onDestroyView cancels it too.
 */
package com.syteza.ngaridoctor.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Timer;
import java.util.TimerTask;

public class EventFragment extends SysFragment {
    private Timer timer;
    /**
     * Incremented on the timer thread and read there and on the UI thread; reaching 3 means three
     * seconds have passed.
     */
    private int tickCount = 0;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        final TextView jumpText = (TextView) findViewById(R.id.jump);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootview);
        jumpText.setText(getString(R.string.skip));
        String eventPicName = PreferenceHelper.getStringValue(AppConstants.PREFS_NAME, AppConstants.KEY_EVENT_PIC, "");
        // The image path is the cache directory plus "/event/event_pic_" plus the picture name
        // stored in preferences, and the image is shown on the layout itself.
        ImageUtils.createBitmapUtils(mActivity).configDefaultAutoRotation(true).display(relativeLayout, AppBootstrap.getInstance().getCacheDir2() + "/event/event_pic_" + eventPicName);
        // Counts seconds and moves on automatically after the third tick
        timer = new Timer();
        // The first run is at 1000 ms and then every 1000 ms, so ticks 1, 2 and 3 fall at 1 s, 2 s
        // and 3 s; goToNextPage is called from the timer thread at the third.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text update is posted to the main thread; this check drops it if the
                        // fragment was removed before it ran, since getString needs an attached
                        // fragment.
                        if (!isAdded()) {
                            return;
                        }
                        if (tickCount == 3) {
                            jumpText.setText(EventFragment.this.getString(R.string.skip));
                        } else {
                            jumpText.setText(EventFragment.this.getString(R.string.skip));
                        }

                    }
                });
                if (tickCount == 3) {
                    goToNextPage();
                }
            }
        }, 1000, 1000);
        // Both the skip label and the whole image are registered, so onClick sees either R.id.jump
        // or R.id.rootview.
        setClickableItems(R.id.jump);
        setClickableItems(relativeLayout);
        // Returns the inner RelativeLayout found in the inflated view rather than rootView itself.
        return relativeLayout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jump:
                timer.cancel();
                goToNextPage();
                break;
            case R.id.rootview:
                timer.cancel();
                String link = PreferenceHelper.getStringValue(AppConstants.PREFS_NAME, AppConstants.KEY_EVENT_LINK, "");
                EventJumpActivity.start(mActivity, false, link);
                mActivity.finish();
                break;
        }
    }

    public void goToNextPage() {
        // Guards against the timer firing after the fragment has left its activity, where the cast
        // below would have no host.
        if (!isAdded() || isDetached()) {
            return;
        }

        // Assumes the host is a WelcomeGuideActivity; its pending messages are cancelled before it
        // is told the guide is finished.
        WelcomeGuideActivity welcomeGuideActivity = (WelcomeGuideActivity) getActivity();
        welcomeGuideActivity.cancelPendingMessages();
        welcomeGuideActivity.onGuideOrLoginFinished();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer is only assigned in onCreateView, so it is null only if the view was never
        // created.
        if(timer!=null){
            timer.cancel();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_event;
    }
}
