/*
 * Models one Symmetrix access view as an XML node under its SymmetrixInstance. It gathers the host
 * initiator WWNs, initiator group names, port WWNs and device entries found for the view, then
 * writes them out as child elements. Host WWNs and new entries are tagged with whatever
 * initiatorGroupName is set when the call is made, so callers set the group before adding data for
 * it. WWNs added while no group is set are filed under the view name. Entries are deduplicated
 * through SymmetrixAccessViewEntries by a key that combines view, LUN, port WWN, device and
 * initiator group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SymmetrixAccessView extends XMLNode<SymmetrixInstance> {
    private final String viewName;
    private final SymKey key;
    /**
     * Host WWNs grouped by initiator group name, or by view name when no group was set at add
     * time; each set is sorted and ignores duplicates, but the group keys themselves iterate in
     * HashMap order.
     */
    private final Map<String, SortedSet<String>> hostWWNsByInitiatorGroupName;
    private final SortedSet<String> initiatorGroups;
    private final SortedSet<String> portWWNs;
    private String initiatorGroupName;
    // maps a port ID to its port WWN
    private final Map<String, String> portIdToWWN = new HashMap<>();
    private final SymmetrixAccessViewEntries entries;

    SymmetrixAccessView(SymmetrixInstance parent, String viewName) {
        super(parent, "SymAccessView");
        this.viewName = viewName;
        // The view key pairs the parent instance key with the view name, so its text form is the
        // instance key, a colon, then the view name.
        key = new SymKey(parent.getKey(), viewName);
        hostWWNsByInitiatorGroupName = new HashMap<>();
        portWWNs = new TreeSet<>();
        initiatorGroups = new TreeSet<>();
        entries = new SymmetrixAccessViewEntries(this);
    }

    public String getViewName() { return viewName; }

    public String getInitiatorGroupName() {
        return initiatorGroupName;
    }

    public void setInitiatorGroupName(String initiatorGroupName) {
        this.initiatorGroupName = initiatorGroupName;
    }

    public void addHostWWN(String wwn) throws DataSourceErrorException {
        // use initiatorGroup instead of viewName when available
        String key = initiatorGroupName != null ? initiatorGroupName : viewName;
        // Reached only when both the group and the view name are null; this is reported as
        // inconsistent data instead of filing WWNs under a null key.
        if (key == null) {
            String error = "initiatorGroupName or viewName cannot be null";
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        // The sorted set is created lazily on the first WWN for a key; adding the same WWN again
        // leaves a single copy.
        SortedSet<String> hostWWNs = hostWWNsByInitiatorGroupName.get(key);
        if (hostWWNs == null) {
            hostWWNs = new TreeSet<>();
            hostWWNsByInitiatorGroupName.put(key, hostWWNs);
        }
        hostWWNs.add(wwn);
    }

    /**
     * Returns the live set stored for that group or view name, or null when no WWN was ever added
     * under it.
     */
    public SortedSet<String> getHostWWNs(String initiatorGroupName) {
        return hostWWNsByInitiatorGroupName.get(initiatorGroupName);
    }

    public SortedSet<String> getPortWWNs() { return portWWNs; }

    /**
     * A port WWN enters the sorted set once however many ports report it, while the id map keeps
     * only the last WWN given for each port id.
     */
    public void addPortWWN(String portId, String portWWN) {
        portWWNs.add(portWWN);
        portIdToWWN.put(portId, portWWN);
    }

    public String getPortWWNByPortId(String portId) { return portIdToWWN.get(portId); }

    /**
     * Returns the set itself, so callers fill the InitiatorGroups block by adding to it directly.
     */
    public SortedSet<String> getInitiatorGroups() { return initiatorGroups; }

    public SymmetrixAccessViewEntries getEntries() { return entries; }

    /**
     * Builds the same five-part key the entry constructor builds, so a repeat call with equal LUN,
     * port WWN, device and current initiator group returns the stored entry, while a changed group
     * yields a separate entry. A null lun throws NullPointerException when it is unboxed.
     */
    public SymmetrixAccessViewEntry getOrCreateEntry(Integer lun, String portWWN, SymmetrixDevice.SymKey deviceRef) throws SchemaException {
        SymmetrixAccessViewEntry.SymKey entryKey = new SymmetrixAccessViewEntry.SymKey(getKey(), lun, portWWN, deviceRef, initiatorGroupName);
        SymmetrixAccessViewEntry entry;
        if (entries.containsKey(entryKey))
            entry = entries.get(entryKey);
        else {
            entry = new SymmetrixAccessViewEntry(this, lun, portWWN, deviceRef, initiatorGroupName);
            entries.add(entry);
        }
        return entry;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Each block is emitted only when its collection is non-empty, so a view with no data
        // writes no child elements.
        if(!this.hostWWNsByInitiatorGroupName.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<Initiators ").append(">");
            writer.append(lineSeperator);
            // Group order follows HashMap iteration and is not stable, but the WWNs within each
            // group come out sorted.
            for (String initiatorGroupName : hostWWNsByInitiatorGroupName.keySet())
                for (String wwn : hostWWNsByInitiatorGroupName.get(initiatorGroupName)) {
                    addTabulation(writer, tabs + 1);
                    writer.append("<").append("Initiator").append(' ');
                    writer.append("WWN=\"").append(wwn).append("\" ");
                    writer.append("InitiatorGroupName=\"").append(initiatorGroupName).append("\" ");
                    writer.append("/>").append(lineSeperator);
                }
            addTabulation(writer, tabs);
            writer.append("</Initiators ").append(">");
            writer.append(lineSeperator);
        }
        if(!this.initiatorGroups.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<InitiatorGroups ").append(">");
            writer.append(lineSeperator);
            for (String name : initiatorGroups) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("InitiatorGroup").append(' ');
                writer.append("name=\"").append(name).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</InitiatorGroups ").append(">");
            writer.append(lineSeperator);
        }
        if(!this.portWWNs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<Ports ").append(">");
            writer.append(lineSeperator);
            for (String wwn : portWWNs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("PortWWN").append(' ');
                writer.append("WWN=\"").append(wwn).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</Ports ").append(">");
            writer.append(lineSeperator);
        }
        if(!entries.isEmpty()) {
            addAllChildrenUnderNode(writer, "DeviceEntries", entries.values(), tabs);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "viewName", viewName);
        addAttribute(writer, "initiatorGroupName", initiatorGroupName);
    }

    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String name) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getName() {
            return name;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey) o;

            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;


            return true;
        }

        @Override
        public final int hashCode() {
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        /**
         * Orders by view name first, then instance key; unlike equals this throws
         * NullPointerException when either name is null.
         */
        @Override
        public int compareTo(SymKey otherKey) {
            int i = name.compareTo(otherKey.name);
            if (i != 0)
                return i;
            return symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey);
        }

        @Override
        public String toString() {
            return symmetrixInstanceKey.toString() + ":" + name;
        }
    }
}
