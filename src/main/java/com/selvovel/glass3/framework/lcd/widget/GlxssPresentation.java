/*
 * Presentation subclass that writes a debug log line for display lookups, start, stop, display
 * changes and display removal. Each override logs first and then calls the superclass, so the log
 * line comes before the platform's handling.
 */
package com.selvovel.glass3.framework.lcd.widget;

import android.app.Presentation;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

/**
 *
 * @description: Presentation wrapper that logs its lifecycle.
 */
public class GlxssPresentation extends Presentation {


    protected GlxssPresentation() {
        super(null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Display getDisplay() {
        Log.d("---tag---", "GlxssPresentation#getDisplay");
        return super.getDisplay();
    }

    @Override
    protected void onStart() {
        Log.d("---tag---", "GlxssPresentation#onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("---tag---", "GlxssPresentation#onStop");
        super.onStop();
    }

    /**
     * Called by the platform when the presentation's display changes its properties. The log line
     * precedes the default handling.
     */
    @Override
    public void onDisplayChanged() {
        Log.d("---tag---", "GlxssPresentation#onDisplayChanged");
        super.onDisplayChanged();
    }

    /**
     * Called when the display showing this presentation is removed. Logging before super keeps
     * this entry ahead of whatever the superclass does next.
     */
    @Override
    public void onDisplayRemoved() {
        Log.d("---tag---", "GlxssPresentation#onDisplayRemoved");
        super.onDisplayRemoved();
    }

    @Override
    public void show() {
        super.show();
    }
}
