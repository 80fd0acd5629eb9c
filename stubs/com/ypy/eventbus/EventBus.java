/*
 * Stands in for com.ypy.eventbus.EventBus, a repackaged greenrobot EventBus 2. Every call is handed
 * on to de.greenrobot:eventbus 2.4.0, which has the same semantics: subscribers are found by
 * reflection through their public onEvent* methods (onEventMainThread delivers on the main thread,
 * onEvent on the posting thread), sticky events are kept per event class.
 */
package com.ypy.eventbus;

public class EventBus {

    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus bus;

    public EventBus() {
        bus = new de.greenrobot.event.EventBus();
    }

    /** The process-wide bus that every screen posts to and registers with. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    /** Registers and at once delivers the sticky events the subscriber has methods for. */
    public void registerSticky(Object subscriber) {
        bus.registerSticky(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /** Posts the event and keeps it as the latest of its class for later sticky registrations. */
    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return bus.getStickyEvent(eventType);
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        return bus.removeStickyEvent(eventType);
    }

    public boolean removeStickyEvent(Object event) {
        return bus.removeStickyEvent(event);
    }

    public void removeAllStickyEvents() {
        bus.removeAllStickyEvents();
    }

    public void cancelEventDelivery(Object event) {
        bus.cancelEventDelivery(event);
    }
}
