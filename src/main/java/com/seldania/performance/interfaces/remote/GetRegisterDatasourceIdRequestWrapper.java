/*
 * Bundles the three arguments of getRegisterDatasourceId into one request object. The no-argument
 * constructor leaves the fields at null, null and 0.
 */
package com.seldania.performance.interfaces.remote;

class GetRegisterDatasourceIdRequestWrapper {
    String pckg;
    String key;
    long leaseTime;

    public GetRegisterDatasourceIdRequestWrapper(){}

    public GetRegisterDatasourceIdRequestWrapper(String pckg, String key, long leaseTime) {
        this.pckg = pckg;
        this.key = key;
        this.leaseTime = leaseTime;
    }
}
