/*
 * Loads the app's modules through ModuleManager and fans out Android and business lifecycle events
 * (create, low memory, foreground, background, restore, login, logout) to each loaded module. It
 * also keeps a per-class registry of subscriber objects whose entries are removed automatically
 * when an RxLifecycle-bound stream ends. init must run before getInstance is used, because the
 * instance and its modules only exist after that call. getLatest reads the registry that subscribe
 * fills.
 */
package com.syteza.ngaridoctor.events;

import com.syteza.ngarihealth.easymodule.AppModule;
import com.syteza.ngarihealth.easymodule.ModuleManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接收android生命周期与业务生命周期的分发器
 */
public class ModuleDispatcher {


    /**
     * Null until init has run.
     */
    private static ModuleDispatcher instance;

    ModuleManager modules;

    ModuleDispatcher() {
    }

    private void initModules() {
        modules = new ModuleManager();
        modules.loadModules();
    }

    /**
     * Each call builds a new dispatcher and reloads the modules, replacing any earlier instance
     * and its subscriber registry.
     */
    public static void init() {
        instance = new ModuleDispatcher();
        ModuleDispatcher.instance.initModules();
    }

    public static ModuleDispatcher getInstance() {
        return instance;
    }

    /**
     * Modules are called in the iteration order of the map from getModules; no exception is
     * caught, so a throwing module stops the modules after it. The other dispatch methods follow
     * the same pattern.
     */
    public void dispatchCreate() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onCreate();
        }
    }

    public void dispatchLowMemory() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onLowMemory();
        }
    }

    public void dispatchForeground() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onForeground();
        }
    }

    public void dispatchBackground() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onBackground();
        }
    }

    public void dispatchRestore() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onRestore();
        }
    }

    public void dispatchLogin() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onLogin();
        }
    }

    public void dispatchLogout() {
        for (Map.Entry<String, AppModule> entry : this.modules.getModules()
                .entrySet()) {
            entry.getValue().onLogout();
        }
    }

    /**
     * Registers a subscriber for its type; it is removed again when the stream bound to the lifecycle is cancelled.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T, R> void subscribe(final Class<T> cls, final T subscriber,
                                 com.trello.rxlifecycle2.LifecycleTransformer lifecycleSubject) {

        // The source never emits; it exists only to install a cancel hook that runs when the
        // lifecycle transformer ends or disposes the stream, and that hook removes the subscriber.
        Observable.create(new ObservableOnSubscribe<Class>() {

            @Override
            public void subscribe(ObservableEmitter<Class> e) {

                e.setCancellable(new Cancellable() {

                    @Override
                    public void cancel() throws Exception {

                        CopyOnWriteArrayList subscribers = ModuleDispatcher.this.subscribers.get(cls);
                        if (subscribers != null) {
                            // Removal is by identity; i and count step back after each removal so
                            // the element shifted into slot i is checked too, removing every copy.
                            int count = subscribers.size();
                            for (int i = 0; i < count; i++) {
                                if (subscribers.get(i) == subscriber) {
                                    subscribers.remove(i);
                                    i--;
                                    count--;
                                }
                            }
                        }
                    }
                });
            }
        }).compose(lifecycleSubject).ofType(Class.class).subscribe(new Consumer<Class>() {

            // Never invoked because the source emits nothing; subscribing is only what activates
            // the cancel hook.
            @Override
            public void accept(Class t) throws Exception {


            }
        });

        // Gets or creates the list for this class, then adds the subscriber unless an equal one is
        // already present.
        CopyOnWriteArrayList<T> list = this.subscribers.get(cls);

        if (this.subscribers.get(cls) == null) {
            list = new CopyOnWriteArrayList<T>();
            this.subscribers.put(cls, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    /**
     * Returns the most recently added subscriber still registered for the class, or null when none
     * is.
     */
    @SuppressWarnings("unchecked")
    public <T> T getLatest(Class<T> cls) {
        CopyOnWriteArrayList<T> list = this.subscribers.get(cls);
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    ConcurrentHashMap<Class<?>, CopyOnWriteArrayList> subscribers = new ConcurrentHashMap<Class<?>, CopyOnWriteArrayList>();

}
