/*
 * Models one VSAN under a switch, keyed by an integer index that must lie between 1 and 4093. It
 * holds state attributes, an optional domain manager and active zone set, and collections of name
 * server entries, inactive zone sets and interconnect elements. The create methods build children
 * bound to this VSAN. The VSAN's WWN and principal-switch status come from the domain manager, so
 * they read as null and false until one is set. createNameServerEntryIndex must run after the name
 * server entries are loaded, before the port-WWN map can be read, and it fails on duplicate port
 * WWNs.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Cisco data model.
 */
public class CiscoVsan extends BaseModelChild<CiscoSwitch> implements Keyable1<Integer> {

    /**
     * Boxed so an unset index can be detected; it is also the key returned by getKey1.
     */
    @NodeAttribute
    private Integer index = null;
    @NodeAttribute
    private String name = null;
    @NodeAttribute
    private VsanAdminState adminState;
    @NodeAttribute
    private VsanOperationalState operState;
    @NodeAttribute
    private DefaultZoneBehavior defaultZoneBehavior = null;

    /**
     * Null until setDomainManager is called; createCiscoDomainManager only builds one and does not
     * assign it.
     */
    @NodeChild
    private CiscoDomainManager domainManager = null;
    @NodeChild
    private final CiscoNameServerEntries nameServerEntries;
    @NodeChild
    private CiscoActiveZoneSet activeZoneSet = null;
    @NodeChild
    private final CiscoInactiveZoneSets inactiveZoneSets;
    @NodeChild
    private final CiscoInterconnectElements interconnectElements;

    /**
     * Transient and null until createNameServerEntryIndex runs; maps each entry's port name to the
     * entry.
     */
    private transient Map<String, CiscoNameServerEntry> nameServerEntriesByPortWwn = null;

