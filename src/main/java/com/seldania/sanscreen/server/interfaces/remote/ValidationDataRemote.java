package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.annotations.SupportedTypes;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.inventory.Generic;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Switch;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.DataStore;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.server.interfaces.data.validation.FcLogicalPath;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiGlobalPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiGlobalPolicyConditions;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiHostPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiLogicalPath;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiPathPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiPolicyConditions;
import com.seldania.sanscreen.server.interfaces.data.validation.NasPath;
import com.seldania.sanscreen.server.interfaces.data.validation.Violation;
import com.seldania.sanscreen.server.interfaces.data.validation.fc.FcHostPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.fc.FcPathPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.fc.FcPolicy;
import com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization.DataStoreFcLogicalPath;
import com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization.DataStoreNasPath;
import com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization.VmFcLogicalPath;
import com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization.VmNasPath;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Validation bean interface, used by the GUI (client) to access validation data
 */
@Remote
public interface ValidationDataRemote {
	/**
	 * Portable global JNDI name in the form java:global/.../bean!interface. The part after '!'
	 * must spell this interface's fully qualified name, so moving or renaming the interface means
	 * updating the string, or lookups by this constant fail. The three pieces are joined at
	 * compile time into one constant.
	 */
	String JNDI_NAME = "java:global/compose/ValidationDataQueryBean"
			+ "!com.seldania.sanscreen.server.interfaces.remote"
			+ ".ValidationDataRemote";

	/**
	 * Get all FC path policies in the system
	 *
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_PATH_POLICY)
	Set<FcPathPolicy> getFcPathPolicies(Context context)
			throws ServerInterfaceException;
	/**
	 * Overload that takes the policy ids to fetch. It carries the same FC_PATH_POLICY entry as the
	 * no-id form and the single-id form, so all three are tied to the same update type.
	 */
	@InvalidatedBy(UpdateType.FC_PATH_POLICY)
	Map<Long, FcPathPolicy> getFcPathPolicies(Context context, Set<Long> fcPathPolicyIds)
			throws ServerInterfaceException;

