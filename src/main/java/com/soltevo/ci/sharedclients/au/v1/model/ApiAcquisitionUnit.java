/*
 * Holds one acquisition unit as plain public fields, set and read directly by whatever code builds
 * or maps it. Every scalar is kept as a String, and toString gives a readable dump of all of them.
 */
package com.soltevo.ci.sharedclients.au.v1.model;

import com.google.common.base.MoreObjects;

import java.util.List;

public class ApiAcquisitionUnit {
    public String  id;
    public String  name ;
    public String  uuid ;
    public String  ip ;
    public String  status;
    public String  type ;
    public String  leasePeriod;
    public String  nextLeaseRenewal;
    public String  publicKey;
    public String  restartRequestTime;
    public String  restartTimeout;
    public String  lastReported;
    public String  os;
    public String  certRevoked;
    public String  certExpiredTime;
    public String  dataSourceCountForAu;
    public String  auVersion;
    public String  tenantId;
    /**
     * When this object is printed, the list shows each element through ApiAuAttribute's own
     * toString, and a null list prints as null.
     */
    public List<ApiAuAttribute> attributes;

    @Override
    public String toString() {
        // Guava's helper prints SimpleClassName{id=..., name=..., ...} in the order the fields are
        // added. Null fields show as =null because omitNullValues is not called, so a unit with
        // only id "7" set shows id=7, name=null and so on.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("uuid", uuid)
                .add("ip", ip)
                .add("status", status)
                .add("type", type)
                .add("leasePeriod", leasePeriod)
                .add("nextLeaseRenewal", nextLeaseRenewal)
                .add("publicKey", publicKey)
                .add("restartRequestTime", restartRequestTime)
                .add("restartTimeout", restartTimeout)
                .add("lastReported", lastReported)
                .add("os", os)
                .add("certRevoked", certRevoked)
                .add("certExpiredTime", certExpiredTime)
                .add("dataSourceCountForAu", dataSourceCountForAu)
                .add("auVersion", auVersion)
                .add("tenantId", tenantId)
                .add("attributes", attributes)
                .toString();

    }
}
