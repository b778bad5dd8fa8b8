/*
 * Represents one Brocade device at a given IP as an XML node under BrocadeModelRoot, and serves as
 * the parent of its fabrics. It holds at most one physical fabric, one IVR and one AG switch, each
 * guarded by a setter or create method that rejects a second value. It also holds collections of
 * enabled and disabled virtual fabrics, a set of peer instance names and a set of front-domain
 * router WWNs. The firmware version must be set before isPortIndexSupported is called. Marshalling
 * writes the device attributes, then the physical fabric, enabled virtual fabrics, IVR and AG
 * switch; disabled virtual fabrics, the access-gateway flag and the router WWNs are not written.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class BrocadeInstance extends XMLNode<BrocadeModelRoot> {

    private final Key key;

    private final String ip;
    /**
     * This is always DEFAULT_SSH_PORT, 22, because no constructor or setter takes another value.
     */
    private final int port;
    private String serialNumber;
    private boolean virtualFabricEnabled;
    private BrocadePhysicalFabric physicalFabric;
    private final BrocadeVSANs virtualFabrics;
    private final BrocadeVSANs disabledVirtualFabrics;
    private Version firmwareVersion;
    private boolean adminDomainsActive;
    /**
     * The TreeSet keeps peer names sorted and free of duplicates, so the PeerInstances attribute
     * receives them in sorted order.
     */
    private final Set<String> peerInstances;
    private BrocadeIVR ivr;
    /**
     * This holds only strings that passed WwnUtil.isValidWWN, and lookups use exact string
     * equality.
     */
    private final Set<String> frontDomainRouterWwns;
    private boolean isAccessGateway;
    private BrocadeAgSwitch agSwitch;
    /**
     * Firmware that compares at or above this version counts as supporting port indexes; see
     * isPortIndexSupported.
     */
    private static final Version PORT_INDEX_SUPPORT_VERSION = new Version("v5.2.0");
    public static final int DEFAULT_SSH_PORT = 22;
    public static final String MANUFACTURER = "Brocade";


    BrocadeInstance(BrocadeModelRoot parent, String ip) throws SchemaException
    {
        super(parent, MANUFACTURER);
        agSwitch = null;
        this.physicalFabric = null;
        virtualFabricEnabled = false;
        this.virtualFabrics = new BrocadeVSANs(this);
        this.disabledVirtualFabrics = new BrocadeVSANs(this);
        adminDomainsActive = false;
        peerInstances = new TreeSet<>();
        frontDomainRouterWwns = new HashSet<>();
        isAccessGateway = false;
        this.ip = ip;
        this.port = DEFAULT_SSH_PORT;
        // Every instance builds its key from the same literal "Instance"; the IP and serial number
        // play no part in it.
        this.key = new Key();
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isVirtualFabricEnabled() {
        return virtualFabricEnabled;

    }

    public void setVirtualFabricEnabled(boolean virtualFabricEnabled) {
        this.virtualFabricEnabled = virtualFabricEnabled;
    }

    public BrocadePhysicalFabric getPhysicalFabric() {
        return physicalFabric;
    }

    /**
     * Only the first non-null value is kept, and a later call throws IllegalStateException. A call
     * with null while no fabric is set leaves the field unset.
     */
    public void setPhysicalFabric(BrocadePhysicalFabric physicalFabric) {
        if (this.physicalFabric != null) {
            throw new IllegalStateException("The physical fabric already exists: " + physicalFabric);
        }
        this.physicalFabric = physicalFabric;
    }

    public BrocadeVSANs getVirtualFabrics() {
        return virtualFabrics;
    }

    public BrocadeVSANs getDisabledVirtualFabrics() {
        return disabledVirtualFabrics;
    }
    public boolean isAdminDomainsActive() {
        return adminDomainsActive;
    }

    public void setAdminDomainsActive(boolean adminDomainsActive) {
        this.adminDomainsActive = adminDomainsActive;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Set<String> getPeerInstances() {
        return peerInstances;
    }

    public BrocadeIVR getIvr() {
        return ivr;
    }

    public boolean isAccessGateway() {
        return isAccessGateway;
    }

    public void setAccessGateway(boolean accessGateway) {
        isAccessGateway = accessGateway;
    }

    public void addFrontDomainRouterWwn(String wwn) {
        // A malformed WWN is rejected with IllegalArgumentException before anything is added.
        // Duplicates are absorbed by the HashSet.
        if (!WwnUtil.isValidWWN(wwn)) {
            throw new IllegalArgumentException("Invalid WWN: " + wwn);
        }
        frontDomainRouterWwns.add(wwn);
    }

    public boolean isFrontDomainRouterWwn(String wwn) {
        // A null WWN returns false without querying the set.
        return wwn != null && frontDomainRouterWwns.contains(wwn);
    }

    /**
     * Throws SchemaException when firmwareVersion was never set. Otherwise it returns true when
     * the version compares at or above v5.2.0; for example, a version equal to v5.2.0 gives
     * compareTo 0 and so true.
     */
    public boolean isPortIndexSupported() throws SchemaException {
        if (firmwareVersion == null) {
            throw new SchemaException("firmwareVersion is null when checking if firmware supports port indexing");
        }
        return firmwareVersion.compareTo(PORT_INDEX_SUPPORT_VERSION) >= 0;
    }

    /**
     * With virtual fabrics disabled, this returns null at once. Otherwise it scans the enabled
     * fabrics first and then the disabled ones, returning the first logical switch flagged as
     * default, or null if there is none. Each VSAN must have a switch, because getSwitch's result
     * is dereferenced.
     */
    public BrocadeLogicalSwitch getDefaultLogicalSwitch() {
        if (isVirtualFabricEnabled()) {
            for (BrocadeVSAN vsan : getVirtualFabrics().values()){
                BrocadeLogicalSwitch brocadeLogicalSwitch = vsan.getSwitch();
                if (brocadeLogicalSwitch.isDefaultSwitch()) {
                    return brocadeLogicalSwitch;
                }
            }
            for (BrocadeVSAN vsan : getDisabledVirtualFabrics().values()){
                BrocadeLogicalSwitch brocadeLogicalSwitch = vsan.getSwitch();
                if (brocadeLogicalSwitch.isDefaultSwitch()) {
                    return brocadeLogicalSwitch;
                }
            }
        }
        return null;
    }

    public BrocadeAgSwitch getAgSwitch() {
        return agSwitch;
    }

    /**
     * Only one AG switch is allowed, and a second call throws SchemaException.
     */
    public BrocadeAgSwitch createAndAddAgSwitch(WWN wwn) throws SchemaException {
        if (agSwitch != null) {
            throw new SchemaException("BrocadeInstance can only have one AG switch");
        }
        agSwitch = new BrocadeAgSwitch(this, wwn);
        return agSwitch;
    }

    /**
     * The fabric is bound to this instance but not stored. Pass it to setPhysicalFabric to have it
     * held and marshalled.
     */
    public BrocadePhysicalFabric createPhysicalFabric() {
        return new BrocadePhysicalFabric(this);

    }

    /**
     * The VSAN is not added to virtualFabrics or disabledVirtualFabrics; the caller chooses which
     * collection receives it.
     */
    public BrocadeVSAN createVSAN(Integer id) {
        return new BrocadeVSAN(this, id);
    }

    /**
     * A second call throws SchemaException and keeps the first IVR.
     */
    public BrocadeIVR createAndAddIVR(Set<WWN> switchWwns) throws SchemaException {
        if (ivr != null) {
            throw new SchemaException("Instance cannot have more than one IVR");
        }
        ivr = new BrocadeIVR(this, switchWwns);
        return ivr;

    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "IP", getIp());
        addAttribute(writer, "Port", getPort());
        addAttribute(writer, "SerialNumber", getSerialNumber());
        addAttribute(writer, "VirtualFabricEnabled", isVirtualFabricEnabled());
        addAttribute(writer, "AdminDomainActive", isAdminDomainsActive());
        addAttribute(writer, "Firmware", getFirmwareVersion());
        addAttribute(writer, "PeerInstances", getPeerInstances());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addChild(writer, physicalFabric, tabs);
        addAllChildrenUnderNode(writer, "Fabrics", virtualFabrics.values(), tabs);
        addChild(writer, ivr, tabs);
        addChild(writer, agSwitch, tabs);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public static class Key extends SingletonKey<String>
    {
        public Key() {
            super("Instance");
        }

    }
}
