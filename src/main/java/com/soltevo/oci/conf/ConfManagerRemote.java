/*
 * EJB remote view of ConfManager, with the JNDI name clients use to look it up.
 */
package com.soltevo.oci.conf;

import javax.ejb.Remote;

@Remote
public interface ConfManagerRemote extends ConfManager {
	String JNDI_NAME = "java:global/compose/ConfManagerBean!com.soltevo.oci.conf.ConfManagerRemote";
}
