/*
 * Registers this appointment feature with the module framework under the name "ngr_appoint". Every
 * lifecycle callback is an empty method, so the module does no work on any of these events.
 */
package com.syteza.ngaridoctor.appointment;

import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;

@Module(value = "ngr_appoint")
public class AppointmentModule implements ModuleLifecycle {


    @Override
    public void onCreate() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLogin() {

    }
}