    /**
     * Only the three collections are created here; the domain manager and active zone set stay
     * null until set.
     */
    CiscoVsan(CiscoSwitch parent) {
        super(CiscoVsan.class.getSimpleName(), parent);
        this.nameServerEntries = new CiscoNameServerEntries(this);
        this.inactiveZoneSets = new CiscoInactiveZoneSets(this);
        this.interconnectElements = new CiscoInterconnectElements(this);

    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Takes a primitive, so the index becomes non-null once set, but its range is checked only in
     * checkIntegrity.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAdminState(VsanAdminState adminState) {
        this.adminState = adminState;
    }

    public VsanAdminState getAdminState() {
        return adminState;
    }

    public void setOperState(VsanOperationalState operState) {
        this.operState = operState;
    }

    public VsanOperationalState getOperState() {
        return operState;
    }

    public DefaultZoneBehavior getDefaultZoneBehavior() {
        return defaultZoneBehavior;
    }

    public void setDefaultZoneBehavior(DefaultZoneBehavior defaultZoneBehavior) {
        this.defaultZoneBehavior = defaultZoneBehavior;
    }

    public CiscoDomainManager getDomainManager() {
        return domainManager;
    }

    public void setDomainManager(CiscoDomainManager domainManager) {
        this.domainManager = domainManager;
    }

    /**
     * Retrieves the current VSAN WWN or a null value if not applicable.
     */
    public String getWwn() {
        // The VSAN takes the principal switch's WWN as its own, so it is null while no domain
        // manager is attached.
        return domainManager != null ? domainManager.getPrincipalSwitchWwn() : null;
    }

    public boolean isPrincipalSwitch() {
        return domainManager != null && domainManager.isPrincipalSwitch();
    }

    public CiscoDomainManager createCiscoDomainManager() {
        return new CiscoDomainManager(this);
    }

    public CiscoActiveZoneSet getActiveZoneSet() {
        return activeZoneSet;
    }

    public void setActiveZoneSet(CiscoActiveZoneSet activeZoneSet) {
        this.activeZoneSet = activeZoneSet;
    }

    /**
     * Returns a new zone set bound to this VSAN without assigning it; setActiveZoneSet does that.
     */
    public CiscoActiveZoneSet createActiveZoneSet() {
        return new CiscoActiveZoneSet(this);
    }

    public CiscoInactiveZoneSets getInactiveZoneSets() {
        return inactiveZoneSets;
    }

    public CiscoInactiveZoneSet createInactiveZoneSet(int index) {
        CiscoInactiveZoneSet zoneSet = new CiscoInactiveZoneSet(this);
        zoneSet.setIndex(index);
        return zoneSet;
    }

    /**
     * Creates a zone for either the active or the inactive zone set.
     *
     * @param index The index within the zone set.
     * @return CiscoZone
     */
    public CiscoZone createZone(int index) {
        // The zone's parent is the VSAN itself, whichever zone set will hold it.
        CiscoZone zone = new CiscoZone(this);
        zone.setIndex(index);
        return zone;
    }

    /**
     * Creates a zone alias for either the active or the inactive zone set.
     *
     * @param index The index within the zone set.
     * @return CiscoZoneAlias
     */
    public CiscoZoneAlias createZoneAlias(int index) {
        CiscoZoneAlias zoneAlias = new CiscoZoneAlias(this);
        zoneAlias.setIndex(index);
        return zoneAlias;
    }

    public CiscoNameServerEntries getNameServerEntries() {
        return nameServerEntries;
    }

    /**
     * The port identifier is set at creation; the port name, which the index is keyed on, is set
     * elsewhere.
     */
    public CiscoNameServerEntry createNameServerEntry(Fcid portIdentifier) {
        CiscoNameServerEntry nameServerEntry = new CiscoNameServerEntry(this);
        nameServerEntry.setPortIdentifier(portIdentifier);
        return nameServerEntry;
    }

    public CiscoInterconnectElements getInterconnectElements() {
        return interconnectElements;
    }

    public CiscoInterconnectElement createInterconnectElement(String name) {
        CiscoInterconnectElement ie = new CiscoInterconnectElement(this);
        ie.setName(name);
        return ie;
    }

    /**
     * Returns null before createNameServerEntryIndex has run.
     */
    public Map<String, CiscoNameServerEntry> getNameServerEntriesByPortWwn() {
        return nameServerEntriesByPortWwn;
    }

    public void createNameServerEntryIndex() throws DataSourceErrorException {
        // Sized to the entry count; each call replaces the previous map.
        this.nameServerEntriesByPortWwn =
            new HashMap<String, CiscoNameServerEntry>(getNameServerEntries().size());
        for (CiscoNameServerEntry nameServerEntry : getNameServerEntries()) {
            // put returns the entry already stored under that port name, so duplicates are found
            // in a single pass; for example, a second entry with the same port name returns the
            // first and leads to the exception below.
            CiscoNameServerEntry existingNameServerEntry =
                this.nameServerEntriesByPortWwn.put(nameServerEntry.getPortName(), nameServerEntry);
            // On a duplicate the field keeps the partly filled map, holding the entries processed
            // so far.
            if (existingNameServerEntry != null) {
                String message = "Found duplicate name server entries for Nx-port WWN " +
                          nameServerEntry.getPortName();
                // The same text serves as both messages of the exception.
                throw new DataSourceErrorException(
                    DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    message, message);
            }
        }
    }

    @Override
    public final String toString() {
        // Delegates to NkeyUtils, which builds the text from this node.
        return NkeyUtils.toString(this);
    }

    @Override
    public Integer getKey1() {
        return index;
    }

    /**
     * A VSAN must have a valid VSAN index. The VSAN's WWN is not
     * necessarily defined at all times.
     *
     * @throws IntegrityException If the VSAN's integrity is violated.
     */
    @Override
    public void checkIntegrity() throws IntegrityException {
        if (index == null) {
            throw new IntegrityException("Undefined VSAN index");
        }
        // Range checked after the null check, so a missing index reports as undefined rather than
        // invalid.
        if (!isValidVsanIndex(index)) {
            throw new IntegrityException("Invalid VSAN index: " + index);
        }
    }

    public static boolean isValidVsanIndex(int vsanIndex) {
        // For example, 1 and 4093 pass, while 0 and 4094 fail.
        return (vsanIndex >= 1) && (vsanIndex <= 4093);
    }
}
