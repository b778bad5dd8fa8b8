/*
 * Holds a host's WWPN nodes in a NodeMap keyed by host key plus WWPN; add returns true only when
 * put returns null for that key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcHostWWPNs extends NodeMap<IbmSvcHost, IbmSvcHostWWPN.Key, IbmSvcHostWWPN> {

    IbmSvcHostWWPNs(IbmSvcHost parentIbmSvcHost) {
        super(parentIbmSvcHost);
    }

    @Override
    public boolean add(IbmSvcHostWWPN ibmSvcHostWWPN) {
        return put(ibmSvcHostWWPN.getKey(), ibmSvcHostWWPN) == null;
    }
}
