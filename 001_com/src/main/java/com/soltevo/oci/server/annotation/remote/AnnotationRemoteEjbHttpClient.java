/*
 * Implements the annotation remote interface as HTTP calls: each method sends one request to a
 * path made of a fixed prefix and an operation name, using the base URL and tenant id kept by the
 * parent facade. Simple arguments go as string parameters and compound ones as a request wrapper
 * object. Responses are read into either a plain class or a generic TypeReference. Two methods get
 * back flattened lists and rebuild nested maps from them locally. Every request reads the current
 * JWT field when it runs, so setUserJWT has to be called before any request that should carry a
 * token.
 */
package com.soltevo.oci.server.annotation.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.ci.annotation.domain.AsAnnotationAssignment;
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
import java.util.stream.Collectors;

public class AnnotationRemoteEjbHttpClient extends RmiHttpFacade implements AnnotationRemoteCommon {

	/**
	 * Every endpoint path is this prefix plus "/" and an operation name. The two
	 * getAnnotationTypes overloads share one path and differ only in whether an "ids" parameter is
	 * sent, while the getAnnotationValue overloads use "/getAnnotationValue" and
	 * "/getAnnotationValue2".
	 */
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AnnotationRemote";

	/**
	 * Stays null until setUserJWT is called. Each builder gets whatever value this field holds at
	 * that moment, so replacing it affects only requests built afterwards.
	 */
	private String jwtAuthData = null;

