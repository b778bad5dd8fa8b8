/*
 * Remote EJB contract that reports Elasticsearch cluster information and a list of per-node
 * information. Both methods declare SearchInterfaceException.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.soltevo.oci.es.admin.data.ElasticClusterInfo;
import com.soltevo.oci.es.admin.data.ElasticNodeInfo;
import com.soltevo.sanscreen.search.interfaces.data.SearchInterfaceException;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SearchAdminRemote {
    /**
     * JNDI name clients use to look up the implementing bean.
     */
    String JNDI_NAME = "java:global/compose/SearchAdminBean!com.soltevo.sanscreen.search.interfaces.remote.SearchAdminRemote";

    /**
     * @return ElasticClusterInfo
     * @throws SearchInterfaceException
     */
    ElasticClusterInfo getClusterInfo() throws SearchInterfaceException;

    /**
     * @return List<ElasticNodeInfo>
     * @throws SearchInterfaceException
     */
    List<ElasticNodeInfo> getNodesInfo() throws SearchInterfaceException;

}
