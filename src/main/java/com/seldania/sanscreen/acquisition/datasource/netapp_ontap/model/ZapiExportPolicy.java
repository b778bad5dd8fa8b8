/*
 * Holds one export policy of a cluster as a child of ZapiCluster, identified by its numeric id
 * alone. checkIntegrity requires the id, and getKey1 and toString return the key built from it.
 * setId passes the old and new ids to checkKeyAssign before storing; name and vServer are plain
 * attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiExportPolicy extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    private Long id;  // key

    @NodeAttribute
    private String name;

    @NodeAttribute
    private String vServer;

    /**
     * Package-private, with the owning cluster as parent.
     */
    ZapiExportPolicy(final ZapiCluster parent) {
        super(ZapiExportPolicy.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(id, "id");
    }

    @Override
    public String getKey1() {
        return getKey(this, id);
    }

    @Override
    public String toString() {

        return getKey1();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        checkKeyAssign("id", this.id, id);
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVServer() {
        return vServer;
    }

    public void setVServer(String vServer) {
        this.vServer = vServer;
    }

}
