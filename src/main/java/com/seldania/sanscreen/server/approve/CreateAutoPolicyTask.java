/*
 * Derives automatic approve policies from the rows already in the approve table, all on the
 * transaction's connection. run requires every global policy type to be disabled, rewrites some
 * host-port redundancy values, then for the Storage and Tape device types picks the most common
 * approve setting, stores it as GLOBAL_APPROVE_* parameters and deletes the approve rows that
 * match it. Next, each host whose rows at endtime 5000000000000 form a single setting is collapsed
 * to one row. Finally a RunServerTask runs in the same transaction context and its result is
 * returned.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.platform.common.table.TableResultParser;
import com.soltevo.oci.platform.common.table.TableResultParserDefault;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.RunServerTask;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.UpdateTaskExecute;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateAutoPolicyTask extends UpdateTask
{
    private static final long serialVersionUID = 1L;

    public CreateAutoPolicyTask(String originatorName) throws UpdateTaskException
    {
        super(originatorName, RUN_AUTO_POLICY_ORIGIN_ID);
    }

    @Override
    protected String getAuditCategory()
    {
        return null;
    }

    @Override
    public boolean run(TransactionContext transactionContext) throws UpdateTaskException
    {
        // Precondition: when any global policy type is still enabled, the task logs and returns
        // false without touching the database.
        if (!GlobalApproveRepository.getInstance().isAllDisabled())
        {
            logger.info("Global policy must be disabled for all types (Tape, Storage, Capacity etc.)");
            return false;
        }

        try {

            Connection conn = transactionContext.getConnection();

            // Every row with redundancy above 1 and host-port redundancy below 3 gets host-port
            // redundancy -1; this runs first, so the calculations below group on the rewritten
            // values.
            executeQuery(conn, "UPDATE " + DbConfig.getSanscreenDbName() + ".approve " +
                                                  "set hostportredundancy=-1 where hostportredundancy<3 AND redundancy>1;");

            // Storage and Tape are each computed and written before the next starts; a null
            // result, meaning no matching rows, is skipped inside setGlobalApprove. Host
            // collapsing runs after both, so it only sees the rows the global step left.
            setGlobalApprove(conn, calcGlobalApprove(conn, "Storage"));
            setGlobalApprove(conn, calcGlobalApprove(conn, "Tape"));
            setHostApprove(conn);
            // The follow-up task runs through UpdateTaskExecute with the same transaction context,
            // and its boolean becomes the result of this run.
            RunServerTask r = new RunServerTask(originatorName);
            return UpdateTaskExecute.getInstance().run(transactionContext, r);
        } catch (Exception e) {
            // Any failure, including runtime errors such as an out-of-range redundancy index in
            // setGlobalApprove, is logged and rethrown as UpdateTaskException.
            logger.error("Failed to run CreateAutoPolicy", e);
            throw new UpdateTaskException("Failed to run CreateAutoPolicy", e);
        }
    }

    /**
     * A host qualifies only when grouping its rows by redundancy, hops and host-port redundancy
     * yields exactly one group; all its rows but the highest objId are then deleted and the
     * survivor gets storageId and volumeId set to -1.
     */
    private void setHostApprove(Connection conn) throws ApproveException
    {
        logger.info("Calc host policy");
        final Set<Long> hostIds = new HashSet<Long>();

        final Map<Long, HostApprove> hostIdToHostApprove = new HashMap<Long, HostApprove>();
        try {
            // Each result row is one group of one host, and MAX(objId) gives the highest row id in
            // that group, which is the row kept later.
            String sql = "SELECT MAX(objId), hostId, redundancy, hopsnumber, " +
					"hostportredundancy, storageportredundancy, share FROM approve " +
					"WHERE endtime = 5000000000000 " +
					"GROUP BY hostId, redundancy, hopsnumber, hostportredundancy";
            // The parser is used only for its side effects on hostIds and hostIdToHostApprove; its
            // null return is ignored.
            PreparedStatementWrapper.create(conn, sql, new TableResultParser<Long>() {
                @Override
                public List<Long> parseResult(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        HostApprove hostApprove = new HostApprove(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4),
                                rs.getInt(5), rs.getInt(6), rs.getString(7));
                        // A host seen a second time is dropped from the map but stays in the set,
                        // so a third or later group cannot re-add it; e.g. a host with groups
                        // (2,1,2) and (3,1,2) ends up absent from the map and is left untouched.
                        if (hostIds.contains(hostApprove.hostId)) {
                            hostIdToHostApprove.remove(hostApprove.hostId);
                        } else {
                            hostIds.add(hostApprove.hostId);
                            hostIdToHostApprove.put(hostApprove.hostId, hostApprove);
                        }
                    }
                    return null;
                }
            });
            // Deletion runs before the update below so that only the kept row is rewritten.
            sql = "DELETE from approve WHERE hostId=? AND objId<>?;";
            for (HostApprove hostApprove : hostIdToHostApprove.values()) {
                PreparedStatementWrapper.create(conn, sql, TableResultParserDefault.LONG)
                        .setNext(hostApprove.hostId)
                        .setNext(hostApprove.approveId)
                        .executeUpdateEx();
            }
            sql = "UPDATE approve SET storageId=-1, volumeId=-1 WHERE hostId=?;";
            for (HostApprove hostApprove : hostIdToHostApprove.values()) {
                PreparedStatementWrapper.create(conn, sql, TableResultParserDefault.LONG).setNext(hostApprove.hostId)
                        .executeUpdateEx();
            }
        } catch (TableException e) {
            throw new ApproveException("Failed to run query", e);
        }
    }

    /**
     * Writes five GLOBAL_APPROVE_* parameters for one device type, then deletes the approve rows
     * that match the chosen setting; a null argument does nothing.
     */
    private void setGlobalApprove(Connection conn, UpgradeGlobalApprove globalApprove)
            throws ApproveException
    {
        // Maps the stored redundancy 1, 2, 3 to the names via index redundancy - 1; any other
        // value throws ArrayIndexOutOfBoundsException, which the ApproveException catch here does
        // not handle.
        String[] redundancyType = {"none", "no-spf", "redundant"};

        try {
            if (globalApprove == null) {
                return;
            }
            // Parameter keys use the upper-cased type, so "Tape" yields keys such as
            // GLOBAL_APPROVE_TAPE_ENABLED and GLOBAL_APPROVE_TAPE_HOPS.
            String objectType = globalApprove.objectType.toUpperCase();
            executeQuery(conn, "INSERT INTO " + DbConfig.getSanscreenDbName() + ".param " +
                    "VALUES('GLOBAL_APPROVE_" + objectType + "_ENABLED', '1')");
            executeQuery(conn, "INSERT INTO " + DbConfig.getSanscreenDbName() + ".param " +
                    "VALUES('GLOBAL_APPROVE_" + objectType + "_REDUNDANCY', '" + redundancyType[globalApprove.redundancy - 1] + "')");
            executeQuery(conn, "INSERT INTO " + DbConfig.getSanscreenDbName() + ".param " +
                    "VALUES('GLOBAL_APPROVE_" + objectType + "_HOPS', '" + globalApprove.hopsnumber + "')");
            executeQuery(conn, "INSERT INTO " + DbConfig.getSanscreenDbName() + ".param " +
                    "VALUES('GLOBAL_APPROVE_" + objectType + "_HOST_PORTS', '" + globalApprove.hostportredundancy + "')");
            executeQuery(conn, "INSERT INTO " + DbConfig.getSanscreenDbName() + ".param " +
                    "VALUES('GLOBAL_APPROVE_" + objectType + "_SHARE', '" + globalApprove.share + "')");
            // Removes approve rows on devices of this type whose redundancy, hops, host-port
            // redundancy and share equal the values just written; storage-port redundancy is
            // neither written nor matched.
            executeQuery(conn, "DELETE FROM approve  \n" +
                    "WHERE redundancy='" + globalApprove.redundancy + "' AND \n" +
                    "      hopsnumber='" + globalApprove.hopsnumber + "' AND \n" +
                    "      hostportredundancy='" + globalApprove.hostportredundancy + "' AND\n" +
                    "      share='" + globalApprove.share + "' AND\n" +
                    "      storageId IN    (\n" +
                    "                           SELECT objId \n" +
                    "                           FROM device d\n" +
                    "                           WHERE d.objectType = '" + globalApprove.objectType + "'" +
                    "                       );");
        } catch (ApproveException e) {
            // Rewraps with a task-level message; the original ApproveException, whose message
            // holds the failing SQL, stays as the cause.
            throw new ApproveException("Failed to set GlobalApprove", e);
        }
    }

    /**
     * Returns the approve setting used by the most rows on devices of the given type, or null when
     * no approve row joins to such a device.
     */
    public UpgradeGlobalApprove calcGlobalApprove(Connection conn, String objectType)
            throws ApproveException
    {
        logger.info("Calc global policy to " + objectType);
        // Column 1 is the group size and only drives the ordering; columns 2 to 6 feed the
        // returned holder.
        String sql =
                "SELECT COUNT(*) count, a.redundancy, a.hopsnumber, a.hostportredundancy, a.storageportredundancy, a.share \n"
                        +
                        "FROM approve a, device d\n" +
                        "WHERE a.storageId = d.objId AND\n" +
                        "      d.objectType = \"" + objectType + "\" AND\n" +
                        "      d.endtime = 5000000000000 AND\n" +
                        "      a.endtime = 5000000000000\n" +  // find all devices of the specific device type that are not deleted
                        "GROUP BY a.redundancy, a.hopsnumber, a.hostportredundancy, a.share \n" +  // then group backwards by approve data
                        "ORDER BY count DESC";

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // Only the first row, the largest group, is read; when counts are equal the query does
            // not fix which group comes first.
            if (rs.next()) {
                return new UpgradeGlobalApprove(objectType, rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5),
                        rs.getString(6));
            }
        } catch (SQLException e) {
            throw new ApproveException("Failed to run query : " + sql, e);
        } finally {
            // Runs on every path, including the early return, so the statement and result set are
            // always released.
            close(stmt, rs);
        }
        return null;
    }

    /**
     * Runs one statement through executeUpdate, as used here for INSERT, UPDATE and DELETE; an
     * SQLException is wrapped with the full SQL text in the message.
     */
    public void executeQuery(Connection conn, String sql)
            throws ApproveException
    {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            throw new ApproveException("Failed to run query:\n" + sql, e);
        } finally {
            close(stmt, null);
        }
    }

    /**
     * Closes the result set, then the statement, each in its own try so a failure closing one
     * still lets the other close; null arguments are skipped and errors are only logged.
     */
    private void close(Statement stmt, ResultSet rs)
    {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            logger.error("Failed to close resultSet", e);
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            logger.error("Failed to close statement ", e);
        }
    }

    /**
     * One grouped approve setting for a device type, produced by calcGlobalApprove and consumed by
     * setGlobalApprove.
     */
    class UpgradeGlobalApprove implements Serializable
    {
        private static final long serialVersionUID = 1L;
        String objectType;
        int redundancy;
        int hopsnumber;
        int hostportredundancy;
        int storageportredundancy;
        String share;

        public UpgradeGlobalApprove(String objectType, int redundancy, int hopsnumber, int hostportredundancy,
                int storageportredundancy, String share)
        {
            this.objectType = objectType;
            this.redundancy = redundancy;
            this.hopsnumber = hopsnumber;
            this.hostportredundancy = hostportredundancy;
            this.storageportredundancy = storageportredundancy;
            this.share = share;
        }
    }

    /**
     * One grouped approve row of a host as read in setHostApprove; only approveId and hostId are
     * used afterwards.
     */
    class HostApprove
    {
        Long approveId;
        Long hostId;
        int redundancy;
        int hopsnumber;
        int hostportredundancy;
        int stroageportredundancy;
        String share;


        public HostApprove(long approveId, long hostId, int redundancy, int hopsnumber, int hostportredundancy,
                int stroageportredundancy, String share)
        {
            this.approveId = new Long(approveId);
            this.hostId = new Long(hostId);
            this.redundancy = redundancy;
            this.hopsnumber = hopsnumber;
            this.hostportredundancy = hostportredundancy;
            this.stroageportredundancy = stroageportredundancy;
            this.share = share;
        }
    }
}
