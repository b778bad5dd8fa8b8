/*
 * Enumerates ten technology type constants in a fixed declaration order.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public enum TechnologyType {
    FC,
    FCP,
    FCOE,
    FCIP,
    ISCSI,
    CIFS,
    NFS,
    NAS,
    GENERIC,
    UNKNOWN
}
