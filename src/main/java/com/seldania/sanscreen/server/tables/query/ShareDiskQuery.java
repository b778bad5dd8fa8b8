/*
 * Finds the ids of shares that sit on any of a given set of disks. It loads the disk ids into a
 * temporary table on the caller's connection, then joins share to file share to internal volume to
 * storage-pool-to-disk links and finally to that table. One method reads the current-state tables.
 * The other reads the time-versioned tables and keeps only rows whose time window holds a given
 * instant. Both return a set, so a share reached through several disks of its pool appears once.
 */
package com.seldania.sanscreen.server.tables.query;

import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.SimpleTypeQuery;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareDiskQuery {

  private static ShareDiskQuery instance = new ShareDiskQuery();

  private ShareDiskQuery() {
  }

  public static ShareDiskQuery getInstance() {
    return instance;
  }

  /**
   * The temporary table must be created on the same connection before the query runs, because the
   * last join filters on it. The list returned by findAll is copied into a HashSet, so duplicate
   * share ids from several matching disks collapse to one.
   */
  public Set<Long> getShareIdsByDiskIds(Connection connection, Set<Long> diskIds) throws TableException {
    String idTempTable = "tempIdTable";
    Table.createIdsTemporaryTableForJoin(connection, idTempTable, diskIds);

    String sql = "SELECT s.objid" +
        " FROM " +
        "   share_current s JOIN " +
        "   file_share_current fs ON " +
        "    s.fileShareId = fs.objid JOIN " +
        "   internal_volume_current iv ON " +
        "   fs.internalVolumeId = iv.objid JOIN " +
        "    storage_pool_to_disk_current sptd ON " +
        "    iv.storagePoolId = sptd.storagePoolId JOIN " +
        "   " + idTempTable + " t " +
        " ON " +
        "  sptd.diskId = t.objid";


    SimpleTypeQuery<Long> simpleTypeQuery = new SimpleTypeQuery<>(connection);
    List<Long> shareIds = simpleTypeQuery.findAll(sql);
    return new HashSet<>(shareIds);

  }


  public Set<Long> getShareIdsByDiskIdsTime(Connection connection, Set<Long> diskIds, long time) throws TableException {
    String idTempTable = "tempIdTable";
    Table.createIdsTemporaryTableForJoin(connection, idTempTable, diskIds);

    // Each of the four versioned tables is kept only where starttime <= time and endtime > time, a
    // half-open window: a row spanning 100 to 200 matches time 100 and 199 but not 200.
    String sql = "SELECT s.objid" +
        " FROM " +
        "   share s JOIN " +
        "   file_share fs ON " +
        "    s.fileShareId = fs.objid AND s.starttime <= ? AND s.endtime > ? AND fs.starttime <= ? AND fs.endtime > ?" +
        " JOIN" +
        "   internal_volume iv ON " +
        "   fs.internalVolumeId = iv.objid AND iv.starttime <= ? AND iv.endtime > ? JOIN " +
        "    storage_pool_to_disk sptd ON " +
        "    iv.storagePoolId = sptd.storagePoolId AND sptd.starttime <= ? AND sptd.endtime > ? JOIN " +
        "   " + idTempTable + " t " +
        " ON " +
        "  sptd.diskId = t.objid";


    // The handler fills result directly while it walks the result set, so the empty list it
    // returns is not what this method hands back.
    Set<Long> result = new HashSet<>();
    // Eight parameters: start/end time for each of the four time-versioned tables
    PreparedStatementWrapper.create(connection, sql, resultSet -> {
      while (resultSet.next()) {
        Long id = resultSet.getLong(1);
        result.add(id);
      }
      return Collections.emptyList();
    }).setNext(time).setNext(time).setNext(time).setNext(time)
        .setNext(time).setNext(time).setNext(time).setNext(time).executeQueryEx();
    return result;

  }

}
