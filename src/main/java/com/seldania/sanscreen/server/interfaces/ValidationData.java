/*
 * Declares read access to path-validation data: approval policies, violations, generic, FC and
 * iSCSI logical paths, NAS paths, and iSCSI policies. Lookups work by an object's own id, by a
 * host, storage and volume id triple, or as whole maps keyed by id. iSCSI global policies are
 * instead keyed by their concrete class.
 */
package com.seldania.sanscreen.server.interfaces;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.NasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;

import java.util.Map;
import java.util.Set;

/**
 * Service granting access to any kind of path and policy.
 */
public interface ValidationData {

	/**
	 * Written fully qualified because the return type shares this interface's simple name.
	 */
	com.seldania.sanscreen.server.validation.ValidationData getLegacyValidationData();

	Approve getPolicy(long policyId);

	/**
	 * The ids are primitive long, so passing a null Long throws NullPointerException on unboxing.
	 */
	Approve getPolicy(long hostId, long storageId, long volumeId);

	Map<Long, Approve> getIdToPolicy();

	Violation getViolation(long violationId);

	/**
	 * Returns a Set, unlike getPolicy, and takes boxed Long ids.
	 */
	Set<Violation> getViolation(Long hostId, Long storageId, Long volumeId);

	Map<Long, Violation> getIdToViolation();

	LogicalPath getLogicalPath(long logicalPathId);

	LogicalPath getLogicalPath(long hostId, long storageId, long volumeId);

	FcLogicalPath getFcLogicalPath(long hostId, long storageId, long volumeId);

	IscsiLogicalPath getIscsiLogicalPath(Long hostId, Long storageId, Long volumeId);

	Map<Long, LogicalPath> getIdToLogicalPath();

	Map<Long, FcLogicalPath> getIdToFcLogicalPath();

	Map<Long, IscsiLogicalPath> getIdToIscsiLogicalPath();

	Map<Long, NasPath> getIdToNasPath();

	<T extends IscsiGlobalPolicy> T getIscsiGlobalPolicy(Class<T> policyClass);

	/**
	 * The keys are policy classes and the values are typed as the base class, so
	 * getIscsiGlobalPolicy is the typed lookup for one class.
	 */
	Map<Class<? extends IscsiGlobalPolicy>, IscsiGlobalPolicy> getIscsiGlobalPolicies();

	Map<Long, IscsiPathPolicy> getIdToIscsiPathPolicy();

	Map<Long, IscsiHostPolicy> getIdToIscsiHostPolicy();

	/**
	 * The third id is named primaryVolumeId, not volumeId as in the other triple lookups.
	 */
	IscsiPathPolicy getIscsiPathPolicy(Long hostId, Long storageId, Long primaryVolumeId);

	/**
	 * Host policies are keyed by host id alone.
	 */
	IscsiHostPolicy getIscsiHostPolicy(Long hostId);
}
