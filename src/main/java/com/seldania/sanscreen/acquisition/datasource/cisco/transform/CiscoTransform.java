/*
 * Converts the collected Cisco switch model into the fabric schema held in the inherited
 * fabricRoot. The result is one chassis switch, and one VSAN fabric per valid VSAN WWN, each with
 * its logical switch and zoning. It also creates chassis ports with name server entries and
 * unknown devices, the IVR fabric, and WWN aliases. transform fixes the order. VSANs are built
 * before ports because port connectivity looks VSANs up by ID. Name server entries exist before
 * port aliases and the final cleanup read them. Aliases gather per alias type in a shared map and
 * reach the root only at the end.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.transform;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpFoundationConfiguration.AliasType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoActiveZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoDeviceAlias;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoDomainManager;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFlogiEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIfsByWwn;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrSettings;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZone;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneMember;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoModelRoot;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoVsan;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZone;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneAlias;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMember;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMemberType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.ConnectedHba;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IfType;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ActiveZoningCapabilities;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntry;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRPhysicalFabric;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZone;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZoneMember;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZoneSet;
import com.seldania.sanscreen.acquisition.schema.odata2.InactiveZoningCapabilities;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;
import com.seldania.sanscreen.acquisition.schema.odata2.WWNAlias;
import com.seldania.sanscreen.acquisition.schema.odata2.Zone;
import com.seldania.sanscreen.acquisition.schema.odata2.ZoneMember;
import com.seldania.sanscreen.acquisition.schema.odata2.ZoningCapabilities;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * @see CiscoTransformBase for detailed documentation.
 * 
 *      Additional methods relevant ONLY for the main transform functionality
 *      are implemented here.
 */
public class CiscoTransform extends CiscoTransformBase {
	private static final PrefixLogger logger = PrefixLogger.getLogger(CiscoTransform.class);

	public CiscoTransform(CiscoDataSource ciscoDataSource, RootFactory rootFactory, CiscoModelRoot modelRoot) throws FrameworkException, SchemaException {
		super(ciscoDataSource, rootFactory, modelRoot);
	}

	/**
	 * Each step adds objects to fabricRoot, which is then returned. Later steps read what earlier
	 * ones created, so reordering the calls changes the output.
	 */
	@Override
	public FabricRoot transform() throws SchemaException, DataSourceErrorException, FrameworkException {
		CiscoSwitch ciscoSwitch = modelRoot.getSwitch();

		ChassisSwitch chassisSwitch = fabricRoot.createChassisSwitch(ciscoSwitch.getWwn(), ciscoSwitch.getIpAddress());
		fabricRoot.getChassisSwitches().add(chassisSwitch);
		transformChassis(ciscoSwitch, chassisSwitch);

		// The map holds one empty list per configured alias type. Zoning, port and device alias
		// steps fill these lists. The LinkedHashMap keeps the configured order for createAliases.
		Set<AliasType> aliasTypes = configuration.getAliasTypes();
		Map<AliasType, List<WWNAlias>> aliasesByType = new LinkedHashMap<>(aliasTypes.size());
		for (AliasType aliasType : aliasTypes) {
			aliasesByType.put(aliasType, new ArrayList<WWNAlias>());
		}

		// Must run before transformPorts, whose getVsansById reads the fabrics added here. Its
		// zoning steps also fill the zone alias lists.
		transformVsans(ciscoSwitch, chassisSwitch, aliasesByType);
		transformPorts(ciscoSwitch, chassisSwitch);
		// Port aliases read the name server entries that transformPorts just created, so this step
		// cannot move above it.
		if (configuration.shouldRetrievePortDescription()) {
			createPortAliases(ciscoSwitch, aliasesByType.get(AliasType.portAlias));
		}
		transformIvrSettings(ciscoSwitch, chassisSwitch);

		if (configuration.shouldRetrieveDeviceAliases()) {
			createDeviceAliases(ciscoSwitch, aliasesByType.get(AliasType.deviceAlias));
		}
		// Aliases are added to the root only here, after every list is complete.
		createAliases(aliasesByType);
		// Runs last so that it sees the name server entries of every VSAN.
		cleanUpNameServerEntriesWithoutMatchingFlogiEntries();

		return fabricRoot;
	}

