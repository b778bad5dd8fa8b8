/*
 * Abstract stored object for one named identifier, tied to the id of the object it belongs to. The
 * name and identifierId fix its identity, which the nested key mirrors, while update may replace
 * only the value. Subclasses provide the concrete identifier types and their key classes.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.util.Objects;

/**
 * One named identifier (such as a WWN or a serial) of an object, given by the object's id. Its
 * identity is the name and the object; the value is what an update can change.
 */
public abstract class IdentifierObject extends OriginObject {

    private static final long serialVersionUID = 1L;

    /**
     * name and identifierId are set only through the constructors. value is the only field that
     * update changes.
     */
    private String name;
    private String value;
    private Long identifierId;

    protected IdentifierObject() {
    }

    /**
     * Full form, passing the history fields through to OriginObject. The three-field form below
     * passes only the ids.
     */
    protected IdentifierObject(Long id, Long originId, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate, String name, String value, Long identifierId) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.name = name;
        this.value = value;
        this.identifierId = identifierId;
    }

    protected IdentifierObject(Long id, Long originId, String name, String value, Long identifierId) {
        super(id, originId);
        this.name = name;
        this.value = value;
        this.identifierId = identifierId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The id of the object this identifier belongs to.
     */
    public Long getIdentifierId() {
        return identifierId;
    }

    /**
     * Takes the value of the other identifier; true when it differed.
     */
    @Override
    public boolean update(OriginObject other) {
        // Resets the change state first, so the isUpdate result below reflects only this
        // comparison.
        setUnchanged();
        // The cast throws ClassCastException when other is not an IdentifierObject.
        String newValue = ((IdentifierObject) other).value;
        // Objects.equals treats null on both sides as equal. For example, "A" to "B" marks the
        // object updated, "A" to "A" does not, and null to "A" does.
        if (!Objects.equals(value, newValue)) {
            value = newValue;
            setUpdated();
        }
        // Name and identifierId are never compared or copied here, so the caller must pass an
        // identifier with the same identity.
        return isUpdate();
    }

    /**
     * Identifies an identifier by its name and the id of its object.
     */
    public abstract static class IdentifierObjectKey<T extends IdentifierObject> extends Key<T> {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final Long identifierId;

        /**
         * The object class goes to Key. Only name and identifierId are stored here.
         */
        protected IdentifierObjectKey(Class<T> objectClass, String name, Long identifierId) {
            super(objectClass);
            this.name = name;
            this.identifierId = identifierId;
        }

        public String getName() {
            return name;
        }

        public Long getIdentifierId() {
            return identifierId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact classes, so keys of two different subclasses never match, even with
            // the same name and identifierId.
            if (o == null || getClass() != o.getClass()) return false;
            IdentifierObjectKey<?> that = (IdentifierObjectKey<?>) o;
            return Objects.equals(name, that.name) && Objects.equals(identifierId, that.identifierId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares. Keys of different subclasses may
            // share a hash but still compare unequal.
            return Objects.hash(name, identifierId);
        }
    }
}
