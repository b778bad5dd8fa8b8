/*
 * Root contract exposing the FsHosts map and two FsHost factories, with or without a hostname,
 * both taking an update time.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public interface HostDataRoot extends OData2Root{

    FsHosts getHosts();

    FsHost createFileSystemUtilizationHost(String ip, long updateTime)
        throws SchemaException;
    FsHost createFileSystemUtilizationHost(String ip, String hostname, long updateTime)
        throws SchemaException;

}
