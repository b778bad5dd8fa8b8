/*
 * Builds the zoning FabricRoot for a Brocade instance. When virtual fabrics are enabled, each
 * virtual fabric becomes a VSAN. Otherwise the one physical fabric becomes a Fabric, named by the
 * configured override if present. For each fabric, the effective zone configuration becomes the
 * active zoning capabilities and every listed configuration becomes an inactive one, each holding
 * its zones and members. The fabric's WWN aliases become switch zone aliases on the root. Zone
 * members and aliases given as domain,port are turned into WWNs through the local switch's ports
 * or the fabric's domain-to-WWN table. Alias-named members are resolved through an upper-cased
 * alias map built anew for each zone configuration.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.transform;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.brocade.BrocadeCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.brocade.builders.BrocadePortBuilder;
import com.seldania.sanscreen.acquisition.datasource.brocade.config.BrocadeCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeDomainPortZoneMember;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePhysicalFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeWWNAlias;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeWWNAliases;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeWWNZoneMember;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeZone;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeZoneConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ActiveZoningCapabilities;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.InactiveZoningCapabilities;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;
import com.seldania.sanscreen.acquisition.schema.odata2.Zone;
import com.seldania.sanscreen.acquisition.schema.odata2.ZoningCapabilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class BrocadeZoneTransform extends BrocadeAbstractTransform {


    public BrocadeZoneTransform(BrocadeModelRoot model, BrocadeCliFoundationPackage foundation) {
        super(model, foundation);
    }

    @Override
    public FabricRoot doTransform() throws FrameworkException, SchemaException, DataSourceErrorException {
        // The originator key becomes "Zoning " followed by the instance IP.
        FabricRoot root = createFabricRoot("Zoning");

        if (model.getInstance().isVirtualFabricEnabled()) {
            transformVirtualFabric(root);
        } else {
            transformPhysicalFabric(root);
        }

        return root;
    }

    private void transformVirtualFabric(FabricRoot root) throws SchemaException, DataSourceErrorException {
        // For each virtual fabric, a VSAN is created and its zone sets are attached. Its aliases
        // go into the root's single alias list, so aliases from every VSAN end up together there.
        for (BrocadeVSAN brocadeVsan : model.getInstance().getVirtualFabrics().values()) {
            VSAN vsan = createAndAddVsan(root, brocadeVsan);

            transformZoneSets(vsan, brocadeVsan);

            transformAliases(root, brocadeVsan);
        }
    }

    private void transformPhysicalFabric(FabricRoot root) throws SchemaException, DataSourceErrorException {
        BrocadePhysicalFabric physicalFabric = model.getInstance().getPhysicalFabric();

        // The fabric is keyed by the physical fabric's WWN.
        Fabric fabric = root.createFabric(physicalFabric.getWwn().toString());

        // check for a configuration override for the fabric
        if (StringUtils.isNotBlank(foundation.getConfiguration().getFabricName())) {
            fabric.setName(foundation.getConfiguration().getFabricName());
        } else {
            fabric.setName(physicalFabric.getName());
        }
        root.getFabrics().add(fabric);

        transformZoneSets(fabric, physicalFabric);

        transformAliases(root, physicalFabric);
    }

    private void transformZoneSets(Fabric fabric, BrocadeFabric fabricModel) throws SchemaException,
            DataSourceErrorException {
        // An effective configuration, when present, becomes the active capabilities and gets its
        // zones.
        if (fabricModel.getEffectiveZoneConfiguration() != null) {
            BrocadeZoneConfiguration zoneConfiguration = fabricModel.getEffectiveZoneConfiguration();
            ActiveZoningCapabilities caps = fabric.createActiveZoningCapabilities(zoneConfiguration.getName());
            fabric.setActiveZoningCapabilities(caps);

            transformZones(caps, zoneConfiguration);
        } else if (!fabricModel.getZoneConfigurations().isZoneConfigurationsInEffect()) {
            ActiveZoningCapabilities caps;

            // if there is an admin domain going on, then the effective config shows up as ADMIN-DOMAIN-255
            if (fabricModel.getParent().isAdminDomainsActive()) {
                // With admin domains active, the placeholder takes the name ADMIN-DOMAIN-255 and
                // keeps the schema's default zoning behaviour.
                caps = fabric.createActiveZoningCapabilities("ADMIN-DOMAIN-255");
            } else {
                // With zoning off, the placeholder is ZONING-DISABLED with PERMIT as its default
                // behaviour and no zones.
                caps = fabric.createActiveZoningCapabilities("ZONING-DISABLED");
                caps.setDefaultZoningBehavior(ZoningCapabilities.ZoningBehavior.PERMIT);
            }

            fabric.setActiveZoningCapabilities(caps);
        }

        // Every configuration in the fabric's list becomes an inactive set with its zones,
        // whichever active-set branch ran above.
        for (BrocadeZoneConfiguration zoneConfiguration : fabricModel.getZoneConfigurations().values()) {
            InactiveZoningCapabilities caps = fabric.createInactiveZoningCapabilities(zoneConfiguration.getName());
            fabric.getInactiveZoningCapabilities().add(caps);

            transformZones(caps, zoneConfiguration);
        }
    }

    private void transformZones(ZoningCapabilities capabilities, BrocadeZoneConfiguration zoneConfiguration)
            throws SchemaException, DataSourceErrorException {

        // The alias map comes from the fabric that owns this configuration and is rebuilt on each
        // call, so once for each configuration.
        Map<String, Set<String>> aliasToWwnMap = organizeWwnAliasByName(zoneConfiguration.getParent(), zoneConfiguration.getParent().getWwnAliases());

        for (BrocadeZone brocadeZone : zoneConfiguration.getZones().values()) {
            Zone zone = capabilities.createZone(brocadeZone.getName());
            capabilities.getZones().add(zone);

            for (BrocadeWWNZoneMember portZone : brocadeZone.getWWNZoneMembers().values()) {
                // A WWN member's text can be a real WWN or an alias name. A valid WWN is added as
                // is.
                String portZoneWwn = portZone.getWwn().toString();

                if (WwnUtil.isValidWWN(portZoneWwn)) {
                    zone.getZoneMembers().add(zone.createWWNZoneMember(portZoneWwn));
                } else if (aliasToWwnMap.containsKey(portZoneWwn)) {
                    Set<String> wwnsFromAlias = aliasToWwnMap.get(portZoneWwn);
                    for (String wwnFromAlias : wwnsFromAlias) {
                        zone.getZoneMembers().add(zone.createWWNZoneMember(wwnFromAlias));
                    }
                } else {
                    // Names that are neither a valid WWN nor a known alias are only logged, and
                    // the zone keeps its other members.
                    logger.info("Can not find WWN for alias " + portZoneWwn);
                }
            }

            for (BrocadeDomainPortZoneMember domainZone : brocadeZone.getDomainPortZoneMembers().values()) {
                try {
                    // A domain,port member that can't be resolved returns null and is skipped, and
                    // an exception is logged, so one bad member doesn't stop the zone.
                    WWN sPort = getWwnFromSwitchDomainAndPortIndex(zoneConfiguration.getParent(),
                            domainZone.getDomain(), domainZone.getPortId());
                    if (sPort != null) {
                        zone.getZoneMembers().add(zone.createPortZoneMember(sPort.toString()));
                    }
                } catch (DataSourceErrorException e) {
                    logger.error("Error generating port WWN: " + e.getMessage());
                }
            }
        }
    }

    private void transformAliases(FabricRoot root, BrocadeFabric fabricModel) throws SchemaException,
            DataSourceErrorException {
        // Aliases without a name are skipped, and so are those whose WWN can't be resolved. An
        // exception from the lookup is not caught here and ends the transform.
        for (BrocadeWWNAlias alias : fabricModel.getWwnAliases().values()) {
            // skip aliases without a name
            if (alias.getName() == null) {
                continue;
            }

            WWN wwn = getAliasWwn(fabricModel, alias);
            if (wwn != null) {
                root.getWWNAliases().add(
                        root.createSwitchZoneAlias(alias.getName(), wwn.toString()));
            }
        }
    }

    /**
     * Maps the upper-cased alias names to the WWNs they resolve to, treating alias names as case insensitive.
     *
     * @param fabricModel The fabric to which this alias belongs
     * @param aliases
     * @return
     */
    private Map<String, Set<String>> organizeWwnAliasByName(BrocadeFabric fabricModel, BrocadeWWNAliases aliases) throws DataSourceErrorException {
        // Names that differ only in case share one entry. For example, "host1" and "HOST1" both
        // add their WWNs to the set under "HOST1".
        Map<String, Set<String>> aliasToWwnMap = new HashMap<String, Set<String>>();

        for (BrocadeWWNAlias alias : aliases.values()) {
            // skip aliases without a name
            if (alias.getName() == null) {
                continue;
            }

            String aliasName = alias.getName().toUpperCase();

            // The entry is created before the WWN is looked up, so a name with no resolvable WWN
            // still maps to an empty set.
            if (!aliasToWwnMap.containsKey(aliasName)) {
                aliasToWwnMap.put(aliasName, new HashSet<String>());
            }

            WWN wwn = getAliasWwn(fabricModel, alias);
            if (wwn != null) {
                aliasToWwnMap.get(aliasName).add(wwn.toString());
            }
        }

        return aliasToWwnMap;
    }

    private WWN getWwnFromSwitchDomainAndPortIndex(BrocadeFabric fabricModel, int switchDomain, int portIndex)
            throws DataSourceErrorException {
        // in case the config wants to talk about own domain yet using domain,port notation lets check
        if (switchDomain == fabricModel.getSwitch().getDomain()) {
            BrocadePort switchPort = fabricModel.getSwitch().findPort(portIndex);
            if (switchPort != null) {
                return switchPort.getWwn();
            }
        } else {
            WWN switchWwn = fabricModel.getDomainToWWNTranslator().get(switchDomain);
            if (switchWwn != null) {
                return BrocadePortBuilder.generatePortWWN(switchWwn, portIndex);
            }
        }
        return null;
    }

    private WWN getAliasWwn(BrocadeFabric fabricModel, BrocadeWWNAlias alias) throws DataSourceErrorException {
        // An explicit WWN on the alias is used first. Only when it is null is the alias resolved
        // from its switch domain and port index.
        WWN wwn = alias.getWwn();
        if (wwn == null) {
            wwn = getWwnFromSwitchDomainAndPortIndex(fabricModel, alias.getSwitchDomain(), alias.getPortIndex());
        }
        return wwn;
    }
}
