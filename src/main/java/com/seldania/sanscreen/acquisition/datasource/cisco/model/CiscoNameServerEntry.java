/*
 * Models one name server record within a VSAN, keyed by its FC-ID and carrying the Nx_port and
 * node WWNs, fabric port WWN, IP addresses, port type, symbolic names and related attributes.
 * isValid is a boolean test on the two WWNs and the FC-ID, whereas checkIntegrity throws
 * IntegrityException on the first failing field and also covers the fabric port WWN.
 * isNpvPhysicalPortLogin classifies the record from its symbolic port name and node IP, and
 * toString renders port, node and FC-ID in one string.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.common.IpUtil;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

import org.apache.commons.lang3.StringUtils;

public class CiscoNameServerEntry extends BaseModelChild<CiscoVsan> implements Keyable1<Fcid> {

    private static final long serialVersionUID = 1L;

    /**
     * The FC-ID is the key; checkIntegrity rejects an entry whose FC-ID is null, and tests it
     * before any WWN.
     */
    @NodeAttribute
    private Fcid portIdentifier = null;
    /**
     * Nx_port WWN, checked by both isValid and checkIntegrity.
     */
    @NodeAttribute
    private String portName = null;
    /**
     * Node WWN of the Nx_port, also checked by both validation methods.
     */
    @NodeAttribute
    private String serverNodeName = null;
    @NodeAttribute
    private String classOfSvc;
    @NodeAttribute
    private String nodeIpAddress;
    @NodeAttribute
    private NameServerPortType portType;
    @NodeAttribute
    private String portIpAddress;
    /**
     * Only checkIntegrity checks this fabric port WWN; isValid ignores it.
     */
    @NodeAttribute
    private String fabricPortName = null;
    @NodeAttribute
    private Fcid hardAddress;
    @NodeAttribute
    private String symbolicPortName;
    @NodeAttribute
    private String symbolicNodeName;
    @NodeAttribute
    private String fc4Features;

    /**
     * permanentPortName and correctedPermanentPortName are stored and exposed here, but neither
     * validation method looks at them.
     */
    @NodeAttribute
    private String permanentPortName = null;
    @NodeAttribute
    private String correctedPermanentPortName = null;

    CiscoNameServerEntry(CiscoVsan parent) {
        super(CiscoNameServerEntry.class.getSimpleName(), parent);
    }

    public void setPortIdentifier(Fcid portIdentifier) {
        this.portIdentifier = portIdentifier;
    }

    public Fcid getPortIdentifier() {
        return portIdentifier;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getPortName() {
        return portName;
    }

    public void setServerNodeName(String serverNodeName) {
        this.serverNodeName = serverNodeName;
    }

    public String getServerNodeName() {
        return serverNodeName;
    }

    public String getClassOfSvc() {
        return classOfSvc;
    }

    public void setClassOfSvc(String classOfSvc) {
        this.classOfSvc = classOfSvc;
    }

    public void setNodeIpAddress(String nodeIpAddress) {
        this.nodeIpAddress = nodeIpAddress;
    }

    public String getNodeIpAddress() {
        return nodeIpAddress;
    }

    public void setPortType(NameServerPortType portType) {
        this.portType = portType;
    }

    public NameServerPortType getPortType() {
        return portType;
    }

    public void setPortIpAddress(String portIpAddress) {
        this.portIpAddress = portIpAddress;
    }

    public String getPortIpAddress() {
        return portIpAddress;
    }

    public void setFabricPortName(String fabricPortName) {
        this.fabricPortName = fabricPortName;
    }

    public String getFabricPortName() {
        return fabricPortName;
    }

    public void setHardAddress(Fcid hardAddress) {
        this.hardAddress = hardAddress;
    }

    public Fcid getHardAddress() {
        return hardAddress;
    }

    public void setSymbolicPortName(String symbolicPortName) {
        this.symbolicPortName = symbolicPortName;
    }

    public String getSymbolicPortName() {
        return symbolicPortName;
    }

    public void setSymbolicNodeName(String symbolicNodeName) {
        this.symbolicNodeName = symbolicNodeName;
    }

    public String getSymbolicNodeName() {
        return symbolicNodeName;
    }

    public void setFc4Features(String fc4Features) {
        this.fc4Features = fc4Features;
    }

    public String getFc4Features() {
        return fc4Features;
    }

    public String getPermanentPortName() {
        return permanentPortName;
    }

    public void setPermanentPortName(String permanentPortName) {
        this.permanentPortName = permanentPortName;
    }

    public String getCorrectedPermanentPortName() {
        return correctedPermanentPortName;
    }

    public void setCorrectedPermanentPortName(String correctedPermanentPortName) {
        this.correctedPermanentPortName = correctedPermanentPortName;
    }

    /**
     * Both WWNs must pass the one-argument isValidWWN and the FC-ID must be set; fabricPortName
     * plays no part here, unlike in checkIntegrity.
     */
    public boolean isValid() {
        return WwnUtil.isValidWWN(getPortName()) && WwnUtil.isValidWWN(getServerNodeName())
            && portIdentifier != null;
    }

    public boolean isNpvPhysicalPortLogin() {

        // True only when the symbolic port name is neither null nor empty, as
        // StringUtils.isNotEmpty requires, and IpUtil judges the node IP address non-zero.
        return StringUtils.isNotEmpty(getSymbolicPortName()) && IpUtil.isNonZeroIp(getNodeIpAddress());
    }

    @Override
    public final String toString() {
        // Renders as portName@serverNodeName:FC-ID with the FC-ID in hex; the method is final, so
        // subclasses keep this form.
        return getPortName() + '@' + getServerNodeName() + ':' + Fcid.toString(portIdentifier, Fcid.Format.HEX);
    }

    @Override
    public Fcid getKey1() {
        // Returns the FC-ID as the key, matching the Fcid key type of CiscoNameServerEntries.
        return portIdentifier;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {

        // Checks run in a fixed order, FC-ID, port WWN, node WWN, fabric port WWN, and the first
        // failure ends the check with its own message.
        if (portIdentifier == null) {
            throw new IntegrityException("Undefined FC-ID");
        }
        if (!WwnUtil.isValidWWN(portName, true, true)) {
            throw new IntegrityException("Invalid Nx_port WWN: " + portName);
        }
        if (!WwnUtil.isValidWWN(serverNodeName, true, true)) {
            throw new IntegrityException("Invalid Nx_port node WWN: " + serverNodeName);
        }
        if (!WwnUtil.isValidWWN(fabricPortName, true, true)) {
            throw new IntegrityException("Invalid  fabric port WWN: " + fabricPortName);
        }
    }
}
