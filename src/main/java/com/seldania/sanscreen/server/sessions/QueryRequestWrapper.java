package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.server.dataobject.Context;

import java.util.Date;
import java.util.Map;

/**
 * Request body for ServerQuerySession query. Fields are package-private, exposed through public
 * getters, and are set only through the constructor.
 */
class QueryRequestWrapper {
    String name;
    Date requestedContext;
    Context currentContext;
    Map<String, String> parameters;

    /**
     * A no-arg constructor is required by Jackson (de)serializer
     */
    public QueryRequestWrapper() {
    }

    QueryRequestWrapper(String name, Date requestedContext, Context currentContext, Map<String, String> parameters) {
        this.name = name;
        this.requestedContext = requestedContext;
        this.currentContext = currentContext;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public Date getRequestedContext() {
        return requestedContext;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
