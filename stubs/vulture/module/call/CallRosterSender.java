/*
 * Stand-in for the roster sender of the video-call SDK (vulture.module.call): keeps the roster
 * info handed to it, as there is no native call engine to send it to.
 */
package vulture.module.call;

import vulture.module.call.sdk.CallSdkJniListener;

public class CallRosterSender {
    private CallSdkJniListener.PostRosterInfo lastRosterInfo;

    static void handleRosterInfo(CallRosterSender handler, CallSdkJniListener.PostRosterInfo previous,
                                 CallSdkJniListener.PostRosterInfo current) {
        if (handler != null) {
            handler.lastRosterInfo = current != null ? current : previous;
        }
    }
}
