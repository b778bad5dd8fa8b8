/*
 * Checked exception for snapshot load or persistence failures. Its annotation makes the EJB
 * container roll back the transaction and pass the exception to the caller unwrapped.
 */
package com.seldania.sanscreen.server.hostvirtualization.data;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class HvDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public HvDataException(String msg){
		super(msg);
	}

	public HvDataException(String msg, Throwable t){
		super(msg, t);
	}
}
