/*
 * Holds the two values every remote HTTP client shares, the server's base URL and the tenant id.
 * Both are fixed at construction and only read afterwards. Subclasses pass them up through the
 * protected constructor and can build Jackson collection types with collectionType for request
 * bodies.
 */
package com.soltevo.oci.platform.http;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collection;

/**
 * Base of the HTTP clients of remote sessions: holds the server's base URL and the tenant that
 * each call of the client is made for.
 */
public abstract class RmiHttpFacade {

    private final String serverBaseURL;
    private final String tenantId;

    protected RmiHttpFacade(String serverBaseURL, String tenantId) {
        this.serverBaseURL = serverBaseURL;
        this.tenantId = tenantId;
    }

    public String getServerBaseURL() {
        return serverBaseURL;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * @return the type of a collection of the element class, so a request object keeps its element
     *         type when written as JSON
     */
    @SuppressWarnings("rawtypes")
    protected static JavaType collectionType(Class<? extends Collection> collectionClass, Class<?> elementClass) {
        // Uses Jackson's shared default TypeFactory; for example collectionType(List.class,
        // String.class) gives the type of a List of String, so Jackson writes each element as a
        // String.
        return TypeFactory.defaultInstance().constructCollectionType(collectionClass, elementClass);
    }
}
