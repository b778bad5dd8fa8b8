/*
 * Unchecked InternalServerException type thrown by DRData; the EJB annotation makes the container
 * roll back the transaction when it escapes.
 */
package com.seldania.sanscreen.server.dr.data;

import com.soltevo.oci.platform.common.InternalServerException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class DRDataException extends InternalServerException {
	private static final long serialVersionUID = 1L;
	
	public DRDataException(String msg) {
		super(msg);
	}
	
	public DRDataException(String msg, Throwable t) {
		super(msg, t);
	}
}
