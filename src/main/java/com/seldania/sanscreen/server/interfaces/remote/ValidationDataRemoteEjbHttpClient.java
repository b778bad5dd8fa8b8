/*
 * Client stub that posts a violations query for a set of data object ids to the server and returns
 * the violations grouped by id. Calls go through the same builder pattern as the other remote
 * clients, and a user JWT set beforehand is attached to every request.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.validation.Violation;

import java.util.Map;
import java.util.Set;

public class ValidationDataRemoteEjbHttpClient extends RmiHttpFacade {

	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ValidationDataRemote";
	
	/**
	 * Null until setUserJWT is called and shared by all later calls on this instance.
	 */
	private String jwtAuthData = null;
	
	public ValidationDataRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}
	
	public ValidationDataRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}
	
	public Map<Long, Set<Violation>> getViolationsByDataObjects(Context context, Class<? extends DataObject> doClass, Set<Long> ids, boolean filterOutDeferred) throws ServerInterfaceException {
		// Context, object class, ids and the deferred-filter flag are wrapped into one request
		// object, which is sent as the request body.
		GetViolationsByDataObjectsRequestWrapper reqObj = new GetViolationsByDataObjectsRequestWrapper( context, doClass, ids, filterOutDeferred );
		
		Map<Long, Set<Violation>> violationsById = RmiHttpClient.builder()
				.serverBaseURL( getServerBaseURL() ) 
				.tenantId(getTenantId())
				.path( EJB_URL_PREFIX + "/getViolationsByDataObjects" )
				.requestObject( reqObj )
				.responseType( new TypeReference<Map<Long, Set<Violation>>>() {} ) 
				.withUserJWT(jwtAuthData)
				.build()
				.execute( ServerInterfaceException.class );
		
		return violationsById;
	}	
}
