/*
 * Declares the remote EJB contract for managing approves: global approves, approve records and
 * their details, path outages and generic host counts. The lookups come in families keyed by
 * approve, host, violation or path ids, with host-level and path-level variants. Each lookup
 * returns either plain Approve records or ApproveDetails. Every method except getGlobalApproves
 * declares ApproveException.
 */
package com.seldania.sanscreen.server.approve.sessions;

import com.seldania.sanscreen.server.approve.ApproveDetails;
import com.seldania.sanscreen.server.approve.ApproveException;
import com.seldania.sanscreen.server.approve.GlobalApprove;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;

import javax.ejb.Remote;

@Remote
public interface ApproveSession {
    /**
     * JNDI name under which clients look up the session bean; it has to match the name of the
     * deployed bean.
     */
    static final String JNDI_NAME =
            "java:global/compose/ApproveSessionEJB!com.seldania.sanscreen.server.approve.sessions.ApproveSession";

    GlobalApprove[] getGlobalApproves();

    void disableAllGlobalApproves() throws ApproveException;

    void setGlobalApproves( GlobalApprove[] globalApproves ) throws ApproveException;

    String[] getVolumeTypes() throws ApproveException;

    void dismissPathOutage( Long[] hostApprovesIds ) throws ApproveException;

    ApproveDetails[] getPathOutageOfGlobalApprove( Long[] approveIds ) throws ApproveException;

    Approve[] getApprovesByApproveIds( Long[] approveIds ) throws ApproveException;

    Approve[] getHostApprovesByHostIds( Long[] hostIds ) throws ApproveException;

    Approve[] getHostApprovesByViolationIds( Long[] violationIds ) throws ApproveException;

    Approve[] getHostApprovesByPathIds( Long[] pathIds ) throws ApproveException;

    Approve[] getPathApprovesByViolationIds( Long[] violationIds ) throws ApproveException;

    Approve[] getPathApprovesByPathIds( Long[] pathIds ) throws ApproveException;

    ApproveDetails[] getApproveDetailsByApproveIds( Long[] approveIds ) throws ApproveException;

    ApproveDetails[] getHostApproveDetailsByHostIds( Long[] hostIds ) throws ApproveException;

    ApproveDetails[] getHostApproveDetailsByViolationIds( Long[] violationIds ) throws ApproveException;

    ApproveDetails[] getHostApproveDetailsByPathIds( Long[] pathIds ) throws ApproveException;

    ApproveDetails[] getPathApproveDetailsByViolationIds( Long[] violationIds ) throws ApproveException;

    ApproveDetails[] getPathApproveDetailsByPathIds( Long[] pathIds ) throws ApproveException;

    /**
     * removeApproves and setApproves write approve records, while the get methods above only take
     * ids and return records.
     */
    void removeApproves( Long[] approveIds ) throws ApproveException;

    void setApproves( Approve[] approves ) throws ApproveException;

    void createAutoPolicy() throws ApproveException;

    /**
     * Both generic host queries return an int count, not host records.
     */
    int getGenericHostsByPathIds( Long[] pathIds ) throws ApproveException;

    int getGenericHostsByViolationIds( Long[] violationIds ) throws ApproveException;
}
