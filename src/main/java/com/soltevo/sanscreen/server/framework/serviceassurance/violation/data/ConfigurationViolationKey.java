/*
 * Key for configuration violations that records the violation class for the superclass and a
 * violation type string. equals and hashCode use only the type, so keys built for different
 * violation classes with the same type compare equal and hash alike. Two keys with null types also
 * match.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.data;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public abstract class ConfigurationViolationKey<T extends ConfigurationViolation> extends Key<T> {
	private String violationType;

	protected ConfigurationViolationKey(Class<T> violationClass, String violationType) {
		super(violationClass);
		this.violationType = violationType;
	}

	public String getViolationType() {
		return violationType;
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigurationViolationKey)) return false;
        
        ConfigurationViolationKey that = (ConfigurationViolationKey) o;
        
        if (violationType != null ? !violationType.equals(that.violationType) : that.violationType != null)
           return false;
        return true;
    }

    @Override
    public int hashCode() {
        return (violationType != null ? violationType.hashCode() : 0);
    }
}
