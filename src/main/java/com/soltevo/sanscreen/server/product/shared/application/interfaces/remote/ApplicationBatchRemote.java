/*
 * Remote EJB contract for bulk writes of applications and of application-to-object relationships,
 * each given as an array, with failures reported as ServerInterfaceException. JNDI_NAME is the
 * global lookup name of the implementing bean.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationSetData;
import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationToObjectRelationship;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import javax.ejb.Remote;

@Remote
public
interface ApplicationBatchRemote {
    String JNDI_NAME = "java:global/compose/ApplicationBatchBean!com.soltevo.sanscreen.server.product.shared.application.interfaces.remote.ApplicationBatchRemote";

    void setApplications(ApplicationSetData[] applications) throws ServerInterfaceException;
    void setApplicationRelationships(ApplicationToObjectRelationship[] relationships) throws ServerInterfaceException;
}
