/*
 * Splits the known instance UUIDs of one perf table into chunks and lets each of threadCount
 * workers fetch its share through MetricsInstanceBuilder. The IDs come from the cluster model and
 * are sorted, and worker i takes the chunks whose index modulo threadCount equals i. If a request
 * times out without filter-data, the worker switches to filter-data once and rebuilds. In that
 * mode getPerfIds first narrows the IDs to the worker's share, and build then re-chunks that share
 * by the filter chunk size and fetches every chunk.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public abstract class MetricsIterBase {
    private static final Logger LOG = LogManager.getLogger(MetricsIterBase.class);
    protected final PerfContext perfContext;
    protected final String objectName;
    protected final String[] counters;
    protected final int threadCount;
    protected final int workerNum;
    /**
     * Starts false and is set to true on the first request timeout; it changes both chunkSize and
     * where the per-worker split happens.
     */
    protected boolean useFilterData;

    MetricsIterBase(PerfContext perfContext, String objectName, String... counters) {
        this(perfContext, objectName, 0, counters);
    }

    /**
     * workerNum must be below the context's thread count, otherwise the constructor throws
     * IllegalArgumentException.
     */
    MetricsIterBase(PerfContext perfContext, String objectName, int workerNum, String... counters) {
        this.useFilterData = false;
        this.perfContext = perfContext;
        this.objectName = objectName;
        this.workerNum = workerNum;
        this.counters = counters;
        this.threadCount = perfContext.getThreadCount();
        if (workerNum >= threadCount) {
            throw new IllegalArgumentException("worker num must less than thread count.");
        }
    }

    /**
     * Example with chunk size 2: [a, b, c, d, e] gives [a, b], [c, d], [e]. A repeated id throws
     * IllegalArgumentException, and the check uses the id before any lowercasing. chunkSize must
     * be positive, since zero divides by zero.
     */
    static List<List<String>> chunkIds(List<String> perfIds,
                                       int chunkSize,
                                       String objectName,
                                       boolean isSimLegacy)
    {
        int idCount = perfIds.size();
        if (idCount == 0) {
            LOG.debug(String.format("No known %s performance ids to collect", objectName));
        }

        Set<String> knownIds = new HashSet<>(idCount);
        // Only an initial capacity; the loop adds chunks as needed.
        int chunkCount = idCount / chunkSize + 1;
        List<List<String>> idChunks = new ArrayList<>(chunkCount);
        List<String> idChunk = new ArrayList<>(chunkSize);
        idChunks.add(idChunk);

        for (String id : perfIds) {
            if (idChunk.size() == chunkSize) {
                idChunk = new ArrayList<>(chunkSize);
                idChunks.add(idChunk);
            }

            if (knownIds.contains(id)) {
                throw new IllegalArgumentException(String.format("duplicate id '%s'", id));
            }
            knownIds.add(id);

            // qtree ids are lower cased when collecting from a legacy simulator
            if (isSimLegacy && "qtree".equals(objectName)) {
                id = StringUtils.lowerCase(id);
            }
            idChunk.add(id);
        }

        // A new chunk is opened only when another id follows, so the last chunk is empty only when
        // there were no ids at all, and then an empty list is returned.
        return idChunk.isEmpty() ? idChunks.subList(0, idChunks.size() - 1) : idChunks;
    }

    /**
     * Without filter data this returns all sorted IDs. With filter data it returns only this
     * worker's share, split by the regular table chunk size. Example: 1200 ids, chunk size 500,
     * two threads, worker 1 gets chunk 1, ids 500 to 999.
     */
    List<String> getPerfIds() {
        ZapiCluster cluster = perfContext.foundationSummary == null ? perfContext.cluster : perfContext.foundationSummary.getSummCluster();
        List<String> allPerfIds = getPerfIdsFromModel(cluster, objectName);
        if (!useFilterData) return allPerfIds;

        List<String> threadTargetIds = new ArrayList<>(allPerfIds.size());
        int origChunkSize = Math.min(perfContext.cluster.lessThan("8.2") ? 100 : 500,
                perfContext.perfConfig.getPerfTableChunkSize(objectName));
        List<List<String>> chunkedIds = chunkIds(allPerfIds, origChunkSize, objectName, perfContext.client.isSimLegacy());
        int chunkNum = -1;
        for (List<String> idsChunk : chunkedIds) {
            chunkNum++;
            if (chunkNum % threadCount == workerNum) {
                threadTargetIds.addAll(idsChunk);
            }
        }
        return threadTargetIds;
    }

    /**
     * For each chunk, checks whether the system is busy, skips other workers' chunks unless filter
     * data already narrowed the IDs, and requests the rest one chunk at a time.
     */
    void build() throws DataSourceErrorException {
        int chunkSize = chunkSize(objectName);
        List<String> perfIds = getPerfIds();
        List<List<String>> chunkedIds = chunkIds(perfIds, chunkSize, objectName, perfContext.client.isSimLegacy());

        ZapiPerfObjectName metricsTable = perfContext.cluster.getOrCreatePerfObjName(objectName);
        int chunkNum = -1;
        for (List<String> idsChunk : chunkedIds) {
            // confirm that recollecting perf data does not interrupt the system that is already too busy to process
            //  requests
            if (perfContext.cluster.isSystemBusyRequestsPending()) {
                LOG.warn(String.format("avoid %s call to %s due to System busy on any table",
                        MetricsInstanceBuilder.PERF_OBJECT_GET_INSTANCES, objectName));
                break;
            }

            // Counted after the busy check, so a busy system stops this worker's remaining chunks
            // entirely.
            chunkNum++;
            // The filter data will already remove data that this thread would not need to get.
            if (!useFilterData && (chunkNum % threadCount != workerNum)) continue;

            LOG.debug(objectName + " worker " + workerNum + " getting chunk " + chunkNum);

            try {
                new MetricsInstanceBuilder(metricsTable, perfContext.client, counters, idsChunk, useFilterData).build();
            } catch (DataSourceErrorException dsee) {
                String errorMessage = dsee.getMessage();
                // No matching instances ends this worker's loop; the warning is not logged for
                // ext_cache_obj.
                if (StringUtils.containsIgnoreCase(errorMessage, "no instances were found")) {
                    if (!"ext_cache_obj".equals(objectName)) {
                        LOG.warn(NetAppOntapDataSource.buildLogMessage(perfContext.ontapPackage, errorMessage));
                    }
                    break;
                }
                // Only a process timeout is retried, and only once: after the switch to filter
                // data a second timeout is rethrown.
                if (DataSourceErrorType.PROCESS_TIMEOUT != dsee.getType()) throw dsee;
                if (useFilterData) throw dsee;

                LOG.warn("Retry request for " + objectName + " using filter-data and fewer instances");
                useFilterData = true;
                // Restarts from chunk 0 with filter-data chunks; the break then ends the loop that
                // timed out.
                build();
                break;
            }
        }
    }

    /**
     * Without filter data the size is the configured table size capped by the default. Example on
     * 9.x: configured 200 gives 200, configured 1000 gives 500. A null config falls back to the
     * default.
     */
    protected int chunkSize(String objectName) {
        if (useFilterData) {
            return perfContext.perfConfig.getFilterChunkSize();
        }
        int defaultChunkSize = perfContext.cluster.lessThan("8.2") ? 100 : 500;
        int customChunkSize = perfContext.perfConfig == null ? defaultChunkSize
                : perfContext.perfConfig.getPerfTableChunkSize(objectName);
        return Math.min(defaultChunkSize, customChunkSize);
    }

    /**
     * Sorting gives every worker the same order, so a chunk index names the same IDs in each
     * worker.
     */
    protected static List<String> getPerfIdsFromModel(ZapiCluster cluster, String table) {
        ZapiPerfObjectName metricsTable = cluster.getOrEmptyPerfObjName(table);
        ZapiPerfObjectInstances tableRows = metricsTable.getPerfInstances();
        List<String> perfUuids = new ArrayList<String>(tableRows.size());
        for (ZapiPerfObjectInstance tableRow : metricsTable.getPerfInstances()) {
            perfUuids.add(tableRow.getUuid());
        }
        Collections.sort(perfUuids);

        return perfUuids;
    }
}
