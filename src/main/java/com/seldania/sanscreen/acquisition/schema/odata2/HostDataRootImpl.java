/*
 * Implements HostDataRoot on top of OData2RootXMLNode, holding an FsHosts map that is created when
 * the object is built. Both factories build FsHost nodes with this root passed as their parent.
 * Marshalling writes the superclass's children first, then every host in the map, so the hosts
 * always follow the inherited content.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class HostDataRootImpl extends OData2RootXMLNode implements HostDataRoot {

    FsHosts hosts = new FsHosts(this);

    /**
     * The body is empty, so this root never reports an integrity error.
     */
    @Override
    public void checkIntegrity() throws IntegrityException {
    }

    @Override
    public FsHosts getHosts() {
        return hosts;
    }

    public HostDataRootImpl(long originatorID, String originatorType, String dataSourceName) throws SchemaException {
        super(originatorID, originatorType, dataSourceName);
    }

    @Override
    public FsHost createFileSystemUtilizationHost(String ip, long updateTime) throws SchemaException {
        return new FsHost(ip, updateTime, this);
    }

    @Override
    public FsHost createFileSystemUtilizationHost(String ip, String hostname, long updateTime) throws SchemaException {
        return new FsHost(ip, hostname, updateTime, this);
    }


    @Override
    protected void doMarshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.doMarshallChildren(writer, tabs);
        addAllChildren(writer, hosts.values(), tabs);
    }

}
