/*
 * Delivers events through a plain Guava EventBus, which calls handlers on the posting thread
 * before post returns. post never drops an event and always returns true. Registered handlers are
 * tracked so shutdown can unregister each one; unlike the async bus, there is no pool to stop.
 */
package com.soltevo.oci.eventbus.guava;

import com.soltevo.oci.eventbus.EventBus;
import com.soltevo.oci.eventbus.EventBusLogHelper;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncGuavaEventBus implements EventBus {
    private final Logger logger = LogManager.getLogger(SyncGuavaEventBus.class);

    private com.google.common.eventbus.EventBus eventBus;
    private Set<Object> handlers = new HashSet<>();

    public SyncGuavaEventBus() throws Exception {
        this.eventBus = new com.google.common.eventbus.EventBus();
    }

    public void register(Object handler) {
        eventBus.register(handler);
        handlers.add(handler);
    }

    public void unregister(Object handler){
        eventBus.unregister(handler);
        handlers.remove(handler);
    }

    @Override
    public boolean post(Object event) {
        EventBusLogHelper.post(event, logger);
        eventBus.post(event);

        return true;
    }

    public void shutdown() {
        for(Object handler: handlers){
            eventBus.unregister(handler);
        }
        handlers.clear();
    }
}
