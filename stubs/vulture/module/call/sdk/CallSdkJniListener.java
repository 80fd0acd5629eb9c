/*
 * Stand-in for the JNI callback interface of the video-call SDK (vulture.module.call.sdk): only
 * the roster info type the app's glue code passes on.
 */
package vulture.module.call.sdk;

public interface CallSdkJniListener {

    /** Roster (participant list) info posted by the native call engine. */
    class PostRosterInfo {
    }
}
