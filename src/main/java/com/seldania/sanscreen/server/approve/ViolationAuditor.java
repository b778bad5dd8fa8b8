/*
 * Writes audit entries for a collection of violations, one entry per host and storage pair.
 * addAudit groups the violations by a key built from their host and storage ids. For each group,
 * audit looks up names through the inventory on the transaction's connection. It then passes a
 * count, host alias, storage type, storage alias and a sorted volume list to AuditWriter. Groups
 * come out in HashMap iteration order, so the order of the written entries is not fixed.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.audit.AuditType;
import com.seldania.commons.util.CollectionPrinter;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.audit.AuditWriter;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.inventory.Inventory;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ViolationAuditor {

  private ViolationAuditor() {
    // empty
  }

  public static void addAudit( TransactionContext transactionContext,
                               Inventory inventory,
                               Collection<Violation> violations,
                               AuditType auditType,
                               String originatorName )
    throws TransactionContextException {
    // Delegates with suppression turned off, so volume lookups report their errors.
    addAudit( transactionContext, inventory, violations, auditType, originatorName, false );
  }

  public static void addAudit( TransactionContext transactionContext,
                               Inventory inventory,
                               Collection<Violation> violations,
                               AuditType auditType,
                               String originatorName,
                               boolean supressErrorMessage )
    throws TransactionContextException {

    Collection<List<Violation>> groupedViolations = getGroupedViolations( violations );
    for ( List<Violation> groupViolations : groupedViolations ) {
      // Every violation in a group shares the same host and storage ids, so the first one decides
      // whether the volumeList suffix is used. For example, a group whose first violation has
      // LONG_NULL_ID as its volume id gets a null suffix.
      Violation violation = groupViolations.get( 0 );

      audit( transactionContext, inventory, auditType, groupViolations,
             !CommonConstant.LONG_NULL_ID.equals( violation.getVolumeId() ) ? "volumeList" : null, originatorName,
             supressErrorMessage );
    }
  }

  private static void audit( TransactionContext transactionContext,
                             Inventory inventory,
                             AuditType auditType,
                             List<Violation> violations,
                             String formatSuffix,
                             String originatorName, boolean supressErrorMessage )
    throws TransactionContextException {

    Connection connection = transactionContext.getConnection();

    Violation violation = violations.get( 0 );

    Set<String> volumeNames = new TreeSet<String>();
    // Volume names are collected only when the first violation has a volume id. The TreeSet sorts
    // the names and drops duplicates, and volumes the inventory cannot find are skipped.
    if ( !CommonConstant.LONG_NULL_ID.equals( violation.getVolumeId() ) ) {
      for ( Violation v : violations ) {
        // After the loop, violation holds the last violation of the group, whose host and storage
        // ids still match the first because of the grouping.
        violation = v;

        Volume volume = inventory.findAnyVolume( connection, violation.getVolumeId(), supressErrorMessage );
        if ( volume != null ) {
          volumeNames.add( volume.getName() );
        }
      }
    }
    final String volumes = new CollectionPrinter( ", " ).toString( volumeNames );

    // A host or storage that cannot be found becomes empty strings in the audit arguments rather
    // than an error.
    Device host = inventory.findAnyDevice( connection, violation.getHostId() );
    Device storage = inventory.findAnyDevice( connection, violation.getStorageId() );

    // The argument order is count, host alias, storage type, storage alias, volumes. Changing it
    // changes which value fills each position of the format chosen by auditType and the suffix.
    AuditWriter.addAuditWithSuffix(
      transactionContext.getConnection(),
      auditType,
      originatorName,
      formatSuffix,
      new Object[] {
        String.valueOf( violations.size() ),
        host != null ? host.getAlias() : "",
        storage != null ? storage.getObjectType().getEnumPresentation() : "",
        storage != null ? storage.getAlias() : "",
        volumes
      }
    );
  }

  private static Collection<List<Violation>> getGroupedViolations( Collection<Violation> violations ) {

    Map<String, List<Violation>> keyToViolations = new HashMap<String, List<Violation>>();

    for ( Violation violation : violations ) {
      String key = getKey( violation );

      List<Violation> groupedViolations = keyToViolations.get( key );
      if ( groupedViolations == null ) {
        groupedViolations = new LinkedList<Violation>();
        keyToViolations.put( key, groupedViolations );
      }
      groupedViolations.add( violation );
    }

    // No group is empty, because a list is created only at the moment a violation is added to it.
    return keyToViolations.values();
  }

  private static String getKey( Violation approve ) {
    // Example: host id 7 and storage id 12 give the key 7_12.
    return approve.getHostId() + "_" + approve.getStorageId();
  }
}
