package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.platform.originator.OriginatorUpdateException;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * A marker class to indicate that we have started collecting extended attributes for the parent
 * object. We initialize by clearing all existing extended data, and add all extended data
 * then.
 */
public class ExtendedAttributesMarker extends OriginObject {
    private OriginObjectWithExtendedData parent;

    @SuppressWarnings({"unused"})
    private ExtendedAttributesMarker() {
    }

    public ExtendedAttributesMarker(Long objId, Long newId,
                                    OriginObjectWithExtendedData parent) {
        // Building the marker wipes the parent's extended data right away, so the parent must be
        // non-null.
        super(objId, newId);
        this.parent = parent;
        parent.clearExtendedData();
    }

    @Override
    public boolean update(OriginObject newObject) {
        // The marker itself never reports a change.
        return false;
    }

    @Override
    public Key getKey() {
        // The marker shares the parent's key, so it is looked up as the parent.
        return parent.getKey();
    }

    public OriginObjectWithExtendedData getParent() {
        return parent;
    }

    public void putExtendedData(String attrName, String attrValue)
            throws OriginatorUpdateException {
        // This writes straight into the parent and propagates any OriginatorUpdateException.
        parent.putExtendedData(attrName, attrValue);
    }
}
