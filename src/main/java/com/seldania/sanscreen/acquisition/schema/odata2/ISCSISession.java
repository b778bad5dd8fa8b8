/*
 * Describes one iSCSI session under an ISCSINode and writes it as an ISCSISession element. The
 * initiator name, target name and target portal group form the immutable ISCSISessionKey, whose
 * names are lower-cased. The remaining session details are plain mutable fields set after
 * construction. Initiator IPs and security modes live in sorted sets that callers fill through the
 * returned collections, and marshalling joins each set into one comma-separated attribute.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class ISCSISession extends XMLNode<ISCSINode> {

    private final SortedSet<String> ips;
    private final SortedSet<ISCSISecurity> security;
    private final ISCSISessionKey key;
    private String targetSessionId;
    private String initiatorSessionId;
    private int time2retain;
    private int numberOfConnections;
    private int maxNumberOfConnections;
    private String initiatorNodeAlias;

    /**
     * maxValue may be null and is handed to the key as-is. The three identifying arguments are
     * checked here so that a null raises SchemaException rather than the NullPointerException from
     * the key's requireNonNull.
     */
    ISCSISession(ISCSINode parent,
            String initiatorNodeName,
            String targetNodeName,
            ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup,
            Long maxValue
    ) throws SchemaException {
        super(parent, "ISCSISession");

        if (initiatorNodeName == null || targetNodeName == null || targetPortalGroup == null) {
            throw new SchemaException("initiatorNodeName and targetNodeName and targetPortalGroup must not be null");
        }
        // TreeSets keep entries sorted and unique, so the joined attributes come out in the same
        // order whatever the insertion order was.
        ips = new TreeSet<>();
        security = new TreeSet<>();
        key = new ISCSISessionKey(initiatorNodeName, targetNodeName, targetPortalGroup, maxValue);
    }

    public String getTargetSessionId() {
        return targetSessionId;
    }

    public void setTargetSessionId(String targetSessionId) {
        this.targetSessionId = targetSessionId;
    }

    public String getInitiatorSessionId() {
        return initiatorSessionId;
    }

    public void setInitiatorSessionId(String initiatorSessionId) {
        this.initiatorSessionId = initiatorSessionId;
    }

    public int getTime2retain() {
        return time2retain;
    }

    public void setTime2retain(int time2retain) {
        this.time2retain = time2retain;
    }

    public int getNumberOfConnections() {
        return numberOfConnections;
    }

    public void setNumberOfConnections(int numberOfConnections) {
        this.numberOfConnections = numberOfConnections;
    }

    public int getMaxNumberOfConnections() {
        return maxNumberOfConnections;
    }

    public void setMaxNumberOfConnections(int maxNumberOfConnections) {
        this.maxNumberOfConnections = maxNumberOfConnections;
    }

    public String getInitiatorNodeName() {
        return key.getInitiatorNodeName();
    }

    public String getTargetNodeName() {
        return key.getTargetNodeName();
    }

    public ISCSINetworkPortalGroup.ISCSIPortalGroupKey getTargetPortalGroup() {
        return key.getTargetPortalGroup();
    }

    public String getInitiatorNodeAlias() {
        return initiatorNodeAlias;
    }

    public void setInitiatorNodeAlias(String initiatorNodeAlias) {
        this.initiatorNodeAlias = initiatorNodeAlias;
    }

    /**
     * Returns the field itself, so anything added to it changes what marshalling writes.
     */
    public SortedSet<String> getIPs() {
        return ips;
    }

    public SortedSet<ISCSISecurity> getSecurity() {
        return security;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        addAttribute(writer, "OID", getKey().toString());
        // InitiatorOID is the lower-cased initiator name, which matches the OID that ISCSINode
        // writes for a node of that name.
        addAttribute(writer, "InitiatorOID", getInitiatorNodeName());
        // Written from the portal group key, whose text is name:tag followed by the storage key.
        addAttribute(writer, "PortalGroupOID", getTargetPortalGroup());


        addAttribute(writer, "TargetSessionId", getTargetSessionId());

        addAttribute(writer, "InitiatorSessionId", getInitiatorSessionId());

        addAttribute(writer, "NumberOfConnections", getNumberOfConnections());

        addAttribute(writer, "MaxNumberOfConnections", getMaxNumberOfConnections());

        addAttribute(writer, "InitiatorIps", StringUtils.join(ips, ','));

        // Enum values sort by declaration order, so {NONE, CHAP} is written as "CHAP,NONE".
        addAttribute(writer, "Security", StringUtils.join(security, ','));

    }

    public enum ISCSISecurity {
        CHAP,
        NONE,
        IPCEC

    }

    @Override
    public ISCSISessionKey getKey() {
        return key;
    }

    /**
     * Three-part session identity. Both constructors require the names and the portal group key
     * and lower-case the names, so sessions whose names differ only in case get equal parts.
     */
    public static class ISCSISessionKey extends MultiPartKey<ISCSISessionKey> {

        private final String initiatorNodeName;
        private final String targetNodeName;
        private final ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup;


        public ISCSISessionKey(String initiatorNodeName,
                String targetNodeName,
                ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup
        ) {

            this.initiatorNodeName = Objects.requireNonNull(initiatorNodeName).toLowerCase();
            this.targetNodeName = Objects.requireNonNull(targetNodeName).toLowerCase();
            this.targetPortalGroup = Objects.requireNonNull(targetPortalGroup);
        }

        /**
         * The maxLength argument may be null and is stored as given.
         */
        public ISCSISessionKey(String initiatorNodeName,
                String targetNodeName,
                ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup,
                Long maxLength
        ) {

            this.initiatorNodeName = Objects.requireNonNull(initiatorNodeName).toLowerCase();
            this.targetNodeName = Objects.requireNonNull(targetNodeName).toLowerCase();
            this.targetPortalGroup = Objects.requireNonNull(targetPortalGroup);
            this.maxLength = maxLength;
        }

        public String getInitiatorNodeName() {
            return initiatorNodeName;
        }

        public String getTargetNodeName() {
            return targetNodeName;
        }


        public ISCSINetworkPortalGroup.ISCSIPortalGroupKey getTargetPortalGroup() {
            return targetPortalGroup;
        }

        @Override
        protected List<Comparable> getParts() {
            // Only the two names and the portal group are listed as parts; maxLength is not among
            // them.
            return Arrays.asList(initiatorNodeName, targetNodeName, targetPortalGroup);
        }
    }
}
