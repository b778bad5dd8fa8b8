/*
 * Discovers Fibre Channel switches through a CIM provider over WBEM and builds them into one
 * fabric model. handle lists the computer systems that conform to a profile and drops those whose
 * management IP the device filter excludes. It then asks the subclass for capabilities.
 * extractDevices creates fabrics and empty switches, fills each switch with attributes, firmware
 * and ports, and then reads zone sets, zones and members for each fabric. Zoning runs last because
 * members given as FC IDs or domain:port pairs are matched against domain IDs, manufacturers and
 * ports already stored on the switches. Most steps are protected hooks, so a subclass can change
 * how a property is read or mapped.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.datasource.smis.DMTF.enumeration.Dedicated;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ActiveZoningCapabilities;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.InactiveZoningCapabilities;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitches;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.Zone;
import com.seldania.sanscreen.acquisition.schema.odata2.ZoneMember;
import com.seldania.sanscreen.acquisition.schema.odata2.ZoningCapabilities;
import com.seldania.sanscreen.acquisition.util.resolver.PortResolver;
import com.seldania.sanscreen.acquisition.util.resolver.PortResolverException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;

/**
 * smis Switch Profiles handler implementation.
 */
@Deprecated
public abstract class SwitchProfile<CF extends FoundationConfiguration, FP extends BaseFoundationPackage<CF, ? extends FoundationSummaryData>>
								implements Handler<CF, FP>
{
	
	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(SwitchProfile.class);
	
	/**
	 * What the storage is registered as on provider's namespace
	 */
	public static final String	REGISTERED_NAME	= "Switch";

	/**
	 * Originator type passed to the root factory, with the originator ID, when handle creates the
	 * fabric root.
	 */
	private final String originatorType;

	/**
	 * These are the property lists passed as the last associators argument. fabricAttributes
	 * serves fabric, zone set, zone and member lookups, portAttributes serves FC ports, and
	 * softwareAttributes serves software identities, blades and the blade-count package. A null
	 * list, as here, requests all properties under the javax.wbem API.
	 */
	protected String[]	fabricAttributes		= null;
	protected String[]	portAttributes			= null;
	protected String[]	softwareAttributes		= null;

	/**
	 * Property list for access points, the model and serial package, and protocol endpoints; null
	 * likewise requests all properties.
	 */
	protected String[]	requestedAttributes		= null;
	
	/**
	 * A subclass fixes the originator type once; the field is final and handle is its only reader.
	 */
	protected SwitchProfile(String originatorType)
	{
		this.originatorType = originatorType;
	}	
	
	/**
	 * Investigate the vendor capabilities of the switch 
	 *  
	 * @param investigator - The investigator holding the connection to the provider. 
	 * @param profile - The cim object representing the profile on the provider
	 * @param subProfiles - A list of sub profiles 
	 * 
	 * @return Capabilities (Switch vendor Capabilities)
	 */
	abstract protected Capabilities investigateCapabilites(Investigator investigator, CIMInstance profile, List<CIMInstance> subProfiles) throws WBEMException;

	/**
	 * Produces a single fabric root that holds every fabric reached from the switches left after
	 * filtering. Capabilities are fetched after filtering and before any device extraction.
	 * extractDevices receives them, and a capability object that is not a SwitchCapabilities fails
	 * its assertion or cast there.
	 */
	@Override
	public List<OData2Root> handle(Investigator<CF, FP> investigator, RootFactory rootFactory, CIMInstance profile, List<CIMInstance> subProfiles, DeviceFilter filter)
									throws WBEMException, SchemaException, DataSourceErrorException, FrameworkException
	{

		// Lists the computer systems linked to the profile through CIM_ElementConformsToProfile,
		// with qualifiers requested; each one is treated as a switch.
		List<CIMInstance> conformingSystems = investigator.getConnection().associators(
																			profile.getObjectPath(),
																			"CIM_ElementConformsToProfile",
																			"CIM_ComputerSystem", null,
																			null, true, false, null);
	
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Found " + conformingSystems.size() + " devices to investigate");
		}	
	
		List<CIMInstance> filteredConformingSystems = applyFilter(investigator, conformingSystems, filter);
		
		Capabilities capabilities = investigateCapabilites(investigator, profile, subProfiles);


		// getOriginatorID is called with null; the root carries that ID and the subclass's
		// originator type.
		FabricRoot root = rootFactory.createFabricRoot(investigator.getFoundationPackage().getOriginatorID(null), originatorType);

		extractDevices(root, investigator, filteredConformingSystems, capabilities);

		// The returned list always holds exactly this one root, even when no switch is left after
		// filtering.
		List<OData2Root> roots = new ArrayList<OData2Root>(1);
		roots.add(root);

		return roots;
	}
	
	/**
	 * Keeps the input order and drops each switch whose management IP, as found by
	 * extractSwitchIP, is contained in the exclusion filter. The IP is null when the switch has no
	 * access point or its AccessInfo is not a URL, and that null is passed to the filter
	 * unchanged.
	 */
	public List<CIMInstance> applyFilter(Investigator<CF, FP> investigator, List<CIMInstance> computerSystems,
									DeviceFilter excludeFilter) throws WBEMException
	{
		
		List<CIMInstance> filtereList = new ArrayList<CIMInstance>(10);

		for (CIMInstance cimSwitchSystem : computerSystems)
		{
			// One provider round trip per switch, before any other device data is read.
			String switchIP = extractSwitchIP(investigator, cimSwitchSystem);
		
			if (excludeFilter.contains(switchIP))
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(investigator.getLogPrefix() + ": Excluding switch:" + switchIP);
				}
			}			
			else
			{
				filtereList.add(cimSwitchSystem);
			}
		}

		return filtereList;
	
	}
	

	/**
	 * Runs three passes in a fixed order. extractFabrics creates every fabric and an empty switch
	 * for each system, then each switch gets its attributes and ports, then zoning is read for
	 * each distinct fabric. The result is the number of distinct switch WWNs, so two systems that
	 * report the same WWN count once.
	 */
	public int extractDevices(FabricRoot root, Investigator<CF, FP> investigator, List<CIMInstance> cimSwitchSystems, Capabilities capabilities)
									throws WBEMException, SchemaException, DataSourceErrorException
	{

		assert (capabilities instanceof SwitchCapabilities);

		// Filled by extractFabrics with the first CIM fabric instance seen for each fabric WWN;
		// extractZoning walks it afterwards.
		Map<String, CIMInstance> cimFabricsByWWN = new HashMap<String, CIMInstance>();

		Map<String, PhysicalSwitch> switchesByWWN = extractFabrics(root, investigator,cimSwitchSystems, cimFabricsByWWN);
		
		for (CIMInstance cimSwitchSystem : cimSwitchSystems)
		{

			// Uses the same WWN formatting as extractFabrics, so the lookup finds the switch
			// created there.
			String switchWWN = extractSwitchWWN(investigator, cimSwitchSystem);
			PhysicalSwitch switchDevice = switchesByWWN.get(switchWWN);
			assert switchDevice != null;
			extractSwitch(investigator, switchDevice, cimSwitchSystem, (SwitchCapabilities) capabilities);
		}

		// Zoning only receives fabrics recorded in cimFabricsByWWN, so each fabric is zoned once
		// however many switches it has.
		extractZoning(investigator, root, cimFabricsByWWN, switchesByWWN);

		return switchesByWWN.size();
	}


	/**
	 * Visits fabrics in HashMap order; each fabric's zoning is read on its own.
	 */
	protected void extractZoning(Investigator<CF, FP> investigator, FabricRoot root, Map<String, CIMInstance> cimFabricsByWWN, Map<String, PhysicalSwitch> switchesByWWN)
									throws DataSourceErrorException, WBEMException, SchemaException
	{
		for(Map.Entry<String, CIMInstance> entry : cimFabricsByWWN.entrySet()) extractZoningForFabric(investigator, root, entry.getKey(), entry.getValue(), switchesByWWN);
	}
	

	/**
	 * Reads the first CIM_RemoteServiceAccessPoint hosted by the switch and returns its host; with
	 * no access point the result is null.
	 */
	protected String extractSwitchIP(Investigator<CF, FP> investigator, CIMInstance cimSwitch) throws WBEMException
	{
		List<CIMInstance> switchRemoteServiceAccessPoint = investigator.getConnection().associators(cimSwitch.getObjectPath(), 
																								 "CIM_HostedAccessPoint",
																								 "CIM_RemoteServiceAccessPoint", 
																								 null,
																								 null, false, false, requestedAttributes);		
		if (switchRemoteServiceAccessPoint.size() != 0){		
			return formatSwitchIP(investigator, switchRemoteServiceAccessPoint.get(0));			
		}	
		
		return null;	
	}
	
	protected String formatSwitchIP(Investigator<CF, FP> investigator, CIMInstance cimSwitchRemoteServiceAccessPoint)
	{
		try {
			String url = investigator.getAttributeStringValue(cimSwitchRemoteServiceAccessPoint, "AccessInfo");
			URL address = new URL(url);
			return address.getHost();
		} catch (MalformedURLException mue){
			logger.info("Can't parse host from URL");
		}	
		
		return null;	
	}


	/**
	 * Reads every CIM_ZoneSet hosted by the fabric. Each active zone set becomes the fabric's
	 * active zoning, so when several are active the last one read stays. Each inactive set is
	 * appended to the inactive list.
	 */
	private void extractZoningForFabric(Investigator<CF, FP> investigator,
										FabricRoot root, 
										String fabricWWN, 
										CIMInstance cimFabric,
										Map<String, PhysicalSwitch> switchesByWWN)
	
									throws WBEMException, DataSourceErrorException, SchemaException
	{
	
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Investigating fabric " + fabricWWN);
		}
	
		List<CIMInstance> zoneSets = investigator.getConnection().associators(cimFabric.getObjectPath(), 
																			  "CIM_HostedCollection",
																			  "CIM_ZoneSet", 
																			  null,
																			  null, false, false, fabricAttributes);
		
		
		/*
		 * If there is no zoneset, fall back to the default zoning of the fabric's zone service
		 */
		if (zoneSets.size() == 0)
		{
			extractDefaultZoningForFabric(investigator, root, fabricWWN, cimFabric);
			return;
		}
		 
		 
		 if (logger.isDebugEnabled())
		 {
			 logger.debug(investigator.getLogPrefix() +  " - Found " + zoneSets.size() + " zonesets for fabric " + fabricWWN);
		 }




		// extractFabrics created this fabric under the same WWN key, so the lookup is expected to
		// find it.
		Fabric fabric = root.getFabrics().find(fabricWWN);
		assert fabric != null;

		for (CIMInstance cimZoneSet : zoneSets)
		{

			// The Active flag decides which of the fabric's two zoning slots the set goes into.
			boolean active = investigator.getAttributeBooleanValue(cimZoneSet, "Active");

			String zoneSetName = extractZonesetName(investigator, cimZoneSet);
			
			ZoningCapabilities zoneSet;

			if (active)
			{
				zoneSet = fabric.createActiveZoningCapabilities(zoneSetName);
				fabric.setActiveZoningCapabilities((ActiveZoningCapabilities)zoneSet);
			}
			else
			{
				zoneSet = fabric.createInactiveZoningCapabilities(zoneSetName);
				fabric.getInactiveZoningCapabilities().add((InactiveZoningCapabilities)zoneSet);				
			}


			// Attributes are set before zones, so behavior and merge control are applied even to a
			// zone set with no zones.
			extractZonesetAttributes(investigator, zoneSet, cimZoneSet);	

			if (logger.isDebugEnabled())
			{
				logger.debug(investigator.getLogPrefix() +  " - Investigating zoneset " + zoneSet.getConfigurationName());
			}
			
			extractZonesForZoneSet(investigator, zoneSet, cimZoneSet, switchesByWWN);
		}
	}

			
	
	/**
	 * Used when a fabric has no zone set. It requires exactly one hosted CIM_ZoneService, and zero
	 * or several cause a retrieval error. The fabric then gets an unnamed active zoning whose
	 * default behavior is PERMIT for DefaultZoningState 2 and RESTRICT for every other value, for
	 * example 3 or 7.
	 */
	protected void extractDefaultZoningForFabric(Investigator<CF, FP> investigator, 
												FabricRoot root, 
												String fabricWWN,
												CIMInstance cimFabric) throws WBEMException, DataSourceErrorException, SchemaException	
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Investigating fabric default zoning " + fabricWWN);
		}
			
		List<CIMInstance> zoneService = investigator.getConnection().associators(cimFabric.getObjectPath(), 
																			  "CIM_HostedService",
																			  "CIM_ZoneService", 
																			  null,
																			  null, false, false, fabricAttributes);

		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Found  default zoning for fabric " + fabricWWN);
		}
			
		Fabric fabric = root.getFabrics().find(fabricWWN);
		assert fabric != null;
		
		if (zoneService.size() != 1)
		{
			throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
												"No Default zone configuration",
												investigator.getLogPrefix() + " Can not find Default zone configuration.");
		}
		
				
		if (zoneService.size() == 1)
		{
			int defaultZoningStatus = investigator.getAttributeNumberValue(zoneService.get(0), "DefaultZoningState").intValue();
			boolean allowAll;
			
			switch (defaultZoningStatus) {
			case 2:	// allow All 
				allowAll = true;
				break;
			case 3: // Restrict Access
				allowAll = false;
				break;
			default:	// Other default state keep restrict Access for safe.
				allowAll = false;
				break;
			}
			
			// Created with a null name because default zoning has no zone set name; no zones are
			// added to it.
			ActiveZoningCapabilities zoneSet = fabric.createActiveZoningCapabilities(null);
			fabric.setActiveZoningCapabilities(zoneSet);
			zoneSet.setDefaultZoningBehavior(allowAll ? ZoningCapabilities.ZoningBehavior.PERMIT : ZoningCapabilities.ZoningBehavior.RESTRICT);
		}
	}

	

	
	/**
	 * Takes default behavior and merge control from the two hooks below. Both return null in this
	 * class, so both values stay null unless a subclass overrides them.
	 */
	protected void extractZonesetAttributes(Investigator<CF, FP> investigator, ZoningCapabilities zoneSet, CIMInstance cimZoneSet)
	{
		zoneSet.setDefaultZoningBehavior(extractZonesetBehavior(investigator, cimZoneSet));
		zoneSet.setMergeControl(extractZonesetMergeControl(investigator, cimZoneSet));
	}



	/**
	 * Returns null here; a subclass can read the merge control from the zone set instance.
	 */
	protected ZoningCapabilities.MergeControl extractZonesetMergeControl(Investigator<CF, FP> investigator, CIMInstance cimZoneSet)
	{
		return null;
	}



	/**
	 * Returns null here; a subclass can read the default zoning behavior from the zone set
	 * instance.
	 */
	protected ZoningCapabilities.ZoningBehavior extractZonesetBehavior(Investigator<CF, FP> investigator, CIMInstance cimZoneSet)
	{
		return null;
	}


	/**
	 * The zone set name is its ElementName.
	 */
	protected String extractZonesetName(Investigator<CF, FP> investigator, CIMInstance cimZoneSet)
	{
		return investigator.getAttributeStringValue(cimZoneSet, "ElementName");
	}


	/**
	 * Reads every CIM_Zone collected into the zone set, adds each one as a named zone and then
	 * reads its members. A zone set without zones is left empty.
	 */
	protected void extractZonesForZoneSet(Investigator<CF, FP> investigator, ZoningCapabilities zoneSet, CIMInstance cimZoneSet, Map<String, PhysicalSwitch> switchesByWWN) throws WBEMException, SchemaException, DataSourceErrorException
	{
	
		List<CIMInstance> zones = investigator.getConnection().associators(cimZoneSet.getObjectPath(), 
																		   "CIM_MemberOfCollection",
																		   "CIM_Zone", 
																		   null,
																		   null, false, false, fabricAttributes);
	
		if (zones.size() == 0)
		{
			return;
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Found " + zones.size() + " for zoneset " + zoneSet.getConfigurationName());
		}
		
		for (CIMInstance cimZone : zones)
		{
			String zoneName = extractZoneName(investigator, cimZone);

			Zone zone = zoneSet.createZone(zoneName);

			zoneSet.getZones().add(zone);

			extractZoneMembers(investigator, zone, cimZone, switchesByWWN);
		}
	}

	protected String extractZoneName(Investigator<CF, FP> investigator, CIMInstance cimZone)
	{
		return investigator.getAttributeStringValue(cimZone, "ElementName");
	}

	/**
	 * Turns each CIM_ZoneMembershipSettingData of the zone into a member according to
	 * ConnectivityMemberType. Types 2 and 5 are WWN members whose ID is formatted as a WWN. Type 3
	 * is an FC ID resolved to a switch port WWN, type 4 is a domain:port pair resolved through
	 * PortResolver, and every other type is skipped. A member that cannot be resolved is left out
	 * without an error.
	 */
	protected void extractZoneMembers(Investigator<CF, FP> investigator, Zone zone, CIMInstance cimZone, Map<String, PhysicalSwitch> switchesByWWN)
									throws WBEMException, SchemaException, DataSourceErrorException
	{
	
		List<CIMInstance> zoneMembers = investigator.getConnection().associators(cimZone.getObjectPath(), 
																				 "CIM_ElementSettingData",
																				 "CIM_ZoneMembershipSettingData", 
																				 null,
																				 null, false, false, fabricAttributes);
		if (zoneMembers.size() == 0)
		{
			return;
		}
		
		for (CIMInstance cimZoneMember : zoneMembers)
		{

			// The member type decides how ConnectivityMemberID is interpreted.
			int memberType = investigator.getAttributeNumberValue(cimZoneMember, "ConnectivityMemberType").intValue();

			switch (memberType)
			{
			case 2:
			case 5:
				// For example, the ID 21000024ff3a5b6c becomes the WWN member
				// 21:00:00:24:FF:3A:5B:6C.
				ZoneMember zoneMember = zone.createWWNZoneMember(formatWWN(investigator.getAttributeStringValue(cimZoneMember, "ConnectivityMemberID")));				
				zone.getZoneMembers().add(zoneMember);
				break;
				
			case 3:
				// Upper-cased first; getMemberPortWWN reads its first two hex digits as the domain
				// and the next two as the area.
				String fcID = investigator.getAttributeStringValue(cimZoneMember, "ConnectivityMemberID").toUpperCase();
				String memberPortWWN = getMemberPortWWN(fcID, switchesByWWN);
				if (null == memberPortWWN)
				{
					continue;
				}
				ZoneMember zoneMemberPort = zone.createPortZoneMember(memberPortWWN);
				zone.getZoneMembers().add(zoneMemberPort);
				break;
			case 4:
				// The ID is expected in the form domain:port, such as 5:12; a domain that matches
				// no switch gives null and adds no member.
				String wwn = createWWNFromSwitchPort(investigator.getAttributeStringValue(cimZoneMember, "ConnectivityMemberID"), zone);
				
				if (wwn != null)
				{
					ZoneMember zoneMemberSwitchPort = zone.createPortZoneMember(wwn);
					zone.getZoneMembers().add(zoneMemberSwitchPort);
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Resolves an FC ID such as 0A1B00. The domain 0x0A, which is 10, selects the switch whose
	 * DomainID is 10. For a switch whose manufacturer starts with the vendor prefix tested below,
	 * the area 0x1B, which is 27, selects the port whose PortNumber is 27. Other manufacturers,
	 * unknown domains or unmatched areas give null. The ID needs at least four hex characters, or
	 * substring or parseInt throws.
	 */
	private String getMemberPortWWN(String fcID, Map<String, PhysicalSwitch> switchesByWWN)
	{
		// fibre channel ID should be in the following format AABBCC
		int domainID = Integer.parseInt(fcID.substring(0, 2), 16);		// AA is Domain 
		PhysicalSwitch fabricSwitch = findSwitchByDomainID(domainID, switchesByWWN);
		if (null == fabricSwitch)
		{
			return null;
		}
		// The manufacturer was set by extractInfoFromSoftwareIdentity, which runs for every switch
		// before zoning.
		String upperCaseManifactirer = fabricSwitch.getManufacturer().trim().toUpperCase();
		if (upperCaseManifactirer.startsWith("QLOGIC"))
		{
			int area = Integer.parseInt(fcID.substring(2, 4), 16);		// BB is Area
			for (SwitchPort switchPort : fabricSwitch.getPorts())
			{
				if (switchPort.getPortNumber().intValue() == area)
				{
					return switchPort.getWWN();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Linear scan over the switches. A switch without a domain ID never matches, and when two
	 * switches share a domain ID the first in HashMap order wins.
	 */
	private PhysicalSwitch findSwitchByDomainID(int domainID, Map<String, PhysicalSwitch> switchesByWWN)
	{
		for (PhysicalSwitch fabricSwitch :  switchesByWWN.values())
		{
			if (fabricSwitch.getDomainID() != null && fabricSwitch.getDomainID().intValue() == domainID)
			{
				return fabricSwitch;
			}
		}
		
		return null;
	}


	/**
	 * Builds the fabric tree. Each switch must link to exactly one CIM_AdminDomain through
	 * CIM_Component, otherwise the whole extraction fails with an unexpected-data error. Fabrics
	 * are deduplicated by formatted WWN: only the first instance seen is created, added to the
	 * root, recorded in cimFabricsByWWN and given its vendor attributes. Each switch is then
	 * created under its fabric and mapped by WWN, and a repeated switch WWN replaces the earlier
	 * map entry.
	 */
	protected Map<String, PhysicalSwitch> extractFabrics(FabricRoot root, Investigator<CF, FP> investigator, List<CIMInstance> cimSwitchSystems, Map<String, CIMInstance> cimFabricsByWWN)
									throws DataSourceErrorException, WBEMException, SchemaException
	{
		Map<String, PhysicalSwitch> switchesByWWN = new HashMap<String, PhysicalSwitch>(10);
		Map<String, Fabric> fabricsByWWN = new HashMap<String, Fabric>(10);

		List<CIMInstance> fabricsAssociatedWithSwitch;


		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Iterating over fabrics...");
		}
		
		Fabric fabric;

		for (CIMInstance cimSwitchSystem : cimSwitchSystems)
		{
			fabricsAssociatedWithSwitch = investigator.getConnection().associators(cimSwitchSystem.getObjectPath(), 
																			  "CIM_Component",
																			  "CIM_AdminDomain", 
																			  null,
																			  null, false, false, fabricAttributes);
			
			if (fabricsAssociatedWithSwitch.size() == 0)
			{
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "No fabric information retrieved from device", null);
			}

			if (fabricsAssociatedWithSwitch.size() > 1)
			{
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Too many fabricsAssociatedWithSwitch retrieved from device ", null);
			}
	

			CIMInstance cimFabric = fabricsAssociatedWithSwitch.get(0);
	


			String fabricWWN = extractFabricWWN(investigator, cimFabric);
			
			fabric = fabricsByWWN.get(fabricWWN);
			
			if (fabric == null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(investigator.getLogPrefix() +  " - Discovered fabric " + fabricWWN);
				}				

				fabric = root.createFabric(fabricWWN);
				root.getFabrics().add(fabric);
				fabricsByWWN.put(fabricWWN, fabric);
				cimFabricsByWWN.put(fabricWWN, cimFabric);
				
				// Vendor fabric attributes are read once per fabric, when the fabric is first
				// discovered.
				extractFabricAttributes(investigator, cimFabric, fabric);
			}

			String switchWWN = extractSwitchWWN(investigator, cimSwitchSystem);
			
			PhysicalSwitch switchDevice = fabric.createSwitch(switchWWN);
			fabric.getSwitches().add(switchDevice);


			if (logger.isDebugEnabled())
			{
				logger.debug(investigator.getLogPrefix() +  " - Adding switch " + switchWWN + " to fabric " + fabricWWN);
			}

			switchesByWWN.put(switchWWN, switchDevice);

		}

		return switchesByWWN;
	}


	// this function uses the number of blades to determine if a switch is logical
	// ( it has a logical switch on top of the physical switch )
	protected boolean isMultiBladeSwitch(Investigator<CF, FP> investigator, CIMInstance fabricsAssociatedWithSwitch) throws WBEMException
	{
		// Reads the first CIM_PhysicalPackage of the given system. A positive MaxNumberOfBlades,
		// such as 8, means bladed; 0, a missing value or no package means not bladed.
		List<CIMInstance> SwitchPhysicalPackage = investigator.getConnection().associators(fabricsAssociatedWithSwitch.getObjectPath(), 
																					   "CIM_ComputerSystemPackage",
																					   "CIM_PhysicalPackage", 
																					   null,
																					   null, false, false, softwareAttributes);
		if (SwitchPhysicalPackage.isEmpty())
		{
			return false;
		}
		Number blade = investigator.getAttributeNumberValue(SwitchPhysicalPackage.get(0), "MaxNumberOfBlades");
		return blade != null && blade.intValue() > 0;		
	}

	
	/**
	 * The fabric WWN is the formatted Name of the CIM_AdminDomain.
	 */
	protected String extractFabricWWN(Investigator<CF, FP> investigator, CIMInstance cimFabric)
	{
		return formatWWN(investigator.getAttributeStringValue(cimFabric, "Name"));
	}

	/**
	 * Formats Name the same way, so the result matches the keys built in extractFabrics and the
	 * fabric WWN compared in extractSwitchRole.
	 */
	protected String extractSwitchWWN(Investigator<CF, FP> investigator, CIMInstance cimSwitchSystem)
	{
		return formatWWN(investigator.getAttributeStringValue(cimSwitchSystem, "Name"));
	}
	
	/**
	 * Extract specific vendor fabric attributes 
	 * @param investigator
	 * @param cimFabric
	 * @param fabric
	 */
	protected void extractFabricAttributes( Investigator<CF, FP> investigator,
											CIMInstance cimFabric, 
											Fabric fabric){}

	/**
	 * Fills one switch created by extractFabrics: attributes first, then firmware and
	 * manufacturer, then ports. A bladed switch collects ports from each CIM_LogicalModule with
	 * that blade's number; any other switch reads ports attached directly to the system. The
	 * result is always true.
	 */
	protected boolean extractSwitch(Investigator<CF, FP> investigator, PhysicalSwitch switchDevice, CIMInstance cimSwitchSystem, SwitchCapabilities capabilities )
									throws WBEMException, DataSourceErrorException, SchemaException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Investigating switch " + switchDevice.getWWN());
		}

		extractSwitchAttributes(investigator, switchDevice, cimSwitchSystem);
		extractInfoFromSoftwareIdentity(investigator, switchDevice, cimSwitchSystem);


		// multi-blade switches expose their ports through the blades
		if(isMultiBladeSwitch(investigator, cimSwitchSystem))
		{
			List<CIMInstance> blades = extractSwitchBlades(investigator, cimSwitchSystem);
			for (CIMInstance blade : blades)
			{
				extractBladedSwitchPorts(investigator, switchDevice, blade);				
			}
		}
		else
		{
			extractSwitchPorts(investigator, switchDevice, cimSwitchSystem);
		}

		return true;
	}


	protected void extractSwitchAttributes(Investigator<CF, FP> investigator, PhysicalSwitch switchDevice, CIMInstance cimSwitchSystem)
									throws DataSourceErrorException, WBEMException
	{
		String switchIP = extractSwitchIP(investigator, cimSwitchSystem);
		switchDevice.setIP(switchIP);
		switchDevice.setManageURL("http://" + switchIP + "");
		switchDevice.setName(extractSwitchName(investigator, cimSwitchSystem));
		// The role needs the fabric WWN, reached through the fabric this switch was created under
		// in extractFabrics.
		switchDevice.setSwitchRole(extractSwitchRole(investigator, cimSwitchSystem, switchDevice));
		switchDevice.setDomainID(extractDomainID(investigator, cimSwitchSystem));
		switchDevice.setSwitchStatus(extractSwitchStatus(investigator, cimSwitchSystem));
		switchDevice.setSwitchState(extractSwitchState(investigator, cimSwitchSystem));
		switchDevice.setSwitchTimeZone(extractSwitchTimeZone(investigator, cimSwitchSystem));

		
		List<CIMInstance> switchPhysicalPackage = investigator.getConnection().associators(cimSwitchSystem.getObjectPath(), 
																						   "CIM_ComputerSystemPackage",
																						   "CIM_PhysicalPackage", 
																						   null,
																						   null, false, false, requestedAttributes);	
		if (switchPhysicalPackage.size() != 0)
		{		
			switchDevice.setModel(investigator.getAttributeStringValue(switchPhysicalPackage.get(0), "Model"));	
			switchDevice.setSerialNumber(investigator.getAttributeStringValue(switchPhysicalPackage.get(0), "SerialNumber"));	
		}
	}


	/**
	 * The switch name is its ElementName.
	 */
	protected String extractSwitchName(	Investigator<CF, FP> investigator,	CIMInstance cimSwitchSystem)
	{
		return investigator.getAttributeStringValue(cimSwitchSystem, "ElementName");
	}

	/**
	 * Blades are the CIM_LogicalModule devices of the switch, in the order the provider returns
	 * them.
	 */
	protected List<CIMInstance> extractSwitchBlades(Investigator<CF, FP> investigator, CIMInstance cimSwitch) throws WBEMException
	{

		return investigator.getConnection().associators(cimSwitch.getObjectPath(), 
														"CIM_SystemDevice",
														"CIM_LogicalModule", 
														null,
														null, false, false, softwareAttributes);	

	}



	/**
	 * Firmware version and manufacturer come from the first installed CIM_SoftwareIdentity. A
	 * switch with none fails the whole extraction with an unexpected-data error.
	 */
	protected void extractInfoFromSoftwareIdentity(Investigator<CF, FP> investigator, PhysicalSwitch switchDevice, CIMInstance cimSwitchSystem)
									throws WBEMException, DataSourceErrorException
	{

		List<CIMInstance> softwareIdentities = investigator.getConnection().associators( cimSwitchSystem.getObjectPath(), 
																						 "CIM_InstalledSoftwareIdentity",
																						 "CIM_SoftwareIdentity", 
																						 null,
																						 null, false, false, softwareAttributes);

		if (softwareIdentities.size() == 0)
		{
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "No software information retrieved from device", null);
		}

		CIMInstance softwareIdentity = softwareIdentities.get(0);

		switchDevice.setFirmwareVersion(investigator.getAttributeStringValue(softwareIdentity, "VersionString"));
		switchDevice.setManufacturer(investigator.getAttributeStringValue(softwareIdentity, "Manufacturer"));
	}


	/**
	 * DomainID is read as an identifying value and parsed as decimal, so "12" gives 12. A missing
	 * value gives null, and findSwitchByDomainID then never matches that switch.
	 */
	protected Integer extractDomainID(Investigator<CF, FP> investigator,  CIMInstance cimSwitchSystem)
	{
		String domainID = investigator.extractIdentifyingValue(cimSwitchSystem, "DomainID");
		if (domainID == null)
		{
			return null;
		}
		else
		{
			return Integer.parseInt(domainID);
		}
	}




	/**
	 * Non-bladed path: ports are the CIM_FCPort devices of the system itself. The blade number is
	 * read from the system's own ModuleNumber and is 0 when absent or blank.
	 */
	protected void extractSwitchPorts(Investigator<CF, FP> investigator, PhysicalSwitch switchDevice, CIMInstance cimSwitchSystem)
									throws WBEMException, SchemaException, DataSourceErrorException
	{

		List<CIMInstance> fcPorts = investigator.getConnection().associators(cimSwitchSystem.getObjectPath(), 
																			  "CIM_SystemDevice",
																			  "CIM_FCPort", 
																			  null,
																			  null, false, false, portAttributes);

		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Found " + fcPorts.size() + " ports for switch " + switchDevice.getWWN());
		}

		int bladeNumber = extraceBladeNumber(investigator, cimSwitchSystem);		

		for (CIMInstance cimFcPort : fcPorts)
		{
			extractSwitchPort(investigator, switchDevice, cimFcPort, bladeNumber);
		}
	}


	/**
	 * Bladed path: ports come from the blade through CIM_ModulePort, and every port gets that
	 * blade's ModuleNumber.
	 */
	protected void extractBladedSwitchPorts(Investigator<CF, FP> investigator, PhysicalSwitch switchDevice, CIMInstance cimSwitchSystem)
									throws WBEMException, SchemaException, DataSourceErrorException
	{

		List<CIMInstance> fcPorts = investigator.getConnection().associators(cimSwitchSystem.getObjectPath(), 
																			  "CIM_ModulePort",
																			  "CIM_FCPort", 
																			  null,
																			  null, false, false, portAttributes);

		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Found " + fcPorts.size() + " ports for switch " + switchDevice.getWWN());
		}

		int bladeNumber = extraceBladeNumber(investigator, cimSwitchSystem);		

		for (CIMInstance cimFcPort : fcPorts)
		{
			extractSwitchPort(investigator, switchDevice, cimFcPort, bladeNumber);
		}
	}


	
	/**
	 * Creates the port under the switch from its formatted PermanentAddress and adds it to the
	 * port list before filling attributes. FC ID zone members are later looked up in that list by
	 * port number.
	 */
	protected void extractSwitchPort(Investigator<CF, FP> investigator, PhysicalSwitch switchDevice, CIMInstance cimFcPort, int bladeNumber)
									throws SchemaException, DataSourceErrorException, WBEMException
	{
		String portWWN = extractPortWWN(investigator, cimFcPort);

		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Investigating switch port " + portWWN);
		}
		
		SwitchPort port = switchDevice.createPort(portWWN);
		switchDevice.getPorts().add(port);
		
		extractPortAttributes(investigator, port, cimFcPort, bladeNumber);
		connectPort(investigator, cimFcPort, port, switchDevice);
	}

	/**
	 * Follows the port to its single switch-side CIM_ProtocolEndpoint and from there to the remote
	 * endpoints over CIM_ActiveConnection. Finding no endpoint on either side only logs and
	 * returns. More than one switch-side endpoint throws an unexpected-data error.
	 */
	protected void connectPort(Investigator<CF, FP> investigator, CIMInstance cimFcPort, SwitchPort port, PhysicalSwitch switchDevice)
									throws WBEMException, DataSourceErrorException, SchemaException
	{
		
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() +  " - Investigating connectivity of localSwitchPort wwn:["+port.getWWN() + "] num:["+port.getPortNumber() + "] id:["+port.getPortID() + "]");
		}	
	
		// we look for the protocol endpoints this port is connected to:
		// 				  1. CIM_FCPort -> CIM_DeviceSAPImplementation -> CIM_ProtocolEndpoint
		// 				  2. CIM_ProtocolEndpoint -> CIM_ActiveConnection -> CIM_ProtocolEndpoint

		if (logger.isDebugEnabled())
		{	
			logger.debug(investigator.getLogPrefix() + " - before CIM_ProtocolEndpoint");
		}	

		List<CIMInstance> pepsSwitchSide = investigator.getConnection().associators(cimFcPort.getObjectPath(), 
																			  "CIM_DeviceSAPImplementation",
																			  "CIM_ProtocolEndpoint", 
																			  null,
																			  null, false, false, requestedAttributes);

		if (pepsSwitchSide.size() == 0)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(investigator.getLogPrefix() +  " - No Protocol-End-Points retrieved for remote FC-Port alias[" + cimFcPort + "] host[" + cimFcPort.getObjectPath().getHost() + "]" , null);
			}
			return;
		}
	
		if (pepsSwitchSide.size() > 1)
		{
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Too many protocol endpoints retrieved for port " + port.getPortNumber() + " from device", null );
		}

		CIMInstance pepSwitchSide = pepsSwitchSide.get(0);

		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() + " - before Remote CIM_ProtocolEndpoint");
		}		

		List<CIMInstance> protocolEndpointNodeSide = investigator.getConnection().associators(pepSwitchSide.getObjectPath(), 
																						      "CIM_ActiveConnection",
																							  "CIM_ProtocolEndpoint", 
																							  null,
																							  null, false, false, requestedAttributes);	
		
		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() + " - after Remote CIM_ProtocolEndpoint");
		}				


		if (protocolEndpointNodeSide.size() == 0)
		{
			
			if (logger.isDebugEnabled())
			{
				logger.debug(investigator.getLogPrefix() +  " - No Protocol-End-Points retrieved for remote FC-Port alias[" + cimFcPort + "] host[" + cimFcPort.getObjectPath().getHost() + "]" , null);
			}
			return;
		}


		if (logger.isDebugEnabled())
		{
			logger.debug(investigator.getLogPrefix() + " - Investigating connectivity of port " + port.getWWN());
		} 
	}
	

	/**
	 * Reads the first element of the Dedicated array property and compares its Dedicated
	 * enumeration value with Switch; a null system gives false.
	 */
	private boolean isSwitch(CIMInstance remoteComputerSystem)
	{		
		if (remoteComputerSystem == null) return false;
		
		CIMProperty dedicated = remoteComputerSystem.getProperty("Dedicated");
		int dedicatedValue = Integer.parseInt(((Vector)dedicated.getValue()).get(0).toString());
		return Dedicated.fromEnum(dedicatedValue).equals(Dedicated.Switch);		
	}
	
	
	/**
	 * Formats the computer system's ElementName as a WWN.
	 */
	protected String extractConnectedNodeWWN(Investigator<CF, FP> investigator, CIMInstance cimComputerSystem)
	{
		return formatWWN(investigator.getAttributeStringValue(cimComputerSystem, "ElementName"));
	}
	
	
	/**
	 * Formats the node port's PermanentAddress as a WWN.
	 */
	protected String extractConnectedPortWWN(Investigator<CF, FP> investigator, CIMInstance cimNodePort)
	{
		return formatWWN(investigator.getAttributeStringValue(cimNodePort, "PermanentAddress"));
	}
	
	

	
	
	/**
	 * A blade number of 0 is stored as no blade. Speed is kept both raw and in whole gigabits, so
	 * Speed 8000000000 gives the raw string "8000000000" and 8 for both gigabit fields.
	 */
	protected void extractPortAttributes(Investigator<CF, FP> investigator, SwitchPort port, CIMInstance fcPort, int bladeNumber) throws DataSourceErrorException
	{
		port.setName(extractPortName(extractPortNumber(investigator, fcPort), bladeNumber));
		port.setBlade(bladeNumber != 0 ? Integer.valueOf(bladeNumber) : null);
		
		port.setPortNumber(extractPortNumber(investigator, fcPort));
		
		String rawSpeed = extractPortSpeedRaw(investigator, fcPort);
		port.setRawSpeed(rawSpeed);
		Integer speedGB = getSpeedGB(rawSpeed);
		port.setRawSpeedGigaBits(speedGB);
		port.setPortSpeedGbps(speedGB);
		port.setPortState(extractPortState(investigator, fcPort));
		
		port.setPortStatus(extractPortStatus(investigator, fcPort));
		port.setPortType(extractPortType(investigator, fcPort));
	}

	/**
	 * ModuleNumber is parsed as decimal; null or blank becomes 0.
	 */
	protected int extraceBladeNumber(Investigator<CF, FP> investigator, CIMInstance blade)
	{
		String bladeNumber = investigator.getAttributeStringValue(blade, "ModuleNumber");

		if (bladeNumber == null || bladeNumber.equals(""))
		{
			bladeNumber ="0";
		}
	
		return Integer.parseInt(bladeNumber);
	}

	/**
	 * Reads the first OperationalStatus entry directly from the property and maps 0, 1, 2, 4 and 6
	 * to UNKNOWN, UNUSED, OK, WARNING and FAULTY; any other code gives null.
	 */
	protected Port.Status extractPortStatus(Investigator<CF, FP> investigator, CIMInstance fcPort)
	{
		CIMProperty portStatus = fcPort.getProperty("OperationalStatus");
		String stat = ((Object[])portStatus.getValue())[0].toString();
		int status = Integer.parseInt(stat);	
		
		switch (status)
		{
		case 0:
			return Port.Status.UNKNOWN;
		case 1:
			return Port.Status.UNUSED;	
		case 2:
			return Port.Status.OK;		
		case 4:
			return Port.Status.WARNING;		
		case 6:
			return Port.Status.FAULTY;	
		default:
			return null;
		}
	}

	/**
	 * Maps EnabledState 0, 1, 2, 6 and 7 to UNKNOWN, INACTIVE, ONLINE, OFFLINE and TESTING; 3 to 5
	 * and all other values give null.
	 */
	protected Port.State extractPortState(Investigator<CF, FP> investigator, CIMInstance fcPort)
	{
		
		int state = investigator.getAttributeNumberValue(fcPort, "EnabledState").intValue();
		
		switch (state)
		{
		case 2:
			return Port.State.ONLINE;
		case 3:
			return null;	
		case 4:
			return null;		
		case 5:
			return null;		
		case 6:
			return Port.State.OFFLINE;
		case 1:
			return Port.State.INACTIVE;	
		case 0:
			return Port.State.UNKNOWN;	
		case 7:
			return Port.State.TESTING;
		default:
			return null;
		}

	}

	
	/**
	 * For example, port 7 is named fc7 whatever the blade number.
	 */
	protected String extractPortName(int portNumber, int bladeNumber)
	{
		return "fc" + portNumber;
	}
	
	
	/**
	 * Returns Speed as the decimal string of its number.
	 */
	protected String extractPortSpeedRaw(Investigator<CF, FP> investigator, CIMInstance fcPort) throws DataSourceErrorException
	{
		return investigator.getAttributeNumberValue(fcPort, "Speed").toString();
	}
	
	/**
	 * Integer division by 10^9 truncates, so 4250000000 gives 4 and any value below 1000000000
	 * gives 0; a string that is not a long gives null.
	 */
	protected Integer getSpeedGB(String rawSpeed)
	{		
		try {		
			return (int)(Long.parseLong(rawSpeed) / 1_000_000_000L);			
		} catch (NumberFormatException ignore) {
			
		}
		return null;
	}

	protected int extractPortNumber(Investigator<CF, FP> investigator, CIMInstance fcPort)
	{
		return investigator.getAttributeNumberValue(fcPort, "PortNumber").intValue();
	}
	
	/**
	 * The port WWN is its formatted PermanentAddress, which is also the key used by createPort.
	 */
	protected String extractPortWWN(Investigator<CF, FP> investigator, CIMInstance fcPort)
	{
		return formatWWN(investigator.getAttributeStringValue(fcPort, "PermanentAddress"));
	}

	/**
	 * A status value of -1 from the investigator means none and gives null. Otherwise 0 is
	 * UNKNOWN, 2 is OK, 3 to 5 are WARNING, 6, 7 and 16 are FAULTY, 12 and 13 are NOTSUP, and
	 * every other value gives null.
	 */
	protected Switch.Status extractSwitchStatus(Investigator<CF, FP> investigator, CIMInstance cimSwitchSystem) throws DataSourceErrorException
	{		
		int status = investigator.extractStatusValue(cimSwitchSystem, "OperationalStatus");
		
		if (status == -1){
			return null;
		}
		
		switch (status)
		{
		case 0:
			return Switch.Status.UNKNOWN;
		case 1:			
			return null;
		case 2:
			return Switch.Status.OK;
		case 3:		
		case 4:		
		case 5:
			return Switch.Status.WARNING;		
		case 6:		
		case 7:
		case 16:
			return Switch.Status.FAULTY;
		case 8:
		case 9:
		case 10:
		case 11:		
			return null;
		case 12:
		case 13:
			return Switch.Status.NOTSUP;			
		case 14:
		case 15:
			return null;		
		default:
			return null;
		}	
	}
		
	/**
	 * EnabledState is read as a string and parsed as decimal. 0, 2, 6 and 7 give UNKNOWN, ONLINE,
	 * OFFLINE and TESTING; other values and a missing state give null.
	 */
	protected Switch.State extractSwitchState(Investigator<CF, FP> investigator, CIMInstance cimSwitchSystem)
	{
		String state = investigator.getAttributeStringValue(cimSwitchSystem, "EnabledState");
	
		if (state == null)
		{
			return null;
		}
		
		int i = Integer.parseInt(state);
		switch (i)
		{
		case 0:
			return Switch.State.UNKNOWN;
		case 1:
			return null;
		case 2:
			return Switch.State.ONLINE;
		case 3:
		case 4:
		case 5:
		case 11:
		case 14:
		case 15:
			return null;
		case 6:
			return Switch.State.OFFLINE;	
		case 7:
			return Switch.State.TESTING;
		default:
			return null;
		}

	}

	/**
	 * The time zone is the raw SwitchTimeZone string.
	 */
	protected String extractSwitchTimeZone(Investigator<CF, FP> investigator, CIMInstance cimSwitchSystem)
	{
		return investigator.getAttributeStringValue(cimSwitchSystem, "SwitchTimeZone");
	}
	

	/**
	 * A switch whose formatted Name equals its fabric's WWN is PRINCIPAL and every other switch is
	 * SUBORDINATE. The fabric WWN is the formatted CIM_AdminDomain Name set in extractFabrics.
	 */
	protected Switch.Role extractSwitchRole(Investigator<CF, FP> investigator, CIMInstance cimSwitchSystem, PhysicalSwitch switchDevice) throws DataSourceErrorException
	{	
		if (formatWWN((String) cimSwitchSystem.getProperty("Name").getValue()).equals(switchDevice.getFabric().getWWN()))
		{
			return Switch.Role.PRINCIPAL;
		}
		else
		{
			return Switch.Role.SUBORDINATE;
		}
	}
	
	
	/**
	 * Maps the portType number: 10 to N_PORT, 11 to NL_PORT, 14 to E_PORT, 15 to F_PORT, 16 to
	 * FL_PORT and 18 to G_PORT; every other value gives null.
	 */
	protected Port.Type extractPortType(Investigator<CF, FP> investigator, CIMInstance fcPort)
	{
		int portType = investigator.getAttributeNumberValue(fcPort, "portType").intValue();
		
		switch (portType)
		{
			case 0:
				return null;
			case 1:
				return null;
			case 10:
				return Port.Type.N_PORT;
			case 11:
				return Port.Type.NL_PORT;
			case 12:
				return null;
			case 13:
				return null;
			case 14:
				return Port.Type.E_PORT;
			case 15:
				return Port.Type.F_PORT;
			case 16:
				return Port.Type.FL_PORT;
			case 17:
				return null;
			case 18:
				return Port.Type.G_PORT;
			default:
				return null;
		}
	}
	

    
	/**
	 * Upper-cases the characters and puts a colon after each pair, then drops the final colon, so
	 * 10000000c9abcdef becomes 10:00:00:00:C9:AB:CD:EF. With an odd length the last single
	 * character is dropped. The method is final, so every WWN key in the maps is formatted the
	 * same way.
	 */
	public final String formatWWN(String wwn)
	{
		StringBuilder sb = new StringBuilder(24);

		for (int i = 0; i + 2 <= wwn.length(); i += 2)
		{
			sb.append(Character.toUpperCase(wwn.charAt(i)));
			sb.append(Character.toUpperCase(wwn.charAt(i + 1)));
			sb.append(':');
		}
		
		sb.deleteCharAt(sb.length() - 1);
		
		return sb.toString();
	}

    /**
     * returns true only if computer system represents a switch according
     * to this investigator
     * @param computerSystem a ComputerSystem (which might fall back into being a switch)
     * @return true if the investigator believes computerSystem to be a switch
     */
    public boolean isComputerSystemTheRoot(CIMInstance computerSystem)
    {
    	// Returns false in this class; a subclass decides which computer systems count.
    	return false;
    }


	/**
	 * Splits the member ID at ':' into domain and port, as in 5:12. It searches the switch list
	 * two parent levels above the zone for the first switch whose domain ID, printed as decimal,
	 * equals the domain part. PortResolver then builds the WWN of port 12 from that switch's WWN.
	 * No matching switch or a resolver failure gives null, and the failure is logged at info
	 * level.
	 */
	private String createWWNFromSwitchPort(String domainIdPort, Zone zone)
	{
		PhysicalSwitches switchList = zone.getParent().getParent().getSwitches();
		String switchWWN = null;
		int port = -1;
		String[] domainPort;
		String domainId;
		for (PhysicalSwitch switchDevice : switchList.values())
		{
			domainPort = domainIdPort.split(":");
			domainId = String.valueOf(switchDevice.getDomainID());
			if (domainId != null && domainPort[0].equals(domainId))
			{
				switchWWN = switchDevice.getWWN();
				// The port part is parsed as decimal; a non-numeric part throws
				// NumberFormatException.
				port = Integer.valueOf(domainPort[1]);
				break;
			}
		}
		
		if (switchWWN != null && port != -1)
		{
			try
			{
			    PortResolver resolver = new PortResolver(switchWWN);
			    return resolver.resolve(port);
			} catch (PortResolverException e)
			{
				if (logger.isInfoEnabled())
				{
					logger.info("Can not generate WWN for Switch[" + switchWWN + "] port #" + port);
				}
			}
		}
			
		return null;
	}

}
