/*
 * Models one Brocade fabric as an XML node under a BrocadeInstance. It holds the fabric's WWN
 * aliases, zone configurations, LSAN zones, FC routers, access gateways and name-server entries in
 * collections that each take this fabric as parent. Each createAndAdd method builds a child with
 * this fabric as parent and hands it to the matching collection. marshallAttributes writes the
 * WWN, name and ID, and marshallChildren writes the switch and then each collection wrapped in its
 * own group node. The effective zone configuration sits in a separate field, can be set only once,
 * and neither marshall method writes it.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class BrocadeFabric extends XMLNode<BrocadeInstance> {

    /**
     * Each subclass supplies this. It may be null, in which case marshallChildren writes no switch
     * element.
     */
    public abstract BrocadeSwitch getSwitch();

    private final Key key;
    private final BrocadeWWNAliases wwnAliases;
    private final BrocadeZoneConfigurations zoneConfigurations;
    private final BrocadeLSANZones lsanZones;
    private final BrocadeFCRouters routers;
    /**
     * Only createAndAddEffectiveZoneSet sets this, and it refuses a second call. The value is
     * never placed in zoneConfigurations.
     */
    private BrocadeZoneConfiguration effectiveZoneConfiguration;
    /**
     * getDomainToWWNTranslator returns this live map, so callers fill and read it directly. It is
     * not written out by either marshall method.
     */
    private final Map<Integer, WWN> domainToWWNTranslator;
    private final BrocadeNameServerEntries nameserverEntries;
    private final BrocadeAccessGateways accessGateways;
    /**
     * This is separate from the name passed to the constructor, which goes only to the XMLNode
     * superclass. It stays null until setName is called, and the Name attribute is taken from
     * here.
     */
    private String name;
    private WWN wwn;

    BrocadeFabric(BrocadeInstance parent, String name, Integer id) {
        super(parent, name);
        wwn = null;
        wwnAliases = new BrocadeWWNAliases(this);
        zoneConfigurations = new BrocadeZoneConfigurations(this);
        lsanZones = new BrocadeLSANZones(this);
        routers = new BrocadeFCRouters(this);
        domainToWWNTranslator = new HashMap<>();
        // The key is built from the id alone; the name and WWN play no part in it.
        key = new Key(id);
        nameserverEntries = new BrocadeNameServerEntries(this);
        accessGateways = new BrocadeAccessGateways(this);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public BrocadeNameServerEntries getNameserverEntries() {
        return nameserverEntries;
    }

    public BrocadeAccessGateways getAccessGateways() {
        return accessGateways;
    }

    /**
     * The entry is bound to this fabric but not added to nameserverEntries. The caller must add it
     * there for marshallChildren to write it.
     */
    public BrocadeNameServerEntry createNameServerEntry(Fcid fcid) {
        return new BrocadeNameServerEntry(this, fcid);
    }

    public WWN getWwn() {
        return wwn;
    }

    public void setWwn(WWN wwn) {
        this.wwn = wwn;
    }

    public String getName() {
        return name;
    }

    public BrocadeFCRouters getRouters() {
        return routers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return key.getId();
    }

    public BrocadeWWNAliases getWwnAliases() {
        return wwnAliases;
    }

    public BrocadeZoneConfigurations getZoneConfigurations() {
        return zoneConfigurations;
    }

    public BrocadeZoneConfiguration getEffectiveZoneConfiguration() {
        return effectiveZoneConfiguration;
    }

    public Map<Integer, WWN> getDomainToWWNTranslator() {
        return domainToWWNTranslator;
    }

    /**
     * With no LSAN zones this returns the shared immutable empty list. Otherwise it returns a new
     * mutable list of the zones whose isValid is true, in the collection's iteration order. For
     * example, five zones of which only two pass isValid give a two-element list.
     */
    public List<BrocadeLSANZone> getValidLsanZones() {
        if (lsanZones.isEmpty()) {
            return Collections.emptyList();
        }
        List<BrocadeLSANZone> validLsanZones = new ArrayList<>(lsanZones.size());
        validLsanZones.addAll(lsanZones.values().stream()
                .filter(BrocadeLSANZone::isValid)
                .collect(Collectors.toList()));
        return validLsanZones;
    }

    /**
     * The alias is identified by WWN; the switch domain and port index are left null.
     */
    public BrocadeWWNAlias createAndAddWWNAlias(String name, WWN wwn) {
        return wwnAliases.addOrGetItem(new BrocadeWWNAlias(this, name, wwn, null, null));
    }

    /**
     * The alias is identified by switch domain and port index, and the WWN is left null.
     */
    public BrocadeWWNAlias createAndAddWWNAlias(String name, Integer switchDomain, Integer portIndex) {
        return wwnAliases.addOrGetItem(new BrocadeWWNAlias(this, name, null, switchDomain, portIndex));
    }

    /**
     * Like the other createAndAdd methods, this returns whatever the collection's addOrGetItem
     * gives back, not the constructed object itself.
     */
    public BrocadeFCRouter createAndAddRouter(WWN wwn) {
        return routers.addOrGetItem(new BrocadeFCRouter(this, wwn));
    }

    public BrocadeAccessGateway createAndAddAccessGateway(WWN wwn) {
        return accessGateways.addOrGetItem(new BrocadeAccessGateway(this, wwn));
    }

    public BrocadeZoneConfiguration createAndAddZoneConfiguration(String name) {
        return zoneConfigurations.addOrGetItem(new BrocadeZoneConfiguration(this, name));
    }

    /**
     * fabricId is a value separate from this fabric's getId. Together with name it forms the LSAN
     * zone's key.
     */
    public BrocadeLSANZone createAndAddLsanZone(int fabricId, String name) {
        return lsanZones.addOrGetItem(new BrocadeLSANZone(this, fabricId, name));
    }

    /**
     * A second call throws SchemaException and leaves the first effective zone set in place.
     */
    public BrocadeZoneConfiguration createAndAddEffectiveZoneSet(String name) throws SchemaException {
        if (effectiveZoneConfiguration != null) {
            throw new SchemaException("A fabric can only have one effective zone set!");
        }
        effectiveZoneConfiguration = new BrocadeZoneConfiguration(this, name);
        return effectiveZoneConfiguration;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // The attributes are written in the order WWN, Name, ID, after whatever the superclass
        // writes.
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "ID", getId());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        // The switch element comes first, followed by the six groups in this fixed order. Empty
        // collections are still passed to addAllChildrenUnderNode.
        if (getSwitch() != null) {
            addChild(writer, getSwitch(), tabs);
        }
        addAllChildrenUnderNode(writer, "WWNAliases", wwnAliases.values(), tabs);
        addAllChildrenUnderNode(writer, "ZoneConfigurations", zoneConfigurations.values(), tabs);
        addAllChildrenUnderNode(writer, "LSANZones", lsanZones.values(), tabs);
        addAllChildrenUnderNode(writer, "Routers", routers.values(), tabs);
        addAllChildrenUnderNode(writer, "AccessGateways", accessGateways.values(), tabs);
        addAllChildrenUnderNode(writer, "NameServerEntries", nameserverEntries.values(), tabs);
    }

    /**
     * This key holds only the fabric id, and getId simply unwraps it.
     */
    public static class Key extends SingletonKey<Integer> {

        public Key(Integer id) {
            super(id);
        }

        public Integer getId() {
            return getKey();
        }

    }
}
