package com.syteza.ngarihealth.easymodule;

/**
 * The app and business lifecycle events a module receives from the dispatcher.
 */
public interface ModuleLifecycle {
    /** The app has started (main process, after its bootstrap). */
    void onCreate();

    /** The app came back after its process was killed; the session has been restored. */
    void onRestore();

    /** A user has logged in. */
    void onLogin();

    /** The user has logged out. */
    void onLogout();

    /** The app came to the foreground. */
    void onForeground();

    /** The app went to the background. */
    void onBackground();

    /** The system is low on memory. */
    void onLowMemory();
}
