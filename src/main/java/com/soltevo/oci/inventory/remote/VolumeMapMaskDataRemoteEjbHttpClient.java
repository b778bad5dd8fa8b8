/*
 * Calls six remote volume map-and-mask lookups over HTTP, each keyed by a different kind of id
 * (volume, storage, source, virtual machine, path, zone) and each returning one
 * InventoryQueryResults of VolumeMapMask. Every method packs its id plus filter, sort field, sort
 * direction, limit and offset into a matching package-private wrapper, then builds a one-off
 * RmiHttpClient aimed at EJB_URL_PREFIX followed by the method's own name. The server base URL and
 * tenant id come from the RmiHttpFacade constructor, and the optional JWT set by setUserJWT is
 * attached to every later request made through the same instance.
 */
package com.soltevo.oci.inventory.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.inventory.InventoryQueryResults;
import com.soltevo.oci.inventory.VolumeMapMask;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

public class VolumeMapMaskDataRemoteEjbHttpClient extends RmiHttpFacade {
    /**
     * Each request path is this prefix plus a slash and the method name, for example
     * /compose/rest/ejb/VolumeMapMaskDataRemote/getVolumeMapAndMaskByZoneId.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/VolumeMapMaskDataRemote";
    /**
     * Starts as null and is read on every call rather than captured at construction, so setUserJWT
     * changes the token for all requests made afterwards through this instance.
     */
    private String jwtAuthData = null;

    public VolumeMapMaskDataRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {

        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set in the same expression as construction, for example new
     * VolumeMapMaskDataRemoteEjbHttpClient(url, tenant).setUserJWT(token).
     */
    public VolumeMapMaskDataRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public InventoryQueryResults<VolumeMapMask>
    getVolumeMapAndMaskByVolumeId(Long volumeId, java.lang.String filter, String sortField, boolean isDesc, int limit, int offset) throws Exception
    {
        // Arguments are forwarded untouched; this side does no range check on limit or offset and
        // no null check on the id.
        var reqObj = new GetVolumeMapAndMaskByVolumeIdRequestWrapper(volumeId, filter, sortField, isDesc, limit, offset);
        // The anonymous TypeReference subclass passed to responseType keeps the full generic type
        // InventoryQueryResults<VolumeMapMask> at runtime, which erasure would otherwise drop, so
        // Jackson can deserialize the reply into typed elements. A fresh client is built per call
        // from the current facade settings and token.
        return RmiHttpClient.<InventoryQueryResults<VolumeMapMask>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getVolumeMapAndMaskByVolumeId")
                .requestObject(reqObj)
                .responseType(new TypeReference<InventoryQueryResults<VolumeMapMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public InventoryQueryResults<VolumeMapMask>
    getVolumeMapAndMaskByStorageId(Long storageId, java.lang.String filter, String sortField, boolean isDesc, int limit, int offset) throws Exception
    {
        var reqObj = new GetVolumeMapAndMaskByStorageIdRequestWrapper(storageId, filter, sortField, isDesc, limit, offset);
        // Same request shape as the volume-id lookup; only the wrapper type and the path suffix
        // differ, and the path suffix names the remote method that is called.
        return RmiHttpClient.<InventoryQueryResults<VolumeMapMask>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getVolumeMapAndMaskByStorageId")
                .requestObject(reqObj)
                .responseType(new TypeReference<InventoryQueryResults<VolumeMapMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public InventoryQueryResults<VolumeMapMask>
    getVolumeMapAndMaskBySourceId(Long sourceId, java.lang.String filter, String sortField, boolean isDesc, int limit, int offset) throws Exception
    {
        var reqObj = new GetVolumeMapAndMaskBySourceIdRequestWrapper(sourceId, filter, sortField, isDesc, limit, offset);
        return RmiHttpClient.<InventoryQueryResults<VolumeMapMask>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getVolumeMapAndMaskBySourceId")
                .requestObject(reqObj)
                .responseType(new TypeReference<InventoryQueryResults<VolumeMapMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public InventoryQueryResults<VolumeMapMask>
    getVolumeMapAndMaskByVirtualMachineId(Long vmId, java.lang.String filter, String sortField, boolean isDesc, int limit, int offset) throws Exception
    {
        var reqObj = new GetVolumeMapAndMaskByVirtualMachineIdRequestWrapper(vmId, filter, sortField, isDesc, limit, offset);
        return RmiHttpClient.<InventoryQueryResults<VolumeMapMask>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getVolumeMapAndMaskByVirtualMachineId")
                .requestObject(reqObj)
                .responseType(new TypeReference<InventoryQueryResults<VolumeMapMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public InventoryQueryResults<VolumeMapMask>
    getVolumeMapAndMaskByPathId(Long pathId, java.lang.String filter, String sortField, boolean isDesc, int limit, int offset) throws Exception
    {
        var reqObj = new GetVolumeMapAndMaskByPathIdRequestWrapper(pathId, filter, sortField, isDesc, limit, offset);
        return RmiHttpClient.<InventoryQueryResults<VolumeMapMask>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getVolumeMapAndMaskByPathId")
                .requestObject(reqObj)
                .responseType(new TypeReference<InventoryQueryResults<VolumeMapMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

    public InventoryQueryResults<VolumeMapMask>
    getVolumeMapAndMaskByZoneId(Long zoneId, java.lang.String filter, String sortField, boolean isDesc, int limit, int offset) throws Exception
    {
        var reqObj = new GetVolumeMapAndMaskByZoneIdRequestWrapper(zoneId, filter, sortField, isDesc, limit, offset);
        // execute is given Exception.class, matching the throws clause that every method here
        // declares.
        return RmiHttpClient.<InventoryQueryResults<VolumeMapMask>> builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getVolumeMapAndMaskByZoneId")
                .requestObject(reqObj)
                .responseType(new TypeReference<InventoryQueryResults<VolumeMapMask>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }
}
