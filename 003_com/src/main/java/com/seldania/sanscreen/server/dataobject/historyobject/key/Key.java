/*
 * Base type for the keys that identify history objects, holding the history object class each key
 * stands for. The object type is looked up from that class in the registry singleton, and whether
 * the key is GUID-based follows from that type. Creating an object, creating dynamic attributes
 * and producing a GUID all throw unless a subclass overrides them.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.Registry;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Map;

public abstract class Key<T extends HistoryObject> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Class<T> objectClass;

    /**
     * Leaves objectClass null, so getObjectClass returns null for keys built this way.
     */
    protected Key() {
    }

    protected Key(Class<T> objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Instantiate a new object for this key
     * @param id The object's id
     * @param originId The object's origin id
     * @param properties The properties for the object
     * @return the new object
     */
    public T create(Long id, Long originId, Map<String, String> properties) {
        throw new IllegalStateException("method create was not implemented by " + getClass().getName());
    }

    public Class<T> getObjectClass() {
        return objectClass;
    }

    public ObjectType getObjectType() {
        return Registry.INSTANCE.getObjectType(objectClass);
    }

    /**
     * Declared final, so every key answers from its object type; a subclass can change the outcome
     * only through the class it passes to the constructor.
     */
    public final boolean isGuidKey() {
        return ObjectType.hasGuidKeys(getObjectType());
    }

    public AbstractDynamicAttributes createDynamicAttributes(Long id, Map<String, String> properties) {
        throw new IllegalStateException(
                "method createDynamicAttributes was not implemented by " + getClass().getName());
    }

    public String toGuid() {
        throw new UnsupportedOperationException("Method " + getClass().getName() + ".toGuid() not supported");
    }

}