	/**
	 * Works in two passes over all fabrics. The first collects every NX port WWN into a set. The
	 * second clears the physical port WWN of any entry whose value is not in that set. Example: an
	 * entry with NX port A and physical port B keeps B only if some entry in any fabric has NX
	 * port B. Otherwise B becomes null and a warning is logged.
	 */
	private void cleanUpNameServerEntriesWithoutMatchingFlogiEntries() {
		Set<String> nxPorts = new TreeSet<>();

		for (Fabric baseFabric : fabricRoot.getFabrics().values()) {
			for (FcNameServerEntry fcNameServerEntry : baseFabric.getNameServerEntries()) {
				nxPorts.add(fcNameServerEntry.getNxPortWwn());
			}
		}

		for (Fabric baseFabric : fabricRoot.getFabrics().values()) {
			for (FcNameServerEntry fcNameServerEntry : baseFabric.getNameServerEntries()) {
				String physicalPortWWN = fcNameServerEntry.getPhysicalPortWwn();
				if (physicalPortWWN != null && !nxPorts.contains(physicalPortWWN)) {
					fcNameServerEntry.setPhysicalPortWwn(null);
					logger.warn(PackageContext.getLogPrefix() + " - the physical port is unknown for switch port " + fcNameServerEntry.getSwitchPortWwn());
				}
			}
		}
	}

	/**
	 * Leaves the chassis and root unchanged when the switch has no IVR settings or an empty switch
	 * WWN list. Otherwise it marks the chassis as SAN routing enabled. It then builds an IVR
	 * physical fabric from those WWNs and one active IVR zone set that mirrors each IVR zone and
	 * its members in order.
	 */
	private void transformIvrSettings(CiscoSwitch ciscoSwitch, ChassisSwitch chassisSwitch) throws SchemaException {
		CiscoIvrSettings ivrSettings = ciscoSwitch.getIvrSettings();
		if (ivrSettings == null) {
			return;
		}

		if (ivrSettings.getSwitchWwnList().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Found active topology with (IVR enabled) no chassis WWNs!");
			}
			return;
		}

		chassisSwitch.setSANRoutingEnabled(true);

		FabricRoot root = chassisSwitch.getRoot();

		IVRPhysicalFabric ivrFabric = root.createIVRPhysicalFabric(ivrSettings.getSwitchWwnList());
		root.setIVRPhysicalFabric(ivrFabric);

		CiscoIvrZoneSet ciscoIvrZoneSet = ivrSettings.getActiveIvrZoneSet();

		IVRZoneSet activeZoneSet = ivrFabric.createActiveIVRZoneSet(ciscoIvrZoneSet.getName());
		ivrFabric.setActiveIVRZoneSet(activeZoneSet);

