/*
 * Bundles the five arguments of isRegistered into one request object for the HTTP call. The
 * no-argument constructor leaves the strings null and the longs 0.
 */
package com.seldania.performance.interfaces.remote;

class IsRegisteredRequestWrapper {
    String pckg;
    String key;
    long datasourceId;
    long leaseTime;
    long sampleTime;

    public IsRegisteredRequestWrapper(){}

    public IsRegisteredRequestWrapper(String pckg, String key, long datasourceId, long leaseTime, long sampleTime) {
        this.pckg = pckg;
        this.key = key;
        this.datasourceId = datasourceId;
        this.leaseTime = leaseTime;
        this.sampleTime = sampleTime;
    }
}
