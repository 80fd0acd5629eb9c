package com.selvovel.glass3.framework.lcd;

import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.selvovel.glass3.framework.lcd.widget.GlxssDisplayID;
import com.selvovel.glass3.framework.lcd.widget.GlxssPresentation;
import com.selvovel.glass3.sdk.lcd.LcdDevice;

/**
 * @description: Controller for controlling lcd presentation.
 */
public class LcdController {

    private static final String TAG = "a";

    private LcdDevice lcdDevice;

    private PresentationHolder presentationHolder;

    public LcdController(@NonNull LcdDevice lcdDevice) {

        this.lcdDevice = lcdDevice;
        // The holder is created once and kept. dismiss releases its contents but keeps the holder
        // itself.
        presentationHolder = new PresentationHolder(lcdDevice);
    }

    /**
     * Dismiss the presentation and release its virtual display.
     */
    public synchronized void dismiss() {

        // A second call does nothing, because release leaves both holder fields null.
        if(presentationHolder != null) {
            presentationHolder.release();
        }
    }

    /**
     * Holder for the presentation and its virtual display.
     */
    private static final class PresentationHolder {
        private VirtualDisplay virtualDisplay;
        private GlxssPresentation presentation;

        private
        @GlxssDisplayID.DisplayId
        int displayId = 1;

        @SuppressWarnings("FieldCanBeLocal")
        // Handy variable for executing code in main thread.
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        private LcdDevice lcdDevice;

        public PresentationHolder(@NonNull LcdDevice lcdDevice) {

            this.lcdDevice = lcdDevice;
        }

        /**
         * Dismiss force present on second screen and release its resource
         */
        private void release() {

            // The presentation is dismissed before the virtual display it may render to is
            // released. Only the display release is guarded: an exception from dismiss()
            // propagates.
            if (presentation != null) {
                presentation.dismiss();
                Log.d("---tag---", "Presentation dismiss()");
                presentation = null;
            }

            try {

                if (virtualDisplay != null) {
                    Log.d("---tag---", "release virtual display");
                    virtualDisplay.release();
                    // Clearing the field makes repeated releases no-ops.
                    virtualDisplay = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }

    }


}
