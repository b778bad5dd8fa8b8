/*
 * Remote EJB business interface of the host-virtualization session, found through the JNDI_NAME it
 * declares. It offers three groups of calls: host exclusion setters and a getter, reading and
 * writing the whole HostVirtualizationPolicyConfig, and queries that return host, LUN or share
 * data in maps with Long keys. The queries cover FC paths, NAS paths, volumes and violations; each
 * either takes a set of ids to narrow the result or, in the All variants, only the Context.
 */
package com.seldania.sanscreen.server.hostvirtualization.sessions;

import com.seldania.sanscreen.server.hostvirtualization.HostVirtualizationException;
import com.seldania.sanscreen.server.hostvirtualization.query.data.HostVirtualizationPolicyConfig;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.hostvirtualization.HvHostData;
import com.seldania.sanscreen.server.interfaces.data.hostvirtualization.HvLunData;
import com.seldania.sanscreen.server.interfaces.data.hostvirtualization.HvShareData;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote calls serialize their arguments and results, which is why the config and data types
 * passed here must be Serializable.
 */
@Remote
public interface HostVirtualizationSession
{
	
	/**
	 * Joins to the portable global name
	 * java:global/compose/HostVirtualizationSessionEJB!com.seldania.sanscreen.server.hostvirtualization.sessions.HostVirtualizationSession,
	 * in the form app/bean!interface; the pieces must spell this interface's exact qualified name
	 * or lookups fail.
	 */
	String JNDI_NAME = "java:global/compose/HostVirtualizationSessionEJB" + "!com." + "seldania" + ".sanscreen.server." + "hostvirtualization.sessions"
			+ ".HostVirtualizationSession";
	
	Set<Long> getExcludedHosts( ) throws HostVirtualizationException;
	
	/**
	 * The three exclusion setters share one shape, a collection of host ids plus an exclude flag.
	 */
	void setExcludedHostsFromHostVirtualizationPolicy( Collection<Long> hostIds, boolean exclude ) throws HostVirtualizationException;

	void setExcludedHostsOfPathsFromHostVirtualizationPolicy( Collection<Long> hostIds, boolean exclude ) throws HostVirtualizationException;
	
	void setExcludedHostsOfViolationsFromHostVirtualizationPolicy( Collection<Long> hostIds, boolean exclude ) throws HostVirtualizationException;

	long getUpdateTime( );

	HostVirtualizationPolicyConfig getHostVistualizationPolicyConfig( ) throws HostVirtualizationException;

	/**
	 * The config crosses the remote boundary by value, so edits a client makes to an instance it
	 * got have no effect on the server until that instance is passed here.
	 */
	void setHostVistualizationPolicyConfig( HostVirtualizationPolicyConfig config ) throws HostVirtualizationException;

	/**
	 * Every query below carries InvalidatedBy naming UpdateType.HV_VIRTUAL_MACHINE.
	 */
	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getAllHvHostData( Context context ) throws HostVirtualizationException;

	/**
	 * Unlike the path and violation queries, this one takes a Collection of ids rather than a Set.
	 */
	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvLunData > getVolumesHvLunData( Context context, Collection< Long > volumeIds ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvLunData > getHvLunDataByFcPaths( Context context, Set< Long > pathIds ) throws HostVirtualizationException;

	/**
	 * The All variants take no id set, only the Context.
	 */
	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvLunData > getHvLunDataByAllFcPaths( Context context ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvShareData > getHvShareDataByNasPaths( Context context, Set< Long > pathIds ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvShareData > getHvShareDataByAllNasPaths( Context context ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getHvHostDataByFcPaths( Context context, Set< Long > pathIds ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getHvHostDataByAllFcPaths( Context context ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getHvHostDataByNasPaths( Context context, Set< Long > pathIds ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getHvHostDataByAllNasPaths( Context context ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvLunData > getHvLunDataByViolations( Context context, Set< Long > violationIds ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvLunData > getHvLunDataByAllViolations( Context context ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getHvHostDataByViolations( Context context, Set< Long > violationIds ) throws HostVirtualizationException;

	@InvalidatedBy( UpdateType.HV_VIRTUAL_MACHINE )
	Map< Long, HvHostData > getHvHostDataByAllViolations( Context context ) throws HostVirtualizationException;

}
