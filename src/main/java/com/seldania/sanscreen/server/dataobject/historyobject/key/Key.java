package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Function;

/**
 * Base of all history object keys; it carries the class of the object the key identifies.
 * Subclasses supply equality and hashing.
 */
public abstract class Key<T extends HistoryObject> implements Serializable{

    private static final long serialVersionUID = 1L;

    private Class<T> objectClass;

    // Maps an object class to its ObjectType; set through setObjectTypeLookup
    private static Function<Class<?>, ObjectType> objectTypeLookup = null;

    /**
     * This form leaves the object class null, which is then what getObjectType passes to the
     * lookup.
     */
    protected  Key() {
    }

    protected Key(final Class<T> objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Keys that build their object override this; the base version always throws.
     */
    public T create(Long id, Long originId, Map<String, String> properties) {
        throw new IllegalStateException("method create was not implemented by " + this.getClass().getName());
    }

    public Class<T> getObjectClass() {
        return objectClass;
    }

    /**
     * setObjectTypeLookup must have been called first, otherwise this throws
     * IllegalStateException.
     */
    public ObjectType getObjectType() {
        if (objectTypeLookup == null) {
            throw new IllegalStateException("ObjectType lookup not initialized");
        }
        return objectTypeLookup.apply(objectClass);
    }

    public final boolean isGuidKey(){
        return ObjectType.hasGuidKeys(getObjectType());
    }

    /*
     * Links a Key object to the AbstractDynamicAttributes class associated with it.
     * Subclasses that have dynamic attributes override this method.
     */
    public AbstractDynamicAttributes createDynamicAttributes(Long id, Map<String, String> properties) {
        throw new IllegalStateException("method createDynamicAttributes was not implemented by " + this.getClass().getName());
    }

    /**
     * Constructs a guid from the guid key. Keys of embedded objects, such as {@link InternalVolumeKey},
     * override this function to construct a guid with a valid pattern.
     */
    public String toGuid(){
        throw new UnsupportedOperationException("Method "+getClass().getName()+".toGuid() not supported");
    }

    /**
     * The lookup is static, so every key uses whichever lookup was set last.
     */
    public static void setObjectTypeLookup(Function<Class<?>,ObjectType> objectTypeLookup) {
        Key.objectTypeLookup = objectTypeLookup;
    }
}
