/*
 * Contract for the per-origin store an update works against: origin objects are stored and found
 * by typed Key or by object type and id, removed by key, and peeked by class, alongside GUID key
 * mappings, dynamic attributes, a creation time and one AnnotationTagContext.
 */
package com.seldania.sanscreen.server.originatorupdate;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.GuidKeyMapping;
import com.seldania.sanscreen.types.ObjectType;

public interface OriginatorWorkingSetInterface {

    <T extends OriginObject> T getOriginObjectByKey(Key<T> key);

    <T extends OriginObject> T getOriginObjectById(ObjectType objectType, Long id);

    <T extends OriginObject> void putOriginObject(Key<T> key, T originObject);

    <T extends OriginObject> void putOriginObject(T originObject);

    void addGuidKeyMapping(GuidKeyMapping mapping);

    void addDynamicAttributes(AbstractDynamicAttributes dynamicAttributes);

    <T extends OriginObject> T peekOriginObject(Class<T> objectClass);

    /**
     * This method removes an OriginObject from the working set.
     *
     * @param key The key for the object
     * @param <T> The object type
     */
    <T extends OriginObject> void removeOriginObjectByKey(Key<T> key);

    long getCreateTime();

    /**
     * The context whose collected tag assignments sendAnnotationTagEvent later resolves.
     */
    AnnotationTagContext getAnnotationTagContext();
}
