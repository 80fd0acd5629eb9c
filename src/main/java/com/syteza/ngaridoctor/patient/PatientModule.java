/*
 * Registers a module named patient with the module framework and implements every lifecycle
 * callback as an empty method. As a result it does no work on create, login, logout, foreground,
 * background, restore or low memory.
 */
package com.syteza.ngaridoctor.patient;

import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;

@Module("patient")
public class PatientModule implements ModuleLifecycle {
    @Override
    public void onCreate() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onLowMemory() {

    }
}
