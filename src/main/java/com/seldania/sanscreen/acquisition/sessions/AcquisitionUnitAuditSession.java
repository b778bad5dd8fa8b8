/*
 * Remote EJB contract, found through JNDI_NAME, for reading an acquisition unit's audit records by
 * unit name and deleting them.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitAudit;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface AcquisitionUnitAuditSession
{
static final String JNDI_NAME = "java:global/compose/AcquisitionUnitAuditSessionEJB!com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitAuditSession";
	

/**
 * Deletion is keyed by a numeric id, while the read method below is keyed by the unit name.
 */
void removeAllAudit(long id) throws AcquisitionUnitException;

List<AcquisitionUnitAudit> getAcquisitionUnitAudits(String AcquisitionUnitName) throws AcquisitionUnitException;


}
