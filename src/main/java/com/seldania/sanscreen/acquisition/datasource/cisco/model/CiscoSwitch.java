/*
 * Models one switch under CiscoModelRoot, keyed by its WWN, with scalar attributes and child
 * collections for interfaces, device aliases, VSANs, connected HBAs, physical entities and
 * optional IVR settings. The create methods build children bound to this switch and set their key.
 * After the VSANs and their interconnect elements and domain managers are filled in, createIndexes
 * must run to build the known-switch WWN set and the port-name multimap. Until then
 * isKnownSwitchWwn with a non-empty argument, getInterconnectPorts and getInterconnectPortsByWwn
 * dereference null fields. isCiscoMds, isPrincipalSwitch and getInterconnectElement rescan the
 * children on every call.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Part of the Cisco data model.
 */
public class CiscoSwitch extends BaseModelChild<CiscoModelRoot> implements Keyable1<String> {

    private static final long serialVersionUID = 8046567732205636086L;
    @NodeAttribute
    private String wwn = null;
    @NodeAttribute
    private String ipAddress = null;
    @NodeAttribute
    private String sysName = null;
    @NodeAttribute
    private String modelName = null;
    @NodeAttribute
    private String serialNumber = null;
    @NodeAttribute
    private String firmwareRev = null;
    @NodeAttribute
    private String mfgName = null;
    @NodeAttribute
    private StatusLedColor statusLedColor = null;
    @NodeAttribute
    private EntityLedColor systemLedColor = null;
    @NodeAttribute
    private boolean npvEnabled = false;
    @NodeAttribute
    private boolean ivrEnabled = false;

    @NodeChild
    private final CiscoIfs ifs;
    @NodeChild
    private final CiscoDeviceAliases deviceAliases;
    @NodeChild
    private final CiscoVsans vsans;
    @NodeChild
    private final ConnectedHbas connectedHbas;
    /**
     * Stays null until setIvrSettings is called; createIvrSettings does not assign it.
     */
    @NodeChild
    private CiscoIvrSettings ivrSettings = null;
    @NodeChild
    private final CiscoPhysicalEntities physicalEntities;

    /**
     * Written as KnownSwitch child elements carrying a wwn attribute; null until createIndexes
     * fills it.
     */
    @NodeChild(elementName = "KnownSwitch", attributeName = "wwn")
    private Set<String> knownSwitchWwns = null;

    /**
     * Transient, so it is not serialized with the node; createIndexes rebuilds it, keyed by
     * interconnect port name.
     */
    private transient Multimap<String, CiscoInterconnectPort> interconnectPortsByWwn = null;

    /**
     * Created empty and never filled here; the getter hands out this same modifiable set, so
     * callers fill it in place.
     */
    private final Set<String> knownPorts = new HashSet<String>();

    /**
     * The five fixed collections are created here with this switch as parent; ivrSettings,
     * knownSwitchWwns and the port multimap start null.
     */
    CiscoSwitch(CiscoModelRoot parent) {
        super(CiscoSwitch.class.getSimpleName(), parent);
        this.ifs = new CiscoIfs(this);
        this.deviceAliases = new CiscoDeviceAliases(this);
        this.vsans = new CiscoVsans(this);
        this.connectedHbas = new ConnectedHbas(this);
        this.physicalEntities = new CiscoPhysicalEntities(this);
    }

