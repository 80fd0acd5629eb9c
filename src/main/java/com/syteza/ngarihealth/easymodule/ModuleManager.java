package com.syteza.ngarihealth.easymodule;

import android.util.Log;

import com.syteza.ngarihealth.easymodule.annotation.Module;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the app's @Module classes, makes one instance of each and keeps them by module name, in
 * the order of MODULE_CLASSES (the main module first). A listed class that is not in the build,
 * or that is no ModuleLifecycle with @Module, is skipped.
 */
public class ModuleManager {

    private static final String TAG = "ModuleManager";

    /** The modules of the app, by class name. */
    static final String[] MODULE_CLASSES = {
            "com.syteza.ngaridoctor.MainModule",
            "com.hyphenate.easeui.EaseModuleLife",
            "com.normeno.nemo.NemoModule",
            "com.syteza.ngaridoctor.patient.PatientModule",
            "com.syteza.ngaridoctor.consultation.groupevents.ConsultModule",
            "com.syteza.ngaridoctor.appointment.AppointmentModule",
    };

    private final Map<String, AppModule> modules = new LinkedHashMap<>();

    public void loadModules() {
        modules.clear();
        for (String className : MODULE_CLASSES) {
            Class<?> cls;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                Log.w(TAG, "module not in the build: " + className + " (" + e + ")");
                continue;
            }
            Module annotation = cls.getAnnotation(Module.class);
            if (annotation == null || !ModuleLifecycle.class.isAssignableFrom(cls)) {
                Log.w(TAG, "not a module: " + className);
                continue;
            }
            try {
                ModuleLifecycle lifecycle = (ModuleLifecycle) cls.getDeclaredConstructor().newInstance();
                modules.put(annotation.value(), new AppModule(annotation.value(), lifecycle));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create module " + className, e);
            }
        }
    }

    /** The loaded modules by name; empty before loadModules(). */
    public Map<String, AppModule> getModules() {
        return Collections.unmodifiableMap(modules);
    }
}
