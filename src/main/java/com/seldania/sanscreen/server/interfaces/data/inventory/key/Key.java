package com.seldania.sanscreen.server.interfaces.data.inventory.key;

import java.io.Serializable;

/**
 * Abstract class from which other key classes will be derived.
 * This requires that subclasses override the hashCode() and equals() methods.
 * 
 */
public abstract class Key implements Serializable {

    /**
     * Redeclared abstract so each concrete key must supply its own value-based hashCode instead of
     * inheriting identity hashing.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object object);

}
