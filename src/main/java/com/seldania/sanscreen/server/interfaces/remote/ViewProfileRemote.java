/*
 * Declares the remote EJB contract through which clients create, update, remove and list view
 * profiles, found under the global JNDI name below.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.viewprofile.ViewProfile;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface ViewProfileRemote {
	String JNDI_NAME = "java:global/compose/ViewProfileBean"
		+ "!com.seldania.sanscreen.server.interfaces.remote"
		+ ".ViewProfileRemote";

	/**
	 * Yields a long id, the same key type that removal and lookup by id take.
	 */
	long createViewProfile(ViewProfile vp);
	void removeViewProfile(long vpId);
	void updateViewProfile(ViewProfile vp);
	ViewProfile getViewProfileById(long vpId);
	List<ViewProfile> getAllViewProfiles();
	List<ViewProfile> getGlobalViewProfiles();
	List<ViewProfile> getViewProfilesByOwnerNonGlobal(String ownerId);
	Long getViewProfileUpdateTime();
}
