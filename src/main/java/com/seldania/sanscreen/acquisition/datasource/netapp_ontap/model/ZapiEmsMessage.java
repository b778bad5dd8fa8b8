/*
 * Holds one EMS log message collected from a cluster as a child node of ZapiCluster, with event
 * text, names, severities, source and time stored as @NodeAttribute fields. A message is
 * identified by the pair node and seqNum: checkIntegrity requires both, getKey1 combines them, and
 * their setters pass the old and new values to checkKeyAssign before storing. Parameters live in
 * the emsMessageParams child set, and newEmsMessageParam builds one parented to this message
 * without placing it in that set.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * Storage array XML model class for messages from the Data
 * ONTAP EMS logger, retrieved by using the ONTAP ZAPI interface.
 */
@SuppressWarnings("nls")
public class ZapiEmsMessage extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    // ONTAP ZAPI
    @NodeAttribute
    private String event;

    @NodeAttribute
    private String messageName;

    @NodeAttribute
    private String emsSeverity;

    @NodeAttribute
    private String source;

    @NodeAttribute
    private String severity;

    @NodeAttribute
    private String node;        // KEY

    /**
     * Second half of the key; "seq-num" is the label for it in both checkIntegrity and setSeqNum.
     */
    @NodeAttribute
    private Long seqNum;        // KEY

    @NodeAttribute
    private Long time;

    /**
     * Created with the message and never reassigned, so every message carries its own parameter
     * set from construction.
     */
    @NodeChild
    private final ZapiEmsMessageParams emsMessageParams = new ZapiEmsMessageParams(this);

    public ZapiEmsMessage(final ZapiCluster parent) {

        super(ZapiEmsMessage.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(node, "node");
        checkDefined(seqNum, "seq-num");
    }

    @Override
    public String getKey1() {
        // Both key parts are passed, node first, so a sequence number alone does not identify a
        // message.
        return getKey(this, node, seqNum);
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(final String event) {
        this.event = event;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(final String messageName) {
        this.messageName = messageName;
    }

    public String getEmsSeverity() {
        return emsSeverity;
    }

    public void setEmsSeverity(final String emsSeverity) {
        this.emsSeverity = emsSeverity;
    }

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(final String severity) {
        this.severity = severity;
    }

    public String getNode() {
        return node;
    }

    public void setNode(final String node) {
        checkKeyAssign("node", this.node, node);
        this.node = node;
    }

    public Long getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(final Long seqNum) {
        checkKeyAssign("seq-num", this.seqNum, seqNum);
        this.seqNum = seqNum;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(final Long time) {
        this.time = time;
    }

    /**
     * Returns a parameter parented to this message; this method does not insert it into
     * emsMessageParams.
     */
    public ZapiEmsMessageParam newEmsMessageParam() {
        return new ZapiEmsMessageParam(this);
    }

    public ZapiEmsMessageParams getEmsMessageParams() {
        return emsMessageParams;
    }
}
