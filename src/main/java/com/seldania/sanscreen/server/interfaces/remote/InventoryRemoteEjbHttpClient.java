/*
 * Calls inventory operations on the server over HTTP and returns typed maps and sets of inventory
 * objects. Every method follows one pattern. It builds a request from the base URL and tenant of
 * the parent facade, a path under the InventoryRemote prefix, a request body, a Jackson
 * TypeReference for the full generic response type, and the JWT from setUserJWT, then executes it
 * and casts the result. The body is either the bare Context or one of the nested wrapper classes,
 * which pair the context with ids, a storage id or a compute resource group name. The JWT is read
 * on each call, so setUserJWT must come before the calls that need it.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMap;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMask;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;

import java.util.Map;
import java.util.Set;

public class InventoryRemoteEjbHttpClient extends RmiHttpFacade {

	/**
	 * Every path in this client starts with this prefix, followed by the operation name.
	 */
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/InventoryRemote";
	/**
	 * Null until setUserJWT is called; whatever it holds at call time goes into each request.
	 */
	private String jwtAuthData = null;
	
	public InventoryRemoteEjbHttpClient(String serverRemoteUrl) {
		// Passes a null tenant id to the two-argument constructor.
		this(serverRemoteUrl, null);
	}

	/**
	 * The parent facade keeps the base URL and tenant, and every request reads them back through
	 * getServerBaseURL and getTenantId.
	 */
	public InventoryRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Returns this so the token can be set in the same expression as construction.
	 */
	public InventoryRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this; // for fluent usage
	}
	
	/**
	 * Sends the bare Context as the body. The anonymous TypeReference subclass keeps the Map<Long,
	 * Host> type arguments that a Class literal would lose, and the unchecked cast of the result
	 * is why the warning is suppressed. The exception class handed to execute matches the throws
	 * clause.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Host> getHosts(Context context) throws ServerInterfaceException {
		return (Map<Long, Host>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getHosts")
				.requestObject(context)
				.responseType(new TypeReference<Map<Long,Host>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServerInterfaceException.class);
	}
	
	/**
	 * The context and host ids travel together in a GenericRequestWrapper because the request
	 * takes a single body object; the reply maps Long keys to sets of Long values.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Set<Long>> getConnectedSwitchPortsByHosts(Context currentContext, Set<Long> hostIds) throws ServerInterfaceException {
		GenericRequestWrapper reqObj = new GenericRequestWrapper(currentContext, hostIds);
		return (Map<Long, Set<Long>>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getConnectedSwitchPortsByHosts")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Set<Long>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}

	/**
	 * Same shape as getHosts, with Storage values and its own path.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Storage> getStorages(Context context) throws ServerInterfaceException {
		return (Map<Long, Storage>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getStorages")
                .requestObject(context)
                .responseType(new TypeReference<Map<Long, Storage>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Same wrapper pattern as the host variant, with storage ids.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Set<Long>> getConnectedSwitchPortsByStorages(Context context, Set<Long> storageIds) throws ServerInterfaceException {
		GenericRequestWrapper reqObj = new GenericRequestWrapper(context, storageIds);
		return (Map<Long, Set<Long>>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getConnectedSwitchPortsByStorages")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Set<Long>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}

	/**
	 * Same shape as getHosts, returning Tape values keyed by Long.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Tape> getTapes(Context context) throws ServerInterfaceException {
		return (Map<Long, Tape>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getTapes")
                .requestObject(context)
                .responseType(new TypeReference<Map<Long, Tape>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Same wrapper pattern, with tape ids.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Set<Long>> getConnectedSwitchPortsByTapes(Context context, Set<Long> tapeIds) throws ServerInterfaceException {
		GenericRequestWrapper reqObj = new GenericRequestWrapper(context, tapeIds);
		return (Map<Long, Set<Long>>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getConnectedSwitchPortsByTapes")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Set<Long>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);		
	}
	
	/**
	 * Only one storage id is sent, so this uses GetVolumeMapsByStorageRequestWrapper instead of
	 * the id-set wrapper.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, VolumeMap> getVolumeMapsByStorage(Context context, long storageId) throws ServerInterfaceException {
		GetVolumeMapsByStorageRequestWrapper reqObj = new GetVolumeMapsByStorageRequestWrapper(context, storageId);
		return (Map<Long, VolumeMap>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getVolumeMapsByStorage")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, VolumeMap>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Reuses GetVolumeMapsByStorageRequestWrapper for the same context-plus-storage-id body; only
	 * the path and the VolumeMask response type differ.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, VolumeMask> getVolumeMasksByStorage(Context context, long storageId) throws ServerInterfaceException {
		GetVolumeMapsByStorageRequestWrapper reqObj = new GetVolumeMapsByStorageRequestWrapper(context, storageId);
		return (Map<Long, VolumeMask>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getVolumeMasksByStorage")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, VolumeMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Each key in the reply carries a set of Volume objects, so the TypeReference spells out
	 * Map<Long, Set<Volume>>.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Set<Volume>> getVolumesByStorages(Context context, Set<Long> ids) throws ServerInterfaceException {
		GenericRequestWrapper reqObj = new GenericRequestWrapper(context, ids);
		return (Map<Long, Set<Volume>>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getVolumesByStorages")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Set<Volume>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Same pattern as getVolumesByStorages, with Port sets.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Set<Port>> getPortsByStorages(Context context, Set<Long> storageIds) throws ServerInterfaceException {
		GenericRequestWrapper reqObj = new GenericRequestWrapper(context, storageIds);
		return (Map<Long, Set<Port>>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getPortsByStorages")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Set<Port>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Sends the context and a compute resource group name in their own wrapper; the reply is keyed
	 * by Long like the other host call.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Host> getNonHypervisorHostsByComputeResourceGroup(Context context, String computeResourceGroup) throws ServerInterfaceException {
		GetNonHypervisorHostsByComputeResourceGroupRequestWrapper reqObj = new GetNonHypervisorHostsByComputeResourceGroupRequestWrapper(context, computeResourceGroup);
		return (Map<Long, Host>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getNonHypervisorHostsByComputeResourceGroup")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Host>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}

	/**
	 * Reuses the compute-resource-group wrapper; unlike the other calls, the reply is a plain Set
	 * rather than a map.
	 */
	@SuppressWarnings("unchecked")
	public Set<VirtualMachine> getVirtualMachinesByComputeResourceGroup(Context context, String computeResourceGroup) throws ServerInterfaceException {
		GetNonHypervisorHostsByComputeResourceGroupRequestWrapper reqObj = new GetNonHypervisorHostsByComputeResourceGroupRequestWrapper(context, computeResourceGroup);
		return (Set<VirtualMachine>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getVirtualMachinesByComputeResourceGroup")
                .requestObject(reqObj)
                .responseType(new TypeReference<Set<VirtualMachine>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
	
	/**
	 * Request body pairing a context with a single storage id, used by both the volume map call
	 * and the volume mask call. The empty constructor and getters give it the bean shape that a
	 * mapper such as Jackson reads and builds.
	 */
	public static class GetVolumeMapsByStorageRequestWrapper {
		private Context context;
		/**
		 * This is a primitive long, so an instance built with the empty constructor holds 0, not
		 * null.
		 */
		private long storageId;

		public GetVolumeMapsByStorageRequestWrapper() {}
		
		public GetVolumeMapsByStorageRequestWrapper(Context context, long storageId) {
			this.context = context;
			this.storageId = storageId;
		}

		public Context getContext() {
			return context;
		}
		
		public long getStorageId() {
			return storageId;
		}
	}

	/**
	 * Request body pairing a context with a set of ids; the set is stored as passed, not copied,
	 * so later changes the caller makes to it are visible here.
	 */
	public static class GenericRequestWrapper {
		private Context context;
		private Set<Long> ids;

		public GenericRequestWrapper() {}
		
		public GenericRequestWrapper(Context context, Set<Long> ids) {
			this.context = context;
			this.ids = ids;
		}

		public Context getContext() {
			return context;
		}
		
		public Set<Long> getIds() {
			return ids;
		}
	}
	
	/**
	 * Request body pairing a context with a compute resource group name, shared by the
	 * non-hypervisor host call and the virtual machine call.
	 */
	public static class GetNonHypervisorHostsByComputeResourceGroupRequestWrapper {
		private Context context;
		private String computeResourceGroup;

		public GetNonHypervisorHostsByComputeResourceGroupRequestWrapper() {}
		
		public GetNonHypervisorHostsByComputeResourceGroupRequestWrapper(Context context, String computeResourceGroup) {
			this.context = context;
			this.computeResourceGroup = computeResourceGroup;
		}

		public Context getContext() {
			return context;
		}
		
		public String getComputeResourceGroup() {
			return computeResourceGroup;
		}
	}

	/**
	 * Same pattern as getVolumesByStorages, returning a set of InternalVolume objects for each
	 * key.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Set<InternalVolume>> getInternalVolumesByStorages(Context context, Set<Long> ids)
			throws ServerInterfaceException {
		GenericRequestWrapper reqObj = new GenericRequestWrapper(context, ids);
		return (Map<Long, Set<InternalVolume>>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getInternalVolumesByStorages")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Set<InternalVolume>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}
}
