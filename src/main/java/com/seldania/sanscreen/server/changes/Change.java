/*
 * Collects the attributes that describe one change event of a given ChangeType and time, keyed by
 * attribute name, along with the set of object ids the change refers to. Callers build it through
 * the addAttribute overloads, which all funnel into the four-argument form. An attribute tied to
 * an object id is split into a name entry and an object-id entry, and the id is recorded in
 * objIds. Typed getters read known entries back by the names in ChangeConstants, while the id,
 * which starts at -10, and the originator fields are set separately through setters.
 */
package com.seldania.sanscreen.server.changes;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Change implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ChangeType type;
    private Map<String, ChangeAttribute> attributes = new HashMap<String, ChangeAttribute>(5);
    private Set<Long> objIds = new HashSet<Long>(5);
    /**
     * Stays -10 until setId is called; equals and hashCode include it, so setting the id changes
     * the object's hash.
     */
    private long id = -10;
    private long time;
    boolean originatorCreated, originatorRemoved;
    Long originatorId;

    protected Change() {
        type = null;
    }

    public Change(ChangeType type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * Copies type, time, attributes and object ids into new collections, but not the id or the
     * originator fields, which keep their defaults (-10, false, null).
     */
    public Change(Change change) {
        this.type = change.type;
        this.time = change.time;
        this.attributes = new HashMap<String, ChangeAttribute>(change.attributes);
        this.objIds = new HashSet<Long>(change.objIds);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ChangeType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getValue(String name) {
        ChangeAttribute att = attributes.get(name);
        // A name that was never added yields null rather than an exception.
        return att != null ? att.getValue() : null;
    }

    public String getSourceMainDeviceName() {
        // Reads the entry created when the source main device was added with an object id:
        // SRC_MAIN_DEVICE plus NAME gives the key srcMainDevice.name.
        return getValue(ChangeConstants.SRC_MAIN_DEVICE + ChangeConstants.NAME);
    }

    public String getPropertyName() {
        return getValue(ChangeConstants.PROPERTY_NAME);
    }

    public String getPropertyOldValue() {
        return getValue(ChangeConstants.OLD_VALUE);
    }

    public String getPropertyNewValue() {
        return getValue(ChangeConstants.NEW_VALUE);
    }

    public ObjectType getSourceMainDeviceType() {
        return ObjectType.getByName(getValue(ChangeConstants.SRC_MAIN_DEVICE + ChangeConstants.DEVICE_TYPE));
    }

    public void addAttribute(String name, String value, Long objId, String meaningfulname) {
        // Both checks are assertions, so they run only when the JVM enables them; otherwise a
        // repeated name silently replaces the earlier attribute.
        assert name != null && value != null : "something is null here: name: [" + name + "], value: [" + value + "]";
        // A null id or the LONG_NULL_ID marker means a plain attribute stored under its own name.
        if (objId == null || ServerConstant.LONG_NULL_ID.equals(objId)) {
            Object old = attributes.put(name, new ChangeAttribute(name, value, meaningfulname));
            assert old == null : "Old value: [" + old + "] exists for name: [" + name + "]";
        } else {
            // An object reference is stored as two attributes: "<name>.name" and "<name>.objId"
            String nameKey = name + ChangeConstants.NAME;
            Object old;
            // For example, name srcMainDevice, value sw1 and id 42 store srcMainDevice.name=sw1
            // and srcMainDevice.objId=42, and add 42 to objIds.
            old = attributes.put(nameKey, new ChangeAttribute(nameKey, value, meaningfulname));
            assert old == null : "Old value: [" + old + "] exists for name: [" + name + "]";
            String objidKey = name + ChangeConstants.OBJID;
            // The id entry gets an empty meaningful name, so ChangeAttribute prints it under its
            // key.
            old = attributes.put(objidKey, new ChangeAttribute(objidKey, String.valueOf(objId), ""));
            assert old == null : "Old value: [" + old + "] exists for name: [" + name + "]";
            // objIds is a set, so an object referenced by several attributes is recorded once.
            objIds.add(objId);
        }
    }

    public void addAttribute(String name, ObjectType type, String meaningfulname) {
        // Stores the type's name string, which getSourceMainDeviceType turns back into a type
        // through ObjectType.getByName.
        addAttribute(name, type.getName(), null, meaningfulname);
    }

    public void addAttribute(String name, String value, String meaningfulname) {
        addAttribute(name, value, null, meaningfulname);
    }

    public void addAttribute(String name, String value) {
        addAttribute(name, value, null, name);
    }

    public void addAttribute(String name, long value) {
        addAttribute(name, String.valueOf(value), null, name);
    }

    public void addAttribute(String name, boolean value) {
        addAttribute(name, String.valueOf(value), null, name);
    }

    public Collection<ChangeAttribute> getAttributes() {
        // Returns the map's live values view, so attributes added later show up in it.
        return attributes.values();
    }

    /**
     * Adds the originator name attribute to the change, using "Unknown" when no name is given.
     *
     * @param originatorName name of the originator, may be null
     */
    public void addOriginatorNameAttribute(String originatorName) {
        addAttribute(ChangeConstants.ORIGINATOR_NAME, originatorName != null ? originatorName : "Unknown", null, ChangeConstants.ORIGINATOR_NAME);
    }

    public String getOriginatorName() {
        return getValue(ChangeConstants.ORIGINATOR_NAME);
    }

    public boolean isOriginatorCreated() {
        return originatorCreated;
    }

    public void setOriginatorCreated(boolean originatorCreated) {
        this.originatorCreated = originatorCreated;
    }

    public boolean isOriginatorRemoved() {
        return originatorRemoved;
    }

    public void setOriginatorRemoved(boolean originatorRemoved) {
        this.originatorRemoved = originatorRemoved;
    }

    public Long getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(Long originatorId) {
        this.originatorId = originatorId;
    }

    public String toString() {
        return "Change{" +
                "id=" + id +
                ",type=" + type +
                ",time=" + time +
                ",attributes=[" +
                ChangeAttribute.PRINTER.toString(getAttributes()) +
                "]" +
                "}";
    }

    public Set<Long> getObjIds() {
        // Returns the internal set itself, so changes a caller makes to it alter this Change and
        // its equality.
        return objIds;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Change change = (Change) o;

        // type is dereferenced here and in hashCode, so both need a Change that was built with a
        // type.
        return id == change.id && time == change.time && attributes.equals(change.attributes) && objIds.equals(change.objIds) &&
                type.equals(change.type);

    }

    public int hashCode() {
        int result = type.hashCode();
        result = 29 * result + attributes.hashCode();
        result = 29 * result + objIds.hashCode();
        // Folds the 64-bit time into an int by xoring its high and low halves; id is folded the
        // same way.
        result = 29 * result + (int) (time ^ (time >>> 32));
        result = 29 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
