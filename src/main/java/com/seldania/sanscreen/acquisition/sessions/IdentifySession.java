/*
 * Remote EJB contract that gets and sets identification data keyed by storage id. That data is a
 * storage IP and volume names, handled one at a time or as a whole id-to-name map; deleteAll
 * clears it.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.seldania.sanscreen.acquisition.identify.AcqIdentifyException;

import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface IdentifySession
{
	/**
	 * The name is built from the interface's class name, so the lookup string follows the
	 * interface if it is renamed or moved.
	 */
	String JNDI_NAME = "java:global/compose/IdentifySessionEJB!" + IdentifySession.class.getName();
	
	///////////////////////////////////////////////////////
	// Storage Identification
	String getStorageIp(String storageId) throws AcqIdentifyException;
	void setStorageIp(String storageId, String ip) throws AcqIdentifyException;
	
	///////////////////////////////////////////////////////
	// Volume Identification
	String getVolumeName(String storageId, String volumeId) throws AcqIdentifyException;
	void setVolumeName(String storageId, String volumeId, String name) throws AcqIdentifyException;
	Map getVolumeIdentifierToName(String storageId) throws AcqIdentifyException;
	void setVolumeIdentifierToName(String storageId, Map id2Name) throws AcqIdentifyException;
	
	///////////////////////////////////////////////////////
	// Admin
	void deleteAll();
}