	/**
	 * Get FC path policy given its id
	 *
	 * @param context
	 * @param policyId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_PATH_POLICY)
	FcPathPolicy getFcPathPolicy(Context context, long policyId)
			throws ServerInterfaceException;

	/**
	 * Get all FC host policies in the system
	 *
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_HOST_POLICY)
	Set<FcHostPolicy> getFcHostPolicies(Context context)
			throws ServerInterfaceException;

	/**
	 * Get FC host policies given their ids
	 *
	 * @param context
	 * @param policyIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_HOST_POLICY)
	Map<Long, FcHostPolicy> getFcHostPolicies(Context context, Set<Long> policyIds)
			throws ServerInterfaceException;


	/**
	 * Get FC host policy by id
	 *
	 * @param context
	 * @param policyId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_HOST_POLICY)
	FcHostPolicy getFcHostPolicy(Context context, long policyId)
			throws ServerInterfaceException;

	/**
	 * Get all FC host and path policies that have the given data object
	 * (host or FC logical path) in their violation list
	 *
	 * @param context
	 * @param dataObjectClass
	 *            the class of the data object (host or FC logical path)
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({Host.class, Violation.class, FcLogicalPath.class})
	@InvalidatedBy({
		// The result mixes host, path and global FC policies, so every FC policy update type is
		// listed, including the four global ones. Only Host, Violation and FcLogicalPath are
		// accepted as dataObjectClass, although the javadoc names just host and path. This list
		// must stay identical to the one on getFcPoliciesByAllViolations, so a new FC global
		// policy type has to be added to both.
		UpdateType.FC_HOST_POLICY,
		UpdateType.FC_PATH_POLICY,
		UpdateType.FC_CAPACITY_GLOBAL_POLICY,
		UpdateType.FC_STORAGE_GLOBAL_POLICY,
		UpdateType.FC_VOLUME_TYPES_GLOBAL_POLICY,
		UpdateType.FC_TAPE_GLOBAL_POLICY
	})
	Map<Long, Set<FcPolicy>> getFcPoliciesByDataObjects(Context context,
			Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds)
			throws ServerInterfaceException;

	/**
	 * Return the policies for each violation.
	 * This will return all FcPathPolicies, FcHostPolicies and global
	 * FcPolicies that are responsible for a violation.
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy({
		// Same six update types as getFcPoliciesByDataObjects, since both return host, path and
		// global FC policies; keep the lists in step. The map holds a single FcPolicy per key,
		// unlike the by-objects form, which returns a set per id.
		UpdateType.FC_HOST_POLICY,
		UpdateType.FC_PATH_POLICY,
		UpdateType.FC_CAPACITY_GLOBAL_POLICY,
		UpdateType.FC_STORAGE_GLOBAL_POLICY,
		UpdateType.FC_VOLUME_TYPES_GLOBAL_POLICY,
		UpdateType.FC_TAPE_GLOBAL_POLICY
	})
	Map<Long, FcPolicy> getFcPoliciesByAllViolations(Context context)
			throws ServerInterfaceException;

	/**
	 * Get a violation by id
	 *
	 * @param context
	 * @param violationId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.VIOLATION)
	Violation getViolation(Context context, long violationId)
			throws ServerInterfaceException;

	/**
	 * Gets all violations
	 *
	 * @param context
	 *            can be null if we are interested in violations for all
	 *            views/users
	 * @param resolved
	 * @return List of violations
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.VIOLATION)
	Set<Violation> getViolations(Context context, boolean resolved)
			throws ServerInterfaceException;

	/**
	 * Gets all violations by ID
	 *
	 * @param context
	 *            can be null if we are interested in violations for all
	 *            views/users
	 * @param violationIds
	 * @return List of violations
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.VIOLATION)
	Map<Long, Violation> getViolations(Context context,
			Set<Long> violationIds) throws ServerInterfaceException;

	/**
	 * Get the violations that involve a given data object as the offender or
	 * part of the offender in the case of path offenders.
	 * If the offending data object is one of {IscsiPathPolicy, FcPathPolicy,
	 * IscsiHostPolicy, FcHostPolicy} we also get the violations where this
	 * data object is directly responsible.
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectId
	 * @param resolved
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Path and host policy classes are accepted here besides inventory and path objects; for
		// those, the javadoc adds violations the policy is directly responsible for. Violation
		// itself is not a valid dataObjectClass. This list matches the one on
		// getViolationsByDataObjects; change both together.
		Host.class, Storage.class, Tape.class, Volume.class,
		IscsiLogicalPath.class, FcLogicalPath.class,
		IscsiPathPolicy.class, FcPathPolicy.class,
		IscsiHostPolicy.class, FcHostPolicy.class
	})
	@InvalidatedBy(UpdateType.VIOLATION)
	Map<Long, Violation> getViolationsByDataObject(Context context,
			Class<? extends DataObject> dataObjectClass, long dataObjectId,
			boolean resolved) throws ServerInterfaceException;

	/**
	 * Get all violations that involve some data objects as the offender or
	 * part of the offender in the case of path offenders.
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectIds
	 * @param resolved if violations resolved or not
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Same ten types as the single-object form. The result maps each id to a set, and resolved
		// selects resolved or unresolved violations for all ids at once. Storage pools and
		// internal volumes are not in this list, so they have their own methods below, which also
		// add VOLUME_MEMBER or VOLUME to their invalidation.
		Host.class, Storage.class, Tape.class, Volume.class,
		IscsiLogicalPath.class, FcLogicalPath.class,
		IscsiPathPolicy.class, FcPathPolicy.class,
		IscsiHostPolicy.class, FcHostPolicy.class
	})
	@InvalidatedBy(UpdateType.VIOLATION)
	Map<Long, Set<Violation>> getViolationsByDataObjects(Context context,
			Class<? extends DataObject> dataObjectClass,
			Set<Long> dataObjectIds, boolean resolved)
			throws ServerInterfaceException;

	/**
	 * Get all violations that involve some storage pools as the offender or
	 * part of the offender.
	 *
	 * @param context
	 * @param storagePoolIds
	 * @param resolved if violations resolved or not
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy({UpdateType.VIOLATION,UpdateType.VOLUME_MEMBER})
	Map<Long, Set<Violation>> getViolationsByStoragePools(Context context,
			Set<Long> storagePoolIds, boolean resolved)
			throws ServerInterfaceException;

	/**
	 * Get all violations that involve some internal volumes as the offender or
	 * part of the offender.
	 *
	 * @param context
	 * @param internalVolumeIds
	 * @param resolved if violations resolved or not
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy({UpdateType.VIOLATION,UpdateType.VOLUME})
	Map<Long, Set<Violation>> getViolationsByInternalVolumes(Context context,
			Set<Long> internalVolumeIds, boolean resolved)
			throws ServerInterfaceException;

	/**
	 * Returns the FC logical path with the given id.
	 *
	 * @param context
	 * @param fcLogicalPathId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_PATH)
	FcLogicalPath getFcLogicalPath(Context context, long fcLogicalPathId)
			throws ServerInterfaceException;

	/**
	 * Returns FC logical paths by ids
	 * @param context
	 * @param fcLogicalPathIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_PATH)
	Set<FcLogicalPath> getFcLogicalPaths(Context context,
			Set<Long> fcLogicalPathIds) throws ServerInterfaceException;

	/**
	 * Returns all FC logical paths in the system
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_PATH)
	Map<Long, FcLogicalPath> getFcLogicalPaths(Context context)
			throws ServerInterfaceException;

	/**
	 * Get all FC logical paths that contain a given data object (host, generic,
	 * storage, switch or tape)
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// The single-object form accepts only inventory types. Violation, VirtualMachine and
		// DataStore are accepted only by getFcLogicalPathsByDataObjects, so callers holding one of
		// those ids must use the batch method. Volume is accepted although the javadoc does not
		// list it.
		Host.class, Generic.class, Storage.class, Tape.class, Volume.class,
		Switch.class
	})
	@InvalidatedBy(UpdateType.FC_PATH)
	Map<Long, FcLogicalPath> getFcLogicalPathsByDataObject(Context context,
			Class<? extends DataObject> dataObjectClass, long dataObjectId)
			throws ServerInterfaceException;

	/**
	 * Get all FC logical paths that contain all given data objects
	 *
	 * @param context
	 * @param dataObjectClass
	 *            this only accepts Hosts, Generics, Storages, Tapes, Volumes,
	 *            Switches, Violations, VirtualMachines, DataStores
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Superset of the single-object list, adding Violation, VirtualMachine and DataStore.
		// Invalidation stays FC_PATH alone for all of these types, unlike the virtual machine
		// lookups at the end, which use HV_VIRTUAL_MACHINE.
		Host.class, Generic.class, Storage.class, Tape.class, Volume.class,
		Switch.class, Violation.class,
		VirtualMachine.class, DataStore.class
	})
	@InvalidatedBy(UpdateType.FC_PATH)
	Map<Long, Set<FcLogicalPath>> getFcLogicalPathsByDataObjects(
			Context context, Class<? extends DataObject> dataObjectClass,
			Set<Long> dataObjectIds) throws ServerInterfaceException;

	/**
	 * Returns the FC logical paths that are responsible for a violation.
	 * @param context
	 * @return Map of violation ID => FCLogicalPath
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.FC_PATH)
	Map<Long, FcLogicalPath> getFcLogicalPathByAllViolations(Context context)
			throws ServerInterfaceException;

	/**
	 * Returns a Map of FcLogicalPath.id's for each violation.id provided.
	 * @param context
	 * @param violationIds
	 * @return Map of violation ID => FcLogicalPath ID
	 */
	@InvalidatedBy(UpdateType.FC_PATH)
	Map<Long, Long> getFcLogicalPathIdByViolations(Context context, Set<Long> violationIds)
			throws ServerInterfaceException;

