/*
 * Remote contract through which the start and the completion of a package poll are reported, each
 * with the Schema it applies to and a status object. Failures surface as ServerInterfaceException.
 */
package com.soltevo.oci.platform.acq.interfaces.remote;

import com.soltevo.oci.platform.acq.interfaces.data.PackagePollCompleteStatus;
import com.soltevo.oci.platform.acq.interfaces.data.PackagePollStartStatus;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.util.Schema;

import javax.ejb.Remote;

@Remote
public interface AcquisitionStatusRemote {

	/**
	 * Interface fields are implicitly public static final, so this lookup name is a constant like
	 * the ones on the other remote interfaces.
	 */
	String JNDI_NAME = "java:global/compose/AcquisitionStatusBean!com.soltevo.oci.platform.acq.interfaces.remote.AcquisitionStatusRemote";
	
	void packageCompleted(final Schema schema, final PackagePollCompleteStatus status) throws ServerInterfaceException;
	void packageStarted(final Schema schema, final PackagePollStartStatus status) throws ServerInterfaceException;
}
