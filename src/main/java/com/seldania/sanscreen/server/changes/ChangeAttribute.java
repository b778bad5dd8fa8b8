/*
 * Holds one named string value of a Change, with an optional display name used when printing. The
 * public constructor always supplies CommonConstant.LONG_NULL_ID as the object id, so attributes
 * made through it report no object id.
 */
package com.seldania.sanscreen.server.changes;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.commons.util.CollectionPrinter;

import java.io.Serializable;

/**
 * Attributes associated with a {@link Change}.
 */
public class ChangeAttribute implements Serializable {

    /**
     * Shared printer that Change.toString uses to render its attribute collection.
     */
    public static final CollectionPrinter<ChangeAttribute> PRINTER = new CollectionPrinter<ChangeAttribute>();
    private static final long serialVersionUID = 1L;

    private final String name;
    private String value;
    private final Long objId;
    private String meaningfulname;

    @SuppressWarnings({ "UnusedDeclaration" })
    private ChangeAttribute() {
        name = null;
        objId = -1L;
    }

    public ChangeAttribute(String name, String value, String meaningfulname) {
        this(name, value, CommonConstant.LONG_NULL_ID,meaningfulname);
    }

    private ChangeAttribute(String name, String value, Long objId, String meaningfulname) {
        this.name = name;
        this.value = value;
        this.objId = objId;
        this.meaningfulname = meaningfulname;
    }

    public String getName() {
        return name;
    }


    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }

    public Long getObjId() {
        return objId;
    }

    public String getMeaningfulname() {
        return meaningfulname;
    }

    public String getMeaningfulnameOrName() {
        // A null or empty meaningful name falls back to the raw name, e.g. an id entry added with
        // "" prints as srcMainDevice.objId=42.
        if (this.meaningfulname != null && this.meaningfulname.length() >  0)
            return meaningfulname;
        else
            return name;
    }

    public boolean containsObjId() {
        return !CommonConstant.LONG_NULL_ID.equals(objId);
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getMeaningfulnameOrName()).append('=').append(getValue());
        // The object id suffix is added only when the id differs from LONG_NULL_ID, so an
        // attribute built through the public constructor prints as e.g. Source=sw1.
        if (containsObjId())
            buf.append(';').append(getObjId());
        return buf.toString();
    }
}
