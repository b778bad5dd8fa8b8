package com.seldania.sanscreen.acquisition.datasource.smis;

/**
 * Interface for exposing the capabilities of a given SMI-S connection.  All these capabilities are reflective of the
 * functionality exposed by the SMI-S provider, not the storage device itself.  The storage device itself may actually
 * have a given capability but if the SMI-S provider does not support it an exception will occur when calling the
 * related functions.
 *
 */
@Deprecated
public interface Capabilities {
}
