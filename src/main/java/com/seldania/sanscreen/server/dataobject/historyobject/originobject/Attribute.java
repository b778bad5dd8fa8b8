/*
 * Holds a single name/value pair as an OriginObject, so it carries the same history fields as
 * other origin objects: ids, change id, start, end and create times, and create/terminate flags.
 * Its value changes only through update. Update clears the inherited update state, then marks the
 * record updated only when a non-empty value that differs case-insensitively arrives. Equality and
 * hashing combine the inherited fields with both name and value.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.util.Map;

/**
 * Attribute is not a real OriginObject by itself, it's a helper class for storing a name/value pair as one object.
 */
public class Attribute extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;

    private Attribute() {

    }

    public Attribute(Long id, Long originId, String name, String value, int changeId, long startTime, long endTime,
            long createTime, boolean create,
            boolean terminate) {
        super(id, originId, changeId, startTime, endTime, createTime, create, terminate);
        setName(name);
        setValue(value);
    }

    public Attribute(Long id, Long originId, String name, String value) {
        super(id, originId);
        setName(name);
        setValue(value);
    }

    /**
     * Same as the id/name/value constructor, but also records the given occurrence time as the
     * start time.
     */
    public Attribute(Long id, Long originId, String name, String value, long occurred) {
        this(id, originId, name, value);
        setStartTime(occurred);
    }

    /**
     * Copies every history field and the name/value pair, so the copy compares equal to the
     * source.
     */
    public Attribute(Attribute other) {
        this(other.getId(), other.getOriginId(), other.getName(), other.getValue(), other.getChangeId(),
                other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreateRecord(),
                other.isTerminateRecord());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean update(OriginObject object) {
        // The cast throws ClassCastException if another OriginObject subtype is passed. Only the
        // other object's value is used; its name is ignored.
        Attribute other = (Attribute) object;
        String otherValue = other.getValue();
        return update(otherValue);
    }

    // Empty values are ignored; the value is compared case-insensitively.
    public boolean update(String otherValue) {
        // Resetting to unchanged first makes the returned flag describe only this call, not an
        // earlier update.
        setUnchanged();
        // The current value must be non-null, because equalsIgnoreCase is called on it. For
        // example, value "Yes" with "YES" stays unchanged, while "No" replaces it and marks the
        // record updated.
        if (otherValue != null && otherValue.length() > 0 && !(value.equalsIgnoreCase(otherValue))) {
            setUpdated();
            value = otherValue;
        }

        return isUpdate();
    }

    @Override
    public boolean update(Map<String, String> otherProperties) {
        // Attributes cannot be updated from a property map; this overload always throws.
        throw new NullPointerException("Class" + this.getClass().getName() + " did not implelmentd update!!");
    }

    @Override
    public String toString() {
        return getName() + "=" + getValue();
    }

    @Override
    public Key getKey() {
        // With assertions disabled this returns null, so callers get no key for an attribute.
        assert false : "Attribute do not need to implement key";
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Attribute))
            return false;
        if (!super.equals(o))
            return false;

        Attribute attribute = (Attribute) o;

        // Name and value must be non-null on this side. hashCode mixes the same fields, so equal
        // attributes hash alike.
        if (!name.equals(attribute.name))
            return false;
        if (!value.equals(attribute.value))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + name.hashCode();
        result = 29 * result + value.hashCode();
        return result;
    }
}
