/*
 * Implements the annotation service contract by turning each call into an HTTP request instead of
 * an EJB invocation. Every method builds a fresh RmiHttpClient from the base URL and tenant held
 * by RmiHttpFacade, a path made of EJB_URL_PREFIX plus an endpoint name, the arguments and the
 * expected result type, and then executes it. Scalar arguments travel as a string parameter map,
 * and composite ones as a request object, usually one of the wrapper types. The only mutable state
 * is the JWT stored by setUserJWT, which each request reads when it is built, so a token set after
 * a call only affects later calls.
 */
package com.soltevo.oci.server.annotation.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.oci.server.annotation.data.AnnotationAssignment;
import com.soltevo.oci.server.annotation.data.AnnotationType;
import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.seldania.sanscreen.server.annotation.sessions.UserDataException;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements AnnotationRemoteCommon but not AnnotationRemote, so assignAnnotationTags has no HTTP
 * counterpart here. The server address and tenant come from RmiHttpFacade through getServerBaseURL
 * and getTenantId.
 */
public class AnnotationRemoteEjbHttpClient extends RmiHttpFacade implements AnnotationRemoteCommon {
	/**
	 * Each method appends a slash and its endpoint name to this prefix; for example,
	 * getAnnotationTypes requests /compose/rest/ejb/AnnotationRemote/getAnnotationTypes.
	 */
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AnnotationRemote";