	public AnnotationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Returns this so the token can be set in the same expression that constructs the client, for
	 * example new AnnotationRemoteEjbHttpClient(url, tenant).setUserJWT(token).
	 */
	public AnnotationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	@Override
	public Collection<AnnotationType> getAnnotationTypes() throws UserDataException {
		// Sends no parameters. The overload below uses the same path and adds an "ids" parameter
		// to narrow the result.
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationTypes")
				.responseType(new TypeReference<Collection<AnnotationType>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Collection<AnnotationType> getAnnotationTypes(Set<Long> ids) throws UserDataException {
		// The ids are joined into one comma-separated value: {3, 17} becomes "3,17", in the set's
		// iteration order. An empty set sends "". A null set throws NullPointerException from
		// stream() before any request is made.
		final var params = Map.of("ids", ids.stream().map(Object::toString).collect(Collectors.joining(",")));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationTypes")
				.params(params)
				.responseType(new TypeReference<Collection<AnnotationType>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public AnnotationType getAnnotationTypeById(Long annotationTypeId) throws UserDataException {
		// String.valueOf on a null Long sends the text "null" rather than failing locally.
		final var params = Map.of("annotationTypeId", String.valueOf(annotationTypeId));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationTypeById")
				.params(params)
				.responseClass(AnnotationType.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public AnnotationType getAnnotationTypeByName(String annotationName) throws UserDataException {
		// Map.of rejects null values, so a null annotationName throws NullPointerException here
		// before any request is built.
		final var params = Map.of("annotationName", annotationName);
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationTypeByName")
				.params(params)
				.responseClass(AnnotationType.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public void setAnnotationType(AnnotationType type) throws UserDataException {
		// No response type is set, and the value returned by execute is discarded. The
		// AnnotationType travels as the request body.
		RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/setAnnotationType")
				.requestObject(type)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Collection<AnnotationValue> getAnnotationValues(Set<Long> ids) throws UserDataException {
		// Builds the ids the same way as getAnnotationTypes(Set), so {3, 17} is sent as "3,17".
		final var params = Map.of("ids", ids.stream().map(Object::toString).collect(Collectors.joining(",")));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationValues")
				.params(params)
				.responseType(new TypeReference<Collection<AnnotationValue>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);

	}

	@Override
	public AnnotationValue addEnumValue(Long typeId, String enumValue) throws UserDataException {
		// Both values go as parameters. A null enumValue makes Map.of throw, whereas a null typeId
		// is sent as "null".
		final var params = Map.of("typeId", String.valueOf(typeId), "enumValue", enumValue);
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/addEnumValue")
				.params(params)
				.responseClass(AnnotationValue.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public void removeAnnotationType(AnnotationType type) throws UserDataException {
		RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/removeAnnotationType")
				.requestObject(type)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Map<Long, Map<AnnotationType, AnnotationAssignment>> getObjIdToAnnotationTypeToAnnotationAssignment(
			Collection<Long> objIds, ObjectType objectType) throws UserDataException {
		// The same request wrapper is also used by getObjectAnnotationAssignments, which calls a
		// different path and returns a flat list.
		final var reqObject = new GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper(objIds, objectType);
		final var resObj = RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getObjIdToAnnotationTypeToAnnotationAssignment").requestObject(reqObject)
				.responseClass(GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper.class)
				.withUserJWT(jwtAuthData).build().execute(UserDataException.class);
		// Rebuild the nested map from the flattened response entries
		final Map<Long, Map<AnnotationType, AnnotationAssignment>> result = new HashMap<>();
		// The response is a list of entries, each with an object id and its type-to-assignment
		// pairs. Entries that share an object id are merged into one inner map, and a later pair
		// for the same AnnotationType replaces the earlier one. For example, entries (5, [A→x])
		// and (5, [B→y]) give {5: {A: x, B: y}}. Object ids missing from the response are missing
		// from the result.
		for (ObjIdToAnnotationTypeToAssignmentResponseWrapper objIdToTypeToAssign : resObj.result) {
			// Makes sure an inner map exists before it is fetched on the next step, so the put
			// calls below never run on a missing entry.
			if (!result.containsKey(objIdToTypeToAssign.objId)) {
				result.put(objIdToTypeToAssign.objId, new HashMap<>());
			}
			Map<AnnotationType, AnnotationAssignment> typeToAssign = result.get(objIdToTypeToAssign.objId);
			for (AnnotationTypeToAssignmentResponseWrapper aTypeToAssign : objIdToTypeToAssign.typeToAssignments) {
				typeToAssign.put(aTypeToAssign.type, aTypeToAssign.assignment);
			}
		}
		return result;
	}

	@Override
	public List<AsAnnotationAssignment> getObjectAnnotationAssignments(Collection<Long> objIds, ObjectType objectType)
			throws UserDataException {
		// Sends the same objIds/objectType wrapper as the map variant above. The server's list of
		// AsAnnotationAssignment is returned unchanged, with no regrouping.
		final var reqObject = new GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper(objIds, objectType);
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/objectAnnotationAssignments")
				.requestObject(reqObject)
				.responseType(new TypeReference<List<AsAnnotationAssignment>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public AnnotationValue getAnnotationValueById(Long id) throws UserDataException {
		// Produces a one-entry parameter map like the Map.of calls elsewhere, but through an
		// instance initializer of an anonymous HashMap subclass. A null id still becomes the text
		// "null".
		final var params = new HashMap<String, String>() {
			{
				put("id", String.valueOf(id));
			}
		};
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationValueById")
				.params(params)
				.responseClass(AnnotationValue.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public AnnotationValue getAnnotationValue(Long valueId) throws ServerInterfaceException {
		// Unlike most methods here, this one declares and passes ServerInterfaceException to
		// execute. It is the one-argument overload and maps to "/getAnnotationValue".
		final var params = Map.of("valueId", String.valueOf(valueId));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationValue")
				.params(params)
				.responseClass(AnnotationValue.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServerInterfaceException.class);
	}

	@Override
	public AnnotationValue getAnnotationValue(Long typeId, String value, boolean createIfAbsent)
			throws UserDataException {
		// createIfAbsent is sent as "true" or "false". Map.of throws NullPointerException for a
		// null value before the request is made.
		final var params = Map.of(
				"typeId", String.valueOf(typeId),
				"value", value,
				"createIfAbsent", String.valueOf(createIfAbsent));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationValue2")
				.params(params)
				.responseClass(AnnotationValue.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Collection<String> getSystemValuesByTypeId(Long annotationTypeId) throws UserDataException {
		final var params = Map.of("annotationTypeId", String.valueOf(annotationTypeId));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getSystemValuesByTypeId")
				.params(params)
				.responseType(new TypeReference<Collection<String>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Long createValueForRule(AnnotationValue annotationValue) throws ServerInterfaceException {
		// The AnnotationValue is the request body, and the response is read as a single Long. Like
		// getAnnotationValue(Long), this declares ServerInterfaceException.
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/createValueForRule")
				.requestObject(annotationValue)
				.responseClass(Long.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServerInterfaceException.class);
	}

	@Override
	public void setAnnotationValue(AnnotationValue annotationValue, ObjectReference objectReference)
			throws UserDataException {
		// Wraps one ObjectReference with the value. The collection overload below calls
		// "/setAnnotationValue2" with its own wrapper.
		final var requestObject = new SetAnnotationValueRequestWrapper(annotationValue, objectReference);
		RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/setAnnotationValue").requestObject(requestObject)
				.withUserJWT(jwtAuthData).build().execute(UserDataException.class);
	}

	@Override
	public void setAnnotationValue(AnnotationValue annotationValue, Collection<ObjectReference> objectReferences)
			throws UserDataException {
		final var requestObj = new SetAnnotationValue2RequestWrapper(annotationValue, objectReferences);
		RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/setAnnotationValue2")
				.requestObject(requestObj)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public void removeValues(Long annotationTypeId, Collection<ObjectReference> objectReferences)
			throws UserDataException {
		// The type id and the object references are sent together in one body, so a single request
		// covers all the given references.
		final var reqObj = new RemoveValuesRequestWrapper(annotationTypeId, objectReferences);
		RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/removeValues")
				.requestObject(reqObj)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Map<Long, AnnotationValue> getAnnotationValueForObjectByType(Collection<Long> objIds,
			ObjectType objectType, long annotationTypeId) throws UserDataException {
		// The response is read directly as a map from object id to AnnotationValue, with no local
		// rebuilding like getObjIdToAnnotationTypeToAnnotationAssignment does.
		final var reqObj = new GetAnnotationValueForObjectByTypeRequestWrapper(objIds, objectType, annotationTypeId);
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationValueForObjectByType")
				.requestObject(reqObj)
				.responseType(new TypeReference<Map<Long, AnnotationValue>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public List<AnnotationValue> getAnnotationValuesByType(Long annotationType) throws UserDataException {
		// The Long argument is sent as a string parameter, and the response is deserialized as a
		// List.
		final var params = Map.of("annotationType", String.valueOf(annotationType));
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationValuesByType")
				.params(params)
				.responseType(new TypeReference<List<AnnotationValue>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Collection<AnnotationAssignment> getAnnotationAssignments(ObjectReference objectReference)
			throws UserDataException {
		// The ObjectReference is sent as the request body itself, without a wrapper, unlike
		// getAnnotationAssignmentsForType.
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationAssignments")
				.requestObject(objectReference)
				.responseType(new TypeReference<Collection<AnnotationAssignment>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Collection<AnnotationAssignment> getAnnotationAssignmentsForType(Long typeId,
			ObjectReference objectReference) throws UserDataException {
		// Pairs the type id with the reference so both travel in one body.
		final var reqObj = new GetAnnotationAssignmentsForTypeRequestWrapper(typeId, objectReference);
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationAssignmentsForType")
				.requestObject(reqObj)
				.responseType(new TypeReference<Collection<AnnotationAssignment>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public void removeValue(Long valueId) throws UserDataException {
		// Only the id is sent, as a parameter. Nothing is read from the response.
		final var params = Map.of("valueId", String.valueOf(valueId));
		RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/removeValue")
				.params(params)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}

	@Override
	public Map<Long, Map<AnnotationType, AnnotationValue>> getObjidToTypeIdToAnnotations(Set<Long> objIds,
			ObjectType objectType) throws UserDataException {
		// The wrapper holds the Set of object ids and the object type. The response comes back as
		// a flat list that is regrouped below.
		final var reqObj = new GetObjidToTypeIdToAnnotationsRequestWrapper(objIds, objectType);
		final var resObj = RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getObjidToTypeIdToAnnotations")
				.requestObject(reqObj)
				.responseClass(GetObjidToTypeIdToAnnotationsResponseWrapper.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
		// Rebuild the nested map from the flattened response entries
		final Map<Long, Map<AnnotationType, AnnotationValue>> result = new HashMap<>();
		// Works like the assignment regrouping above: entries with the same object id merge into
		// one inner map, and a repeated AnnotationType keeps the last value. A null result list
		// would make this loop throw NullPointerException.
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
		// The response is read directly as a map from object id to AnnotationAssignment for the
		// one requested annotation type.
		final var reqObj = new GetAnnotationAssignmentForObjectsByTypeRequestWrapper(objIds, objectType, annotationTypeId);
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/getAnnotationAssignmentForObjectsByType")
				.requestObject(reqObj)
				.responseType(new TypeReference<Map<Long, AnnotationAssignment>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);

	}

	@Override
	public void setCost(Long annotationEnumValueId, double cost) throws UserDataException {
		// The cost is formatted with String.valueOf(double), so 2.5 is sent as "2.5", 1e7 as
		// "1.0E7", and NaN as "NaN". The server receives that text unchanged.
		final var params = Map.of(
				"annotationEnumValueId", String.valueOf(annotationEnumValueId),
				"cost", String.valueOf(cost));
		RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(this.getTenantId())
				.path(EJB_URL_PREFIX + "/setCost")
				.params(params)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(UserDataException.class);
	}
}
