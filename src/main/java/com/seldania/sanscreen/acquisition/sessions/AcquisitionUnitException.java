/*
 * A checked exception, declared by many remote client methods, that carries an optional message
 * and cause.
 */
package com.seldania.sanscreen.acquisition.sessions;

public class AcquisitionUnitException extends Exception {
	public AcquisitionUnitException(){
    	super();
    }

    public  AcquisitionUnitException(final String s){
    	super(s);
    }
    
    public AcquisitionUnitException(String s, Throwable ex){
        super(s,ex);
    }
    @Override
    public String getMessage(){
        return super.getMessage();
    }
}