	/**
	 * Returns iSCSI LogicalPath by ID
	 * @param context
	 * @param iScsiLogicalPathId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH)
	IscsiLogicalPath getIscsiLogicalPath(Context context,
			long iScsiLogicalPathId) throws ServerInterfaceException;

	/**
	 * Returns iSCSI LogicalPaths by IDs
	 * @param context
	 * @param iscsiLogicalPathIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH)
	Set<IscsiLogicalPath> getIscsiLogicalPaths(Context context,
			Set<Long> iscsiLogicalPathIds) throws ServerInterfaceException;

	/**
	 * Returns all iSCSI logical paths in the system
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH)
	Set<IscsiLogicalPath> getIscsiLogicalPaths(Context context)
			throws ServerInterfaceException;

	/**
	 * Get all iSCSI logical paths that contain a given data object (host,
	 * storage or volume)
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Violation and IscsiPathPolicy are accepted here besides the host, storage and volume
		// objects the javadoc names. VirtualMachine and DataStore are accepted only by the batch
		// form below.
		Host.class, Storage.class, Volume.class, Violation.class,
		IscsiPathPolicy.class
	})
	@InvalidatedBy(UpdateType.ISCSI_PATH)
	Map<Long, IscsiLogicalPath> getIscsiLogicalPathsByDataObject(
			Context context, Class<? extends DataObject> dataObjectClass,
			long dataObjectId) throws ServerInterfaceException;

	/**
	 * Get all iSCSI logical paths that contain some given data
	 * objects
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Single-object list plus VirtualMachine and DataStore; keep the five shared entries in
		// step with getIscsiLogicalPathsByDataObject.
		Host.class, Storage.class, Volume.class, Violation.class,
		IscsiPathPolicy.class,
		VirtualMachine.class, DataStore.class
	})
	@InvalidatedBy(UpdateType.ISCSI_PATH)
	Map<Long, Set<IscsiLogicalPath>> getIscsiLogicalPathsByDataObjects(
			Context context, Class<? extends DataObject> dataObjectClass,
			Set<Long> dataObjectIds) throws ServerInterfaceException;

	/**
	 * Returns the iSCSI logical paths that are responsible for a violation.
	 * @param context
	 * @return Map of violation ID => IscsiLogicalPath
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH)
	Map<Long, IscsiLogicalPath> getIscsiLogicalPathByAllViolations(Context
			context) throws ServerInterfaceException;

	/**
	 * Returns all nas paths in the system
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Set<NasPath> getNasPaths(Context context)
			throws ServerInterfaceException;

	/**
	 * Returns NAS paths by IDs
	 * @param context
	 * @param nasLogicalPathIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Set<NasPath> getNasPaths(Context context, Set<Long> nasLogicalPathIds)
			throws ServerInterfaceException;

	/**
	 * Returns NAS logical path by ID
	 * @param context
	 * @param nasPathId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	NasPath getNasPath(Context context, long nasPathId)
			throws ServerInterfaceException;

	/**
	 * For a given list of data objects IDs, returns NAS paths related to each of these IDs.
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Map<Long, Set<NasPath>> getNasPathsByDataObject(Context context,
			Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds)
			throws ServerInterfaceException;

	/**
	 * Get NAS paths for a given list of host IDs.
	 * @param context
	 * @param hostIds
	 * @return
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Map<Long, Set<NasPath>> getNasPathsByHosts(Context context, Set<Long> hostIds);

	/**
	 * Get NAS paths for a given list of storage IDs.
	 * @param context
	 * @param storageIds
	 * @return
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Map<Long, Set<NasPath>> getNasPathsByStorages(Context context, Set<Long> storageIds);

	/**
	 * Get NAS paths for a given list of virtual machine IDs.
	 * @param context
	 * @param virtualMachineIds
	 * @return
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Map<Long, Set<NasPath>> getNasPathsByVirtualMachines(Context context, Set<Long> virtualMachineIds);

	/**
	 * Get NAS paths for a given list of data store IDs.
	 * @param context
	 * @param dataStoreIds
	 * @return
	 */
	@InvalidatedBy(UpdateType.NAS_PATH)
	Map<Long, Set<NasPath>> getNasPathsByDataStores(Context context, Set<Long> dataStoreIds);

