/*
 * Generic key for origin objects identified by one non-null OID string. getId turns that OID into
 * a numeric object id through OidIdGenerator. Equality requires the same runtime class and the
 * same OID.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class OidKey<T extends OriginObject> extends Key<T>{

    private static final long serialVersionUID = 1L;

    private String oid;

    public static final String ATTRIBUTE_OID = "OID";

    protected OidKey() {
    }
    public OidKey(String oid,  Class<T> objectClass) {
        super(objectClass);
        this.oid = Preconditions.checkNotNull(oid);
    }

    public Long getId(){
        return OidIdGenerator.getObjId(oid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares runtime classes rather than the object class given to the constructor. Two
        // instances of the same key class with the same OID are therefore equal even if built for
        // different object classes.
        if (o == null || getClass() != o.getClass()) return false;

        OidKey that = (OidKey) o;

        return oid.equals(that.oid);

    }

    @Override
    public int hashCode() {
        return  oid.hashCode();
    }

    @Override
    public String toString() {
        return "OidKey-"+this.getClass().getSimpleName()+"{" +
                "oid='" + oid + '\'' +
                '}';
    }

}
