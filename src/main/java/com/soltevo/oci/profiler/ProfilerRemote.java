/*
 * Remote EJB contract, found under JNDI_NAME, through which callers pass a category and arbitrary
 * data to log.
 */
package com.soltevo.oci.profiler;

import javax.ejb.Remote;

@Remote
public interface ProfilerRemote {
    public static final String JNDI_NAME = "java:global/compose/ProfilerBean!com.soltevo.oci.profiler.ProfilerRemote";

    public void log(String category, Object data);
}