	/**
	 * Returns the global iSCSI policies
	 *
	 * @param context
	 * @return A map from policy class to the iSCSI global policies
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy({
		// Three iSCSI global update types, one per global policy kind; unlike the FC lists there
		// is no tape entry. The map is keyed by the concrete policy class, so each class appears
		// at most once.
		UpdateType.ISCSI_CAPACITY_GLOBAL_POLICY,
		UpdateType.ISCSI_STORAGE_GLOBAL_POLICY,
		UpdateType.ISCSI_VOLUME_TYPES_GLOBAL_POLICY
	})
	Map<Class<? extends IscsiGlobalPolicy>,
		IscsiGlobalPolicy> getIscsiGlobalPolicies(Context context)
			throws ServerInterfaceException;

	/**
	 * Updates existing global iSCSI policies with the given parameters
	 *
	 * @param conditionsList
	 * @throws ServerInterfaceException
	 */
	void updateIscsiGlobalPolicies(Collection<IscsiGlobalPolicyConditions> conditionsList)
			throws ServerInterfaceException;

	/**
	 * Get all iSCSI host policies in the system
	 *
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_HOST_POLICY)
	Set<IscsiHostPolicy> getIscsiHostPolicies(Context context)
			throws ServerInterfaceException;

	/**
	 * Get iSCSI host policies given their ids
	 *
	 * @param context
	 * @param policyIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_HOST_POLICY)
	Map<Long, IscsiHostPolicy> getIscsiHostPolicies(Context context, Set<Long> policyIds)
			throws ServerInterfaceException;

	/**
	 * Get iSCSI host policy by id
	 *
	 * @param context
	 * @param policyId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_HOST_POLICY)
	IscsiHostPolicy getIscsiHostPolicy(Context context, long policyId)
			throws ServerInterfaceException;

	/**
	 * Get the iSCSI host policies that are related to a given data object
	 * (a host, iSCSI logical path, or a violation) in some way
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// IscsiHostPolicy itself is accepted as dataObjectClass, beyond the host, path and
		// violation types the javadoc names. Same list as the batch form below; change both
		// together.
		Host.class, IscsiLogicalPath.class, Violation.class,
		IscsiHostPolicy.class
	})
	@InvalidatedBy(UpdateType.ISCSI_HOST_POLICY)
	Map<Long, IscsiHostPolicy> getIscsiHostPoliciesByDataObject(Context context,
			Class<? extends DataObject> dataObjectClass, long dataObjectId)
			throws ServerInterfaceException;

	/**
	 * Get the iSCSI host policies that are related to some given data objects
	 * (hosts, iSCSI logical paths, or violations) in some way
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Matches the single-object list and the two host-policy update methods below.
		Host.class, IscsiLogicalPath.class, Violation.class,
		IscsiHostPolicy.class
	})
	@InvalidatedBy(UpdateType.ISCSI_HOST_POLICY)
	Map<Long, Set<IscsiHostPolicy>> getIscsiHostPoliciesByDataObjects(
			Context context, Class<? extends DataObject> dataObjectClass,
			Set<Long> dataObjectIds) throws ServerInterfaceException;

	/**
	 * Updates existing iSCSI host policies with the specified parameters
	 *
	 * @param policyClass the class of the policies to be updated
	 * @param conditionsList
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// The update methods carry the same four types as the host-policy lookups, here listing
		// the classes allowed for policyClass. There is no @InvalidatedBy because nothing is
		// returned. Each Long key in conditionsList has its own conditions.
		Host.class, IscsiLogicalPath.class, Violation.class, IscsiHostPolicy.class
	})
	void updateIscsiHostPolicies(Class<? extends DataObject> policyClass,
			Map<Long, IscsiPolicyConditions> conditionsList)
			throws ServerInterfaceException;

	/**
	 * Updates an existing iSCSI host policy with the specified parameters
	 *
	 * @param policyClass the class of the policies to be updated
	 * @param policyId
	 * @param conditions
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Single-id form of updateIscsiHostPolicies with the same type list; keep the two in step.
		Host.class, IscsiLogicalPath.class, Violation.class, IscsiHostPolicy.class
	})
	void updateIscsiHostPolicy(Class<? extends DataObject> policyClass,
			long policyId, IscsiPolicyConditions conditions)
			throws ServerInterfaceException;

	/**
	 * Get all iSCSI LUN policies in the system
	 *
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH_POLICY)
	Set<IscsiPathPolicy> getIscsiPathPolicies(Context context)
			throws ServerInterfaceException;

	/**
	 * Get iSCSI LUN policies given their ids
	 *
	 * @param context
	 * @param policyIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH_POLICY)
	Map<Long,IscsiPathPolicy> getIscsiPathPolicies(Context context, Set<Long> policyIds)
			throws ServerInterfaceException;

	/**
	 * Get iSCSI LUN policy by id
	 *
	 * @param context
	 * @param policyId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.ISCSI_PATH_POLICY)
	IscsiPathPolicy getIscsiPathPolicy(Context context, long policyId)
			throws ServerInterfaceException;

	/**
	 * Get the iSCSI LUN policies that are related to a particular iSCSI LUN or
	 * violation
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectId
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Only iSCSI path objects, violations and the path policy class itself are accepted; hosts
		// are not, unlike the host-policy lookups. Same list as the batch form and both
		// path-policy update methods.
		IscsiLogicalPath.class, Violation.class, IscsiPathPolicy.class
	})
	@InvalidatedBy(UpdateType.ISCSI_PATH_POLICY)
	Map<Long, IscsiPathPolicy> getIscsiPathPoliciesByDataObject(Context context,
			Class<? extends DataObject> dataObjectClass, long dataObjectId)
			throws ServerInterfaceException;

	/**
	 * Get the iSCSI LUN policies that are related to some particular iSCSI LUNs
	 * or violations
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({
		// Matches the single-object form; change all four path-policy type lists together.
		IscsiLogicalPath.class, Violation.class, IscsiPathPolicy.class
	})
	@InvalidatedBy(UpdateType.ISCSI_PATH_POLICY)
	Map<Long, Set<IscsiPathPolicy>> getIscsiPathPoliciesByDataObjects(
			Context context, Class<? extends DataObject> dataObjectClass,
			Set<Long> dataObjectIds) throws ServerInterfaceException;

	/**
	 * Get the iSCSI policies that are related to the given violations
	 *
	 * @param context
	 * @param dataObjectClass
	 * @param dataObjectIds
	 * @return
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({Violation.class})
	@InvalidatedBy({
		// Only Violation is accepted, yet the set per id may hold path, host and global iSCSI
		// policies, so all five iSCSI policy update types are listed. Keep this in step with
		// getIscsiPolicyByAllViolations.
		UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_HOST_POLICY,
		UpdateType.ISCSI_CAPACITY_GLOBAL_POLICY,
		UpdateType.ISCSI_STORAGE_GLOBAL_POLICY,
		UpdateType.ISCSI_VOLUME_TYPES_GLOBAL_POLICY
	})
	Map<Long, Set<IscsiPolicy>> getIscsiPoliciesByDataObjects(
			Context context, Class<? extends DataObject> dataObjectClass,
			Set<Long> dataObjectIds) throws ServerInterfaceException;

	/**
	 * Return a map with the policies for each violation.
	 *
	 * @param context
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy({
		// Same five update types as getIscsiPoliciesByDataObjects. Each violation id maps to one
		// IscsiPolicy here, not a set.
		UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_HOST_POLICY,
		UpdateType.ISCSI_CAPACITY_GLOBAL_POLICY,
		UpdateType.ISCSI_STORAGE_GLOBAL_POLICY,
		UpdateType.ISCSI_VOLUME_TYPES_GLOBAL_POLICY
	})
	Map<Long, IscsiPolicy> getIscsiPolicyByAllViolations(Context context)
			throws ServerInterfaceException;

	/**
	 * Updates existing iSCSI LUN policies with the specified parameters
	 *
	 * @param policyClass the class of the policies to be updated
	 * @param conditionsList
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({IscsiLogicalPath.class, Violation.class, IscsiPathPolicy.class})
	void updateIscsiPathPolicies(Class<? extends DataObject> policyClass,
			Map<Long, IscsiPolicyConditions> conditionsList)
			throws ServerInterfaceException;

	/**
	 * Updates an existing iSCSI LUN policy with the specified parameters
	 *
	 * @param policyClass the class of the policies to be updated
	 * @param policyId
	 * @param conditions
	 * @throws ServerInterfaceException
	 */
	@SupportedTypes({IscsiLogicalPath.class, Violation.class, IscsiPathPolicy.class})
	void updateIscsiPathPolicy(Class<? extends DataObject> policyClass,
			long policyId, IscsiPolicyConditions conditions)
			throws ServerInterfaceException;

