/*
 * Remote EJB contract, found under JNDI_NAME, that returns the known data source versions as an
 * array and may fail with RemoteException.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceVersion;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface DataSourceVersionsSession
{
    static final String JNDI_NAME = "java:global/compose/DataSourceVersionsSessionEJB!com.seldania.sanscreen.acquisition.sessions.DataSourceVersionsSession";
	
    DataSourceVersion[] getDataSourceVersions() throws RemoteException;
}
