/*
 * Holds CHAP authentication settings for one pair of initiator and target node names, as an XML
 * node under Storage. The auth type is fixed to CHAP, and only the inbound and outbound keyword
 * strings can be set. The two names form a MultiPartKey whose parts are listed initiator first,
 * then target. The OID attribute is that key's string form, and the name getters read from the key
 * rather than from fields of their own.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * CHAP authentication information.
 */
public class ISCSIAuthentication extends XMLNode<Storage> {
    public static final String ODATA_TYPE_NAME = "ISCSISecurityInfoType";

    /**
     * Final and set at declaration with no setter, so every instance reports CHAP.
     */
    private final ISCSISession.ISCSISecurity authType = ISCSISession.ISCSISecurity.CHAP;
    private String inboundKeyword;
    private String outboundKeyword;
    private final Key key;

    /**
     * Null names raise SchemaException here before the key is built; without this check, Key's
     * requireNonNull would throw NullPointerException instead.
     */
    protected ISCSIAuthentication(Storage parent, String initiatorNodeName, String targetNodeName) throws SchemaException {
        super(parent, "ISCSISecurityInfo");
        if (initiatorNodeName == null || targetNodeName == null) {
            throw new SchemaException("initiator and target must not be null");
        }
        this.key = new Key(initiatorNodeName, targetNodeName);
    }

    @Override
    public ISCSIAuthentication.Key getKey() {
        return key;
    }

    public void setInboundKeyword(String inboundKeyword) {
        this.inboundKeyword = inboundKeyword;
    }

    public void setOutboundKeyword(String outboundKeyword) {
        this.outboundKeyword = outboundKeyword;
    }

    public ISCSISession.ISCSISecurity getAuthType() {
        return authType;
    }

    public String getInitiatorNodeName() {
        return key.getInitiatorNodeName();
    }

    public String getTargetNodeName() {
        return key.getTargetNodeName();
    }

    public String getInboundKeyword() {
        return inboundKeyword;
    }

    public String getOutboundKeyword() {
        return outboundKeyword;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException {
        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "InitiatorNodeName", getInitiatorNodeName());
        addAttribute(writer, "TargetNodeName", getTargetNodeName());
        addAttribute(writer, "AuthType", getAuthType());
        addAttribute(writer, "InboundKeyword", getInboundKeyword());
        addAttribute(writer, "OutboundKeyword", getOutboundKeyword());
    }

    /**
     * Two-part key; getParts hands MultiPartKey the initiator name, then the target name, in that
     * order.
     */
    public static final class Key extends MultiPartKey<Key> {
        private final String initiatorNodeName;
        private final String targetNodeName;

        public Key(String initiatorNodeName, String targetNodeName) {
            // requireNonNull throws NullPointerException on a null part, so a key built directly
            // still cannot hold null.
            this.initiatorNodeName = Objects.requireNonNull(initiatorNodeName);
            this.targetNodeName = Objects.requireNonNull(targetNodeName);
        }

        public String getInitiatorNodeName() {
            return initiatorNodeName;
        }

        public String getTargetNodeName() {
            return targetNodeName;
        }

        @Override
        protected List<Comparable> getParts() {
            return Arrays.asList(new Comparable[]{initiatorNodeName, targetNodeName});
        }

    }
}
