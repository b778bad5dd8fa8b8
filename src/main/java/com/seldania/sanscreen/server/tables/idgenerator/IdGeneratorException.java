/*
 * Signals failures in ID generation; ApplicationException with rollback = true makes the EJB
 * container pass it straight to the caller and roll back the current transaction.
 */
package com.seldania.sanscreen.server.tables.idgenerator;

import com.soltevo.oci.platform.common.InternalServerException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class IdGeneratorException extends InternalServerException {
    private static final long serialVersionUID = 1L;
     
    
    public IdGeneratorException(String msg) {
        super(msg);
    }
    
    public IdGeneratorException(String msg, Throwable cause) {
        super(msg, cause);
    }  
}
