/*
 * Read-only contract that TransientViolation fulfils: accessors for a violation's type, severity,
 * policy data, times and descriptions, builders for the matching ViolationReference and
 * PolicyReference, and a test of whether a given data object is its target.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

/**
 * Common model class that uniformly represents a policy violation.
 *
 */
public interface Violation {
	
	Long getId();
	
	String getViolationType();
	
	ViolationSeverity getViolationSeverity();
	
	String getPolicyLevel();
	
	Long getPolicyId();
	
    long getViolationStartTime();
    
    long getViolationEndTime();
    
    String getElementDescription();
    
    String getViolationDescription();

    ViolationReference getViolationReference();
    
    PolicyReference getPolicyReference();
    
    boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId);
	
}
