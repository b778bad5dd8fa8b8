/*
 * Lists the three iSCSI node roles and maps each role's XML spelling back to its constant.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public enum IscsiNodeType {

    TARGET("Target"),
    INITIATOR("Initiator"),
    BOTH("Both");

    private static Map<String, IscsiNodeType> xmlToEnumConversion = new HashMap<>(3);

    static {
        xmlToEnumConversion.put(TARGET.getXmlValue(), TARGET);
        xmlToEnumConversion.put(INITIATOR.getXmlValue(), INITIATOR);
        xmlToEnumConversion.put(BOTH.getXmlValue(), BOTH);
    }

    private String xmlValue;
    IscsiNodeType(String xmlValue) {
        this.xmlValue = xmlValue;
    }

    public String getXmlValue() {
        return xmlValue;
    }

    public static IscsiNodeType getNodeTypeByXmlValue(String xmlValue) {
        // Lookup is exact and case-sensitive; unknown text or null fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(xmlToEnumConversion.containsKey(xmlValue));
        return xmlToEnumConversion.get(xmlValue);
    }
}
