package com.seldania.sanscreen.server.interfaces.data;

/**
 * Technology type is used when an element not expected to have more than one technology maps to another element
 * (e.g. host to storage) that may have more than one technology. Technology specifies which technology should
 * be expected and returned.
 */
public enum TechnologyType {
    /**
     * GENERIC and UNKNOWN are distinct values. Constants are serialized by name.
     */
    FC, FCP, FCOE, FCIP, ISCSI, CIFS, NFS, NAS, GENERIC, UNKNOWN
}