		for (CiscoIvrZone ciscoIvrZone : ciscoIvrZoneSet.getIvrZones()) {
			IVRZone zone = activeZoneSet.createIVRZone(ciscoIvrZone.getName());
			activeZoneSet.getIvrZones().add(zone);

			for (CiscoIvrZoneMember ciscoIvrZoneMember : ciscoIvrZone.getIvrZoneMembers()) {
				IVRZoneMember zoneMember = zone.createIVRZoneMember(ciscoIvrZoneMember.getMemberId());
				zone.getIVRZoneMembers().add(zoneMember);
			}
		}
	}

	/**
	 * Rejects duplicate principal switch WWNs among valid VSANs. Example: VSAN 10 and VSAN 20 both
	 * reporting the same WWN raise UNEXPECTED_DATA_FROM_DEVICE naming both indexes. VSANs with
	 * invalid WWNs are skipped before the duplicate check and never become fabrics.
	 */
	private void transformVsans(CiscoSwitch ciscoSwitch, ChassisSwitch chassis, Map<AliasType, List<WWNAlias>> aliasesByType) throws SchemaException,
			DataSourceErrorException, FrameworkException {
		// Used only to detect duplicate WWNs and to name the first VSAN in the error.
		Map<String, CiscoVsan> vsansByWwn = new HashMap<>(ciscoSwitch.getVsans().size());

		for (CiscoVsan ciscoVsan : ciscoSwitch.getVsans()) {
			String vsanWwn = ciscoVsan.getWwn();
			if (!WwnUtil.isValidWWN(vsanWwn)) {
				// This could be some unused VSAN
				if (logger.isDebugEnabled()) {
					logger.debug("Skipping VSAN " + ciscoVsan + " with invalid WWN " + vsanWwn);
				}
				continue;
			}

			if (vsansByWwn.containsKey(vsanWwn)) {
				String message = "VSAN " + vsansByWwn.get(vsanWwn).getIndex() + " and VSAN " + ciscoVsan.getIndex() + " have the same principal switch WWN "
						+ vsanWwn;
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
			}
			vsansByWwn.put(vsanWwn, ciscoVsan);

			VSAN vsan = fabricRoot.createVSAN(vsanWwn);
			vsan.setName(ciscoVsan.getName());
			// Every VSAN that reaches this point is marked enabled. Invalid-WWN VSANs never get
			// here.
			vsan.setVsanEnabled(true);
			vsan.setVsanID(ciscoVsan.getIndex());
			fabricRoot.getFabrics().add(vsan);

			if (logger.isDebugEnabled()) {
				logger.debug("Created VSAN " + vsan.getVsanID() + " (" + vsanWwn + ")");
			}

			// Can throw VERSION_MISMATCH, which aborts the whole transform.
			createLogicalSwitch(vsan, ciscoVsan.getDomainManager(), chassis);

			// Zoning is built only where skipZoning allows. Active zoning comes before inactive
			// zoning for each VSAN.
			if (!skipZoning(ciscoVsan)) {
				createActiveZoning(vsan, ciscoVsan, aliasesByType);
				createInactiveZoning(vsan, ciscoVsan, aliasesByType);
			} else if (logger.isDebugEnabled()) {
				logger.debug("Skipping zone set transformation for VSAN " + ciscoVsan.getIndex());
			}
		}
	}

	/**
	 * Indexes the VSAN fabrics already on the root by VSAN ID. Fabrics of other types are ignored,
	 * and a later VSAN with the same ID replaces an earlier one.
	 */
	private Map<Integer, VSAN> getVsansById() {
		Map<Integer, VSAN> vsansById = new HashMap<>(fabricRoot.getFabrics().size());
		for (Fabric fabric : fabricRoot.getFabrics().values()) {
			if (fabric instanceof VSAN) {
				VSAN vsan = (VSAN) fabric;
				vsansById.put(vsan.getVsanID(), vsan);
			}
		}
		return vsansById;
	}

	/**
	 * Keeps one Unknown per node WWN. HBA details are copied and normalised only when the Unknown
	 * is first created. The NPV name rule at the end applies on every call, so a later entry for
	 * the same node can rename it.
	 */
	private void createUnknown(CiscoNameServerEntry ciscoNameServerEntry) throws SchemaException {
		String nodeWwn = ciscoNameServerEntry.getServerNodeName();

		Unknown unknown = fabricRoot.getUnknowns().find(nodeWwn);
		if (unknown == null) {
			unknown = fabricRoot.createUnknown(nodeWwn);
			fabricRoot.getUnknowns().add(unknown);

			CiscoSwitch ciscoSwitch = ciscoNameServerEntry.getParent().getParent();
			ConnectedHba connectedHba = ciscoSwitch.getConnectedHbas().get(nodeWwn);
			if (connectedHba != null) {
				unknown.setManufacturer(connectedHba.getManufacturer());
				unknown.setModel(connectedHba.getModel());
				unknown.setFirmware(connectedHba.getFirmware());
				unknown.setDriver(connectedHba.getDriver());

				// Discard implementation detail from manufacturer and model
				if (StringUtils.startsWith(unknown.getManufacturer(), "QLogic")) {
					// Any manufacturer starting with QLogic collapses to the bare name.
					unknown.setManufacturer("QLogic");
					if (StringUtils.startsWith(unknown.getModel(), "QLE")) {
						// Drops the first three characters of the model. Example: "QLE2562"
						// becomes "2562".
						unknown.setModel(unknown.getModel().substring(3));
					}
				} else if (StringUtils.startsWith(unknown.getManufacturer(), "Emulex")) {
					unknown.setManufacturer("Emulex");
				} else if (StringUtils.equals(unknown.getManufacturer(), "NetApp")) {
					// Takes the text between "NetApp " and " (" in the symbolic node name.
					// Example: "NetApp FAS8040 (x)" yields "FAS8040". A blank result keeps the HBA
					// model.
					String model = StringUtils.substringBetween(ciscoNameServerEntry.getSymbolicNodeName(), "NetApp ", " (");
					if (StringUtils.isNotBlank(model)) {
						unknown.setModel(model);
					}
				}

				// Strip the 'v' prefix from driver and firmware versions
				if (StringUtils.startsWith(unknown.getDriver(), "v")) {
					// Example: "v2.1" becomes "2.1". The same applies to firmware below.
					unknown.setDriver(unknown.getDriver().substring(1));
				}
				if (StringUtils.startsWith(unknown.getFirmware(), "v")) {
					unknown.setFirmware(unknown.getFirmware().substring(1));
				}
			}
		}

		/*
		 * In case of NPV Port login we use the symbolic node name (if available) as the unknown's name
		 */
		if (ciscoNameServerEntry.isNpvPhysicalPortLogin() && StringUtils.isNotEmpty(ParseUtils.stripParenthesis(ciscoNameServerEntry.getSymbolicNodeName()))) {
			// The check uses the stripped name, but the full symbolic node name is stored.
			unknown.setName(ciscoNameServerEntry.getSymbolicNodeName());
		}
	}

	/**
	 * Zoning is skipped only when discovery is configured and this switch is not principal for the
	 * VSAN. With discovery off, every VSAN's zoning is transformed.
	 */
	private boolean skipZoning(CiscoVsan ciscoVsan) {
		return configuration.isPerformDiscovery() && !ciscoVsan.isPrincipalSwitch();
	}

	/**
	 * Creates a chassis port for each FC interface except SANTap FV ports and administratively
	 * down interfaces without a WWN. It then resolves connectivity using the VSAN index built from
	 * the fabrics transformVsans added.
	 */
	private void transformPorts(CiscoSwitch ciscoSwitch, ChassisSwitch chassis) throws SchemaException, DataSourceErrorException {
		Map<Integer, VSAN> vsansById = getVsansById();

		for (CiscoIf fcIf : ciscoSwitch.getFcIfs()) {
			// The assert is checked only when assertions are enabled.
			assert fcIf.getType() == IfType.fibreChannel : fcIf.getType();

			if (fcIf.isSantapFvPort()) {
				continue;
			}
			if (fcIf.isAdministrativelyDown() && StringUtils.isEmpty(fcIf.getWwn())) {
				// Ignore administratively down FC interfaces without a WWN
				continue;
			}

			SwitchPort chassisPort = createChassisPort(chassis, fcIf);
			connectChassisPort(fcIf, chassisPort, vsansById);
		}
	}

	/**
	 * For each name server entry in any fabric, it finds the FC interface by the entry's switch
	 * port WWN. If the interface alias is non-empty, that alias becomes a WWN alias for the
	 * entry's NX port WWN. The lookup relies on createNameServerEntries having stored each
	 * interface's WWN as the switch port WWN.
	 */
	private void createPortAliases(CiscoSwitch ciscoSwitch, List<WWNAlias> portAliases) throws SchemaException {
		CiscoIfsByWwn fcIfsByWwn = ciscoSwitch.getFcIfsByWwn();

		for (Fabric fabric : fabricRoot.getFabrics().values()) {
			for (FcNameServerEntry nameServerEntry : fabric.getNameServerEntries()) {
				String fcIfAlias = fcIfsByWwn.get(nameServerEntry.getSwitchPortWwn()).getAlias();
				if (StringUtils.isNotEmpty(fcIfAlias)) {
					WWNAlias wwnAlias = fabricRoot.createSwitchZoneAlias(fcIfAlias, nameServerEntry.getNxPortWwn());
					portAliases.add(wwnAlias);
				}
			}
		}
	}

	/**
	 * Connectivity is chosen in priority order. A down port gets none. Otherwise name server
	 * entries from FLOGIs are used. Failing that, a connected switch port WWN is recorded. An ISL
	 * port with neither is flagged as unknown connectivity. A port matching none of these stays
	 * unconnected and is only logged.
	 */
	private void connectChassisPort(CiscoIf fcIf, SwitchPort chassisPort, Map<Integer, VSAN> vsansById) throws SchemaException {
		if (!fcIf.isUp()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping connectivity for down FC interface " + fcIf);
			}
			return;
		}

		boolean hasNxPortConnectivity = createNameServerEntries(fcIf, vsansById);
		if (hasNxPortConnectivity) {
			// A port with NX port logins never also records a connected switch port.
			return;
		}

		String connectedSwitchPortWwn = fcIf.getConnectedSwitchPortWwn();
		if (connectedSwitchPortWwn != null) {
			chassisPort.setConnectedPort(chassisPort.createConnectedPort(connectedSwitchPortWwn));
			return;
		}

		if (fcIf.isIslPort()) {
			chassisPort.setUnknownConnectivity(true);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("No connectivity found for chassis port " + chassisPort);
		}
	}

	/**
	 * Returns true once at least one name server entry is created for the interface. Duplicate
	 * FLOGIs, FLOGIs without a matching name server entry, and FLOGIs whose VSAN index is not
	 * among the created VSANs are skipped. A VSAN dropped for an invalid WWN therefore loses its
	 * logins here.
	 */
	private boolean createNameServerEntries(CiscoIf fcIf, Map<Integer, VSAN> vsansById) throws SchemaException {
		boolean hasNxPortConnectivity = false;

		for (CiscoFlogiEntry flogiEntry : fcIf.getFlogiEntries()) {
			if (flogiEntry.isDuplicate()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Skipping duplicate FLOGI entry: " + flogiEntry);
				}
				continue;
			}

			CiscoNameServerEntry ciscoNameServerEntry = flogiEntry.getNameServerEntry();
			if (ciscoNameServerEntry == null) {
				logger.warn("No matching name server entry found for FLOGI entry " + flogiEntry);
				continue;
			}
			VSAN vsan = vsansById.get(flogiEntry.getVsanIndex());
			if (vsan == null) {
				logger.warn("No matching VSAN " + flogiEntry.getVsanIndex() + " found for FLOGI entry " + flogiEntry);
				continue;
			}

			// Each entry is keyed by the logged-in port name and this interface's WWN. The
			// interface WWN is what createPortAliases later looks up.
			FcNameServerEntry nameServerEntry = vsan.createNameServerEntry(ciscoNameServerEntry.getPortName(), fcIf.getWwn());
			nameServerEntry.setNxNodeWwn(ciscoNameServerEntry.getServerNodeName());
			nameServerEntry.setPhysicalPortWwn(ciscoNameServerEntry.getCorrectedPermanentPortName());
			nameServerEntry.setFcid(ciscoNameServerEntry.getPortIdentifier());
			nameServerEntry.setNpvPhysicalPortLogin(ciscoNameServerEntry.isNpvPhysicalPortLogin());

			vsan.getNameServerEntries().add(nameServerEntry);

			// Called once per created entry. Several entries for the same node share one Unknown.
			createUnknown(ciscoNameServerEntry);

			hasNxPortConnectivity = true;
		}
		return hasNxPortConnectivity;
	}

	/**
	 * Throws VERSION_MISMATCH with an enhanced error detail when the domain manager's local switch
	 * WWN equals the chassis WWN. Otherwise it adds one logical switch to the VSAN carrying the
	 * chassis WWN and IP, the domain ID, the domain ID type and the priority.
	 */
	private LogicalSwitch createLogicalSwitch(VSAN vsan, CiscoDomainManager domainManager, ChassisSwitch chassis) throws DataSourceErrorException, SchemaException {
		String switchWwn = domainManager.getLocalSwitchWwn();

		if (chassis.getWWN().equals(switchWwn)) {
			EnhancedErrorDetail eed = new EnhancedErrorDetail("versionMismatch.html", chassis.getIP(), "Not supported version");
			eed.addParam("ip", chassis.getIP());
			eed.addParam("version", "firmware version 1.x");
			throw DataSourceErrorException
					.createWithEnhanced(DataSourceErrorType.VERSION_MISMATCH,
							"VSAN WWN equals the Chassis WWN. This is probably caused by an "
									+ "E-Port connected to this switch (OS versions 1.x)", eed);
		}

		LogicalSwitch logicalSwitch = vsan.createLogicalSwitch(switchWwn, chassis.getWWN(), domainManager.getDomainId());
		logicalSwitch.setDomainIDType(ConstantsUtil.translateDomainIdType(domainManager.getConfigDomainIdType()));
		logicalSwitch.setPriority(domainManager.getPriority());
		logicalSwitch.setIP(chassis.getIP());
		logicalSwitch.setManufacturer("Cisco");
		// The role translation receives the logical switch, so it is computed after the other
		// fields are set.
		logicalSwitch.setSwitchRole(ConstantsUtil.translateSwitchRole(vsan, logicalSwitch));

		vsan.getLogicalSwitches().add(logicalSwitch);
		return logicalSwitch;
	}

	/**
	 * An active zoning capabilities object is always created. When the VSAN has no active zone
	 * set, it is named "DEFAULT" and gets no zones. Merge control is always PERMIT.
	 */
	private void createActiveZoning(VSAN vsan, CiscoVsan ciscoVsan, Map<AliasType, List<WWNAlias>> aliasesByType) throws SchemaException, DataSourceErrorException {
		CiscoActiveZoneSet zoneSet = ciscoVsan.getActiveZoneSet();
		String zoneSetName = zoneSet == null ? "DEFAULT" : zoneSet.getName();

		ActiveZoningCapabilities activeZoningCapabilities = vsan.createActiveZoningCapabilities(zoneSetName);
		vsan.setActiveZoningCapabilities(activeZoningCapabilities);
		activeZoningCapabilities.setMergeControl(ZoningCapabilities.MergeControl.PERMIT);
		activeZoningCapabilities.setDefaultZoningBehavior(ConstantsUtil.translateDefaultZoningBehavior(ciscoVsan.getDefaultZoneBehavior()));

		if (zoneSet == null) {
			return; // DEFAULT zone set
		}

		createZonesForZoneSet(zoneSet, activeZoningCapabilities, aliasesByType);
	}

	/**
	 * Adds one inactive zoning capabilities object per inactive zone set, each filled with its
	 * zones.
	 */
	private void createInactiveZoning(VSAN fabric, CiscoVsan ciscoVsan, Map<AliasType, List<WWNAlias>> aliasesByType) throws SchemaException, DataSourceErrorException {
		for (CiscoZoneSet inactiveZoneSet : ciscoVsan.getInactiveZoneSets()) {
			InactiveZoningCapabilities inactiveZoningCapabilities = fabric.createInactiveZoningCapabilities(inactiveZoneSet.getName());
			fabric.getInactiveZoningCapabilities().add(inactiveZoningCapabilities);

			createZonesForZoneSet(inactiveZoneSet, inactiveZoningCapabilities, aliasesByType);
		}
	}

	private void createZonesForZoneSet(CiscoZoneSet zoneSet, ZoningCapabilities zoningCapabilities, Map<AliasType, List<WWNAlias>> aliasesByType)
			throws SchemaException, DataSourceErrorException {
		for (CiscoZone ciscoZone : zoneSet.getZones()) {
			createZone(zoningCapabilities, ciscoZone, aliasesByType);
		}
	}

	/**
	 * Creates the zone and its direct members. The zone type comes from a sorted set of those
	 * members' formats, so repeated formats collapse and member order does not matter. Formats of
	 * alias members added later are not counted.
	 */
	private void createZone(ZoningCapabilities zoningCapabilities, CiscoZone ciscoZone, Map<AliasType, List<WWNAlias>> aliasesByType) throws SchemaException,
			DataSourceErrorException {
		Zone zone = zoningCapabilities.createZone(ciscoZone.getName());
		zoningCapabilities.getZones().add(zone);

		SortedSet<CiscoZoneMemberType> zoneTypes = new TreeSet<>();
		for (CiscoZoneMember zoneMember : ciscoZone.getZoneMembers()) {
			createZoneMember(zone, zoneMember);
			zoneTypes.add(zoneMember.getFormat());
		}
		zone.setZoneType(ConstantsUtil.translateZoneTypeList(zoneTypes));

		// Active zones expand alias members into zone members. Inactive zones only contribute
		// alias records to the all-zone-alias list.
		if (ciscoZone.isActive()) {
			createActiveAliases(ciscoZone, zone, aliasesByType);
		} else {
			createInactiveAliases(ciscoZone, aliasesByType.get(AliasType.zoneAlias));
		}
	}

	/**
	 * Example: an alias with two members, with both retrieval flags on, yields two extra zone
	 * members plus two WWN aliases in each of the two alias lists.
	 */
	private void createActiveAliases(CiscoZone ciscoZone, Zone zone, Map<AliasType, List<WWNAlias>> aliasesByType) throws SchemaException {
		assert ciscoZone.isActive();

		/*
		 * Always create the zone members of the aliases. Retrieve active aliases
		 * only if active zone aliases should be retrieved, and all zone aliases
		 * if all zone aliases should be retrieved
		 */

		for (CiscoZoneAlias zoneAlias : ciscoZone.getZoneAliases()) {
			for (CiscoZoneMember zoneMember : zoneAlias.getZoneMembers()) {
				createZoneMember(zone, zoneMember);

				if (configuration.shouldRetrieveActiveZoneAliases()) {
					WWNAlias alias = fabricRoot.createSwitchZoneAlias(zoneAlias.getName(), zoneMember.getMemberId());
					aliasesByType.get(AliasType.activeZoneAlias).add(alias);
				}

				if (configuration.shouldRetrieveAllZoneAliases()) {
					WWNAlias alias = fabricRoot.createSwitchZoneAlias(zoneAlias.getName(), zoneMember.getMemberId());
					aliasesByType.get(AliasType.zoneAlias).add(alias);
				}
			}
		}
	}

	/**
	 * FWWN, INTF and DOMAININTF formats become port zone members. Every other format becomes a WWN
	 * zone member.
	 */
	private void createZoneMember(Zone zone, CiscoZoneMember ciscoZoneMember) throws SchemaException {
		ZoneMember zoneMember;
		switch (ciscoZoneMember.getFormat()) {
		case FWWN:
		case INTF:
		case DOMAININTF:
			zoneMember = zone.createPortZoneMember(ciscoZoneMember.getMemberId());
			break;
		default:
			zoneMember = zone.createWWNZoneMember(ciscoZoneMember.getMemberId());
			break;
		}
		zone.getZoneMembers().add(zoneMember);
	}

	/**
	 * Adds one WWN alias per alias member, only when all zone aliases are configured. Otherwise
	 * the loops add nothing.
	 */
	private void createInactiveAliases(CiscoZone ciscoZone, List<WWNAlias> zoneAliases) throws SchemaException {
		assert !ciscoZone.isActive();

		/*
		 * Retrieve only if all zone aliases should be retrieved
		 */

		for (CiscoZoneAlias zoneAlias : ciscoZone.getZoneAliases()) {
			for (CiscoZoneMember zoneMember : zoneAlias.getZoneMembers()) {

				if (configuration.shouldRetrieveAllZoneAliases()) {
					WWNAlias alias = fabricRoot.createSwitchZoneAlias(zoneAlias.getName(), zoneMember.getMemberId());
					zoneAliases.add(alias);
				}
			}
		}
	}

	/**
	 * Maps each device alias name to its device ID, one WWN alias per device alias.
	 */
	private void createDeviceAliases(CiscoSwitch ciscoSwitch, List<WWNAlias> deviceAliases) throws SchemaException {
		for (CiscoDeviceAlias deviceAlias : ciscoSwitch.getDeviceAliases()) {
			WWNAlias wwnAlias = fabricRoot.createSwitchZoneAlias(deviceAlias.getDeviceAlias(), deviceAlias.getDeviceId());
			deviceAliases.add(wwnAlias);
		}
	}

	/**
	 * Create aliases (active zone aliases, all zone aliases, device aliases,
	 * ...) for all fabrics.
	 */
	private void createAliases(Map<AliasType, List<WWNAlias>> aliasesByType) throws SchemaException {
		// Iterating the LinkedHashMap adds aliases grouped by type in the configured order. Within
		// a type, they keep the order they were collected in.
		for (List<WWNAlias> aliasesList : aliasesByType.values()) {
			for (WWNAlias alias : aliasesList) {
				fabricRoot.getWWNAliases().add(alias);
			}
		}
	}

}
