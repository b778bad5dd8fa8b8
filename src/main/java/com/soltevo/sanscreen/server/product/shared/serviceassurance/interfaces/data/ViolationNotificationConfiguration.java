/*
 * Holds one severity threshold for each of three notification channels, SNMP, syslog and email,
 * fixed at construction. A channel counts as enabled when its threshold is anything other than
 * NONE, and equality compares the three thresholds by identity.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import java.io.Serializable;

public class ViolationNotificationConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ViolationSeverityThreshold snmpThreshold;
	private final ViolationSeverityThreshold syslogThreshold;
	private final ViolationSeverityThreshold emailThreshold;
	
	/**
	 * Parameters come in email, syslog, snmp order, the reverse of the field declarations, so
	 * callers must pass the email threshold first.
	 */
	public ViolationNotificationConfiguration(ViolationSeverityThreshold pemailThreshold,ViolationSeverityThreshold psyslogThreshold,ViolationSeverityThreshold psnmpThreshold) {
		this.snmpThreshold = psnmpThreshold;
		this.syslogThreshold = psyslogThreshold;
		this.emailThreshold = pemailThreshold;
	}
	
	/**
	 * Yields a configuration with every channel disabled, since all three thresholds are NONE.
	 */
	@SuppressWarnings("unused")
	private ViolationNotificationConfiguration() {
		this.snmpThreshold = ViolationSeverityThreshold.NONE;
		this.syslogThreshold = ViolationSeverityThreshold.NONE;
		this.emailThreshold = ViolationSeverityThreshold.NONE;
	}

	public boolean isSnmpEnabled() {
		// A null threshold also counts as enabled, because only NONE is excluded; the same holds
		// for syslog and email.
		return snmpThreshold != ViolationSeverityThreshold.NONE;
	}
	
	public ViolationSeverityThreshold getSnmpThreshold() {
		return snmpThreshold;
	}

	public boolean isSyslogEnabled() {
		return syslogThreshold != ViolationSeverityThreshold.NONE;
	}
	
	public ViolationSeverityThreshold getSyslogThreshold() {
		return syslogThreshold;
	}

	public boolean isEmailEnabled() {
		return emailThreshold != ViolationSeverityThreshold.NONE;
	}
	
	public ViolationSeverityThreshold getEmailThreshold() {
		return emailThreshold;
	}
	
	 // Object APIs
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViolationNotificationConfiguration that = (ViolationNotificationConfiguration) o;
        return emailThreshold == that.emailThreshold &&
                snmpThreshold == that.snmpThreshold &&
                syslogThreshold == that.syslogThreshold;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on each threshold directly, so a configuration built with a null
        // threshold throws NullPointerException here, while equals still works.
        int result = snmpThreshold.hashCode();
        result = 31 * result + syslogThreshold.hashCode();
        result = 31 * result + emailThreshold.hashCode();
        return result;
    }
	
}
