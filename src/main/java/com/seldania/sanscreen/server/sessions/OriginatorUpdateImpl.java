package com.seldania.sanscreen.server.sessions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class OriginatorUpdateImpl {

    /**
     * Singleton that hands out one synchronization object (mutex) per Originator,
     * so processing can be synchronized at a very fine granularity.
     */
    public static final OriginatorUpdateImpl INSTANCE = new OriginatorUpdateImpl();

    /**
     * Entries are added on first request and never removed, so the map grows with each distinct
     * originator id.
     */
    private final ConcurrentMap<Long,Object> originIdToSyncObject = new ConcurrentHashMap<>();

    private OriginatorUpdateImpl() {
    }

    public Object getOriginatorSyncObject(Long originId) {
        // computeIfAbsent is atomic, so concurrent callers with the same id get the same lock
        // object. A null id throws NullPointerException.
        return originIdToSyncObject.computeIfAbsent(originId,id->new Object());
    }

}
