/*
 * Describes one iSCSI session as an XML element under an ISCSINode. It is identified by a
 * three-part key of initiator node name, target node name and target portal group key, with both
 * names lower-cased. Counters, session IDs and the alias are plain settable fields, while the
 * initiator IPs and security modes live in sorted sets that callers fill through the getters.
 * marshallAttributes writes the key parts, session IDs, connection counts and both sets, turning
 * each set into one comma-separated attribute.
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

public class ISCSISession extends XMLNode<ISCSINode>
{
    public enum ISCSISecurity
    {
        CHAP,
        NONE,
        IPCEC
    }

    private String targetSessionId;
    private String initiatorSessionId;

    private int time2retain;

    /**
     * These are primitive ints, so they read as 0 and are written as 0 when never set.
     */
    private int numberOfConnections;
    private int maxNumberOfConnections;

    /**
     * TreeSet keeps IPs in String order and security modes in enum declaration order, so the
     * joined attributes come out the same whatever order the values were added in.
     */
    private final SortedSet<String> ips;
    private final SortedSet<ISCSISecurity> security;

    private final ISCSISessionKey key;
    private String initiatorNodeAlias;

    ISCSISession(ISCSINode parent, String initiatorNodeName, String targetNodeName, ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup) throws SchemaException
    {
        super(parent, "ISCSISession");
        // Checking here reports missing arguments as a SchemaException; without it, the key's
        // requireNonNull calls would throw NullPointerException instead.
        if (initiatorNodeName == null || targetNodeName == null || targetPortalGroup == null)
        {
            throw new SchemaException("initiatorNodeName and targetNodeName and targetPortalGroup must not be null");
        }
        this.ips = new TreeSet<String>();
        this.security = new TreeSet<ISCSISecurity>();
        this.key = new ISCSISessionKey(initiatorNodeName, targetNodeName, targetPortalGroup);
    }

    public String getTargetSessionId()
    {
        return targetSessionId;
    }

    public void setTargetSessionId(String targetSessionId)
    {
        this.targetSessionId = targetSessionId;
    }

    public String getInitiatorSessionId()
    {
        return initiatorSessionId;
    }

    public void setInitiatorSessionId(String initiatorSessionId)
    {
        this.initiatorSessionId = initiatorSessionId;
    }

    public int getTime2retain()
    {
        return time2retain;
    }

    public void setTime2retain(int time2retain)
    {
        this.time2retain = time2retain;
    }

    public int getNumberOfConnections()
    {
        return numberOfConnections;
    }

    public void setNumberOfConnections(int numberOfConnections)
    {
        this.numberOfConnections = numberOfConnections;
    }

    public int getMaxNumberOfConnections()
    {
        return maxNumberOfConnections;
    }

    public void setMaxNumberOfConnections(int maxNumberOfConnections)
    {
        this.maxNumberOfConnections = maxNumberOfConnections;
    }

    public String getInitiatorNodeName()
    {
        return key.getInitiatorNodeName();
    }

    public String getTargetNodeName()
    {
        return key.getTargetNodeName();
    }

    public ISCSINetworkPortalGroup.ISCSIPortalGroupKey getTargetPortalGroup()
    {
        return key.getTargetPortalGroup();
    }

    public String getInitiatorNodeAlias()
    {
        return initiatorNodeAlias;
    }

    public void setInitiatorNodeAlias(String initiatorNodeAlias)
    {
        this.initiatorNodeAlias = initiatorNodeAlias;
    }

    /**
     * Returns the live set, not a copy, so adding to it changes what marshallAttributes writes.
     */
    public SortedSet<String> getIPs()
    {
        return ips;
    }

    public SortedSet<ISCSISecurity> getSecurity()
    {
        return security;
    }

    @Override
    protected void marshallAttributes(Writer w) throws IOException, SchemaException
    {
        super.marshallAttributes(w);
        addAttribute(w, "OID", this.getKey().toString());
        // The initiator name is the lower-cased key value, which matches the lower-cased OID that
        // ISCSINode writes for a node of the same name.
        addAttribute(w, "InitiatorOID", this.getInitiatorNodeName());
        addAttribute(w, "PortalGroupOID", this.getTargetPortalGroup());

        addAttribute(w, "TargetSessionId", this.getTargetSessionId());
        addAttribute(w, "InitiatorSessionId", this.getInitiatorSessionId());

        addAttribute(w, "NumberOfConnections", this.getNumberOfConnections());
        addAttribute(w, "MaxNumberOfConnections", this.getMaxNumberOfConnections());

        addAttribute(w, "InitiatorIps", StringUtils.join(this.ips, ','));

        // Enum declaration order decides the output, so {NONE, CHAP} is written "CHAP,NONE".
        addAttribute(w, "Security", StringUtils.join(this.security, ','));
    }

    @Override
    public ISCSISessionKey getKey()
    {
        return key;
    }

    public static class ISCSISessionKey extends MultiPartKey<ISCSISessionKey>
    {
        private final String initiatorNodeName;
        private final String targetNodeName;
        private final ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup;

        public ISCSISessionKey(String initiatorNodeName, String targetNodeName, ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroup)
        {
            this.initiatorNodeName = Objects.requireNonNull(initiatorNodeName).toLowerCase();
            this.targetNodeName = Objects.requireNonNull(targetNodeName).toLowerCase();
            this.targetPortalGroup = Objects.requireNonNull(targetPortalGroup);
        }

        public String getInitiatorNodeName()
        {
            return initiatorNodeName;
        }

        public String getTargetNodeName()
        {
            return targetNodeName;
        }

        public ISCSINetworkPortalGroup.ISCSIPortalGroupKey getTargetPortalGroup()
        {
            return targetPortalGroup;
        }

        /**
         * Supplies the parts to MultiPartKey in a fixed order: initiator, then target, then portal
         * group. Changing that order changes what the base class receives for every session key.
         */
        @SuppressWarnings("rawtypes")
        @Override
        protected List<Comparable> getParts()
        {
            return Arrays.asList(initiatorNodeName, targetNodeName, targetPortalGroup);
        }
    }
}
