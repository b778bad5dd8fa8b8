/*
 * Remote contract for reading analysis data as strings, by object type and id or by internal id,
 * limited by a fields string, and for dumping an id's data to a location.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;

import javax.ejb.Remote;

@Remote
public interface PrelertToolsRemote {

	final public static String JNDI_NAME = "java:global/compose/PrelertToolsBean!com.soltevo.oci.performance.analytics.prelert.PrelertToolsRemote";
	
	Collection<String> getPrelertData(ObjectType objectType, long objectId, String fields) throws Exception;
	Collection<String> getPrelertData(long id, String fields) throws Exception;
	
	String dumpPrelertData(long id, String location) throws Exception;
	
}