	/**
	 * Passed to withUserJWT on every request. It stays null until setUserJWT is called, and a null
	 * is handed on unchanged.
	 */
	private String jwtAuthData = null;
	/**
	 * Only stores the server URL and tenant in the facade; no request is sent until a method is
	 * called.
	 */
	public AnnotationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
	    super(serverRemoteUrl, tenantId);
    }
	
	/**
	 * Returns this so setup can be chained, as in new AnnotationRemoteEjbHttpClient(url,
	 * tenant).setUserJWT(token). Replacing the token changes every later request from this
	 * instance.
	 */
	public AnnotationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	@Override
	public Collection<AnnotationType> getAnnotationTypes() throws UserDataException {
		// Takes no arguments, so neither params nor a request object is set. The TypeReference
		// keeps the generic element type, which a plain class literal would lose to erasure.
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
		        .path(EJB_URL_PREFIX + "/getAnnotationTypes")
		        .responseType(new TypeReference<Collection<AnnotationType>>() {})
		        .withUserJWT(jwtAuthData)
		        .build()
		        .execute(UserDataException.class);
	}

	@Override
	public AnnotationType getAnnotationTypeById(Long annotationTypeId) throws UserDataException {
		// Double-brace initialisation fills the parameter map. String.valueOf turns the Long into
		// text, so an id of 42 is sent as "42" and a null id as the text "null".
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("annotationTypeId", String.valueOf(annotationTypeId));
			}
		};
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
		        .path(EJB_URL_PREFIX + "/getAnnotationTypeById")
		        .params(params)
		        .responseClass(AnnotationType.class)
		        .withUserJWT(jwtAuthData)
		        .build()
		        .execute(UserDataException.class);
	}

	@Override
	public AnnotationType getAnnotationTypeByName(String annotationName) throws UserDataException {
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				// The name is put in unchanged, unlike numeric ids, so a null name becomes a null
				// map value rather than the text "null".
				put("annotationName", annotationName);
			}
		};
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationTypeByName")
                .params(params)
		        .responseClass(AnnotationType.class)
		        .withUserJWT(jwtAuthData)
		        .build()
		        .execute(UserDataException.class);
	}

	@Override
	public void setAnnotationType(AnnotationType type) throws UserDataException {
		// Sends the whole AnnotationType as the request body. This is a void call, so no response
		// class or type is set.
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/setAnnotationType")
		        .requestObject(type)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public AnnotationValue addEnumValue(Long typeId, String enumValue) throws UserDataException {
		// Both arguments travel as parameters; for example, typeId 7 with "Gold" gives
		// {typeId="7", enumValue="Gold"}. The reply is decoded as an AnnotationValue.
		Map<String, String> params = new HashMap<String, String>() {
			{
				put("typeId", String.valueOf(typeId));
				put("enumValue", enumValue);
			}
		};
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/addEnumValue")
		        .params(params)
				.responseClass(AnnotationValue.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public void removeAnnotationType(AnnotationType type) throws UserDataException {
		// Like setAnnotationType, this sends the full type object rather than only its id.
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeAnnotationType")
		        .requestObject(type)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public Map<Long, Map<AnnotationType, AnnotationAssignment>> getObjIdToAnnotationTypeToAnnotationAssignment(Collection<Long> objIds,
	                                                                                                           ObjectType objectType) throws UserDataException {
		// The id collection and object type are bundled into one request object because a
		// collection cannot go into the flat string parameter map.
		GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper reqObject = new GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper(objIds, objectType);
		// The reply is a wrapper holding a list of per-object entries, each carrying a list of
		// type and assignment pairs, rather than the nested map itself. JSON object keys are plain
		// strings, while the inner keys here are AnnotationType objects.
		GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper resObj = RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getObjIdToAnnotationTypeToAnnotationAssignment")
		        .requestObject(reqObject)
		        .responseClass(GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
		Map<Long, Map<AnnotationType, AnnotationAssignment>> result = new HashMap<>();
		// An object id not seen before gets a fresh inner map, and a repeated id merges into the
		// existing one. For example, entries (5, [A to x]) and (5, [B to y]) give {5={A=x, B=y}}.
		for (ObjIdToAnnotationTypeToAssignmentResponseWrapper objIdToTypeToAssign : resObj.result) {
			if (!result.containsKey(objIdToTypeToAssign.objId)) {
				result.put(objIdToTypeToAssign.objId, new HashMap<>());
			}
			Map<AnnotationType, AnnotationAssignment> typeToAssign = result.get(objIdToTypeToAssign.objId);
			// Within one inner map, a later pair whose AnnotationType is equal to an earlier one
			// replaces that earlier assignment.
			for (AnnotationTypeToAssignmentResponseWrapper aTypeToAssign : objIdToTypeToAssign.typeToAssignments) {
				typeToAssign.put(aTypeToAssign.type, aTypeToAssign.assignment);
			}
		}
		// Only ids present in the reply get entries; this method adds no empty maps for requested
		// ids the server left out.
		return result;
	}

	@Override
	public AnnotationValue getAnnotationValueById(Long id) throws UserDataException {
		// The id is sent under the parameter name "id". getAnnotationValue(Long) below uses
		// "valueId", a different path and a different exception type.
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("id", String.valueOf(id));
			}
		};
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationValueById")
		        .params(params)
		        .responseClass(AnnotationValue.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public AnnotationValue getAnnotationValue(Long valueId) throws ServerInterfaceException {
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("valueId", String.valueOf(valueId));
			}
		};
		// Unlike most methods here, this passes ServerInterfaceException to execute, matching the
		// throws clause of this overload.
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationValue")
		        .params(params)
		        .responseClass(AnnotationValue.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}

	@Override
	public AnnotationValue getAnnotationValue(Long typeId, String value, boolean createIfAbsent) throws UserDataException {
		// createIfAbsent is sent as "true" or "false". This overload goes to the
		// getAnnotationValue2 path, so the two getAnnotationValue methods reach different
		// endpoints.
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("typeId", String.valueOf(typeId));
				put("value", value);
				put("createIfAbsent", String.valueOf(createIfAbsent));
			}
		};
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationValue2")
		        .params(params)
		        .responseClass(AnnotationValue.class)
                .withUserJWT(jwtAuthData)
		        .build()
		        .execute(UserDataException.class);
	}

	@Override
	public Collection<String> getSystemValuesByTypeId(Long annotationTypeId) throws UserDataException {
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("annotationTypeId", String.valueOf(annotationTypeId));
			}
		};
		// A TypeReference is used here so that the reply decodes as a collection of strings rather
		// than a raw collection.
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
		        .path(EJB_URL_PREFIX + "/getSystemValuesByTypeId")
		        .params(params)
		        .responseType(new TypeReference<Collection<String>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);

	}

	@Override
	public Long createValueForRule(AnnotationValue annotationValue) throws ServerInterfaceException {
		// Returns the Long decoded from the reply. ServerInterfaceException is given to execute,
		// as this method declares.
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/createValueForRule")
		        .requestObject(annotationValue)
		        .responseClass(Long.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
	}

	@Override
	public void setAnnotationValue(AnnotationValue annotationValue, ObjectReference objectReference) throws UserDataException {
		// The value and a single object reference are wrapped together. The collection overload
		// below uses a different wrapper and the setAnnotationValue2 path.
		SetAnnotationValueRequestWrapper requestObject = new SetAnnotationValueRequestWrapper(annotationValue, objectReference);
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/setAnnotationValue")
		        .requestObject(requestObject)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);

	}

	@Override
	public void setAnnotationValue(AnnotationValue annotationValue, Collection<ObjectReference> objectReferences) throws UserDataException {
		// The same value is paired with every reference in the collection inside one wrapper, so
		// the whole collection goes out in a single request.
		SetAnnotationValue2RequestWrapper requestObj = new SetAnnotationValue2RequestWrapper(annotationValue, objectReferences);
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/setAnnotationValue2")
		        .requestObject(requestObj)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public void removeValues(Long annotationTypeId, Collection<ObjectReference> objectReferences) throws UserDataException {
		// The type id and references travel in one wrapper, and no response is read.
		RemoveValuesRequestWrapper reqObj = new RemoveValuesRequestWrapper(annotationTypeId, objectReferences);
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeValues")
		        .requestObject(reqObj)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);

	}

	@Override
	public Map<Long, AnnotationValue> getAnnotationValueForObjectByType(Collection<Long> objIds,
	                                                                    ObjectType objectType, long annotationTypeId) throws UserDataException {
		// The primitive annotationTypeId is boxed into the wrapper together with the ids and
		// object type. The reply decodes straight into a Long-keyed map, since Long keys can be
		// read back from JSON text keys.
		GetAnnotationValueForObjectByTypeRequestWrapper reqObj = new GetAnnotationValueForObjectByTypeRequestWrapper(objIds, objectType, annotationTypeId);
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationValueForObjectByType")
		        .requestObject(reqObj)
		        .responseType(new TypeReference<Map<Long, AnnotationValue>>(){})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public List<AnnotationValue> getAnnotationValuesByType(Long annotationType) throws UserDataException {
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("annotationType", String.valueOf(annotationType));
			}
		};

		// The result is a List rather than a Collection, so the TypeReference names
		// List<AnnotationValue>.
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationValuesByType")
		        .params(params)
		        .responseType(new TypeReference<List<AnnotationValue>>(){})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public Collection<AnnotationAssignment> getAnnotationAssignments(ObjectReference objectReference) throws UserDataException {
		// The ObjectReference itself is the request body, with no wrapper around it.
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationAssignments")
		        .requestObject(objectReference)
		        .responseType(new TypeReference<Collection<AnnotationAssignment>>(){})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);

	}

	@Override
	public Collection<AnnotationAssignment> getAnnotationAssignmentsForType(Long typeId, ObjectReference objectReference) throws UserDataException {
		// Pairs the type id with the reference in one wrapper, because the reference cannot be
		// flattened into string parameters.
		GetAnnotationAssignmentsForTypeRequestWrapper reqObj = new GetAnnotationAssignmentsForTypeRequestWrapper(typeId, objectReference);
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationAssignmentsForType")
		        .requestObject(reqObj)
		        .responseType(new TypeReference<Collection<AnnotationAssignment>>(){})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public void removeValue(Long valueId) throws UserDataException {
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("valueId", String.valueOf(valueId));
			}
		};
		// Sends only the value id, under the parameter name valueId; no response is read.
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeValue")
		        .params(params)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
	}

	@Override
	public Map<Long, Map<AnnotationType, AnnotationValue>> getObjidToTypeIdToAnnotations(Set<Long> objIds, ObjectType objectType) throws UserDataException {
		GetObjidToTypeIdToAnnotationsRequestWrapper reqObj = new GetObjidToTypeIdToAnnotationsRequestWrapper(objIds, objectType);
		// As in the assignment lookup above, the nested map comes back as lists of per-object
		// entries with type and value pairs, which are rebuilt below.
		GetObjidToTypeIdToAnnotationsResponseWrapper resObj = RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getObjidToTypeIdToAnnotations")
		        .requestObject(reqObj)
		        .responseClass(GetObjidToTypeIdToAnnotationsResponseWrapper.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);
		Map<Long, Map<AnnotationType, AnnotationValue>> result = new HashMap<>();
		// Repeated object ids merge into one inner map, and a later equal AnnotationType
		// overwrites the earlier one; for example, (3, [T to v1]) followed by (3, [T to v2]) gives
		// {3={T=v2}}.
		for (ObjIdToAnnotationTypeToValueResponseWrapper objIdToAnnTypeToVal : resObj.result) {
			if (!result.containsKey(objIdToAnnTypeToVal.objId)) {
				result.put(objIdToAnnTypeToVal.objId, new HashMap<>());
			}
			Map<AnnotationType, AnnotationValue> typeToValMap = result.get(objIdToAnnTypeToVal.objId);
			for (AnnotationTypeToValueResponseWrapper typeToValue : objIdToAnnTypeToVal.typeToValues) {
				typeToValMap.put(typeToValue.type, typeToValue.value);
			}
		}
		return result;
	}

	@Override
	public Map<Long, AnnotationAssignment> getAnnotationAssignmentForObjectsByType(Set<Long> objIds,
	                                                                               ObjectType objectType, long annotationTypeId) throws UserDataException {
		// Like getAnnotationValueForObjectByType, but it takes a Set of ids and decodes the
		// Long-keyed reply into assignments rather than values.
		GetAnnotationAssignmentForObjectsByTypeRequestWrapper reqObj = new GetAnnotationAssignmentForObjectsByTypeRequestWrapper(objIds, objectType, annotationTypeId);
		return RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAnnotationAssignmentForObjectsByType")
		        .requestObject(reqObj)
		        .responseType(new TypeReference<Map<Long, AnnotationAssignment>>(){})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);

	}

	@Override
	public void setCost(Long annotationEnumValueId, double cost) throws UserDataException {
		// String.valueOf(double) formats the cost, so 12.5 is sent as "12.5" and 10000000 as
		// "1.0E7".
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("annotationEnumValueId", String.valueOf(annotationEnumValueId));
				put("cost", String.valueOf(cost));
			}
		};
		// A void call, so no response class or type is set; a failure surfaces through the
		// UserDataException class given to execute.
		RmiHttpClient.builder()
		        .serverBaseURL(getServerBaseURL())
		        .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/setCost")
		        .params(params)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(UserDataException.class);

	}
}
