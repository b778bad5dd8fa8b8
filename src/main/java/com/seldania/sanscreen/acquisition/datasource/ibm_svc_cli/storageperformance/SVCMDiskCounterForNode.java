/*
 * Holds one snapshot of an MDisk's operation, block and queued response time counters as seen by
 * one node, together with its block size. getDelta subtracts an earlier snapshot field by field
 * and add sums two snapshots. Both first require the same disk name and block size, and both hand
 * each counter to SVCCounterUtils, which returns -1 for missing, negative or turned-over values.
 * All fields are final, so results are always new objects and the inputs stay unchanged.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.math.BigInteger;

/**
 * MDisk statistics counters of one disk as reported by one node.
 */
class SVCMDiskCounterForNode {

  private final String nodeId;
  private final String diskName;
  private final BigInteger readOpsCounter;
  private final BigInteger writeOpsCounter;
  private final BigInteger readBlocksCounter;
  private final BigInteger writeBlocksCounter;
  /**
   * Size of one block in bytes; counters are only combined when both sides have the same value, so
   * block counts stay in one unit.
   */
  private final long blockSizeInBytes;
  private final BigInteger cumulativeReadQueuedResponseTime;
  private final BigInteger cumulativeWriteQueuedResponseTime;

  public SVCMDiskCounterForNode(String diskName, String nodeId,
                                BigInteger readOpsCounter,
                                BigInteger writeOpsCounter,
                                BigInteger readBlocksCounter,
                                BigInteger writeBlocksCounter,
                                long blockSizeInBytes,
                                BigInteger cumulativeReadQueuedResponseTime,
                                BigInteger cumulativeWriteQueuedResponseTime) {
    this.diskName = diskName;
    this.nodeId = nodeId;
    this.readOpsCounter = readOpsCounter;
    this.writeOpsCounter = writeOpsCounter;
    this.readBlocksCounter = readBlocksCounter;
    this.writeBlocksCounter = writeBlocksCounter;
    this.blockSizeInBytes = blockSizeInBytes;
    this.cumulativeReadQueuedResponseTime = cumulativeReadQueuedResponseTime;
    this.cumulativeWriteQueuedResponseTime = cumulativeWriteQueuedResponseTime;
  }

  /**
   * Copy constructor; the BigInteger values are shared, which cannot leak changes because
   * BigInteger is immutable.
   */
  public SVCMDiskCounterForNode(SVCMDiskCounterForNode counter) {
    this(counter.diskName, counter.nodeId, counter.readOpsCounter,
        counter.writeOpsCounter, counter.readBlocksCounter,
        counter.writeBlocksCounter, counter.blockSizeInBytes,
        counter.cumulativeReadQueuedResponseTime,
        counter.cumulativeWriteQueuedResponseTime);
  }

  /**
   * Returns this sample minus the earlier one for each counter. For example, 150 read ops now and
   * 100 before give 50, while 100 now and 150 before give -1 as a turnover marker. The result
   * keeps this object's node ID.
   */
  SVCMDiskCounterForNode getDelta(SVCMDiskCounterForNode previousDiskCounter)
      throws DataSourceErrorException {

    // A mismatched disk name or block size throws INCONSISTENT_DATA instead of subtracting
    // counters of different disks or units.
    if (!diskName.equals(previousDiskCounter.diskName)) {
      throw new DataSourceErrorException(
          DataSourceErrorType.INCONSISTENT_DATA,
          "Cannot calcuate a delta between counters with different disk names",
          "Cannot calcuate a delta between counters with different disk names");
    }

    if (blockSizeInBytes != previousDiskCounter.blockSizeInBytes) {
      throw new DataSourceErrorException(
          DataSourceErrorType.INCONSISTENT_DATA,
          "Cannot calcuate a delta between counters with different block sizes",
          "Cannot calcuate a delta between counters with different block sizes");
    }

    // Each counter is handled on its own, so one invalid counter becomes -1 without affecting the
    // others.
    BigInteger readOpsCounter = SVCCounterUtils.calculateDeltaHandleCounterTurnover(
        this.readOpsCounter, previousDiskCounter.readOpsCounter);
    BigInteger writeOpsCounter = SVCCounterUtils.calculateDeltaHandleCounterTurnover(
        this.writeOpsCounter, previousDiskCounter.writeOpsCounter);
    BigInteger readBlocksCounter = SVCCounterUtils.calculateDeltaHandleCounterTurnover(
        this.readBlocksCounter, previousDiskCounter.readBlocksCounter);
    BigInteger writeBlocksCounter = SVCCounterUtils.calculateDeltaHandleCounterTurnover(
        this.writeBlocksCounter, previousDiskCounter.writeBlocksCounter);
    BigInteger cumulativeReadQueuedResponseTime = SVCCounterUtils.calculateDeltaHandleCounterTurnover(
        this.cumulativeReadQueuedResponseTime, previousDiskCounter.cumulativeReadQueuedResponseTime);
    BigInteger cumulativeWriteQueuedResponseTime = SVCCounterUtils.calculateDeltaHandleCounterTurnover(
        this.cumulativeWriteQueuedResponseTime, previousDiskCounter.cumulativeWriteQueuedResponseTime);

    return new SVCMDiskCounterForNode(diskName, nodeId, readOpsCounter,
        writeOpsCounter, readBlocksCounter, writeBlocksCounter,
        blockSizeInBytes, cumulativeReadQueuedResponseTime,
        cumulativeWriteQueuedResponseTime);
  }

