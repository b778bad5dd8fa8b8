/*
 * Contract of a publish and subscribe bus: handlers are registered and unregistered, events are
 * posted to them, and shutdown drops every registration made through the bus.
 */
package com.soltevo.oci.eventbus;

/**
 * Delivers posted events to the handlers registered with it.
 */
public interface EventBus {

    void register(Object handler);

    void unregister(Object handler);

    /**
     * @return whether the event was passed on to the handlers
     */
    boolean post(Object event);

    /**
     * Unregisters every handler registered through this bus.
     */
    void shutdown();
}
