/*
 * A remote EJB contract, found by JNDI_NAME, for reading and changing the syslog facility, host
 * and enabled flag. setConfiguration sets all three at once, in facility, host, enabled order.
 */
package com.soltevo.sanscreen.server.framework.notification.syslog;

import javax.ejb.Remote;

@Remote
public interface SyslogConfigurationRemote {
    static final String JNDI_NAME = "java:global/compose/SyslogConfigurationBean!com.soltevo.sanscreen.server.framework.notification.syslog.SyslogConfigurationRemote";

    void setConfiguration(String facility, String syslogHost, boolean syslogEnabled);

    String getFacility();

    String getSyslogHost();

    boolean isSyslogEnabled();
}
