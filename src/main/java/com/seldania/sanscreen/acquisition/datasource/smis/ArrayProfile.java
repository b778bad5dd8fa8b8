/*
 * Builds a storage inventory tree from an SMI-S array profile read over WBEM. handle finds the
 * computer systems that conform to the profile, reads the sub-profile names into capabilities,
 * drops the systems the device filter excludes, and fills one StorageRoot with a Storage for each
 * remaining system. For each system, extractDeviceData sets the identity attributes, then the
 * controllers and FC ports, then one pool per volume, and finally the volumes with their LUN maps
 * and masks. The pools are held in an instance map that createVolume reads, so pools must be built
 * before volumes, and the map is rebuilt for every system. Subclasses change behaviour through the
 * protected attribute lists and the overridable hooks.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.common.ArrayComparator;
import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.util.Capacity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;

/**
 * Generic array handler that subclasses specialise by overriding the hook methods and replacing
 * the per-query property lists. An instance keeps per-system pool data in storagePoolExtentMap, so
 * one instance should process one storage system at a time.
 */
@Deprecated
public abstract class ArrayProfile<CF extends FoundationConfiguration, FP extends BaseFoundationPackage<CF, ? extends FoundationSummaryData>> implements Handler<CF, FP> {
    
    private static Logger logger = Logger.getLogger(ArrayProfile.class);

    /**
     * Profile name, used here only in the debug log written while sub-profiles are read.
     */
    public static final String REGISTERED_NAME = "Array";

    public static final String CONSUMABLE_BLOCKS = "ConsumableBlocks";
    
    /**
     * Volume property holding the block count; createVolume multiplies it by BLOCK_SIZE to get the
     * volume capacity in bytes.
     */
    public static final String NUMBER_BLOCKS = "NumberOfBlocks";
    
    public static final String BLOCK_SIZE = "BlockSize";
    
    /**
     * Matches a bare 16-digit hex WWN; convertWWN splits it into colon-separated upper-case pairs.
     */
    private static final Pattern wwnFormat1Regex = Pattern.compile("[0-9a-fA-F]{16}");
    
    /**
     * Matches eight hex pairs, with any single character between the pairs, because each '.' in
     * the pattern is unescaped; convertWWN then turns dots into colons and upper-cases the result.
     */
    private static final Pattern wwnFormat2Regex = Pattern.compile("[0-9a-fA-F]{2}.[0-9a-fA-F]{2}.[0-9a-fA-F]{2}.[0-9a-fA-F]{2}.[0-9a-fA-F]{2}.[0-9a-fA-F]{2}.[0-9a-fA-F]{2}.[0-9a-fA-F]{2}"); 
        
    /**
     * Originator type passed to the root factory, so every StorageRoot made by this handler
     * carries it.
     */
    private final String originatorType;
    
    
    /**
     * Property lists passed with each associator query, one list per query kind; the constructor
     * fills them and subclasses may replace them to ask the provider for other properties.
     */
    protected String[] softwareIdentityAttributes = null;
    protected String[] physicalPackagesAttributes = null;
    protected String[] portAttributes = null;
    protected String[] clusterComputerSystemAttributes = null;
    protected String[] volumeAttributes = null;
    protected String[] storageSettingAttributes = null;    
    protected String[] controllerAttributes = null;
    protected String[] configurationServicesAttributes = null;
    protected String[] portListAttributes = null;
    protected String[] mappingAttributes = null;
    protected String[] privilegesAttributes = null;
    protected String[] storageHardwareIDsAttributes = null;
    protected String[] systemSpecificCollectionAttributes = null;
    
    
    /**
     * Sets the originator type and the default property list for each query. An empty array, as
     * for configuration services, privileges and collections, asks the provider for no properties,
     * because only the paths of those instances are used later.
     */
    protected ArrayProfile(String originatorType) {
        this.originatorType = originatorType;
                
        this.softwareIdentityAttributes = new String[] {"VersionString", "MicrocodeVersion"};
        this.physicalPackagesAttributes = new String[] { "Manufacturer", "Model", "SerialNumber" };
        this.portAttributes = new String[] { "UsageRestriction", "PermanentAddress", "PortNumber", "ElementName", "Speed", "Status" };
        this.clusterComputerSystemAttributes = new String[] { "OtherIdentifyingInfo", "IdentifyingDescriptions", "Name",  "ElementName" };
        // Includes Primordial, NUMBER_BLOCKS and BLOCK_SIZE, because investigateStorageVolume and
        // createVolume read these from each volume.
        this.volumeAttributes = new String[] { "Primordial", "Name", "ElementName", "DeviceID", NUMBER_BLOCKS, BLOCK_SIZE };
        this.storageSettingAttributes = new String[] { "ElementName" };        
        this.controllerAttributes = new String[] { "DeviceID", "ElementName" };
        this.configurationServicesAttributes = new String[] {};
        this.portListAttributes = new String[] { "PermanentAddress", "DeviceNumber" };
        this.mappingAttributes = new String[] { "DeviceNumber", "AccessState" };
        this.privilegesAttributes = new String[] {};
        this.storageHardwareIDsAttributes = new String[] { "StorageID" };
        this.systemSpecificCollectionAttributes = new String[] {};
    }
    
