/*
 * An acquisition-unit exception that outside code can only build with a message, since the
 * no-argument constructor is private.
 */
package com.seldania.sanscreen.acquisition.sessions;

// Name was not unique
public class DuplicateDataSourceNameException extends AcquisitionUnitException {
    private static final long serialVersionUID = 2652249632765002774L;

    private DuplicateDataSourceNameException() {
    	super();
    }
    
    public DuplicateDataSourceNameException(String message) {
        super(message);
    }
}
