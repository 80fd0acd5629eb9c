/*
 * Shows the welcome layout for one second and then opens HomeActivity. A one-shot Timer fires
 * after 1000 ms on its own thread, finishes this activity, starts HomeActivity and cancels itself.
 * The remaining overrides are empty.
 */
package com.syteza.ngaridoctor.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_welcome);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                HomeActivity.start(WelcomeActivity.this);
                // Cancelling ends the timer's background thread, which would otherwise stay alive
                // waiting for more tasks.
                timer.cancel();
            }
        }, 1000);
    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }

    @Override
    public void handle(View v, Object object) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
