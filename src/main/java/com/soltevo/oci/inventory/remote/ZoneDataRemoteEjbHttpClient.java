/*
 * Exposes eight remote zone and zone-member lookups over HTTP, each sending a collection of Long
 * ids and decoding the reply into zone or zone-member objects, raw per-id field maps, or id-keyed
 * groupings of lists. Every method builds a one-off RmiHttpClient from the facade's base URL and
 * tenant id, the path EJB_URL_PREFIX plus its own name, the id collection with its declared
 * element type, and the JWT last set through setUserJWT. No state is kept besides that token,
 * which stays null until it is set.
 */
package com.soltevo.oci.inventory.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.inventory.ZoneMemberObject;
import com.soltevo.oci.inventory.ZoneObject;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.Map;

public class ZoneDataRemoteEjbHttpClient extends RmiHttpFacade {
    /**
     * Joined with a slash and the method name, for example
     * /compose/rest/ejb/ZoneDataRemote/getAllZonesBySwitchIds.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ZoneDataRemote";
    /**
     * Read at call time rather than captured, so every request after setUserJWT carries the new
     * value, and requests made before it pass null to withUserJWT.
     */
    private String jwtAuthData = null;

    public ZoneDataRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {

        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this to allow chaining straight after the constructor.
     */
    public ZoneDataRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Typed as Collection, unlike the List-taking methods, and the element descriptor sent
     * alongside uses Collection.class to match; a Set of ids can be passed here but not to
     * getAllZoneObjects.
     */
    public Map<Long, Map<String, Object>>
    getAllZoneObjectsData(java.util.Collection<Long> objectIds) throws Exception
    {
        // collectionType comes from RmiHttpFacade and describes the request as a collection of
        // Long, since the erased objectIds reference cannot carry its element type at runtime.
        return RmiHttpClient.<Map<Long, Map<String, Object>>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZoneObjectsData")
                .requestObject(objectIds, collectionType(java.util.Collection.class, Long.class))
                .responseType(new TypeReference<Map<Long, Map<String, Object>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public java.util.List<ZoneObject>
    getAllZoneObjects(java.util.List<Long> objectIds) throws Exception
    {
        return RmiHttpClient.<java.util.List<ZoneObject>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZoneObjects")
                .requestObject(objectIds, collectionType(java.util.List.class, Long.class))
                .responseType(new TypeReference<java.util.List<ZoneObject>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public Map<Long, java.util.List<ZoneObject>>
    getAllZoneObjectsByFabricIds(java.util.List<Long> objectIds) throws Exception
    {
        // The reply is a map whose Long keys group ZoneObject lists; the TypeReference lets
        // Jackson convert each map key to Long and each list element to ZoneObject instead of
        // leaving generic maps.
        return RmiHttpClient.<Map<Long, java.util.List<ZoneObject>>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZoneObjectsByFabricIds")
                .requestObject(objectIds, collectionType(java.util.List.class, Long.class))
                .responseType(new TypeReference<Map<Long, java.util.List<ZoneObject>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public Map<Long, java.util.List<ZoneObject>>
    getAllZonesByDeviceIds(java.util.List<Long> objectIds) throws Exception
    {
        return RmiHttpClient.<Map<Long, java.util.List<ZoneObject>>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZonesByDeviceIds")
                .requestObject(objectIds, collectionType(java.util.List.class, Long.class))
                .responseType(new TypeReference<Map<Long, java.util.List<ZoneObject>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public Map<Long, java.util.List<ZoneObject>>
    getAllZonesBySwitchIds(java.util.List<Long> objectIds) throws Exception
    {
        return RmiHttpClient.<Map<Long, java.util.List<ZoneObject>>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZonesBySwitchIds")
                .requestObject(objectIds, collectionType(java.util.List.class, Long.class))
                .responseType(new TypeReference<Map<Long, java.util.List<ZoneObject>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    /**
     * Same Collection-typed request as getAllZoneObjectsData but on the member path; the map
     * values are untyped field maps, not ZoneMemberObject instances.
     */
    public Map<Long, Map<String, Object>>
    getAllZoneMemberObjectsData(java.util.Collection<Long> objectIds) throws Exception
    {
        return RmiHttpClient.<Map<Long, Map<String, Object>>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZoneMemberObjectsData")
                .requestObject(objectIds, collectionType(java.util.Collection.class, Long.class))
                .responseType(new TypeReference<Map<Long, Map<String, Object>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public java.util.List<ZoneMemberObject>
    getAllZoneMemberObjects(java.util.List<Long> objectIds) throws Exception
    {
        return RmiHttpClient.<java.util.List<ZoneMemberObject>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZoneMemberObjects")
                .requestObject(objectIds, collectionType(java.util.List.class, Long.class))
                .responseType(new TypeReference<java.util.List<ZoneMemberObject>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    /**
     * The only method whose parameter is named zoneIds; it is sent exactly like the others, as a
     * List of Long.
     */
    public Map<Long, java.util.List<ZoneMemberObject>>
    getAllZonesMembersByZoneIds(java.util.List<Long> zoneIds) throws Exception
    {
        // execute is given Exception.class, matching the throws clause that every method here
        // declares.
        return RmiHttpClient.<Map<Long, java.util.List<ZoneMemberObject>>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllZonesMembersByZoneIds")
                .requestObject(zoneIds, collectionType(java.util.List.class, Long.class))
                .responseType(new TypeReference<Map<Long, java.util.List<ZoneMemberObject>>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }
}
