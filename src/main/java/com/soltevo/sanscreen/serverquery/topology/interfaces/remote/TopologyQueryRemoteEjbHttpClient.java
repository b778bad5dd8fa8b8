package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.oci.platform.http.jackson.ObjectMapperAccess;
import com.seldania.sanscreen.client.graph.topology.TopologyModel;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.io.IOException;
import java.util.Set;

/**
 * Client for the TopologyQueryRemote calls. Every method packs its arguments into one request
 * wrapper, sends it to a path under EJB_URL_PREFIX with the tenant and the user token, and returns
 * the result as a TopologyModel.
 */
public class TopologyQueryRemoteEjbHttpClient extends RmiHttpFacade {
	
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/TopologyQueryRemote";
    /**
     * This stays null until setUserJWT is called. It is read on every request, so a later
     * setUserJWT affects all following calls on this instance.
     */
    private  String jwtAuthData=null;

    /**
     * Both values reach each request only through the superclass getters getServerBaseURL and
     * getTenantId.
     */
    public TopologyQueryRemoteEjbHttpClient(String serverRemoteUrl,String tenantId) {
        super(serverRemoteUrl,tenantId);
    }
    /**
     * Returns this so the token can be set in the same expression that creates the client.
     */
    public TopologyQueryRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData=jwtAuthData;
        return this;
    }
    /**
     * The path segment in each method matches the method's own name exactly. Keep the two
     * identical when adding or renaming a call. The cast depends on responseClass naming
     * TopologyModel, and execute is given the same exception type this method declares.
     */
    public TopologyModel getPathTopologyModelByApplicationId(Context context, Long applicationId) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByApplicationIdRequestWrapper reqObj = new GetPathTopologyModelByApplicationIdRequestWrapper(context,applicationId); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder() 
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByApplicationId")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                 .withUserJWT(jwtAuthData)
    			 .build().execute(ServerInterfaceException.class);
    	  // This may be null if the response carries no model, because the cast passes null
    	  // through unchanged.
    	  return return_value;

    }
    public TopologyModel getPathTopologyModelByDiskIds(Context context, Set<Long>  diskIds) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByDiskIdsRequestWrapper reqObj = new GetPathTopologyModelByDiskIdsRequestWrapper(context,diskIds); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByDiskIds")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)

    			 .build().execute(ServerInterfaceException.class);
    			 

    			 
    			 
    	  return return_value;

    }

    public TopologyModel getPathTopologyModelByStoragePoolId(Context context, Set<Long>  storagePoolId) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByStoragePoolIdRequestWrapper reqObj = new GetPathTopologyModelByStoragePoolIdRequestWrapper(context,storagePoolId); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByStoragePoolId")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)

    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
    
    public TopologyModel getPathTopologyModelByStorageNodeId(Context context, Set<Long>  storageNodeId) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByStorageNodeIdRequestWrapper reqObj = new GetPathTopologyModelByStorageNodeIdRequestWrapper(context,storageNodeId); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByStorageNodeId")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)

    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
    public TopologyModel getPathTopologyModelByPortIds(Context context, Set<Long>  portIds) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByPortIdsRequestWrapper reqObj = new GetPathTopologyModelByPortIdsRequestWrapper(context,portIds); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByPortIds")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)

    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
    public TopologyModel getPathTopologyModelBySwitchId(Context context, Long  switchId) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelBySwitchIdRequestWrapper reqObj = new GetPathTopologyModelBySwitchIdRequestWrapper(context,switchId); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelBySwitchId")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)

    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
    public TopologyModel getPathTopologyModelByInternalVolumeId(Context context, Set<Long>  internalVolumeId) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByInternalVolumeIdRequestWrapper reqObj = new GetPathTopologyModelByInternalVolumeIdRequestWrapper(context,internalVolumeId); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByInternalVolumeId")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)

    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
    /**
     * The wrapper takes its arguments by position. Swapping two Long ids or two boolean flags
     * still compiles but sends the wrong values, so keep this order in step with the wrapper
     * constructor.
     */
    public TopologyModel getPathTopologyModel(Context context, Long  hostId, Long  storageId, Long volumeId, boolean validateZone,  boolean validateMapMask, boolean addHostConnectedSwitches) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelRequestWrapper reqObj = new GetPathTopologyModelRequestWrapper(context,hostId,storageId,volumeId,validateZone,validateMapMask,addHostConnectedSwitches); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModel")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)
    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }

    public TopologyModel getPathTopologyModelByVirtualMachineDiskIds(Context context, Set<Long>  vmdkIds) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByVirtualMachineDiskIdsRequestWrapper reqObj = new GetPathTopologyModelByVirtualMachineDiskIdsRequestWrapper(context,vmdkIds); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByVirtualMachineDiskIds")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)
    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
    public TopologyModel getPathTopologyModelByVirtualMachineIds(Context context, Set<Long>  vmIds) throws ServerInterfaceException {
    	// The interface is mapped into parameter object to receive parameter
		// in a single object and one or more response object which can be response from server or exception
		GetPathTopologyModelByVirtualMachineIdsRequestWrapper reqObj = new GetPathTopologyModelByVirtualMachineIdsRequestWrapper(context,vmIds); 

    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByVirtualMachineIds")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)
    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;

    }
	    
	
	/**
	 * This method uses the same request and response pattern as the methods above; only the
	 * wrapper type and the path segment differ.
	 */
	public TopologyModel getPathTopologyModelByFabricId(Context context, Long fabricId) throws ServerInterfaceException {
	    	// The interface is mapped into parameter object to receive parameter
			// in a single object and one or more response object which can be response from server or exception
			GetPathTopologyModelByFabricIdRequestWrapper reqObj = new GetPathTopologyModelByFabricIdRequestWrapper(context,fabricId); 

	    	// Use ebj url prefix to get the correct remote interface restful EJB proxy on server
	    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
	                 .serverBaseURL(getServerBaseURL())
	                 .tenantId(getTenantId())
	                 .path(EJB_URL_PREFIX + "/getPathTopologyModelByFabricId")
	                 .requestObject(reqObj)
	                 .responseClass(TopologyModel.class)
	                .withUserJWT(jwtAuthData)
	    			 .build().execute(ServerInterfaceException.class);
	    	  return return_value;
	}
	
	/**
	 * Unlike its siblings, this name and its path segment have no "By". The request goes to this
	 * exact spelling.
	 */
	public TopologyModel getPathTopologyModelDatastoreId(Context context, Long datastoreId) throws ServerInterfaceException {
		
    	GetPathTopologyModelDatastoreIdRequestWrapper reqObj = new GetPathTopologyModelDatastoreIdRequestWrapper(context,datastoreId); 

    	  TopologyModel return_value = (TopologyModel) RmiHttpClient.builder()
                 .serverBaseURL(getServerBaseURL())
                 .tenantId(getTenantId())
                 .path(EJB_URL_PREFIX + "/getPathTopologyModelDatastoreId")
                 .requestObject(reqObj)
                 .responseClass(TopologyModel.class)
                .withUserJWT(jwtAuthData)
    			 .build().execute(ServerInterfaceException.class);
    	  return return_value;
    }
	
	
	/**
	 * Jackson key serializer for maps keyed by TopologyModel.Link. JSON object keys must be
	 * strings, so the whole link is written as its own JSON text and used as the field name. It
	 * must go through writeFieldName, because a key serializer is called where a field name is
	 * expected.
	 */
	public static class LinkKeySerializer extends JsonSerializer<TopologyModel.Link> {
		/**
		 * The mapper is fetched once, when the serializer is created. LinkKeyDeserializer parses
		 * keys with a mapper from the same accessor, so any change to how Link is written must
		 * still read back there.
		 */
		ObjectMapper objectMapper = ObjectMapperAccess.getInstance().get();
		@Override
		public void serialize(TopologyModel.Link link,
				JsonGenerator gen, SerializerProvider serializerProvider)
				throws IOException {

			// This is necessary to serialize link keys as their own distinct
			// Json objects.
			gen.writeFieldName(objectMapper.writeValueAsString(link));
		}
	}
	/**
	 * This is the inverse of LinkKeySerializer. Each key string is the JSON text of a Link and is
	 * parsed back into a Link object.
	 */
	public static class LinkKeyDeserializer extends KeyDeserializer {

		ObjectMapper objectMapper = ObjectMapperAccess.getInstance().get();
		@Override
		public TopologyModel.Link deserializeKey(String s,
		                               DeserializationContext context)
		throws IOException {
		
		// A key not written by LinkKeySerializer fails here with an IOException from readValue,
		// which aborts reading the whole map.
		return objectMapper.readValue(s, TopologyModel.Link.class);
		}
	}
}