  /**
   * Sums this counter set and another, e.g. 5 and 7 write ops give 12, while -1 or null on either
   * side gives -1. A null argument returns a copy of this, which lets calculateSumOverNodes start
   * from a null total.
   */
  SVCMDiskCounterForNode add(SVCMDiskCounterForNode otherDiskCounter)
      throws DataSourceErrorException {

    if (otherDiskCounter == null) return new SVCMDiskCounterForNode(this);

    // Applies the same disk name and block size checks as getDelta and throws INCONSISTENT_DATA on
    // a mismatch.
    if (!diskName.equals(otherDiskCounter.diskName)) {
      throw new DataSourceErrorException(
          DataSourceErrorType.INCONSISTENT_DATA,
          "Cannot calcuate sum of counters with different disk names",
          "Cannot calcuate sum of counters with different disk names");
    }

    if (blockSizeInBytes != otherDiskCounter.blockSizeInBytes) {
      throw new DataSourceErrorException(
          DataSourceErrorType.INCONSISTENT_DATA,
          "Cannot calcuate sum of counters with different block sizes",
          "Cannot calcuate sum of counters with different block sizes");
    }

    BigInteger readOpsCounter = SVCCounterUtils.calculateSumHandleMissingData(
        this.readOpsCounter, otherDiskCounter.readOpsCounter);
    BigInteger writeOpsCounter = SVCCounterUtils.calculateSumHandleMissingData(
        this.writeOpsCounter, otherDiskCounter.writeOpsCounter);
    BigInteger readBlocksCounter = SVCCounterUtils.calculateSumHandleMissingData(
        this.readBlocksCounter, otherDiskCounter.readBlocksCounter);
    BigInteger writeBlocksCounter = SVCCounterUtils.calculateSumHandleMissingData(
        this.writeBlocksCounter, otherDiskCounter.writeBlocksCounter);
    BigInteger cumulativeReadQueuedResponseTime = SVCCounterUtils.calculateSumHandleMissingData(
        this.cumulativeReadQueuedResponseTime, otherDiskCounter.cumulativeReadQueuedResponseTime);
    BigInteger cumulativeWriteQueuedResponseTime = SVCCounterUtils.calculateSumHandleMissingData(
        this.cumulativeWriteQueuedResponseTime, otherDiskCounter.cumulativeWriteQueuedResponseTime);

    // The result carries this object's node ID; in calculateSumOverNodes that is the node iterated
    // last, the highest node ID in the map's sorted order.
    return new SVCMDiskCounterForNode(diskName, nodeId, readOpsCounter,
        writeOpsCounter, readBlocksCounter, writeBlocksCounter,
        blockSizeInBytes, cumulativeReadQueuedResponseTime,
        cumulativeWriteQueuedResponseTime);
  }

  public String getDiskName() {
    return diskName;
  }

  /**
   * The getters return the stored values as they are, including any -1 markers left by getDelta or
   * add.
   */
  public BigInteger getReadOpsCounter() {
    return readOpsCounter;
  }

  public BigInteger getWriteOpsCounter() {
    return writeOpsCounter;
  }

  public BigInteger getReadBlocksCounter() {
    return readBlocksCounter;
  }

  public BigInteger getWriteBlocksCounter() {
    return writeBlocksCounter;
  }

  public long getBlockSizeInBytes() {
    return blockSizeInBytes;
  }

  public BigInteger getCumulativeReadQueuedResponseTime() {
    return cumulativeReadQueuedResponseTime;
  }

  public BigInteger getCumulativeWriteQueuedResponseTime() {
    return cumulativeWriteQueuedResponseTime;
  }

}
