/*
 * Wraps one module's lifecycle object under its name, so each ModuleLifecycle event called on the
 * wrapper goes straight to the wrapped object, with no filtering or reordering.
 */
package com.syteza.ngarihealth.easymodule;

/**
 * One loaded module: its name (from @Module) and its lifecycle object, to which every event is
 * handed on.
 */
public class AppModule implements ModuleLifecycle {

    private final String name;
    private final ModuleLifecycle lifecycle;

    public AppModule(String name, ModuleLifecycle lifecycle) {
        this.name = name;
        this.lifecycle = lifecycle;
    }

    public String getName() {
        return name;
    }

    public ModuleLifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onCreate() {
        lifecycle.onCreate();
    }

    @Override
    public void onRestore() {
        lifecycle.onRestore();
    }

    @Override
    public void onLogin() {
        lifecycle.onLogin();
    }

    @Override
    public void onLogout() {
        lifecycle.onLogout();
    }

    @Override
    public void onForeground() {
        lifecycle.onForeground();
    }

    @Override
    public void onBackground() {
        lifecycle.onBackground();
    }

    @Override
    public void onLowMemory() {
        lifecycle.onLowMemory();
    }
}
