/*
 * Carries the six arguments of getVolumeMapAndMaskByZoneId as one object; the client fills it
 * through the full constructor, copying each value unchanged, and passes it to RmiHttpClient as
 * the request object.
 */
package com.soltevo.oci.inventory.remote;

class GetVolumeMapAndMaskByZoneIdRequestWrapper {
    Long zoneId;
    String filter;
    String sortField;
    boolean isDesc;
    int limit;
    int offset;

    public GetVolumeMapAndMaskByZoneIdRequestWrapper() {
    }

    public GetVolumeMapAndMaskByZoneIdRequestWrapper(Long zoneId, String filter, String sortField, boolean isDesc, int limit, int offset) {
        this.zoneId = zoneId;
        this.filter = filter;
        this.sortField = sortField;
        this.isDesc = isDesc;
        this.limit = limit;
        this.offset = offset;
    }
}
