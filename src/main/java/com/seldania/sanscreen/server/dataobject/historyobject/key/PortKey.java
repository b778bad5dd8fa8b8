/*
 * Identifies a Port history object by its WWN, which drives ordering, equality and hashing. The
 * key also builds the port's dynamic attributes from a property map.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.Utils;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;

import java.util.Map;

public class PortKey extends Key<Port> {

    private static final long serialVersionUID = 1L;

    private String wwn;

    public PortKey(String wwn) {
        super(Port.class);
        // Unlike NetworkPipePortWwnKey, the WWN is kept exactly as given. Differently cased WWNs
        // therefore make different keys and sort case-sensitively.
        this.wwn=wwn;
    }

    public int compareTo(Key o) {
        PortKey other = (PortKey) o;
        return wwn.compareTo(other.wwn);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PortKey)) return false;

        PortKey portKey = (PortKey) o;

        return wwn.equals(portKey.wwn);
    }

    @Override
    public int hashCode() {
        return wwn.hashCode();
    }

    @Override
    public String toString() {
        return "PortKey{" +
                "wwn='" + wwn + '\'' +
                '}';
    }


    /**
     * Builds the attributes from the given id plus five properties. PortState and PortStatus are
     * cast to Integer and default to Integer.MIN_VALUE when absent. The three string properties
     * default to null, with 255 passed to Utils.getStringValue for each.
     */
    @Override
    public Port.DynamicAttributes createDynamicAttributes(Long id, Map<String, String> properties) {
        return new Port.DynamicAttributes(
            id,
           (Integer)Utils.getValue("PortState", properties, Integer.MIN_VALUE),
           (Integer)Utils.getValue("PortStatus", properties, Integer.MIN_VALUE),
           Utils.getStringValue("RawPortStatus", properties, null, 255),
           Utils.getStringValue("PortPhysicalState", properties, null, 255),
           Utils.getStringValue("FC4Protocol", properties, null, 255)
       );
    }
}
