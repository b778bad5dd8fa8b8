/*
 * Node that knows its parent node of type P and exposes its key.
 */
package com.seldania.sanscreen.acquisition.schema;

public interface Child<P extends Node> extends Node {
    public P getParent();
    
    public <K extends Key> K getKey();
}