    /**
     * Entry point for one registered array profile: it returns a one-element list holding a single
     * StorageRoot that contains every system kept by the filter.
     */
    @Override
    public List<OData2Root> handle(Investigator<CF, FP> investigator, RootFactory rootFactory, CIMInstance profile, List<CIMInstance> subProfiles,
            DeviceFilter filter
            ) throws WBEMException, SchemaException,
            DataSourceErrorException, FrameworkException {
        // Systems linked to the profile through CIM_ElementConformsToProfile are the candidate
        // arrays; the count is logged before filtering.
        List<CIMInstance> conformingSystems = investigator.getConnection().associators(profile.getObjectPath(), "CIM_ElementConformsToProfile", "CIM_ComputerSystem", null, null, true, false, null);
        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + " - Found " + conformingSystems.size() + " devices to investigate");
        }
        
        // Capabilities come only from the sub-profile instances, so they are computed once and
        // shared by every system under this profile.
        Capabilities capabilities = this.investigateCapabilities(investigator, profile, subProfiles);

        List<CIMInstance> filteredConformingSystems = this.applyFilter(investigator, conformingSystems, filter);
        
        
        // The root is created before any device is read; extractDevices then adds a Storage to it
        // for each system.
        StorageRoot root = rootFactory.createStorageRoot(investigator.getFoundationPackage().getOriginatorID(null), this.originatorType);
        
        this.extractDevices(root, investigator, filteredConformingSystems, capabilities);
                
        List<OData2Root> roots = new ArrayList<OData2Root>(1);
        roots.add(root);
        
        return roots;
        
    }
    
     /**
     * Investigate device capabilities based on the supported profiles.
     * Note - currently the extractor will look only for the main capability - i.e. LunMasking etc.
     */
    public Capabilities investigateCapabilities(
            Investigator<CF, FP> investigator, CIMInstance arrayProfile, List<CIMInstance> subProfiles) throws WBEMException {
        
        // Each flag starts false and is set only when some sub-profile name matches, so an empty
        // sub-profile list gives an array with no capabilities.
        boolean lunMasking = false;
        boolean cluster = false;
        boolean software = false;
        boolean metaVolumes = false;
        
        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Investigating sub profiles for " + ArrayProfile.REGISTERED_NAME);
        }
        String registeredName;
        // String.matches tests the whole name, and the chain stops at the first match. For
        // example, "Masking and Mapping" sets only lunMasking, and "Cluster Software" sets only
        // cluster, because the Cluster test comes first.
        for (CIMInstance subProfileInstance : subProfiles) {
            registeredName = (String) subProfileInstance.getProperty("RegisteredName").getValue();
            if (registeredName.matches("Masking.*Mapping")) {
                lunMasking = true;
            } else if (registeredName.matches(".*Cluster.*")) {
                cluster = true;
            } else if (registeredName.matches(".*Software.*")) {
                software = true;
            } else if (registeredName.matches(".*Extent.*Mapping.*")) {
                metaVolumes = true;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - \tDiscovered sub profile '" + registeredName + '\'');
            }
        }

        return new ArrayCapabilities(lunMasking, cluster, software, metaVolumes);
    }
    
    /**
     * Keeps the systems in input order and drops each one whose IP from extractArrayIp is in the
     * exclude filter; the excluded systems are only logged.
     */
    public List<CIMInstance> applyFilter(Investigator<CF, FP> investigator, List<CIMInstance> computerSystems, DeviceFilter excludeFilter) throws WBEMException {
        
        List<CIMInstance> filtereList = new ArrayList<CIMInstance>(10);
        String ArrayIp;
        for (CIMInstance cimArraySystem : computerSystems) {
            ArrayIp = this.extractArrayIp(investigator, cimArraySystem);
            if (excludeFilter.contains(ArrayIp)) {
                if (logger.isDebugEnabled()) {
                    logger.debug(investigator.getLogPrefix() + ": Excluding Array:" + ArrayIp);
                }
            } else {
                filtereList.add(cimArraySystem);
            }
        }
        
        return filtereList;
        
    }
    
    /**
     * Extract device specific IP based on the investigator
     * @param investigator
     * @param cimArraySystem
     * @return
     */
    protected String extractArrayIp(Investigator<CF, FP> investigator, CIMInstance cimArraySystem) {
        return "";
    }   
    
    /**
     * Extracts every system into the root and returns how many gave a non-null Storage. The base
     * extractDeviceData always returns one, but an override may return null to have a system left
     * out of the count.
     */
    public int extractDevices(StorageRoot root, Investigator<CF, FP> investigator, List<CIMInstance> cimStorageSystems, Capabilities capabilities) throws WBEMException, SchemaException, DataSourceErrorException {
        
        int systemsExtracted = 0;
        Storage extractedStorage;
        for (CIMInstance cimStorageSystem : cimStorageSystems) {
            extractedStorage = this.extractDeviceData(root, investigator, cimStorageSystem, capabilities);
            if (extractedStorage != null) {
                ++systemsExtracted;
            }
        }

        return systemsExtracted;
    }    
    
    /**
     * The order of the steps is required. setStorageAttributes fills storageWWN, which the
     * controller step reads. The pool map must be rebuilt before the volumes, because createVolume
     * looks up each volume's pool there.
     */
    public Storage extractDeviceData(StorageRoot root, Investigator<CF, FP> investigator, CIMInstance cimStorageSystem, Capabilities capabilities) throws WBEMException, SchemaException, DataSourceErrorException {
        ArrayCapabilities arrayCapabilities = (ArrayCapabilities) capabilities;
        // Starts empty; it stays empty when the system reports no WWN, and the controller logic
        // then treats the storage as having no WWN.
        StringBuilder storageWWN = new StringBuilder(30);
        Storage storage = this.setStorageAttributes(root, investigator, cimStorageSystem,
                arrayCapabilities, "IP", storageWWN);
        root.getStorages().add(storage);
        
        List<Controller> controllers = investigateControllers(storage, investigator, cimStorageSystem, storageWWN.toString());
        storage.getControllers().addAll(controllers);

        // Clearing first keeps pools from the previously extracted system from matching volume
        // names of this one.
        storagePoolExtentMap.clear();
        storagePoolExtentMap.putAll(this.investigateStoragePools(storage, investigator, cimStorageSystem, arrayCapabilities));

        List<Volume> volumes = this.investigateStorageVolumes(storage, investigator, cimStorageSystem, arrayCapabilities);
        storage.getVolumes().addAll(volumes);

        return storage;
    }
    
    /**
     * Base answer is false for every system; subclasses may override it.
     */
    public boolean isComputerSystemTheRoot(CIMInstance computerSystem) {
        return false;
    }   
    
    /**
     * Creates a storage object populated with the computer system attributes.
     * @param investigator
     * @param capabilities 
     * @param cimComputerSystem
     * @return the created storage
     * @throws WBEMException
     * @throws SchemaException
     */
    protected Storage setStorageAttributes(
            StorageRoot root, Investigator<CF, FP> investigator, CIMInstance cimComputerSystem, ArrayCapabilities capabilities,
            String ipIdentifier, StringBuilder storageWWN) throws WBEMException, SchemaException {
        
        // The IP stays null when ipIdentifier is null or the system has no such identifying value;
        // the storage key then falls back to other attributes.
        String ip = null;
        if (ipIdentifier != null) {
            ip = investigator.extractIdentifyingValue(cimComputerSystem, ipIdentifier);
        }
        
        String wwn = investigator.extractIdentifyingValue(cimComputerSystem, "WWN");
        // The caller's builder is replaced only when a WWN is found, so otherwise it keeps
        // whatever it held before.
        if (wwn != null) {
            storageWWN.delete(0, storageWWN.length());
            storageWWN.append(wwn);
        }

        Map<String, String> attributes = new HashMap<String, String>(10);
        // Installed software is queried only when a Software sub-profile was seen; otherwise
        // MicrocodeVersion stays unset.
        if (capabilities.isSupportsSoftware()) {
            List<CIMInstance> softwarePackages = investigator.getConnection().associators(
                    cimComputerSystem.getObjectPath(),
                    "CIM_InstalledSoftwareIdentity",
                    "CIM_SoftwareIdentity",
                    null,
                    null,
                    false,
                    false,
                    softwareIdentityAttributes);
            for (CIMInstance cimSoftwareIdentiry : softwarePackages) {
                this.setStorageAttributesFromInstalledSoftware(investigator, cimSoftwareIdentiry, attributes);
            }
            
        }
        
        //physical packages
        List<CIMInstance> packages = investigator.getConnection().associators(
                cimComputerSystem.getObjectPath(), 
                "CIM_ComputerSystemPackage", 
                "CIM_PhysicalPackage",
                null, 
                null, 
                false, 
                false, 
                physicalPackagesAttributes);
        // Several packages may exist; a later package's non-empty value overwrites an earlier one
        // for the same key.
        for (CIMInstance cimPhysicalPackage : packages) {
            this.setPhysicalPackageAttributes(investigator, cimPhysicalPackage, attributes);
        }
        
        String oid = investigator.getAttributeStringValue(cimComputerSystem, "Name");

        // The storage key is the IP, or else a non-empty serial number, or else a non-empty Name.
        // For example, with no IP, serial "" and Name "S1", the key is "S1"; if all three are
        // missing or empty, the key is null.
        String storageIP = ip;
        if (storageIP == null) {
            String serialNumber = attributes.get("SerialNumber");
            if (serialNumber != null && serialNumber.length() > 0) {
                storageIP = serialNumber;
            } else if (oid != null && oid.length() > 0) {
                storageIP = oid;
            }

        }
        
        Storage storage = root.createStorage(storageIP);
        
        storage.setName(investigator.getAttributeStringValue(cimComputerSystem, "ElementName"));       
        storage.setManufacturer(attributes.get("Manufacturer"));
        storage.setSerialNumber(attributes.get("SerialNumber"));
        storage.setMicrocodeVersion(attributes.get("MicrocodeVersion"));
        storage.setModel(attributes.get("Model"));
        
        return storage;
    }
    
    /**
     * Copies Manufacturer, Model and SerialNumber into the shared map, skipping null or empty
     * values so that an empty package never erases a value taken from another package.
     */
    protected void setPhysicalPackageAttributes(Investigator<CF, FP> investigator, CIMInstance cimPhysicalPackage,
            Map<String, String> attributes) {
        String manufacture = investigator.getAttributeStringValue(cimPhysicalPackage, "Manufacturer");
        if (manufacture != null && manufacture.length() > 0) {
            attributes.put("Manufacturer", manufacture);
        }
        String model = investigator.getAttributeStringValue(cimPhysicalPackage, "Model");
        if (model != null && model.length() > 0) {
            attributes.put("Model", model);
            
        }
        String serialNumber = investigator.getAttributeStringValue(cimPhysicalPackage, "SerialNumber");
        if (serialNumber != null && serialNumber.length() > 0) {
            attributes.put("SerialNumber", serialNumber);
        }
       
    }
    
    /**
     * Stores the software VersionString under the MicrocodeVersion key, which setStorageAttributes
     * later copies into the storage; empty versions are skipped, and the last non-empty one wins.
     */
    protected void setStorageAttributesFromInstalledSoftware(Investigator<CF, FP> investigator, CIMInstance cimSoftwareIdendity, Map<String, String> attributes) throws WBEMException {
        String microcodeVersion = investigator.getAttributeStringValue(cimSoftwareIdendity, "VersionString");
        if (microcodeVersion != null && microcodeVersion.length() > 0) {
            attributes.put("MicrocodeVersion", microcodeVersion);
        }
    }
    
    /**
     * Initialize the controllers for the specified storage.
     * @param investigator
     * @param cimRootComputerSystem
     * @param storageWWN - if not null, the WWN of the storage assume all ports are from a single controller with this WWN
     * @return list of initialized controllers
     * @throws WBEMException
     * @throws SchemaException
     * @throws DataSourceErrorException 
     */
    protected List<Controller> investigateControllers(Storage storage, 
            Investigator<CF, FP> investigator, CIMInstance cimRootComputerSystem, String storageWWN) throws WBEMException, SchemaException, DataSourceErrorException {
        
        // Each discovered FC port is mapped to its controller, or to null when its controller is
        // not yet known; the map decides the final port placement below.
        List<Controller> controllers = new LinkedList<Controller>();
        Map<CIMInstance, Controller> ports = new HashMap<CIMInstance, Controller>(100);
        
        //Try to get controllers from the cluster components
        List<CIMInstance> clusterComponents = investigator.getConnection().associators(
                cimRootComputerSystem.getObjectPath(), 
                "CIM_ComponentCS", 
                "CIM_ComputerSystem", 
                null, 
                null, 
                true,
                false,
                clusterComputerSystemAttributes);
        
        // First choice: each cluster component computer system is treated as a controller, using
        // its own WWN, since no storage WWN is passed here, and its FC ports are gathered.
        if (clusterComponents.size() > 0) {
            for (CIMInstance cimClusterComponentComputerSystem : clusterComponents) {
                Controller controller = this.setControllerAttributes(storage, null, investigator, cimClusterComponentComputerSystem);
                
                List<CIMInstance> portsOfComponent = investigator.getConnection().associators(
                        cimClusterComponentComputerSystem.getObjectPath(),
                        "CIM_SystemDevice",
                        "CIM_FCPort",
                        null,
                        null,
                        false, false, this.portAttributes);
                
                // A component is kept only if it has ports, and only if a controller could be
                // built for it. Its ports are still recorded with a null controller when its
                // controller is null.
                if (portsOfComponent.size() > 0) {
                    if (controller != null) {
                        controllers.add(controller);
                    }
                    
                    synchronized (ports) {
                        for (CIMInstance cimFCPort : portsOfComponent) {
                            ports.put(cimFCPort, controller);
                        }
                    }
                }
            }
        }
        
        // No port was found on any component, so the component controllers are dropped and the
        // root system's own ports are used instead.
        if (ports.size() == 0) {
            controllers.clear();
            //no ports found on cluster components - fall back to the ports of the root computer system
            
            Controller rootControllerElement = this.setControllerAttributes(storage, storageWWN, investigator, cimRootComputerSystem);
            
            // The root controller is listed only when the storage has a non-empty WWN;
            // setControllerAttributes can fall back to that WWN when the root reports none.
            if (storageWWN != null && storageWWN.length() > 0) {
                controllers.add(rootControllerElement);
            }
            
            List<CIMInstance> rootComputerSystemPorts = investigator.getConnection().associators(
                    cimRootComputerSystem.getObjectPath(), 
                    "CIM_SystemDevice", 
                    "CIM_FCPort",
                    null,
                    null, 
                    false, 
                    false, 
                    this.portAttributes);
            
            synchronized (ports) {
                for (CIMInstance cimFCPort : rootComputerSystemPorts) {
                    // storageWWN is compared with null only, so an empty WWN still maps each port
                    // to rootControllerElement, which may itself be null.
                    if (storageWWN != null) {
                        ports.put(cimFCPort, rootControllerElement);
                    } else {
                        ports.put(cimFCPort, null);
                    }
                }
            }
        }
        
        // A storage without any FC port, from either the components or the root, is reported as
        // unexpected device data, and extraction of this system stops.
        if (ports.size() == 0) {
            logger.error(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Could not find any ports for storage");
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "No ports were found", null);
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Discovered " + ports.size() + " ports");
        }
         
        // Built only when the storage WWN is non-empty; it collects every port whose controller is
        // still null.
        Controller singleControllerElement = null;
        if (storageWWN != null && storageWWN.length() > 0) {
            singleControllerElement = storage.createController(storageWWN);  
        }
        
        boolean useSingleStorageController = false;
        StoragePort port;
        int numOfBackendPortsSkipped = 0;
        // Iteration follows the HashMap order, so the order of the ports, and of the controllers
        // made per port, is not defined.
        for (Map.Entry<CIMInstance, Controller> entry : ports.entrySet()) {
            CIMInstance cimFCPort = entry.getKey();
            
            Number portUsageRestriction = (Number) cimFCPort.getProperty("UsageRestriction").getValue();
            
            // Ports whose UsageRestriction is 3 are skipped and counted as back-end ports for the
            // debug log.
            if (portUsageRestriction != null && portUsageRestriction.intValue() == 3) {
                ++numOfBackendPortsSkipped;
                continue;
            }
            
            // convertWWN returns null for an address in an unrecognised format, so such a port is
            // created with a null WWN.
            String portWWN = this.convertWWN(investigator.getAttributeStringValue(cimFCPort, "PermanentAddress"));
            Controller controller = entry.getValue();
            // A port without a controller joins the single storage-wide controller whenever
            // the storage has a non-empty WWN. That controller is appended to the list once, after the
            // loop. Without a storage WWN, each such port gets a new controller named after its
            // own WWN.
            if (controller == null) {
                if (singleControllerElement != null) {
                    controller = singleControllerElement;
                    useSingleStorageController = true;
                } else {
                    controller = storage.createController(portWWN);
                    controllers.add(controller);
                }
            }
            
            port = this.setPortAttributes(controller, investigator, portWWN, cimFCPort);
            
            if (controller != null) {
                controller.getPorts().add(port);
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Skipped " + numOfBackendPortsSkipped + " back-end ports");
        }
        
        // Added once, at the end, and only if at least one port joined it, so a storage-wide
        // controller with no ports is not returned.
        if (useSingleStorageController) {
            controllers.add(singleControllerElement);
        }
        
        return controllers;
    }
    
    /**
     * Creates the port under the given controller, keyed by its WWN. The name is ElementName, or
     * else the port number as text, or else the WWN.
     */
    protected StoragePort setPortAttributes(Controller controller, Investigator<CF, FP> investigator, String portWWN, CIMInstance cimFCPort) throws SchemaException {
        StoragePort port = controller.createPort(portWWN);
              
        Number portNumber = investigator.getAttributeNumberValue(cimFCPort, "PortNumber");
        if (portNumber != null) {
            port.setPortNumber(portNumber.intValue());
        }
        String elementName = investigator.getAttributeStringValue(cimFCPort, "ElementName");
        if (elementName != null) {
            port.setName(elementName);
        } else {
            if (portNumber != null) {
                port.setName(portNumber.toString());
            } else {
                port.setName(portWWN);
            }
        }
        
        Number portSpeedInBytes = investigator.getAttributeNumberValue(cimFCPort, "Speed");
        if (portSpeedInBytes != null) {
            // Speed is divided by 10^9 and truncated. For example, 8,500,000,000 gives 8 and
            // 4,250,000,000 gives 4, while any value below 10^9 gives 0.
            port.setPortSpeedGbps((int) (portSpeedInBytes.longValue() / 1000000000L));
        }
        String status = investigator.getAttributeStringValue(cimFCPort, "Status");
        if (status != null) {
            // The same Status string sets both the state and the status through the two mappings
            // below.
            port.setPortState(figureOutPortState(status));
            port.setPortStatus(figureOutPortStatus(status));
        }
       
        return port;
    }
    
    /**
     * Exact, case-sensitive match on the Status text: OK, Error, Stopped and InService map to the
     * four listed states, and any other text gives UNKNOWN.
     */
    protected Port.State figureOutPortState(String smisPortState) {
        if (smisPortState.equals("OK")) {
            return Port.State.ONLINE;
        }
        if (smisPortState.equals("Error")) {
            return Port.State.FAULTY;
        }
        if (smisPortState.equals("Stopped")) {
            return Port.State.OFFLINE;
        }
        if (smisPortState.equals("InService")) {
            return Port.State.TESTING;
        }
        
        return Port.State.UNKNOWN;
    }
    
    /**
     * Mirrors figureOutPortState, except that InService gives a null status while the state
     * becomes TESTING; unknown text gives UNKNOWN.
     */
    protected Port.Status figureOutPortStatus(String smisPortState) {
        if (smisPortState.equals("OK")) {
            return Port.Status.OK;
        }
        if (smisPortState.equals("Error")) {
            return Port.Status.FAULTY;
        }
        if (smisPortState.equals("Stopped")) {
            return Port.Status.DISABLED;
        }
        if (smisPortState.equals("InService")) {
            return null;
        }
        
        return Port.Status.UNKNOWN;
    }
    
    /**
     * Returns a colon-separated upper-case WWN, or null when the input fits neither pattern.
     */
    protected String convertWWN(String wwn) {
        //Wwn unfortunately is formatted in a variety of unexpected ways, need to convert them all to WWXX:WWXX:....
        //eg. 9887776655443332
        Matcher pattern1 = wwnFormat1Regex.matcher(wwn);
        if (pattern1.matches()) {
            //convert to wwxx:wwxx:... format
            StringBuilder sb = new StringBuilder(24);
            // Walks the 16 digits two at a time, giving eight pairs. For example,
            // "5006016041e0a1b2" becomes "50:06:01:60:41:E0:A1:B2" once the trailing colon is
            // removed.
            for (int i = 0; i + 2 <= wwn.length(); i+=2) {
                sb.append(Character.toUpperCase(wwn.charAt(i)));
                sb.append(Character.toUpperCase(wwn.charAt(i+1)));
                sb.append(':');
            }
            sb.deleteCharAt(sb.length() - 1);
            
            return sb.toString();
        } else {
            //eg. 98:87:77:66:55:44:33:22
            Matcher pattern2 = wwnFormat2Regex.matcher(wwn);
            if (pattern2.matches()) {
                return wwn.replace('.', ':').toUpperCase();
            }
        }

        return null;
    }
    
    /**
     * Builds a controller from the system's paired identifying descriptions and values. A
     * description containing both "IP" and "Address", such as "IPv4 Address", supplies the IP.
     * Otherwise a description containing "WWN" supplies the WWN, through convertWWN.
     */
    protected Controller setControllerAttributes(Storage storage, String storageWWN, Investigator<CF, FP> investigator, CIMInstance cimComputerSystem) throws SchemaException {
        CIMProperty identifyingDescriptions = cimComputerSystem.getProperty("IdentifyingDescriptions");
        CIMProperty otherIdentifyingInfo = cimComputerSystem.getProperty("OtherIdentifyingInfo");

        String wwn = null;
        String ip = null;
        
        Map<String, String> identifyingValues = investigator.mapAttributeValuesWithDescriptions(identifyingDescriptions, otherIdentifyingInfo);
        
        // When several descriptions match, the value seen last in the map's iteration wins.
        for (Map.Entry<String, String> entry : identifyingValues.entrySet()) {
            String desc = entry.getKey();
            String value = entry.getValue();
            if (desc.indexOf("IP") != -1 && desc.indexOf("Address") != -1) {
                ip = value;
            }
            else if (desc.indexOf("WWN") != -1) {
                wwn = this.convertWWN(value);
            }
        }
        
        // Without a usable WWN of its own, the controller takes the storage WWN when one is given.
        // If there is none, null is returned and no controller is created.
        if (wwn == null || wwn.length() == 0) {
            if (storageWWN != null && storageWWN.length() > 0) {
                wwn = storageWWN; //no wwn on the component - assume a single controller with the storage wwn
            }
            if (wwn == null) {
                return null;
            }
        }
        
        Controller controller = storage.createController(wwn);
        controller.setIP(ip);

        return controller;
    }
    
    /**
     * A volume name paired with its extent count; the base pools record a count of zero.
     */
    protected class StorageVolumeExtent {
        private String volumeName;
        private int extentCount;
        
        public StorageVolumeExtent(String volumeName, int extentCount) {
            this.volumeName = volumeName;
            this.extentCount = extentCount;
        }
        
        public String getVolumeName() {
            return volumeName;
        }
        
        public int getExtentCount() {
            return extentCount;
        }
    }
    
    /**
     * Extent size of one pool and the volumes placed in it; containsVolume scans the list linearly
     * with equals.
     */
    protected class StoragePoolExtentData {
        private int extentSize;
        private final List<StorageVolumeExtent> volumeExtentList = new ArrayList<StorageVolumeExtent>();
        
        public StoragePoolExtentData(int extentSize) {
            this.extentSize = extentSize;
        }
        
        public int getExtentSize() {
            return extentSize;
        }
        
        public void addVolumeExtent(StorageVolumeExtent extent) {
            volumeExtentList.add(extent);
        }
        
        public boolean containsVolume(String volumeName) {
            for (StorageVolumeExtent e: volumeExtentList) {
                if (volumeName.equals(e.getVolumeName())) {
                    return true;
                }
            }
            
            return false;
        }
    }
    
    /**
     * Shared between the pool and volume steps of one system: extractDeviceData refills it, and
     * getStoragePool reads it while createVolume runs.
     */
    private final Map<StoragePool, StoragePoolExtentData> storagePoolExtentMap = new HashMap<StoragePool, StoragePoolExtentData>();
    
    /**
     * Initialize all the storage pools for the specified storage.
     * @param investigator
     * @param cimComputerSystem
     * @return the initialized storage pools mapped to their extent data
     * @throws WBEMException
     * @throws SchemaException
     * @throws DataSourceErrorException
     */
    protected Map<StoragePool, StoragePoolExtentData> investigateStoragePools(Storage storage, Investigator<CF, FP> investigator, CIMInstance cimComputerSystem, ArrayCapabilities capabilities) throws WBEMException, SchemaException, DataSourceErrorException {
        
        // Every volume of the system, primordial ones included, gets its own RAID pool named after
        // the volume, with a zero extent size and extent count.
        Map<StoragePool, StoragePoolExtentData> storagePoolToVolumeNames = new HashMap<StoragePool, StoragePoolExtentData>();
        
        List<CIMInstance> storageVolumes = investigator.getConnection().associators(
                cimComputerSystem.getObjectPath(), 
                "CIM_SystemDevice", 
                "CIM_StorageVolume",
                "GroupComponent", 
                "PartComponent", 
                false,
                false, 
                this.volumeAttributes);
        for (CIMInstance cimVolume : storageVolumes) {
            // Uses the same formatVolumeName as investigateStorageVolume, so each volume later
            // finds the pool made for it.
            String volumeName = this.formatVolumeName(investigator, cimVolume);
            //a virtual storage pool per volume
            StoragePool sp = storage.createRAID(volumeName);
            storage.getStoragePools().add(sp);            
            
            StoragePoolExtentData extentData = new StoragePoolExtentData(0);
            extentData.addVolumeExtent(new StorageVolumeExtent(volumeName, 0));
            storagePoolToVolumeNames.put(sp, extentData);
            
            // The total allocated capacity starts empty so that createVolume can add the volume's
            // size to it.
            sp.getCapacity().setTotalAllocated(Capacity.create());
        }
        
        return storagePoolToVolumeNames;
    }
    
    /**
     * Returns the first pool in the map whose extent data lists the volume name, or null if none
     * does.
     */
    protected final StoragePool getStoragePool(String volumeName) {
        StoragePoolExtentData spExtentData;
        for (Map.Entry<StoragePool, StoragePoolExtentData> entry : storagePoolExtentMap.entrySet()) {
            spExtentData = entry.getValue();
            if (spExtentData != null && spExtentData.containsVolume(volumeName)) {
                return entry.getKey();
            }
        }
        
        return null;
    }
    
    /**
     * Extract the volume data from the supplied storage instance.
     * @param investigator
     * @param cimComputerSystem storage instance containing the volume
     * @param capabilities provided for optimization - avoid going back to the server to identify capabilities 
     * @return list of populated volumes
     * @throws WBEMException
     * @throws SchemaException
     * @throws DataSourceErrorException
     */
    protected List<Volume> investigateStorageVolumes(Storage storage, Investigator<CF, FP> investigator, CIMInstance cimComputerSystem, ArrayCapabilities capabilities) throws WBEMException, SchemaException, DataSourceErrorException {
        
        List<Volume> volumes = new LinkedList<Volume>();
        
        // Same query and property list as investigateStoragePools, so the volumes here are the
        // ones pools were made for.
        List<CIMInstance> storageVolumes = investigator.getConnection().associators(
                cimComputerSystem.getObjectPath(), 
                "CIM_SystemDevice", 
                "CIM_StorageVolume",
                "GroupComponent", 
                "PartComponent", 
                false,
                false, 
                this.volumeAttributes);
        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Found " + storageVolumes.size() + " volumes");
        }
        Volume volume;
        for (CIMInstance cimVolume : storageVolumes) {
            volume = this.investigateStorageVolume(storage, investigator, cimVolume, capabilities);
            // Primordial volumes come back as null and are left out of the result.
            if (volume != null) {
                volumes.add(volume);
            }
        }
        
        return volumes;
    }
    
    protected Volume investigateStorageVolume(Storage storage, Investigator<CF, FP> investigator, CIMInstance cimVolume, ArrayCapabilities arrayCapabilities) throws WBEMException, SchemaException, DataSourceErrorException {
        
        Boolean primordial = investigator.getAttributeBooleanValue(cimVolume, "Primordial");
        
        // A primordial volume stands for the unallocated space and is skipped, with no volume, map
        // or mask.
        if (primordial != null && primordial.booleanValue()) {
            if (logger.isDebugEnabled()) {
                logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Found the primordial volume (volume representing the unallocated space in storage)");
            }
            return null;
        }
        
        List<CIMInstance> storageSettings = investigator.getConnection().associators(
                cimVolume.getObjectPath(), 
                "CIM_ElementSettingData", 
                "CIM_StorageSetting",
                null, 
                null, 
                false, 
                false, 
                this.storageSettingAttributes);
        CIMInstance cimStorageSetting;
        // Only the first storage setting is used; more than one is logged as an error but does not
        // stop extraction.
        if (storageSettings.size() > 0) {
            if (storageSettings.size() > 1) {
                logger.error(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - More than one storage setting for a single volume!!!!");
            }
            cimStorageSetting = storageSettings.get(0);
        } else { 
            cimStorageSetting = null;
        } 
        
        String volumeName = this.formatVolumeName(investigator, cimVolume);
       
        Volume volume = this.createVolume(storage, investigator, cimVolume, cimStorageSetting, volumeName);
 
        // With the LUN masking capability, maps and masks come from the protocol controllers;
        // otherwise the volume gets one open map without masking.
        if (arrayCapabilities.isSupportsLunMasking()) {
            this.investigateLunMaskingAndMapping(volume, investigator, cimVolume);
        } else {
            this.addOpenVolumeMapping(volume, investigator, false, null);
        }
        
        return volume;
    }
    
    /**
     * Adds one map with a null port WWN, which is open to all ports, under the given protocol
     * controller; the caller decides whether masking is required.
     */
    protected void addOpenVolumeMapping(Volume volume, Investigator<CF, FP> investigator, boolean maskingRequired, String protocolController) throws SchemaException {
        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + ": Array does not support the Lun Masking and Mapping profile!!!");
        }
        
        VolumeMap allowAllVolumeMap = volume.createVolumeMap(null, protocolController);
        volume.getMaps().add(allowAllVolumeMap);
        allowAllVolumeMap.setMaskingRequired(maskingRequired);
    }
    
    /**
     * For each protocol controller attached to the volume, it builds the LUN maps from the unit
     * references and the masks from privileges and hardware IDs.
     */
    protected void investigateLunMaskingAndMapping(Volume volume, Investigator<CF, FP> investigator, CIMInstance cimVolume) throws WBEMException, SchemaException, DataSourceErrorException {
        
        List<CIMInstance> protocolControllers = investigator.getConnection().associators(
                cimVolume.getObjectPath(),
                "CIM_ProtocolControllerForUnit",
                "CIM_ProtocolController",
                null,
                null, 
                false, 
                false, 
                this.controllerAttributes);
        
        for (CIMInstance cimProtocolController : protocolControllers) {
            String protocolControllerName = null;
            // The name stays null when the subclass reports no protocol controller support; maps
            // and masks are then keyed without it.
            if (this.isStorageSupportsProtocolControllers()) {
                protocolControllerName = investigator.getAttributeStringValue(cimProtocolController, "ElementName");
                if (protocolControllerName == null) {
                    protocolControllerName = investigator.getAttributeStringValue(cimProtocolController, "DeviceID");
                }
            }
            
            List<CIMInstance> configurationServices = investigator.getConnection().associators(
                    cimProtocolController.getObjectPath(), 
                    "CIM_ConcreteDependency",
                    "CIM_ControllerConfigurationService",
                    null,
                    null, 
                    false, 
                    false, 
                    this.configurationServicesAttributes);
            // Masking counts as supported for this controller when any configuration service
            // depends on it; this sets the maps' masking flag and gates the mask step.
            boolean supportMasking = configurationServices.size() > 0;
                        
            List<CIMInstance> portList = investigator.getConnection().associators(
                    cimProtocolController.getObjectPath(), 
                    "CIM_ProtocolControllerForPort",
                    "CIM_FCPort",
                    null, 
                    null, 
                    false, 
                    false, 
                    this.portListAttributes);
            
            if (this.storageSupportsMapping()) {
                // Unit references whose Antecedent is this controller; each one carries the LUN as
                // DeviceNumber.
                List<CIMInstance> mapping = investigator.getConnection().references(
                        cimProtocolController.getObjectPath(), 
                        "CIM_ProtocolControllerForUnit",
                        "Antecedent",
                        false,
                        true, 
                        this.mappingAttributes);
                
                //key is the volume name, port WWN and the protocol controller name (if the storage supports protocol controllers), ordered by the ArrayComparator
                Map<String[], Set<Long>> controllersMappings = new TreeMap<String[], Set<Long>>(new ArrayComparator());
                for (CIMInstance cimProtocolControllerForUnit : mapping) {
                    // The Dependent is read from the reference's key first, then from its
                    // properties; a reference whose Dependent is missing or not a path is not
                    // filtered out.
                    Object dependent = cimProtocolControllerForUnit.getObjectPath().getKeyValue("Dependent");
                    if (dependent == null) {
                        dependent = cimProtocolControllerForUnit.getPropertyValue("Dependent");
                    }
                    if (dependent instanceof CIMObjectPath && !this.isSameVolumePath(cimVolume.getObjectPath(), (CIMObjectPath) dependent)) {
                        continue;
                    }
                    // Each unit reference is crossed with each port of the controller. For
                    // example, LUNs "0" and "5" seen through ports A and B give the keys (vol, A,
                    // pc) and (vol, B, pc), each holding {0, 5}.
                    for (CIMInstance cimFCPort : portList) {
                        String portWWN = this.convertWWN(investigator.getAttributeStringValue(cimFCPort, "PermanentAddress"));
                        String lun = investigator.getAttributeStringValue(cimProtocolControllerForUnit, "DeviceNumber");
                        String[] key = new String[] {volume.getName(), portWWN, protocolControllerName};                        
                        Set<Long> luns = controllersMappings.get(key);
                        if (luns == null) {
                            luns = new TreeSet<Long>();
                            controllersMappings.put(key, luns);
                        }
                        
                        // DeviceNumber must be a decimal string; otherwise Long.parseLong throws
                        // NumberFormatException, which ends the whole extraction.
                        luns.add(Long.parseLong(lun));
                    }
                }
                for (Map.Entry<String[], Set<Long>> entry : controllersMappings.entrySet()) {
                    String[] key = entry.getKey();
                    this.addVolumeMap(volume, investigator, key[0], key[1], key[2], entry.getValue(), supportMasking);
                }
                
            } else {
                // Without mapping support, the controller gets an open map that requires masking.
                this.addOpenVolumeMapping(volume, investigator, true, protocolControllerName);
            }
            
            if (supportMasking) {
                List<CIMInstance> privileges = investigator.getConnection().associators(
                        cimProtocolController.getObjectPath(), 
                        "CIM_AuthorizedTarget",
                        "CIM_Privilege",
                        "TargetElement",
                        "Privilege", 
                        false, 
                        false, 
                        this.privilegesAttributes);
                
                //StorageHardwareIDs is optional
                List<CIMInstance> storageHardwareIDs;
                // Each privilege on the controller yields initiators, both directly and through
                // the members of its system-specific collections, which are appended to the direct
                // list.
                for (CIMInstance cimPrivilege : privileges) {
                    storageHardwareIDs = investigator.getConnection().associators(
                            cimPrivilege.getObjectPath(), 
                            "CIM_AuthorizedSubject",
                            "CIM_StorageHardwareID",
                            null,
                            null, 
                            false, 
                            false, 
                            this.storageHardwareIDsAttributes);
                    
                    List<CIMInstance> systemSpecificCollection = investigator.getConnection().associators(
                            cimPrivilege.getObjectPath(), 
                            "CIM_AuthorizedSubject",
                            "CIM_SystemSpecificCollection",
                            null,
                            null, 
                            false, 
                            false, 
                            this.systemSpecificCollectionAttributes);
                    for (CIMInstance cimSystemSpecificCollection : systemSpecificCollection) {
                        List<CIMInstance> systemSpecificHardwareIDs = investigator.getConnection().associators(
                                cimSystemSpecificCollection.getObjectPath(), 
                                "CIM_MemberOfCollection",
                                "CIM_StorageHardwareID",
                                null,
                                null, 
                                false, 
                                false, 
                                this.storageHardwareIDsAttributes);
                        for (CIMInstance cimStorageHardwareID : systemSpecificHardwareIDs) {
                            storageHardwareIDs.add(cimStorageHardwareID);
                        }
                    }
                                            
                    for (CIMInstance storageHardwareID : storageHardwareIDs) {
                        String storageID = investigator.getAttributeStringValue(storageHardwareID, "StorageID");
                        // Hardware IDs with an empty or missing StorageID are ignored; an
                        // unrecognised format gives a null initiator WWN.
                        if (storageID != null && storageID.length() != 0) {
                            String initiatorWWN = this.convertWWN(storageID);
                            
                            // Per-port masking makes one mask for each controller port; otherwise
                            // one mask without a port is made.
                            if (this.storageSupportsMaskingPerPort()) {
                                for (CIMInstance cimFCPort : portList) {
                                    this.addVolumeMask(volume, investigator, cimFCPort, storageHardwareID, initiatorWWN, protocolControllerName);
                                }
                            } else {
                                this.addVolumeMask(volume, investigator, null, storageHardwareID, initiatorWWN, protocolControllerName);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Compares only the volume path's keys: each must be present with an equal value in the
     * dependent path, and any extra keys in the dependent are ignored. A volume path without keys
     * falls back to whole-path equality.
     */
    private boolean isSameVolumePath(CIMObjectPath volumePath, CIMObjectPath dependentPath) {
        CIMProperty<?>[] keys = volumePath.getKeys();
        if (keys == null || keys.length == 0) {
            return volumePath.equals(dependentPath);
        }
        for (CIMProperty<?> key : keys) {
            Object value = dependentPath.getKeyValue(key.getName());
            if (value == null || !value.equals(key.getValue())) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Hook: an override returning false replaces the LUN maps with one open map per protocol
     * controller.
     */
    protected boolean storageSupportsMapping() {
        return true;
    }
    
    /**
     * Hook: an override returning false makes one mask per initiator instead of one per initiator
     * and controller port.
     */
    protected boolean storageSupportsMaskingPerPort() {
        return true;
    }
    
    /**
     * Adds one map keyed by port WWN and protocol controller, holding the sorted LUNs. Masking
     * required is cleared only when masking is unsupported; otherwise the map keeps whatever
     * createVolumeMap set. volumeName is used only in the log.
     */
    protected void addVolumeMap(Volume volume, Investigator<CF, FP> investigator, String volumeName, String portWWN, String protocolControllerName, Set<Long> luns, boolean supportMasking) throws SchemaException {
        VolumeMap volumeMap = volume.createVolumeMap(portWWN, protocolControllerName);
        volume.getMaps().add(volumeMap);
        
        if (luns != null) {
            volumeMap.getLUNs().addAll(luns);
        }
        if (!supportMasking) {
            volumeMap.setMaskingRequired(false);
        }
        
        if (logger.isDebugEnabled()) {
            StringBuilder strLUNs = new StringBuilder();
            for (Long lun : volumeMap.getLUNs()) {
                if (strLUNs.length() > 0) {
                    strLUNs.append(",");
                }
                strLUNs.append(lun);
            }
            
            logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - \tVolume '" + volumeName + "': Added mapping of lun [" + strLUNs + "] for port '" + portWWN + '\'');
        }
    }
    
    /**
     * Hook: an override returning false leaves protocol controller names null for every map and
     * mask.
     */
    protected boolean isStorageSupportsProtocolControllers() {
        return true;
    }
    
    /**
     * Adds a mask unless an equal one exists already, because the same initiator can be reached
     * through several privileges or collections.
     */
    protected void addVolumeMask(Volume volume, Investigator<CF, FP> investigator, CIMInstance cimFCPort, CIMInstance storageHardwareID, String initiatorWWN, String protocolControllerName) throws SchemaException {
        String portWWN = null;
        if (cimFCPort != null) {
            //null if the address is in an unrecognized format
            portWWN = this.convertWWN(investigator.getAttributeStringValue(cimFCPort, "PermanentAddress"));
        } 
        
        VolumeMask volumeMask = volume.createVolumeMask(portWWN, initiatorWWN, protocolControllerName);
        
        //Check if mask already exists (due to multiple paths)
        boolean exists = false;
        // A match needs the same key and initiator WWN; the protocol controller is compared only
        // when a name is given, and the storage port WWN only when a port is given.
        for (VolumeMask mask : volume.getMasks().values()) {
            if (volumeMask.getKey().compareTo(mask.getKey()) == 0 &&
                volumeMask.getInitiatorWWN().equals(mask.getInitiatorWWN()) &&
                (protocolControllerName == null || volumeMask.getProtocolController().equals(mask.getProtocolController())) && 
                (cimFCPort == null || volumeMask.getStoragePortWWN().equals(mask.getStoragePortWWN()))) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            volume.getMasks().add(volumeMask);
            
            if (logger.isDebugEnabled()) {
                logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - \tVolume '" + volume.getName() + "': Added masking for port '" + portWWN + "' and initiator '" + initiatorWWN + '\'');
            }
        }
    }
     
    /**
     * Volume name, taken from Name; pools and volumes both use it, so an override changes both
     * alike.
     */
    protected String formatVolumeName(Investigator<CF, FP> investigator, CIMInstance cimVolume) {
        return investigator.getAttributeStringValue(cimVolume, "Name");
    }

    // Extracts and populates the data for a volume
    protected Volume createVolume(Storage storage, Investigator<CF, FP> investigator, CIMInstance cimVolume, CIMInstance cimStorageSetting, String volumeName) throws WBEMException, SchemaException {

        if (logger.isDebugEnabled()) {
            logger.debug(investigator.getLogPrefix() + ':' + Thread.currentThread().getName() + " - Investigating volume '" + volumeName + '\'');
        }

        // Relies on investigateStoragePools having filled the pool map for this system with a pool
        // for this name.
        StoragePool sp = this.getStoragePool(volumeName);

        Volume volume = storage.createVolume(volumeName, sp);

        Number numberOfBlocks = investigator.getAttributeNumberValue(cimVolume, ArrayProfile.NUMBER_BLOCKS);
        Number blockSizeBytes = investigator.getAttributeNumberValue(cimVolume, ArrayProfile.BLOCK_SIZE);
        if (numberOfBlocks != null && blockSizeBytes != null) {
            // Capacity is the block count times the block size. For example, 2,097,152 blocks of
            // 512 bytes give 1,073,741,824 bytes, which is also added to the pool's total
            // allocated.
            long sizeBytes = numberOfBlocks.longValue() * blockSizeBytes.longValue();
            Capacity capacity = Capacity.create(sizeBytes, Capacity.Unit.BYTE);
            volume.getCapacity().setCapacity(capacity);
            sp.getCapacity().getTotalAllocated().add(capacity);
        }

        // The storage setting's name becomes the redundancy of both the volume and its pool.
        if (cimStorageSetting != null) {
            String settingElementName = investigator.getAttributeStringValue(cimStorageSetting, "ElementName");
            if (settingElementName != null) {
                sp.getCapacity().setRedundancy(settingElementName);
                volume.getCapacity().setRedundancy(settingElementName);
            }
        }
        
        //always assumed volume
        volume.setType("Volume");

        return volume;
    }
}
