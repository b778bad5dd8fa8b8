/*
 * Keys an origin object by its OID string, which the public constructor requires to be non-null.
 * Each getId call derives the numeric object id from that string through the OID id generator.
 * Equality and hashing use the OID, and equality also requires the same runtime class.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class OidKey<T extends OriginObject> extends Key<T> {
    private static final long serialVersionUID = 1L;

    public static final String ATTRIBUTE_OID = "OID";

    private String oid;

    /**
     * Leaves both the OID and the object class null; equals and hashCode need a non-null OID.
     */
    protected OidKey() {
    }


    public OidKey(String oid, Class<T> objectClass) {
        super(objectClass);
        this.oid = Preconditions.checkNotNull(oid);
    }

    public Long getId() {
        return OidIdGenerator.getObjId(oid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OidKey that = (OidKey) o;

        if (!oid.equals(that.oid)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return oid.hashCode();
    }

    @Override
    public String toString() {
        // Includes the simple class name, so keys of different subclasses that share an OID print
        // differently.
        return "OidKey-" + getClass().getSimpleName() + "{" +
                "oid='" + oid + '\'' +
                '}';
    }
}
