/*
 * Remote EJB view with one call that takes a user, an object type with a set of ids, and raw file
 * bytes with a file name, returns a String, and may throw AsupException.
 */
package com.soltevo.sanscreen.serverquery.asup.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface AsupQueryRemote {

    public static final String JNDI_NAME =  "java:global/compose/AsupQueryBean!com.soltevo.sanscreen.serverquery.asup.remote.AsupQueryRemote";
    
    public String getAsupRecording(String user, String coi, String file_to_upload, ObjectType objType, Set<Long> objIds, byte[] fileData, String fileName) throws AsupException;

}
