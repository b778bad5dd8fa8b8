/*
 * Collects one poll's raw counters into three sorted maps of virtual disk, managed disk and node
 * counters, keyed by id, and derives a per-interval snapshot from two polls. Parsing code feeds
 * values through the add methods, which create map entries on first use. Every statistic in a poll
 * has to carry the same timestamp. calculateDifferenceCounters then subtracts an older snapshot
 * from this one, keeping only the disks, nodes and per-node entries present in both, and leaves
 * the arithmetic to each counter's getDelta.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class SVCPerformanceCounters
{
    /**
     * TreeMap keeps keys sorted, so iteration over disks follows id order; managed disk keys are
     * stored upper-cased, while virtual disk keys are stored as given.
     */
    private final Map<String, SVCVDiskCounter> svcVDiskCounters = new TreeMap<String, SVCVDiskCounter>();
    private final Map<String, SVCMDiskCounter> svcMDiskCounters = new TreeMap<String, SVCMDiskCounter>();
    private final Map<String, SVCNodeCounter> svcNodeCounters = new TreeMap<>();
    /**
     * -1 means no timestamp has been set yet for this poll; the setter relies on it to accept the
     * first value.
     */
    private long counterQueryTimeMilliseconds = -1;


    /**
     * Only the three maps count, so a snapshot that has a timestamp but no counters is still
     * empty.
     */
    boolean isEmpty()
    {
        return svcVDiskCounters.isEmpty() && svcMDiskCounters.isEmpty() && svcNodeCounters.isEmpty();
    }

    /**
     * The first call stores the time, later calls with the same value change nothing, and a
     * different value throws INCONSISTENT_DATA: for example, 1000 followed by 1000 is accepted,
     * but 1000 followed by 2000 fails.
     */
    public void setCounterQueryTimeMilliseconds(long currentCounterQueryTime) throws DataSourceErrorException
    {
        if ((counterQueryTimeMilliseconds != -1) && (counterQueryTimeMilliseconds != currentCounterQueryTime))
        {
            String message = "Timestamps must match for statistics collected on the same poll";
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
        }
        counterQueryTimeMilliseconds = currentCounterQueryTime;
    }

    public long getCounterQueryTimeMilliseconds()
    {
        return counterQueryTimeMilliseconds;
    }

    public Map<String, SVCMDiskCounter> getSvcMDiskCounters()
    {
        return svcMDiskCounters;
    }

    public Map<String, SVCVDiskCounter> getSvcVDiskCounters()
    {
        return svcVDiskCounters;
    }

    Map<String, SVCNodeCounter> getSvcNodeCounters()
    {
        return svcNodeCounters;
    }

    /**
     * Looks up the node's counter and inserts a fresh one on first use, so all the add methods for
     * a node share one SVCNodeCounter per poll.
     */
    private SVCNodeCounter getOrCreateNodeCounter(String nodeId) throws DataSourceErrorException
    {
        SVCNodeCounter svcNodeCounter = svcNodeCounters.get(nodeId);
        if (svcNodeCounter == null)
        {
            svcNodeCounter = new SVCNodeCounter();
            svcNodeCounters.put(nodeId, svcNodeCounter);
        }
        return svcNodeCounter;
    }

    void addCpuCounterForNode(String nodeId, BigInteger cpuCounter) throws DataSourceErrorException
    {
        SVCNodeCounter svcNodeCounter = getOrCreateNodeCounter(nodeId);
        svcNodeCounter.setCpuCounter(cpuCounter);
    }

    /**
     * The six traffic values are summed into the node's totals, so several reports for the same
     * node in one poll add up rather than replace each other.
     */
    public void addNodeCounterForNode(String nodeId,
                                      BigInteger receivedBytes,
                                      BigInteger sentBytes,
                                      BigInteger receivedLatency,
                                      BigInteger sentLatency,
                                      BigInteger receivedBulks,
                                      BigInteger sentBulks) throws DataSourceErrorException
    {
        SVCNodeCounter svcNodeCounter = getOrCreateNodeCounter(nodeId);
        svcNodeCounter.addReceivedBytes(receivedBytes);
        svcNodeCounter.addSentBytes(sentBytes);
        svcNodeCounter.addReceivedLatency(receivedLatency);
        svcNodeCounter.addSentLatency(sentLatency);
        svcNodeCounter.addReceivedBulks(receivedBulks);
        svcNodeCounter.addSentBulks(sentBulks);
    }

    /**
     * Both cache values overwrite earlier ones for the node, so only the last call in a poll is
     * kept.
     */
    public void addNodeCacheForNode(String nodeId, BigInteger cacheReadMiss, BigInteger cacheWriteFullness) throws DataSourceErrorException
    {
        SVCNodeCounter svcNodeCounter = getOrCreateNodeCounter(nodeId);
        svcNodeCounter.setCacheReadMiss(cacheReadMiss);
        svcNodeCounter.setCacheWriteFullness(cacheWriteFullness);
    }

    /**
     * Each call appends one entry to each of the node's six port lists, so the order of calls
     * fixes the index that getDelta later compares against the previous poll.
     */
    public void addPortCounterForNode(String nodeId, BigInteger linkFailure, BigInteger lossOfSynchronization, BigInteger lossOfSignal, BigInteger primitiveSequenceProtocolError, BigInteger invalidTransmissionWord, BigInteger invalidCrc) throws DataSourceErrorException
    {
        SVCNodeCounter svcNodeCounter = getOrCreateNodeCounter(nodeId);
        svcNodeCounter.addLinkFailure(linkFailure);
        svcNodeCounter.addLossOfSynchronization(lossOfSynchronization);
        svcNodeCounter.addLossOfSignal(lossOfSignal);
        svcNodeCounter.addPrimitiveSequenceProtocolError(primitiveSequenceProtocolError);
        svcNodeCounter.addInvalidTransmissionWord(invalidTransmissionWord);
        svcNodeCounter.addInvalidCrc(invalidCrc);
    }

    public void addMDiskCounterForNode(String nodeId,
                                       String id,
                                       BigInteger readOpsCounter,
                                       BigInteger writeOpsCounter,
                                       BigInteger readBlocksCounter,
                                       BigInteger writeBlocksCounter,
                                       long blockSizeInBytes,
                                       BigInteger cumulativeReadQueuedResponseTime,
                                       BigInteger cumulativeWriteQueuedResponseTime) throws DataSourceErrorException
    {
        // Upper-casing makes "md1" and "MD1" the same key, so reports from different nodes for one
        // managed disk land in one entry; virtual disk ids below are not upper-cased.
        final String idCaps = id.toUpperCase();
        SVCMDiskCounter svcMDiskCounter = svcMDiskCounters.get(idCaps);
        if (svcMDiskCounter == null)
        {
            svcMDiskCounter = new SVCMDiskCounter();
        }
        // Putting an existing instance back changes nothing, and a new instance is stored here.
        svcMDiskCounters.put(idCaps, svcMDiskCounter);
        SVCMDiskCounterForNode svcmDiskCounterForNode = new SVCMDiskCounterForNode(idCaps, nodeId, readOpsCounter, writeOpsCounter,
                readBlocksCounter, writeBlocksCounter, blockSizeInBytes, cumulativeReadQueuedResponseTime, cumulativeWriteQueuedResponseTime);
        // Holds one entry per node; a second report for the same disk and node in a poll replaces
        // the first rather than adding to it.
        svcMDiskCounter.getCounterForNodeMap().put(nodeId, svcmDiskCounterForNode);
    }

    public SVCVDiskCounterForNode addVDiskCounterForNode(String nodeId,
                                                         String vDiskId,
                                                         BigInteger readOperations,
                                                         BigInteger writeOperations,
                                                         BigInteger readBlocks,
                                                         BigInteger writeBlocks,
                                                         BigInteger readResponseTime,
                                                         BigInteger writeResponseTime,
                                                         BigInteger trackReads,
                                                         BigInteger trackWrites,
                                                         BigInteger trackReadCacheHits,
                                                         BigInteger trackWriteHits,
                                                         BigInteger sectorReads,
                                                         BigInteger sectorWrites,
                                                         long blockSizeInBytes) throws DataSourceErrorException
    {
        SVCVDiskCounter svcVDiskCounter = svcVDiskCounters.get(vDiskId);
        if (svcVDiskCounter == null)
        {
            svcVDiskCounter = new SVCVDiskCounter();
        }
        svcVDiskCounters.put(vDiskId, svcVDiskCounter);
        SVCVDiskCounterForNode svcvDiskCounterForNode = new SVCVDiskCounterForNode(vDiskId, nodeId, readOperations, writeOperations,
                readBlocks, writeBlocks, readResponseTime, writeResponseTime, trackReads, trackWrites, trackReadCacheHits, trackWriteHits,
                sectorReads, sectorWrites, blockSizeInBytes);
        svcVDiskCounter.getCounterForNodeMap().put(nodeId, svcvDiskCounterForNode);
        // Returns the same instance that is stored in the map, so changes the caller makes to it
        // are seen by the later delta calculation.
        return svcvDiskCounterForNode;
    }

    /**
     * This object is the newer snapshot and previousCounters the older one; the result holds
     * differences, not raw values.
     */
    SVCPerformanceCounters calculateDifferenceCounters(SVCPerformanceCounters previousCounters) throws DataSourceErrorException
    {
        SVCPerformanceCounters differenceCounter = new SVCPerformanceCounters();
        // The result's time is the interval length, for example 125000 - 65000 = 60000 ms; the
        // fresh object still holds -1, so the setter's check never rejects this.
        differenceCounter.setCounterQueryTimeMilliseconds(counterQueryTimeMilliseconds - previousCounters.getCounterQueryTimeMilliseconds());

        {
            // Intersecting the key sets drops disks that appeared or disappeared between polls,
            // since they have no partner to subtract from.
            Set<String> commonDiskKeys = new TreeSet<String>(svcMDiskCounters.keySet());
            commonDiskKeys.retainAll(previousCounters.getSvcMDiskCounters().keySet());
            for (String diskKey : commonDiskKeys)
            {
                // The entry is created before the node intersection, so a disk present in both
                // polls but with no node in common still appears, with an empty per-node map.
                SVCMDiskCounter svcmDiskDifferenceCounter = new SVCMDiskCounter();
                differenceCounter.getSvcMDiskCounters().put(diskKey, svcmDiskDifferenceCounter);
                SVCMDiskCounter svcmDiskCounter = svcMDiskCounters.get(diskKey);
                SVCMDiskCounter previousSvcmDiskCounter = previousCounters.getSvcMDiskCounters().get(diskKey);

                // The same rule applies per node: only nodes that reported this disk in both polls
                // get a delta.
                Set<String> commonNodeKeys = new TreeSet<String>(svcmDiskCounter.getCounterForNodeMap().keySet());
                commonNodeKeys.retainAll(previousSvcmDiskCounter.getCounterForNodeMap().keySet());
                for (String nodeKey : commonNodeKeys)
                {
                    SVCMDiskCounterForNode currentCounter = svcmDiskCounter.getCounterForNodeMap().get(nodeKey);
                    SVCMDiskCounterForNode previousCounter = previousSvcmDiskCounter.getCounterForNodeMap().get(nodeKey);
                    svcmDiskDifferenceCounter.getCounterForNodeMap().put(nodeKey, currentCounter.getDelta(previousCounter));
                }
            }
        }

        {
            // Virtual disks follow the same two-level intersection as the managed disks above.
            Set<String> commonLunKeys = new TreeSet<String>(svcVDiskCounters.keySet());
            commonLunKeys.retainAll(previousCounters.getSvcVDiskCounters().keySet());
            for (String lunKey : commonLunKeys)
            {
                SVCVDiskCounter svcVDiskDifferenceCounter = new SVCVDiskCounter();
                differenceCounter.getSvcVDiskCounters().put(lunKey, svcVDiskDifferenceCounter);
                SVCVDiskCounter svcvDiskCounter = svcVDiskCounters.get(lunKey);
                SVCVDiskCounter previousSvcvDiskCounter = previousCounters.getSvcVDiskCounters().get(lunKey);

                Set<String> commonNodeKeys = new TreeSet<String>(svcvDiskCounter.getCounterForNodeMap().keySet());
                commonNodeKeys.retainAll(previousSvcvDiskCounter.getCounterForNodeMap().keySet());
                for (String nodeKey : commonNodeKeys)
                {
                    SVCVDiskCounterForNode currentVDiskCounter = svcvDiskCounter.getCounterForNodeMap().get(nodeKey);
                    SVCVDiskCounterForNode previousVDiskCounter = previousSvcvDiskCounter.getCounterForNodeMap().get(nodeKey);
                    svcVDiskDifferenceCounter.getCounterForNodeMap().put(nodeKey, currentVDiskCounter.getDelta(previousVDiskCounter));
                }
            }
        }

        {
            // Node counters are walked from the current side only and skipped when absent from the
            // previous poll, which gives the same intersection as the disk loops.
            Set<String> nodeIds = new TreeSet<String>(svcNodeCounters.keySet());
            for (String nodeId : nodeIds)
            {
                SVCNodeCounter prev = previousCounters.getSvcNodeCounters().get(nodeId);
                if (prev == null) continue;
                SVCNodeCounter current = svcNodeCounters.get(nodeId);
                // getDelta throws if any port list length differs between the two polls, and that
                // aborts the whole calculation.
                SVCNodeCounter delta = current.getDelta(prev);
                differenceCounter.svcNodeCounters.put(nodeId, delta);
            }
        }
        return differenceCounter;
    }
}