	/**
	 * Removes the iSCSI host policies with the given ids
	 *
	 * @param policyIds
	 * @throws ServerInterfaceException
	 */
	void removeIscsiHostPolicies(Set<Long> policyIds)
			throws ServerInterfaceException;

	/**
	 * Removes the iSCSI path policies with the given ids
	 *
	 * @param policyIds
	 * @throws ServerInterfaceException
	 */
	void removeIscsiPathPolicies(Set<Long> policyIds)
			throws ServerInterfaceException;

	/**
	 * For each VM given its id in parameter, get the relationships(FC logical paths) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<VmFcLogicalPath>> getVmFcLogicalPathsByVirtualMachines(Context context, Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each VM given its id in parameter, get the relationships(NAS path) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<VmNasPath>> getVmNasPathsByVirtualMachines(Context context, Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each VM given a data store id in parameter, get the relationships(FC logical paths) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<VmFcLogicalPath>> getVmFcLogicalPathsByDataStores(Context context, Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each VM given a data store id in parameter, get the relationships(NAS path) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<VmNasPath>> getVmNasPathsByDataStores(Context context, Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each data store given its id in parameter, get the relationships(FC logical paths) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<DataStoreFcLogicalPath>> getDataStoreFcLogicalPathsByDataStores(Context context, Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each data store given its id in parameter, get the relationships(NAS paths) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<DataStoreNasPath>> getDataStoreNasPathsByDataStores(Context context, Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each VM disk given their ids in parameter, get the relationships(FC logical path) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<VmFcLogicalPath>> getVmFcLogicalPathsByVirtualMachineDisks(Context context,
			Set<Long> ids) throws ServerInterfaceException;

	/**
	 * For each VM disk given their ids in parameter, get the relationships(NAS paths) to its HVSs.
	 * @param context
	 * @param ids
	 * @return
	 * @throws ServerInterfaceException
	 */
	@InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
	Map<Long, Set<VmNasPath>> getVmNasPathsByVirtualMachineDisks(Context context,
			Set<Long> ids) throws ServerInterfaceException;

}