    public final String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    /**
     * Returns true at the first entity whose description contains "MDS" (case-sensitive, and a
     * null description counts as no match) or which is a module whose manufacturer is exactly
     * "Cisco"; with no entities it returns false.
     */
    public boolean isCiscoMds() {
        for (CiscoPhysicalEntity physicalEntity : physicalEntities) {
            // Is it in the physical entity description?
            if (StringUtils.contains(physicalEntity.getPhysicalDescr(),"MDS")) {
                return true;
            }
            // Is it in physical entity properties?
            if ((physicalEntity.getPhysicalClass() == CiscoPhysicalClass.module)
                && "Cisco".equals(physicalEntity.getPhysicalMfgName())) {
                return true;
            }
        }
        return false;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareRev() {
        return firmwareRev;
    }

    public void setFirmwareRev(String firmwareRev) {
        this.firmwareRev = firmwareRev;
    }

    public String getMfgName() {
        return mfgName;
    }

    public void setMfgName(String mfgName) {
        this.mfgName = mfgName;
    }

    public boolean isNpvEnabled() {
        return npvEnabled;
    }

    public void setNpvEnabled(boolean npvEnabled) {
        this.npvEnabled = npvEnabled;
    }

    public StatusLedColor getStatusLedColor() {
        return statusLedColor;
    }

    public void setStatusLedColor(StatusLedColor statusLedColor) {
        this.statusLedColor = statusLedColor;
    }

    public EntityLedColor getSystemLedColor() {
        return systemLedColor;
    }

    public void setSystemLedColor(EntityLedColor systemLedColor) {
        this.systemLedColor = systemLedColor;
    }

    public boolean isIvrEnabled() {
        return ivrEnabled;
    }

    public void setIvrEnabled(boolean ivrEnabled) {
        this.ivrEnabled = ivrEnabled;
    }

    public CiscoIvrSettings getIvrSettings() {
        return ivrSettings;
    }

    public void setIvrSettings(CiscoIvrSettings ivrSettings) {
        this.ivrSettings = ivrSettings;
    }

    public CiscoIvrSettings createIvrSettings() {
        return new CiscoIvrSettings(this);
    }

    public CiscoIfs getIfs() {
        return ifs;
    }

    /**
     * Get all Fibre Channel interfaces, including NPIV virtual interfaces.
     * @return Modifiable list of all Fibre Channel interfaces
     */
    public List<CiscoIf> getFcIfs() {
        // Sized to the total interface count as an upper bound; the list is new on each call, so
        // editing it leaves the interface collection unchanged.
        List<CiscoIf> fcIfs = new ArrayList<CiscoIf>(this.ifs.size());
        for (CiscoIf ciscoIf : this.ifs) {
            if (ciscoIf.isFc()) {
                fcIfs.add(ciscoIf);
            }
        }
        return fcIfs;
    }

    /**
     * Get all Fibre Channel interfaces, excluding NPIV virtual interfaces,
     * indexed by WWN.
     * @return Non-virtual Fibre Channel interfaces by WWN
     */
    public CiscoIfsByWwn getFcIfsByWwn() {
        CiscoIfsByWwn fcIfsByWwn = new CiscoIfsByWwn();
        for (CiscoIf ciscoIf : this.ifs) {
            if (ciscoIf.isFc()) {
                // Exclude virtual ports
                if (!FcIfOperMode.isFvPort(ciscoIf.getOperMode())) {
                    fcIfsByWwn.addUnique(ciscoIf);
                }
            }
        }
        return fcIfsByWwn;
    }

    /**
     * Builds an interface owned by this switch with its index already set, the same pattern as the
     * other create methods.
     */
    public CiscoIf createIf(long index) {
        CiscoIf ciscoIf = new CiscoIf(this);
        ciscoIf.setIndex(index);
        return ciscoIf;
    }

    public CiscoDeviceAliases getDeviceAliases() {
        return deviceAliases;
    }

    public CiscoDeviceAlias createDeviceAlias(String alias) {
        CiscoDeviceAlias deviceAlias = new CiscoDeviceAlias(this);
        deviceAlias.setDeviceAlias(alias);
        return deviceAlias;
    }

    public CiscoVsans getVsans() {
        return vsans;
    }

    public CiscoVsan createVsan(int index) {
        CiscoVsan vsan = new CiscoVsan(this);
        vsan.setIndex(index);
        return vsan;
    }

    /**
     * True if any VSAN's domain manager reports this switch as principal; false when there are no
     * VSANs.
     */
    public boolean isPrincipalSwitch() {
        for (CiscoVsan vsan : this.vsans) {
            if (vsan.isPrincipalSwitch()) {
                return true;
            }
        }
        return false;
    }

    public ConnectedHbas getConnectedHbas() {
        return connectedHbas;
    }

    public ConnectedHba createConnectedHba(String wwn) {
        ConnectedHba hba = new ConnectedHba(this);
        hba.setWwn(wwn);
        return hba;
    }

    public CiscoPhysicalEntities getPhysicalEntities() {
        return physicalEntities;
    }

    public CiscoPhysicalEntity createPhysicalEntity(Integer physicalIndex) {
        CiscoPhysicalEntity physicalEntity = new CiscoPhysicalEntity(this);
        physicalEntity.setPhysicalIndex(physicalIndex);
        return physicalEntity;
    }

    /**
     * Looks the WWN up as a key in each VSAN's interconnect elements in iteration order, so the
     * first VSAN that has it wins; null if none does.
     */
    public CiscoInterconnectElement getInterconnectElement(String nodeWwn) {
        for (CiscoVsan vsan : vsans) {
            CiscoInterconnectElement ie = vsan.getInterconnectElements().get(nodeWwn);
            if (ie != null) {
                return ie;
            }
        }
        return null;
    }

    /**
     * Both indexes derive from VSAN data, so this must run after that data is complete; calling it
     * again replaces the earlier indexes.
     */
    public void createIndexes() throws DataSourceErrorException {
        this.knownSwitchWwns = createKnownSwitchWwns();
        this.interconnectPortsByWwn = createInterconnectPortMap();
    }

    private Set<String> createKnownSwitchWwns() {
        // A TreeSet with natural ordering rejects null, so this switch's WWN and each domain
        // manager's local and principal WWNs must be set before this runs.
        Set<String> knownSwitchWwns = new TreeSet<String>();
        // The switch's own WWN is always included, so it counts as known even with no VSANs.
        knownSwitchWwns.add(this.getWwn());
        for (CiscoVsan vsan : this.getVsans()) {
            for (CiscoInterconnectElement ie : vsan.getInterconnectElements()) {
                // Only interconnect elements of type SWITCH are added; other element types are
                // left out.
                if (ie.getType() == IeType.SWITCH) {
                    knownSwitchWwns.add(ie.getName());
                }
            }
            CiscoDomainManager domainManager = vsan.getDomainManager();
            if (domainManager != null) {
                knownSwitchWwns.add(domainManager.getLocalSwitchWwn());
                knownSwitchWwns.add(domainManager.getPrincipalSwitchWwn());
            }
        }
        return knownSwitchWwns;
    }

    private Multimap<String, CiscoInterconnectPort> createInterconnectPortMap() {
        // The list multimap keeps duplicates, so a port name seen under two VSANs, such as 10 and
        // 20, yields two values under one key.
        Multimap<String, CiscoInterconnectPort> multimap =
            ArrayListMultimap.create(512, 2);  // expected keys, expected values per key
        for (CiscoVsan vsan : getVsans()) {
            for (CiscoInterconnectElement ie : vsan.getInterconnectElements()) {
                for (CiscoInterconnectPort port : ie.getInterconnectPorts()) {
                    multimap.put(port.getName(), port);
                }
            }
        }
        return multimap;
    }

    /**
     * A null or empty WWN returns false without touching the set; any other value requires
     * createIndexes to have run.
     */
    public boolean isKnownSwitchWwn(String nodeWwn) {
        return StringUtils.isNotEmpty(nodeWwn) && this.knownSwitchWwns.contains(nodeWwn);
    }

    public Collection<Map.Entry<String, CiscoInterconnectPort>> getInterconnectPorts() {
        // One entry per collected port, so a port name shared by several ports appears once for
        // each of them.
        return interconnectPortsByWwn.entries();
    }

    public Collection<CiscoInterconnectPort> getInterconnectPortsByWwn(String portWwn) {
        // Guava's Multimap.get returns an empty collection rather than null for an unknown port
        // name.
        return interconnectPortsByWwn.get(portWwn);
    }

    @Override
    public final String toString() {
        // Prints the key, which is null while the WWN is unset.
        return getKey1();
    }

    @Override
    public String getKey1() {
        return wwn;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Both the WWN format and a non-empty IP address are required; the WWN is checked first,
        // so a switch failing both reports the WWN error.
        if (!WwnUtil.isValidWWN(this.wwn)) {
            throw new IntegrityException("Invalid switch WWN: " + this.wwn);
        }
        if (StringUtils.isEmpty(this.ipAddress)) {
            throw new IntegrityException("Undefined switch IP address");
        }
    }

    public Set<String> getKnownPorts() {
        return knownPorts;
    }
}
