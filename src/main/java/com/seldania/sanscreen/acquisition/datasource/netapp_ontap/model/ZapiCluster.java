/*
 * Holds one storage cluster's data as a node in an XML-backed tree under a ZapiClusterRoot parent.
 * It keeps scalar attributes such as name, version and tenant or site labels, plus many child
 * tables of per-cluster records like nodes, disks, volumes, LUNs, iSCSI and CIFS objects, QoS
 * workloads and performance objects. Collection code creates each record through a matching new...
 * factory, with this cluster as parent, and reaches each table through its getter. On top of this
 * the class gives ONTAP version checks, counter-label lookups, a cached cloud-model test over node
 * details, and a step that strips QoS-managed volumes from the plain 'volume' performance table.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Representation of Cluster level XML resource.
 * Has several tables in it representing stored data within Cluster resource.
 * These are all of the top level tables within the XML Cluster resource.
 */
public class ZapiCluster extends XmlChildNode<ZapiClusterRoot> implements ZapiXmlNode, Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized clusters fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = -940682403477992538L;
	public static final String CLUSTER = "cluster";
	public static final String CLUSTER_NAME = "cluster-name";
	public static final String CLUSTER_UUID = "cluster-uuid";
	public static final String VERSION = "version";
	public static final String VERSION_MAJOR = "version-major";
	public static final String VERSION_MINOR = "version-minor";
	public static final String VERSION_GENERATION = "version-generation";
	public static final String SERIAL_NUMBER = "serial-number";
	public static final String LOCATION = "location";

	/**
	 * Version strings for use with atLeast, lessThan and lessThanOrEqual, e.g.
	 * cluster.atLeast(ONTAP_9_3) is true when compareVersions(version, "9.3") returns zero or
	 * more; declaration order is not version order, since ONTAP_9_6 is declared last.
	 */
	public static final String ONTAP_9_7 = "9.7";
	public static final String ONTAP_9_5 = "9.5";
	public static final String ONTAP_9_4 = "9.4";
	public static final String ONTAP_9_3 = "9.3";
	public static final String ONTAP_9_2 = "9.2";
	public static final String ONTAP_9_1 = "9.1";
	public static final String ONTAP_9_0 = "9.0";
	public static final String ONTAP_8_3_1 = "8.3.1";	
	public static final String ONTAP_8_3 = "8.3";
	public static final String ONTAP_8_2 = "8.2";
	public static final String ONTAP_9_6 = "9.6";

	/**
	 * Attribute fields are plain mutable values filled through setters and start as null, except
	 * uuid, which is final and set once in the constructor.
	 */
	@NodeAttribute
	private String name;
	@NodeAttribute
	private String version;
	@NodeAttribute
	private Integer versionMajor;
	@NodeAttribute
	private Integer versionMinor;
	@NodeAttribute
	private Integer versionGeneration;
	/**
	 * The only attribute checked by checkIntegrity and the sole cluster-specific input to getKey1,
	 * so it also serves as the cluster's identity in toString.
	 */
	@NodeAttribute
	private final String uuid;
	@NodeAttribute
	private String serialNumber;
	@NodeAttribute
	private String managementIp;
	@NodeAttribute
	private String contact;
	@NodeAttribute
	private String location;
	/**
	 * Set only together with isMetroClusterConfigured, which setLocalConfigurationState derives
	 * from this value.
	 */
	@NodeAttribute
	private String localConfigurationState;
	/**
	 * No setter of its own: it stays null until setLocalConfigurationState is first called, then
	 * holds true or false.
	 */
	@NodeAttribute
	private Boolean isMetroClusterConfigured;
	/**
	 * One-way flag: starts false and can only be raised to true by setSystemBusyRequestsPending;
	 * nothing here clears it.
	 */
	@NodeAttribute
	private boolean isSystemBusyRequestsPending = false;
	/**
	 * Boxed, so it stays null until setClustered is called, and getClustered returns it unchanged.
	 */
	@NodeAttribute
	private Boolean isClustered;

	@NodeAttribute
	private String auUuid;
	@NodeAttribute 
	private String tenantUuid;
	@NodeAttribute
	private String siteName;
	@NodeAttribute
	private String tenantName;
	
	
	//Table IDs per cluster
	@NodeChild
	private final ZapiLicenseV2s licensesV2 = new ZapiLicenseV2s(this);
	/**
	 * Each child table is final and built from a field initializer with this cluster as parent, so
	 * its getter never returns null; these initializers run before the constructor body assigns
	 * uuid, so child constructors see a cluster whose uuid is still null.
	 */
	@NodeChild
	private final ZapiInterimLicenses interimLicenses = new ZapiInterimLicenses(this);
	@NodeChild
	private final ZapiNodes nodes = new ZapiNodes(this);
	@NodeChild
	private final ZapiNodeDetails nodeDetails = new ZapiNodeDetails(this);
	@NodeChild
	private final ZapiNodeFailovers nodeFailovers = new ZapiNodeFailovers(this);
	@NodeChild
	private final ZapiMetroclusterNodes metroclusterNodes = new ZapiMetroclusterNodes(this);
	@NodeChild
	private final ZapiFcpAdapters fcpAdapters = new ZapiFcpAdapters(this);
	@NodeChild
	private final ZapiAdapters adapters = new ZapiAdapters(this);
	@NodeChild
	private final ZapiNetPorts netPorts = new ZapiNetPorts(this);
	@NodeChild
	private final ZapiAdapterStatuses adapterStatuses = new ZapiAdapterStatuses(this);
	@NodeChild
	private final ZapiFlashDevices flashDevs = new ZapiFlashDevices(this);
	@NodeChild
	private final ZapiDisks disks = new ZapiDisks(this);
	@NodeChild
	private final ZapiStoragePoolDisks storagePoolDisks = new ZapiStoragePoolDisks(this);
	@NodeChild
	private final ZapiAggregates aggrs = new ZapiAggregates(this);
	@NodeChild
	private final ZapiAggrStatusInfos aggrStatusInfos = new ZapiAggrStatusInfos(this);
	@NodeChild
	private final ZapiStoragePoolAggregates storagePoolAggrs = new ZapiStoragePoolAggregates(this);
	@NodeChild
	private final ZapiVServers vServers = new ZapiVServers(this);
	@NodeChild
	private final ZapiVServerPeers vServerPeers = new ZapiVServerPeers(this);
	@NodeChild
	private final ZapiLifs lifs = new ZapiLifs(this);
	@NodeChild
	private final ZapiFcpLifs fcpLifs = new ZapiFcpLifs(this);
	@NodeChild
	private final ZapiNvmfFcLifs nvmfFcLifs = new ZapiNvmfFcLifs(this);
	/**
	 * Read by purgeQosVolumesFromTradVolumePerf to map vserver name plus volume name to each
	 * volume's instance uuid.
	 */
	@NodeChild
	private final ZapiVolumes vols = new ZapiVolumes(this); 
	@NodeChild
	private final ZapiVolumeSpaces volSpaces = new ZapiVolumeSpaces(this);
    @NodeChild
    private final ZapiSisStatuses sisStatuses = new ZapiSisStatuses(this);
    @NodeChild
    private final ZapiSisPolicies sisPolicies = new ZapiSisPolicies(this);
    @NodeChild
    private final ZapiVolumeClones volClones = new ZapiVolumeClones(this);
    @NodeChild
    private final ZapiSnapMirrors snapMirrors = new ZapiSnapMirrors(this);
	@NodeChild
	private final ZapiQosPolicyGroups qosPolicyGroups = new ZapiQosPolicyGroups(this);
	@NodeChild
	private final ZapiQosVolumeWorkloads qosVolumeWorkloads = new ZapiQosVolumeWorkloads(this);
	@NodeChild
    private final ZapiQoSAdaptivePolicyGroups qosAdaptivePolicyGroups = new ZapiQoSAdaptivePolicyGroups(this);
	@NodeChild
	private final ZapiQtrees qtrees = new ZapiQtrees(this);
	@NodeChild
	private final ZapiQuotas quotas = new ZapiQuotas(this);
	@NodeChild
	private final ZapiNfsServices nfsServices = new ZapiNfsServices(this);
	@NodeChild
	private final ZapiCifsServers cifsServers = new ZapiCifsServers(this);
	@NodeChild
	private final ZapiCifsShares cifsShares = new ZapiCifsShares(this);
	@NodeChild
	private final ZapiCifsSessions cifsSessions = new ZapiCifsSessions(this);
	@NodeChild
	private final ZapiCifsSessionFiles cifsSessionFiles = new ZapiCifsSessionFiles(this);
	@NodeChild
	private final ZapiExportPolicies exportPolicies = new ZapiExportPolicies(this);
	@NodeChild
	private final ZapiExportRules exportRules = new ZapiExportRules(this);
	@NodeChild
	private final ZapiLuns luns = new ZapiLuns(this);
	@NodeChild
	private final ZapiLunMaps lunMaps = new ZapiLunMaps(this);
	@NodeChild
	private final ZapiIgroups iGroups = new ZapiIgroups(this);
	@NodeChild
	private final ZapiPortsets portsets = new ZapiPortsets(this);
	@NodeChild
	private final ZapiIscsiPortalGroups portalGroups = new ZapiIscsiPortalGroups(this);
	@NodeChild
	private final ZapiIscsiServices iscsiServices = new ZapiIscsiServices(this);
	@NodeChild
	private final ZapiIscsiInterfaces iscsiInterfaces = new ZapiIscsiInterfaces(this);
	@NodeChild
	private final ZapiIscsiSessions iscsiSessions = new ZapiIscsiSessions(this);
	@NodeChild
	private final ZapiIscsiSecurityEntries iscsiSecurityEntries = new ZapiIscsiSecurityEntries(this);
	@NodeChild
	private final ZapiIscsiInitiators iscsiInitiators = new ZapiIscsiInitiators(this);
	@NodeChild
	private final ZapiFileNetgroupConfigs fileNetgroups = new ZapiFileNetgroupConfigs(this);
	@NodeChild
	private final ZapiEnvSensors envSensors = new ZapiEnvSensors(this);
	@NodeChild
	private final ZapiCliOutputs cliOutputs = new ZapiCliOutputs(this);
	/**
	 * Looked up by object name in getCounterLabels and getRawCounterLabels; a missing name yields
	 * an empty label list.
	 */
	@NodeChild
	private final ZapiCounterObjNames counterObjNames = new ZapiCounterObjNames(this);	
	/**
	 * Used as its own lock by getOrCreatePerfObjName and getOrEmptyPerfObjName; getPerfObjNames
	 * hands out the table without taking that lock.
	 */
	@NodeChild
	private final ZapiPerfObjectNames perfObjNames = new ZapiPerfObjectNames(this);

	@NodeChild
	private final ZapiEmsMessages emsMessages = new ZapiEmsMessages(this);
	
	@NodeChild
	private final ZapiAggrObjectStores objectStores = new ZapiAggrObjectStores(this);
	
	@NodeChild
	private final ZapiAggrObjectStoreConfigs objectStoreConfigs = new ZapiAggrObjectStoreConfigs(this);
	
	@NodeChild
	private final ZapiFabricPoolVolumeFootPrints fabricPoolVolumeFootPrints = new ZapiFabricPoolVolumeFootPrints(this);
	
	/**
	 * Package-private, so clusters are only created from this package; the simple class name
	 * "ZapiCluster" is passed to the base node together with the parent, and the uuid cannot
	 * change afterwards.
	 */
	ZapiCluster(ZapiClusterRoot parent, String uuid) {
		super(ZapiCluster.class.getSimpleName(), parent);
		this.uuid = uuid;
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(uuid, "uuid");
	}
	
	@Override
	public String getKey1() {
		return getKey(this, uuid);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getManagementIp() {
		return managementIp;
	}

	public void setManagementIp(String managementIp) {
		this.managementIp = managementIp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public Integer getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMajor(final Integer versionMajor) {
		this.versionMajor = versionMajor;
	}

	public Integer getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(final Integer versionMinor) {
		this.versionMinor = versionMinor;
	}

	public Integer getVersionGeneration() {
		return versionGeneration;
	}

	public void setVersionGeneration(final Integer versionGeneration) {
		this.versionGeneration = versionGeneration;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocalConfigurationState() {
		return localConfigurationState;
	}

	/**
	 * The flag is an exact, case-sensitive match: "configured" sets true, while "Configured",
	 * "unconfigured" or null all set false, because StringUtils.equals treats null as unequal to a
	 * non-null string.
	 */
	public void setLocalConfigurationState(String localConfigurationState) {
		this.localConfigurationState = localConfigurationState;
		this.isMetroClusterConfigured = StringUtils.equals(localConfigurationState, "configured");
	}

	/**
	 * Returns null if setLocalConfigurationState has never been called, so callers unboxing to
	 * boolean must handle that case.
	 */
	public Boolean isMetroClusterConfigured() {
		return isMetroClusterConfigured;
	}
	
	public boolean isSystemBusyRequestsPending() {
		return isSystemBusyRequestsPending;
	}
	
	/**
	 * Takes no argument and only sets true; a cluster once marked busy stays marked for the life
	 * of the object.
	 */
	public void setSystemBusyRequestsPending() {
		this.isSystemBusyRequestsPending = true;
	}

	/**
	 * May return null when setClustered has not been called; the getter uses the get prefix though
	 * the field is named isClustered.
	 */
	public Boolean getClustered() {
		return isClustered;
	}
	
	public String getAuUuid() {
		return auUuid;
	}

	public void setAuUuid(String auUuid) {
		this.auUuid = auUuid;
	}

	public String getTenantUuid() {
		return tenantUuid;
	}

	public void setTenantUuid(String tenantUuid) {
		this.tenantUuid = tenantUuid;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public void setClustered(Boolean clustered) {
		this.isClustered = clustered;
	}

	/**
	 * Each new... factory returns a fresh record whose parent is this cluster; the matching get...
	 * method returns the table such records belong to.
	 */
	public ZapiLicenseV2 newLicenseV2() {
		return new ZapiLicenseV2(this);
	}

	public ZapiLicenseV2s getLicensesV2() {
		return licensesV2;
	}

	public ZapiInterimLicense newInterimLicense() {
		return new ZapiInterimLicense(this);
	}

	public ZapiInterimLicenses getInterimLicenses() {
		return interimLicenses;
	}

	public ZapiAggregate newAggregate() {
		return new ZapiAggregate(this);
	}

	public ZapiAggregates getAggregates() {
		return aggrs;
	}

	public ZapiAggrStatusInfo newZapiAggrStatusInfo() {
		return new ZapiAggrStatusInfo(this);
	}

	public ZapiAggrStatusInfos getAggrStatusInfos() {
		return aggrStatusInfos;
	}

	public ZapiStoragePoolDisk newStoragePoolDisk() {
		return new ZapiStoragePoolDisk(this);
	}

	public ZapiStoragePoolDisks getStoragePoolDisks() {
		return storagePoolDisks;
	}
	
	public ZapiStoragePoolAggregate newStoragePoolAggr() {
		return new ZapiStoragePoolAggregate(this);
	}
	
    public ZapiStoragePoolAggregates getStoragePoolAggrs() {
		return storagePoolAggrs;
	}

	public ZapiDisk newDisk() {
		return new ZapiDisk(this);
	}
	
	public ZapiDisks getDisks() {
		return disks;
	}

	public ZapiVolume newVolume() {
		return new ZapiVolume(this);
	}

	public ZapiVolumes getVolumes() {
		return vols;
	}

	public ZapiVolumeSpace newVolumeSpace() {
		return new ZapiVolumeSpace(this);
	}

	public ZapiVolumeSpaces getVolumeSpaces() {
		return volSpaces;
	}

    public ZapiSisStatus newSisStatus() {
    	return new ZapiSisStatus(this);
    }
    
    public ZapiSisStatuses getSisStatuses() {
    	return sisStatuses;
    }
    
    public ZapiVolumeClone newVolumeClone() {
    	return new ZapiVolumeClone(this);
    }
    
    public ZapiSisPolicy newSisPolicy() {
    	return new ZapiSisPolicy(this);
    }
    
    public ZapiSisPolicies getSisPolicies() {
    	return sisPolicies;
    }
    
    public ZapiVolumeClones getVolumeClones() {
    	return volClones;
    }
    
    public ZapiSnapMirror newSnapMirror() {
    	return new ZapiSnapMirror(this);
    }
    
    public ZapiSnapMirrors getSnapMirrors() {
    	return snapMirrors;
    }
    
	public ZapiQtree newQtree() {
		return new ZapiQtree(this);
	}

	public ZapiQtrees getQtrees() {
		return qtrees;
	}

	public ZapiQuota newQuota() {
		return new ZapiQuota(this);
	}

	public ZapiQuotas getQuotas() {
		return quotas;
	}

	public ZapiLun newLun() {
		return new ZapiLun(this);
	}

	public ZapiLuns getLuns() {
		return luns;
	}

	public ZapiLunMap newLunMap() {
		return new ZapiLunMap(this);
	}

	public ZapiLunMaps getLunMaps() {
		return lunMaps;
	}

	public ZapiNode newNode() {
		return new ZapiNode(this);
	}

	public ZapiNodes getNodes() {
		return nodes;
	}

	public ZapiNodeDetail newNodeDetail() {
		return new ZapiNodeDetail(this);
	}

	public ZapiNodeDetails getNodeDetails() {
		return nodeDetails;
	}

	public ZapiNodeFailover newNodeFailover() {
		return new ZapiNodeFailover(this);
	}

	public ZapiNodeFailovers getNodeFailovers() {
		return nodeFailovers;
	}

	public ZapiMetroclusterNode newMetroclusterNode() {
		return new ZapiMetroclusterNode(this);
	}

	public ZapiMetroclusterNodes getMetroclusterNodes() {
		return metroclusterNodes;
	}

	public ZapiFcpAdapter newFcpAdapter() {
		return new ZapiFcpAdapter(this);
	}

	public ZapiFcpAdapters getFcpAdapters() {
		return fcpAdapters;
	}

	public ZapiAdapter newAdapter() {
		return new ZapiAdapter(this);
	}

	public ZapiAdapters getAdapters() {
		return adapters;
	}

	public ZapiAdapterStatus newAdapterStatus() {
		return new ZapiAdapterStatus(this);
	}

	public ZapiAdapterStatuses getAdapterStatuses() {
		return adapterStatuses;
	}
	
	public ZapiNetPort newNetPort() {
		return new ZapiNetPort(this);
	}

	public ZapiNetPorts getNetPorts() {
		return netPorts;
	}

	public ZapiVServer newVServer() {
		return new ZapiVServer(this);
	}

	public ZapiVServers getVServers() {
		return vServers;
	}

	public ZapiVServerPeer newVServerPeer() {
		return new ZapiVServerPeer(this);
	}

	public ZapiVServerPeers getvServerPeers() {
		return vServerPeers;
	}

	public ZapiLif newLif() {
		return new ZapiLif(this);
	}

	public ZapiLifs getLifs() {
		return lifs;
	}
	
	/**
	 * The record type returned is ZapiFcpInterface, while the table returned by getFcpLifs is
	 * ZapiFcpLifs.
	 */
	public ZapiFcpInterface newFcpLif() {
		return new ZapiFcpInterface(this);
	}

	public ZapiNvmfFcLif newNvmfFcLif() {
		return new ZapiNvmfFcLif(this);
	}

	public ZapiFcpLifs getFcpLifs() {
		return fcpLifs;
	}
	
	public ZapiNvmfFcLifs getNvmfFcLifs() {
		return nvmfFcLifs;
	}

	public ZapiFlashDevice newFlashDev() {
		return new ZapiFlashDevice(this);
	}

	public ZapiFlashDevices getFlashDevs() {
		return flashDevs;
	}

	public ZapiNfsService newNfsService() {
		return new ZapiNfsService(this);
	}

	public ZapiNfsServices getNfsServices() {
		return nfsServices;
	}

	public ZapiCifsShare newCifsShare() {
		return new ZapiCifsShare(this);
	}

	public ZapiCifsShares getCifsShares() {
		return cifsShares;
	}

	public ZapiCifsServer newCifsServer() {
		return new ZapiCifsServer(this);
	}

	public ZapiCifsServers getCifsServers() {
		return cifsServers;
	}
	
	public ZapiCifsSession newCifsSession() {
		return new ZapiCifsSession(this);
	}

	public ZapiCifsSessions getCifsSessions() {
		return cifsSessions;
	}
	
	public ZapiCifsSessionFile newCifsSessionFile() {
		return new ZapiCifsSessionFile(this);
	}

	public ZapiCifsSessionFiles getCifsSessionFiles() {
		return cifsSessionFiles;
	}
	
	public ZapiExportPolicy newExportPolicy() {
		return new ZapiExportPolicy(this);
	}

	public ZapiExportPolicies getExportPolicies() {
		return exportPolicies;
	}
	
	public ZapiExportRule newExportRule() {
		return new ZapiExportRule(this);
	}

	public ZapiExportRules getExportRules() {
		return exportRules;
	}
	
	public ZapiIgroup newIgroup() {
		return new ZapiIgroup(this);
	}

	public ZapiIgroups getIgroups() {
		return iGroups;
	}

	public ZapiPortset newPortset() {
		return new ZapiPortset(this);
	}

	public ZapiPortsets getPortsets() {
		return portsets;
	}

	public ZapiIscsiPortalGroup newPortalGroup(){
		return new ZapiIscsiPortalGroup(this);
	}

	public ZapiIscsiPortalGroups getPortalGroups(){
		return portalGroups;
	}

	public ZapiIscsiService newIscsiService(){
		return new ZapiIscsiService(this);
	}

	public ZapiIscsiServices getIscsiServices(){
		return iscsiServices;
	}

	public ZapiEmsMessages getEmsMessages() {
		return emsMessages;
	}
	public ZapiEmsMessage newEmsMessage() {
		return new ZapiEmsMessage(this);
	}
	
	/**
	 * The lookup-or-create runs while holding the table's monitor, so concurrent calls through
	 * this method and getOrEmptyPerfObjName do not interleave; the new entry is built with this
	 * cluster and the requested name.
	 */
	public ZapiPerfObjectName getOrCreatePerfObjName(String objectName) {
		synchronized (perfObjNames) {
			return perfObjNames.computeIfAbsent(objectName, k -> new ZapiPerfObjectName(this, k));
		}
	}
	
	/**
	 * Takes the same lock as getOrCreatePerfObjName and reads through getOrEmpty, the same call
	 * purgeQosVolumesFromTradVolumePerf makes without the lock.
	 */
	public ZapiPerfObjectName getOrEmptyPerfObjName(String objectName) {
		synchronized (perfObjNames) {
			return perfObjNames.getOrEmpty(objectName);
		}
	}
	
	/**
	 * Returns the table with no lock held; callers that change it concurrently with the two
	 * synchronized methods above must synchronize on it themselves.
	 */
	public ZapiPerfObjectNames getPerfObjNames() {
		return perfObjNames;
	}

	public ZapiIscsiInterface newIscsiInterface() {
		return new ZapiIscsiInterface(this);
	}

	public ZapiIscsiInterfaces getIscsiInterfaces() {
		return iscsiInterfaces;
	}

	public ZapiIscsiSession newIscsiSession() {
		return new ZapiIscsiSession(this);
	}

	public ZapiIscsiSessions getIscsiSessions() {
		return iscsiSessions;
	}
	
	public ZapiIscsiSecurityEntry newIscsiSecurityEntry() {
		return new ZapiIscsiSecurityEntry(this);
	}

	public ZapiIscsiSecurityEntries getIscsiSecurityEntries() {
		return iscsiSecurityEntries;
	}
	
	public ZapiIscsiInitiator newIscsiInitiator() {
		return new ZapiIscsiInitiator(this);
	}

	public ZapiIscsiInitiators getIscsiInitiators() {
		return iscsiInitiators;
	}
	
	public ZapiQosPolicyGroup newQosPolicyGroup() {
		return new ZapiQosPolicyGroup(this);
	}

	public ZapiQosPolicyGroups getQosPolicyGroups() {
		return qosPolicyGroups;
	}
	
	public ZapiQosVolumeWorkloads getQosVolumeWorkloads() {
		return qosVolumeWorkloads;
	}
	
	public ZapiQosVolumeWorkload newQosVolumeWorkload() {
		return new ZapiQosVolumeWorkload(this);
	}

	public ZapiQoSAdaptivePolicyGroups getQosAdaptivePolicyGroups() {
	    return qosAdaptivePolicyGroups;
	}
	
	public ZapiQosAdaptivePolicyGroup newAdaptiveQosPolicy() {
	    return new ZapiQosAdaptivePolicyGroup(this);
	}

	public ZapiFileNetgroupConfigs getFileNetgroupConfigs() {
		return fileNetgroups;
	}

	public ZapiFileNetgroupConfig newFileNetgroupConfig() {
		return new ZapiFileNetgroupConfig(this);
	}
	
	public ZapiEnvSensors getEnvSensors() {
		return envSensors;
	}
	
	public ZapiEnvSensor newEnvSensor() {
		return new ZapiEnvSensor(this);
	}
	
	public ZapiCliOutputs getCliOutputs() {
		return cliOutputs;
	}
	
	public ZapiCliOutput newCliOutput() {
		return new ZapiCliOutput(this);
	}
	
	/**
	 * Unlike most factories this one takes the object name, passing it to the new record's
	 * constructor with this cluster.
	 */
	public ZapiCounterObjName newCounterObjName(final String objectName) {
		return new ZapiCounterObjName(this, objectName);
	}

	public ZapiCounterObjNames getCounterObjNames() {
		return counterObjNames;
	}
	
	/**
	 * Resolves the object by name, then the counter by name within it, and splits that counter's
	 * label info string on commas; a missing object or counter gives an immutable empty list.
	 */
	public List<String> getCounterLabels(final String objectName, final String counterName) {
		final ZapiCounterObjName counterObjName = counterObjNames.get(objectName);
		if(Objects.isNull(counterObjName)) {
			return Collections.emptyList();
		}		
		final ZapiCounterObject counterObj = counterObjName.getCounterObjs().get(counterName);
		if(Objects.isNull(counterObj)) {
			return Collections.emptyList();
		}
		// StringUtils.split drops empty pieces, so label info "a,b,,c" gives [a, b, c]; the
		// Arrays.asList result is fixed-size, so callers cannot add or remove labels.
		return Arrays.asList(StringUtils.split(counterObj.getLabelInfo(), ','));		
	}
	
	/**
	 * Same two-step lookup as getCounterLabels, but returns the counter's getLabelInfos result as
	 * is instead of splitting the comma-joined string.
	 */
	public List<String> getRawCounterLabels(final String objectName, final String counterName) {
		final ZapiCounterObjName counterObjName = counterObjNames.get(objectName);
		if(Objects.isNull(counterObjName)) {
			return Collections.emptyList();
		}		
		final ZapiCounterObject counterObj = counterObjName.getCounterObjs().get(counterName);
		if(Objects.isNull(counterObj)) {
			return Collections.emptyList();
		}
		// The list is whatever getLabelInfos returns, not a copy made here.
		return counterObj.getLabelInfos();		
	}	
		
	/**
	 * Tests if this resource's ONTAP version is at least X (inclusive)
	 *
	 * @param minVersion    the minimum ONTAP version to test against
	 * @return true if resource version is minimum version or more
	 */
	public boolean atLeast(final String minVersion) {
		// Compares this cluster's version field, which stays null until setVersion is called; how
		// a null version compares is left entirely to VersionComparator.
		return atLeast(this.version, minVersion);
	}

	/**
	 * Tests if this resource's ONTAP version is less than X
	 *
	 * @param thresholdVersion	the ONTAP version to test against
	 * @return true if resource version is less than the threshold version
	 */
	public boolean lessThan(final String thresholdVersion) {
		// Strict check: a cluster at exactly the threshold, e.g. "9.5" against ONTAP_9_5, gives
		// false here but true in lessThanOrEqual.
		return lessThan(this.version, thresholdVersion);
	}

	/**
	 * Tests if this resource's ONTAP version is less than or equal to X
	 *
	 * @param thresholdVersion	the ONTAP version to test against
	 * @return true if resource version is less than or equal to the threshold version
	 */
	public boolean lessThanOrEqual(final String thresholdVersion) {
		// Inclusive counterpart of lessThan, delegating to the static overload with this cluster's
		// version.
		return lessThanOrEqual(this.version, thresholdVersion);
	}

	/**
	 * Tests if the given ONTAP version is at least X (inclusive)
	 *
	 * @param actualVersion	version to test
	 * @param minVersion	the minimum ONTAP version to test against
	 * @return true if actual version is minimum version or more
	 */
	public static boolean atLeast(final String actualVersion, final String minVersion) {
		// True when compareVersions returns zero or a positive number, so equal versions pass; the
		// instance method atLeast and any caller holding a raw version string share this one test.
		return VersionComparator.compareVersions(actualVersion, minVersion) >= 0;
	}

	/**
	 * Tests if the given ONTAP version is less than X
	 *
	 * @param actualVersion	version to test
	 * @param thresholdVersion	the ONTAP version to test against
	 * @return true if actual version is less than the threshold version
	 */
	public static boolean lessThan(final String actualVersion, final String thresholdVersion) {
		// True only for a negative compareVersions result, the exact complement of atLeast for the
		// same pair of strings.
		return VersionComparator.compareVersions(actualVersion, thresholdVersion) < 0;
	}

	/**
	 * Tests if the given ONTAP version is less than or equal to X
	 *
	 * @param actualVersion	version to test
	 * @param thresholdVersion	the ONTAP version to test against
	 * @return true if actual version is less than or equal to the threshold version
	 */
	public static boolean lessThanOrEqual(final String actualVersion, final String thresholdVersion) {
		// True for a zero or negative compareVersions result, so equal versions count as passing.
		return VersionComparator.compareVersions(actualVersion, thresholdVersion) <= 0;
	}

	/**
	 * Lazily computed cache for isCloudVolumeOntapCluster; null means not yet computed, after
	 * which it holds true or false for the life of the object.
	 */
	private Boolean isCloudVolumeOntapCluster = null;
	/**
	 * Holds four model names, all stored lower-cased so membership can be tested against a
	 * lower-cased node model regardless of the case reported.
	 */
	private static final Set<String> CVO_MODELS = new HashSet<>();
	static {
		CVO_MODELS.add("CDvM100".toLowerCase());
		CVO_MODELS.add("CDvM200".toLowerCase());
		CVO_MODELS.add("FDvM200".toLowerCase());
		CVO_MODELS.add("FDvM300".toLowerCase());
	}
	/**
	 * Call only after node details are loaded: the first call scans getNodeDetails and caches the
	 * answer, so a call made while the table is still empty fixes the result at false.
	 */
	public boolean isCloudVolumeOntapCluster() {
		if (this.isCloudVolumeOntapCluster == null) {
			// Set to false before the scan so that a cluster with no matching node ends with a
			// cached false rather than staying null.
			this.isCloudVolumeOntapCluster = false;
			for (ZapiNodeDetail node : getNodeDetails()) {
				// A node counts only when it is healthy and its lower-cased model is in
				// CVO_MODELS; the first such node ends the scan.
				if (node.getHealthy() && CVO_MODELS.contains(node.getNodeModel().toLowerCase())) {
					this.isCloudVolumeOntapCluster = true;
					break;
				}
			}
		}
		return this.isCloudVolumeOntapCluster;
	}
	/**
	 * Removes perf data for QoS-enabled volumes from the 'volume' perf object.
	 */
	public void purgeQosVolumesFromTradVolumePerf() {
		// Build map - key = vserver/volume key, value = instanceUuid
		final Map<String, String> vServerVolToUuid = new HashMap<>();
		// QoS workloads name their vserver and volume by name, while the perf table is keyed by
		// instance uuid, so this first pass builds the name-to-uuid bridge.
		for (ZapiVolume vol : this.vols) {
			String vServerUuid = vol.getVServerUuid();
			// The volume stores its vserver by uuid, so the vserver table is used to turn that
			// uuid into the vserver name the workloads carry.
			String vServerName = this.vServers.get(vServerUuid).getName();
			String volName = vol.getName();
			String instanceUuid = vol.getInstanceUuid();
			
			// Uses the same buildKey helper as the workload loop below, so keys from both sides
			// match for the same vserver and volume names.
			String vServerVol = ZapiXmlNode.buildKey(vServerName, volName);
			// If two volumes yield the same key, the later one in iteration order overwrites the
			// earlier uuid.
			vServerVolToUuid.put(vServerVol, instanceUuid);
		}
		// Pull Perf history out of traditional 'volume' object table
		final ZapiPerfObjectInstances tradVolPerfRows =
		    this.perfObjNames.getOrEmpty("volume").getPerfInstances();

		// Now, for each volume configured with QoS, remove the corresponding UUID from the traditional 'volume'
		// perf table
		for (final ZapiQosVolumeWorkload qosWorkload : this.qosVolumeWorkloads) {
			String vServer = qosWorkload.getvServer();
			String vol = qosWorkload.getVolume();
			String vServerVol = ZapiXmlNode.buildKey(vServer, vol);
			// Null when no loaded volume matches the workload's vserver and volume names.
			final String instanceUuid = vServerVolToUuid.get(vServerVol);
			tradVolPerfRows.remove(instanceUuid);
		}
	}
	
	/**
	 * Getter for the aggregate object-store table; records for it come from
	 * newZapiAggrObjectStore.
	 */
	public ZapiAggrObjectStores getObjectStores(){
		return objectStores;
	}
	
	/**
	 * Getter for the object-store config table; records for it come from
	 * newZapiAggrObjectStoreConfig.
	 */
	public ZapiAggrObjectStoreConfigs getObjectStoreConfigs(){
		return objectStoreConfigs;
	}
	
	public ZapiAggrObjectStore newZapiAggrObjectStore() {
		return new ZapiAggrObjectStore(this);
	}
	
	public ZapiAggrObjectStoreConfig newZapiAggrObjectStoreConfig() {
		return new ZapiAggrObjectStoreConfig(this);
	}
	
	/**
	 * Factory for records of the table returned by getFabricPoolVolumeFootPrints, built with this
	 * cluster as parent.
	 */
	public ZapiFabricPoolVolumeFootPrint newZapiFabricPoolVolumeFootPrint() {
		return new ZapiFabricPoolVolumeFootPrint(this);
	}
	
	public ZapiFabricPoolVolumeFootPrints getFabricPoolVolumeFootPrints() {
		return fabricPoolVolumeFootPrints;
	}
}
