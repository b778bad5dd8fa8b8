/*
 * Exception whose only constructor takes a name; getDataSourceName reads that name back through
 * getMessage, and as an application exception it triggers rollback.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class VendorModelNotFoundException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public VendorModelNotFoundException(String name) {
        super(name);
    }
    
    public String getDataSourceName() {
    	return getMessage();
    }
}
