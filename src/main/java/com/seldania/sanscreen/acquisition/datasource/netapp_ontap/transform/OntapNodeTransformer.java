/*
 * Turns two snapshots of performance counter rows, the previous and the current, into per-node
 * storage samples. The entry point leaves at once when there is no previous snapshot. It picks
 * which counter objects to read from the current snapshot's version. Each transform pairs current
 * rows with previous rows and computes deltas, rates, ratios and latencies. Results are written
 * either straight onto the shared ServerStorageNodeSample or into a NodeMetrics accumulator held
 * by the context, and finalizeNodeSamples runs last to merge those accumulators into node
 * utilization, failure counts and legacy totals. When isDebugCsv is set, each step also writes a
 * CSV table of its inputs and outputs.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisks;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPort;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPorts;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetails;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Every member is static and the only public entry point is transformToNodePerf. The helpers rate,
 * percent, ratio, latency, delta, addTo, csvAt and deltaSeconds, and constants such as INVERSE_MB
 * and ONE_ONE_THOUSANDTH, are used unqualified and are not imported, so they come from
 * OntapPerfTransformerBase.
 */
public class OntapNodeTransformer extends OntapPerfTransformerBase {
	
	private static final Logger LOG = Logger.getLogger(OntapNodeTransformer.class);
	
	/**
	 * finalizeNodeSamples scales the summed kahuna utilization by 100 divided by this threshold,
	 * so a kahuna value equal to the threshold maps to full node utilization.
	 */
	private static final int KAHUNA_THRESHOLD_PERCENT = 60;
	/**
	 * 100 / 60 ≈ 1.667. A kahuna sum of 30 becomes 50, and a sum of 72 becomes 120, which
	 * finalizeNodeSamples caps at 100.
	 */
	private static final Numeric KAHUNA_RATIO = Numeric.ONE_HUNDRED.divide(KAHUNA_THRESHOLD_PERCENT);
	/**
	 * Formatted with the node uuid, so each node gets its own summary debug table.
	 */
	private static final String NODE_SUMMARY = "node_summary_%s";
	/**
	 * Column headers for the per-node summary table, added in this order at the createHeaders call
	 * in finalizeNodeSamples, after "name" and "ci_id".
	 */
	private static final String KAHUNA_UTIL_TOTAL = "kahuna_util_total"; 
	private static final String KAHUNA_UTIL_FINAL = "kahuna_util_final";
	private static final String WAFL_UTIL = "wafl_util";
	private static final String CPU_UTIL = "cpu_util";
	private static final String NODE_UTIL_FINAL = "node_util_final";
	/**
	 * Matched case-insensitively against port type, link status and health status in
	 * logFailedIpPortsIfAny.
	 */
	public static final String PHYSICAL = "physical";
	public static final String LINK_STATUS_UP = "UP";
	public static final String PORT_STATUS_HEALTHY = "healthy";

	
	/**
	 * Reads the current and previous snapshots held in ctx and writes its results into
	 * ctx.nodeSamples and ctx.nodeMetrics.
	 */
	public static void transformToNodePerf(final OntapMetricsContext ctx) {
	
		// Every value below is a difference between two snapshots, so on the first cycle nothing
		// is produced at all, not even failure counts.
		if (Objects.isNull(ctx.previousMetrics)) return;
		
		// These three run on every version. The processor step fills kahunaUtilization, the ext
		// cache step writes cache fields onto the sample, and the wafl step fills waflUtilization.
		transformProcessor(ctx);
		transformExtCache(ctx);
		transformWafl(ctx);
		// Computed here and held until finalizeNodeSamples, which copies each node's count onto
		// its sample.
		final Map<String,Long> nodeIdToFailedDiskCount = transformNodeToFailedDiskCount(ctx);
		// The 8.3.1 check must come first because a snapshot that is at least 8.3.1 also passes
		// atLeast("8.3"). For 8.3.1 and later, CPU and I/O come from system:constituent and
		// utilization from resource_headroom_cpu. For 8.3, system:constituent is paired with
		// per-protocol and LIF counters. Anything older uses "system" for CPU only, plus those
		// counters.
		if (ctx.currentMetrics.atLeast("8.3.1")) {
			transformSystemConstituent(ctx);
			// Sets utilization on a sample keyed by the headroom row's perfId. If that key is also
			// a key of ctx.nodeMetrics, finalizeNodeSamples later replaces this utilization with
			// its combined value.
			transformResourceHeadroom(ctx);
		} else if (ctx.currentMetrics.atLeast("8.3")) {
			transformSystemConstituent(ctx);
			transformLegacyNodeStats(ctx);
		} else {
			transformSystem(ctx);
			transformLegacyNodeStats(ctx);
		}
		// Only logs warnings and changes no sample.
		logFailedIpPortsIfAny(ctx);
		// Must run after all transforms, because it reads every NodeMetrics value they have
		// accumulated.
		finalizeNodeSamples(ctx,nodeIdToFailedDiskCount);
	}
	
	/**
	 * Warns about ports that are administratively up and physical when either the link status is
	 * not "UP" (a null link status counts) or the link is up but a non-null health status is not
	 * "healthy". For example, link "down" warns, link "up" with health "degraded" warns, and link
	 * "up" with a null health status stays silent.
	 */
	private static void logFailedIpPortsIfAny(OntapMetricsContext ctx) {
		ZapiNetPorts netPorts = ctx.currentMetrics.getNetPorts();

		// A null or empty port collection logs nothing. Null entries, ports that are
		// administratively down and non-physical ports are each filtered out by the nested ifs.
		if (netPorts != null && !netPorts.isEmpty()) 
			for (ZapiNetPort netPort : netPorts) 
				if (netPort != null)
					if (netPort.getAdministrativeUp())
						if (netPort.getPortType() != null && netPort.getPortType().equalsIgnoreCase(PHYSICAL)) {
							// This if has braces, so the else below belongs to it, and any
							// physical port whose link is not up is reported whatever its health
							// status.
							if (netPort.getLinkStatus() != null && netPort.getLinkStatus().equalsIgnoreCase(LINK_STATUS_UP)) {
								// With the link up, a missing health status is not treated as a
								// failure.
								if (netPort.getHealthStatus() != null && !netPort.getHealthStatus().equalsIgnoreCase(PORT_STATUS_HEALTHY)) 
									LOG.warn(String.format("Possible failed IpPort detected for port %s, port link status: %s, port health status: %s", netPort.getKey1(),netPort.getLinkStatus(), netPort.getHealthStatus()));
							} else
								LOG.warn(String.format("Possible failed IpPort detected for port %s, port link status: %s, port health status: %s", netPort.getKey1(),netPort.getLinkStatus(), netPort.getHealthStatus()));
						}					
	}

	/**
	 * Builds a map from node id to the number of failed disks, counting only disks whose owner
	 * name resolves to an id. Every resolvable owner gets a key even with no failures: for
	 * example, node A with disks failed, ok, failed maps to 2, and node B with one ok disk maps to
	 * 0. A node with no listed disks gets no key.
	 */
	private static Map<String,Long> transformNodeToFailedDiskCount(final OntapMetricsContext ctx) {
		final Map<String,Long> nodeIdToFailedDiskCount = new HashMap<>();
		// Disk rows carry owner node names, but samples are keyed by node id, so names are
		// translated through the foundation summary.
		final Map<String,String> nodeNameToId = ctx.foundationSummary.getNodeNameToFound();	    
		final ZapiDisks disks = ctx.currentMetrics.getDisks();

		// Returns an empty map when there are no disks. addErrorNodeMetrics then leaves the failed
		// disk count unset on every sample.
		if (disks == null || disks.isEmpty()) return nodeIdToFailedDiskCount;
		for (ZapiDisk disk : disks) {
			// A disk with a null owner is skipped without a warning, even if it has failed. Only a
			// blank but non-null owner reaches the warning below.
			if (disk == null || disk.getOwnerNodeName() == null) continue;
        	final String diskOwnerNodeName = disk.getOwnerNodeName();

        	if (StringUtils.isBlank(diskOwnerNodeName)) { 
        		if (disk.getFailed())      
        			LOG.warn(String.format("Disk %s is failed but has no owner node", disk.getDiskName()));                
        		continue;
        	}
        	
        	// An owner name missing from the foundation summary cannot be attributed to any node,
        	// so the disk is logged and left out of the counts.
        	final String nodeId = nodeNameToId.get(diskOwnerNodeName);

        	if (nodeId == null) {
        		LOG.warn("Lookup failed for node-name: " + diskOwnerNodeName);
        		continue;
        	}
        	// Read, increment and write back. A non-failed disk still stores its current total,
        	// which is how nodes with no failures end up with an explicit 0.
        	long failedDiskCount = nodeIdToFailedDiskCount.getOrDefault(nodeId, 0L);
        	failedDiskCount += disk.getFailed() ? 1L : 0L;
        	nodeIdToFailedDiskCount.put(nodeId,failedDiskCount);
		}
		
		return nodeIdToFailedDiskCount;
	}

	/**
	 * Fills the fcpLifMetrics, iscsiLifMetrics and protoMetrics maps of each node's NodeMetrics.
	 * finalizeLegacyNodeMetrics later sums them into node IOPS, latency and throughput. Each
	 * transform writes its own map, so their order does not affect the result.
	 */
	private static void transformLegacyNodeStats(final OntapMetricsContext ctx) {

		transformFcpLifs(ctx);
		transformIscsiLifs(ctx);
		transformSmb1(ctx);
		transformSmb2(ctx);
		transformNfsv3(ctx);
		transformNfsv4(ctx);
		transformNfsv41(ctx);
	}

	/**
	 * Writes per-node IOPS, throughput and response time directly onto the sample and stores
	 * cpuUtilization on NodeMetrics, for 8.3 and later.
	 */
	private static void transformSystemConstituent(final OntapMetricsContext ctx) {
		// Null unless isDebugCsv is set. The debug row method checks the same flag before using
		// it.
		final TableDebug tableDebug = getSystemConstituentTableDebug(ctx);
		final Map<String,String> nodePerfToFound = ctx.foundationSummary.getNodePerfToFound(); 
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"system:constituent");
		
		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"system:constituent")) {			
			// Finds the previous snapshot's row for this instance. Rows for which hasNoCompare
			// holds cannot give a delta and are skipped.
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);
			
			if (rowCompare.hasNoCompare()) continue;
			
			final Numeric deltaCpuTime = delta(rowCompare,"cpu_elapsed_time");
			// A zero or negative elapsed CPU time gives no usable interval, so the whole row is
			// dropped, including its IOPS and throughput, not only the CPU percent.
			if (deltaCpuTime.compareTo(Numeric.ZERO) <= 0) continue; 
			
			// Translates the perf instance id to the node uuid. Both the sample and the
			// NodeMetrics are looked up with that uuid, so finalizeNodeSamples finds them under
			// the same key.
			final String nodeUuid = nodePerfToFound.get(rowCompare.perfId);
			final ServerStorageNodeSample nodeSample = ctx.nodeSamples.getCreateSample(nodeUuid);
            final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);
			
			// Rates of the op counters between the two snapshots, stored as doubles on the sample.
			nodeSample.setReadIops(rate(rowCompare,"read_ops").toDouble());
			nodeSample.setWriteIops(rate(rowCompare,"write_ops").toDouble());
			nodeSample.setTotalIops(rate(rowCompare,"total_ops").toDouble());
			
			// Read throughput is the sum of the network and FC receive counters scaled by
			// INVERSE_MB; write throughput uses the send counters.
			final Numeric readThroughput = rate(rowCompare,INVERSE_MB,"net_data_recv","fcp_data_recv");
			final Numeric writeThroughput = rate(rowCompare,INVERSE_MB,"net_data_sent","fcp_data_sent");
			// Read plus write throughput, accumulated with addTo starting from UNDEFINED.
			final Numeric totalThroughput = addTo(Numeric.UNDEFINED, readThroughput,writeThroughput);
			
			nodeSample.setReadThroughput(readThroughput.toDouble());
			nodeSample.setWriteThroughput(writeThroughput.toDouble());
			nodeSample.setTotalThroughput(totalThroughput.toDouble());
			
			// Latency counter against its op-count counter, scaled by ONE_ONE_THOUSANDTH; the
			// other two lines below pair the write and total counters the same way.
			nodeSample.setReadResponseTime(latency(rowCompare,ONE_ONE_THOUSANDTH,"read_latency","read_ops").toDouble());
			nodeSample.setWriteResponseTime(latency(rowCompare,ONE_ONE_THOUSANDTH,"write_latency","write_ops").toDouble());
			nodeSample.setTotalResponseTime(latency(rowCompare,ONE_ONE_THOUSANDTH,"total_latency","total_ops").toDouble());
						
			// Stored on NodeMetrics rather than the sample, because finalizeNodeSamples takes the
			// larger of this, the WAFL value and the scaled kahuna value.
			nodeMetrics.cpuUtilization = percent(rowCompare,"avg_processor_busy","cpu_elapsed_time");
	
			debugSystemConstituentRow(ctx,nodeMetrics,tableDebug,rowCompare,nodeSample);    
		}
		
		// Called once after the loop, so the debug table holds one row per node that was kept.
		TableDebug.persistTableDebug(ctx,tableDebug);
	}

	/**
	 * Header groups are created in the same order that debugSystemConstituentRow appends cells, so
	 * reordering one without the other shifts every column.
	 */
	private static TableDebug getSystemConstituentTableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"system:constituent",ctx.getCiTsMs());
		
		tableDebug.createRateCounterHeaders("read_ops");
		tableDebug.createRateCounterHeaders("write_ops");
		tableDebug.createRateCounterHeaders("total_ops");
		
		tableDebug.createRatioCounterHeaders("read_latency","read_ops");
		tableDebug.createRatioCounterHeaders("write_latency","write_ops");
		tableDebug.createRatioCounterHeaders("total_latency","total_ops");
		
		tableDebug.createSumOfRateCountersHeaders(ServerStorageNodeSample.READ_THROUGHPUT.getName(),INVERSE_MB, "net_data_recv","fcp_data_recv");
		tableDebug.createSumOfRateCountersHeaders(ServerStorageNodeSample.WRITE_THROUGHPUT.getName(),INVERSE_MB, "net_data_sent","fcp_data_sent");
		
		tableDebug.createOperandCounterHeaders("cpu_elapsed_time");
		tableDebug.createRatioCounterHeaders("avg_processor_busy","cpu_elapsed_time");
		
		return tableDebug;
	}

	/**
	 * Writes one CSV row that repeats each computed value next to the raw deltas it came from, in
	 * the header order set by getSystemConstituentTableDebug.
	 */
	private static void debugSystemConstituentRow(final OntapMetricsContext ctx,final NodeMetrics nodeMetrics,final TableDebug tableDebug,final RowCompare rowCompare,final ServerStorageNodeSample nodeSample) {
		if (!ctx.isDebugCsv) return;	    
		
		final String nodeKey = nodeSample.getKey();
		// The node name is the part of the sample key before the first colon: "n1:abc" gives "n1",
		// and a key without a colon gives the whole key.
		final String nodeName = nodeKey.split(":")[0];
		
		final List<String> rowDebug = tableDebug.createRowDebug(nodeName,nodeKey,rowCompare);
		// debugRateCounter also returns the ops delta, which is reused below as the denominator
		// column of the matching latency group.
		final Numeric deltaReadOps = tableDebug.debugRateCounter(rowDebug,rowCompare,"read_ops",nodeSample.getReadIops());
		final Numeric deltaWriteOps = tableDebug.debugRateCounter(rowDebug,rowCompare,"write_ops",nodeSample.getWriteIops());
		final Numeric deltaTotalOps = tableDebug.debugRateCounter(rowDebug,rowCompare,"total_ops",nodeSample.getTotalIops());		
		
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"read_latency",deltaReadOps,ONE_ONE_THOUSANDTH,nodeSample.getReadResponseTime());
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"write_latency",deltaWriteOps,ONE_ONE_THOUSANDTH,nodeSample.getWriteResponseTime());
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"total_latency",deltaTotalOps,ONE_ONE_THOUSANDTH, nodeSample.getTotalResponseTime());
		
		final Numeric deltaNetRecv = tableDebug.debugOperandDelta(rowDebug,rowCompare,"net_data_recv");
		final Numeric deltaFcpRecv = tableDebug.debugOperandDelta(rowDebug,rowCompare,"fcp_data_recv");
		final Numeric deltaRecv = deltaNetRecv.add(deltaFcpRecv,true);
		// Each throughput group is written as an empty cell, the summed net and FC delta, the
		// INVERSE_MB scale, and the reported value, to fill the group from
		// createSumOfRateCountersHeaders.
		rowDebug.add(""); 
		rowDebug.add(String.valueOf(deltaRecv.toDouble()));
		rowDebug.add(String.valueOf(INVERSE_MB));
		rowDebug.add(String.valueOf(nodeSample.getReadThroughput()));
		
		final Numeric deltaNetSent = tableDebug.debugOperandDelta(rowDebug,rowCompare,"net_data_sent");
		final Numeric deltaFcpSent = tableDebug.debugOperandDelta(rowDebug,rowCompare,"fcp_data_sent");
		final Numeric deltaSent = deltaNetSent.add(deltaFcpSent,true);
		rowDebug.add(""); 
		rowDebug.add(String.valueOf(deltaSent.toDouble()));
		rowDebug.add(String.valueOf(INVERSE_MB));
		rowDebug.add(String.valueOf(nodeSample.getWriteThroughput()));

		final Numeric deltaCpuTime = tableDebug.debugOperandDelta(rowDebug,rowCompare,"cpu_elapsed_time");
		// The CPU busy ratio is shown against the elapsed CPU delta with one hundred as the scale.
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"avg_processor_busy",deltaCpuTime,Numeric.ONE_HUNDRED,nodeMetrics.cpuUtilization.toDouble());
   	}

	/**
	 * On versions before 8.3, only the node CPU percent comes from the "system" object. I/O for
	 * those versions comes from the legacy protocol and LIF counters.
	 */
	private static void transformSystem(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getSystemTableDebug(ctx);

		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"system");

		for (final ZapiPerfObjectInstance currentRow: getRowsOrEmpty(ctx.currentMetrics,"system")) {			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			// Looked up per row rather than hoisted. A perfId missing from the map yields a null
			// uuid.
			final String nodeUuid = ctx.foundationSummary.getNodePerfToFound().get(rowCompare.perfId);
			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);

			// Before 8.3, CPU utilization is a percent against cpu_elapsed_time1, not against
			// cpu_elapsed_time.
			nodeMetrics.cpuUtilization = percent(rowCompare,"avg_processor_busy","cpu_elapsed_time1"); 

			// Unlike the constituent path, there is no guard on a zero elapsed time here; the row
			// is written whatever percent returned.
			debugSystemRow(ctx,tableDebug,nodeUuid,rowCompare,nodeMetrics);
		}

		TableDebug.persistTableDebug(ctx,tableDebug);
	}

	/**
	 * Only two header groups, matching the two calls in debugSystemRow.
	 */
	private static TableDebug getSystemTableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"system",ctx.getCiTsMs());
		
		tableDebug.createOperandCounterHeaders("cpu_elapsed_time1");
		tableDebug.createRatioCounterHeaders("avg_processor_busy","cpu_elapsed_time1");
		
		return tableDebug;
	}

	private static void debugSystemRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final String nodeUuid,final RowCompare rowCompare,final NodeMetrics nodeMetrics) {
		if (!ctx.isDebugCsv) return;	    
		
		// StringUtils.split ignores empty tokens, so a leading colon does not give an empty name.
		// A perfId with no colon gives the whole id.
		String nodeName = StringUtils.split(rowCompare.perfId,":")[0];
		
		final List<String> rowDebug = tableDebug.createRowDebug(nodeName,nodeUuid,rowCompare);
		final Numeric deltaCpuTime = tableDebug.debugOperandDelta(rowDebug,rowCompare,"cpu_elapsed_time1");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"avg_processor_busy",deltaCpuTime,Numeric.ONE_HUNDRED,nodeMetrics.cpuUtilization.toDouble());
		
	}

	/**
	 * Groups processor rows by node, then sums each node's kahuna percent over all of its
	 * processors into kahunaUtilization. The sum is not averaged: two processors at 30 and 40 give
	 * 70, which finalizeNodeSamples scales to about 116.7 and then caps at 100.
	 */
	private static void transformProcessor(final OntapMetricsContext ctx) {
		// Position of the kahuna domain inside the comma-separated domain_busy value, supplied by
		// the foundation summary. The same index is used for every row and both snapshots.
		final int kahunaIdx = ctx.foundationSummary.getProcessorBusyDomainKahunaIndex();		
		final Map<String,String> nodeNameToFound = ctx.foundationSummary.getNodeNameToFound();
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"processor");		
		// HashMap and HashSet leave node and processor order unspecified. Sums are unaffected, but
		// debug rows can appear in any order.
		final Map<String, Set<ZapiPerfObjectInstance>> nodeToProcessorMetrics = new HashMap<>();
		
		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"processor")) {
		    final String perfId = currentRow.getKey1();
		    // The node name is the perfId text before the first colon, for example "n1:processor0"
		    // gives "n1". An unknown name maps to a null uuid, which the HashMap keeps as its own
		    // group.
		    final String nodeName = StringUtils.substringBefore(perfId,":");
			final String nodeUuid = nodeNameToFound.get(nodeName);
			
			if (!nodeToProcessorMetrics.containsKey(nodeUuid)) 
			    nodeToProcessorMetrics.put(nodeUuid, new HashSet<>());
			
			nodeToProcessorMetrics.get(nodeUuid).add(currentRow);
		}
		
		
		final TableDebug tableDebug = getProcessorTableDebug(ctx);
		
		for (final Map.Entry<String,Set<ZapiPerfObjectInstance>> nodeProcessorEntry: nodeToProcessorMetrics.entrySet()) {
		    final String nodeUuid = nodeProcessorEntry.getKey();
		    final Set<ZapiPerfObjectInstance> nodeProcessorMetrics = nodeProcessorEntry.getValue();
		    
		    final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);

            // Starts as UNDEFINED, so a node whose processors all lack previous rows stores
            // UNDEFINED instead of the NodeMetrics default of ZERO.
            Numeric kahunaUtilSum = Numeric.UNDEFINED;

            for (final ZapiPerfObjectInstance currentRow : nodeProcessorMetrics) {		    			
                final RowCompare rowCompare = getRowCompare(currentRow,previousRows);
    
                if (rowCompare.hasNoCompare()) continue;
                
                final Numeric deltaCpuTime = delta(rowCompare,"processor_elapsed_time");
                // The kahuna value is taken from the domain_busy cell of each snapshot at
                // kahunaIdx, because that counter is a list of values rather than a single cell.
                final Numeric currentKahuna = Numeric.valueOf(csvAt(rowCompare.currentRowCells.get("domain_busy").getValue(),kahunaIdx));
                final Numeric previousKahuna = Numeric.valueOf(csvAt(rowCompare.previousRowCells.get("domain_busy").getValue(),kahunaIdx));
                final Numeric deltaKahuna = delta(currentKahuna,previousKahuna);
                final Numeric procUtil = percent(rowCompare,"processor_busy","processor_elapsed_time");
                // The debug row writes this as the delta ratio times one hundred: for example, a
                // kahuna delta of 300 over a processor time delta of 1000 gives 30.
                final Numeric kahunaUtil = percent(deltaKahuna,deltaCpuTime);
            
                kahunaUtilSum = addTo(kahunaUtilSum,kahunaUtil);
    
                // Used only for the debug row, and looked up again for every processor of the
                // node.
                final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(nodeUuid);
                
                debugProcessorRow(ctx,tableDebug,nodeUuid,nodeName,rowCompare,procUtil,previousKahuna,currentKahuna,deltaKahuna,kahunaUtil);          
            }
    
            nodeMetrics.kahunaUtilization = kahunaUtilSum;

            // One summary row per node, written through static TableDebug helpers that receive the
            // table even when it is null. The kahuna total lands in the column after the padding.
            final List<String> rowDebug = TableDebug.createRowDebug(tableDebug);
            // pad the summary row up to the kahuna total column
            for (int i = 0; i < 23; i++)
                TableDebug.addRowCellsDebug(rowDebug,"");
            TableDebug.addRowCellsDebug(rowDebug,String.valueOf(kahunaUtilSum.toDouble()));
            TableDebug.newLine(tableDebug);
		}
		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}

	/**
	 * Three header groups in the order debugProcessorRow writes them: the elapsed delta, busy
	 * against elapsed, and kahuna against elapsed.
	 */
	private static TableDebug getProcessorTableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"processor",ctx.getCiTsMs());
		
		tableDebug.createOperandCounterHeaders("processor_elapsed_time");
		tableDebug.createRatioCounterHeaders("processor_busy","processor_elapsed_time");
		tableDebug.createRatioCounterHeaders("kahuna","processor_elapsed_time");
		
		return tableDebug;
	}

	private static void debugProcessorRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final String nodeUuid,final String nodeName,
	        final RowCompare rowCompare,final Numeric procUtil,final Numeric previousKahuna,final Numeric currentKahuna,final Numeric deltaKahuna,final Numeric kahunaUtil) {
		if (!ctx.isDebugCsv) return;
		
		// Each processor row is labelled with its full perfId, so several rows for one node stay
		// distinct.
		final List<String> rowDebug = tableDebug.createRowDebug(rowCompare.perfId,nodeUuid,rowCompare);
		
		final Numeric deltaCpuTime = tableDebug.debugOperandDelta(rowDebug,rowCompare,"processor_elapsed_time");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"processor_busy",deltaCpuTime,Numeric.ONE_HUNDRED,procUtil.toDouble());   
		
		// The kahuna values come from a list element, not a row cell, so the static overload is
		// given the already-computed current, previous and delta values.
		TableDebug.debugOperandDelta(rowDebug,currentKahuna,previousKahuna,deltaKahuna);
		// Ratio column, then the scale of one hundred, then the stored percent, mirroring what
		// debugRatioCounter writes for row counters.
		rowDebug.add(String.valueOf(deltaKahuna.divide(deltaCpuTime).toDouble()));
		rowDebug.add(String.valueOf(Numeric.ONE_HUNDRED));
		rowDebug.add(String.valueOf(kahunaUtil.toDouble()));		
	}
	
	/**
	 * Writes disk reads replaced and cache hit percent directly onto each node's sample. No
	 * NodeMetrics field is involved, so finalizeNodeSamples does not touch these values.
	 */
	private static void transformExtCache(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getExtCacheTableDebug(ctx);
		final Map<String,String> nodeNameToFound = ctx.foundationSummary.getNodeNameToFound();
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"ext_cache_obj");		

		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"ext_cache_obj")) {		    			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			// Removes the 11-character ":kernel:ec0" suffix by length without checking for it, so
			// "n1:kernel:ec0" gives "n1". A perfId that does not end in that suffix yields a wrong
			// or failing cut.
			final String nodeName = rowCompare.perfId.substring(0,rowCompare.perfId.length() - ":kernel:ec0".length());
			final String nodeUuid = nodeNameToFound.get(nodeName);
			
            final ServerStorageNodeSample nodeSample = ctx.nodeSamples.getCreateSample(nodeUuid);

			nodeSample.setDiskReadsReplaced(rate(rowCompare,"disk_reads_replaced").toDouble());
			// Hit percent counter against the accesses counter.
			nodeSample.setCacheHitPercent(percent(rowCompare,"hit_percent","accesses").toDouble());

			debugExtCacheRow(ctx,tableDebug,rowCompare,nodeSample);
	        
		}
		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Headers match debugExtCacheRow: a rate group, then the accesses delta and the hit ratio.
	 */
	private static TableDebug getExtCacheTableDebug(final OntapMetricsContext ctx) {		
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"ext_cache_obj",ctx.getCiTsMs());
		
		tableDebug.createRateCounterHeaders("disk_reads_replaced");
		
		tableDebug.createOperandCounterHeaders("accesses");
		tableDebug.createRatioCounterHeaders("hit_percent","accesses");
				
		return tableDebug;
	}

	private static void debugExtCacheRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final RowCompare rowCompare, final ServerStorageNodeSample nodeSample) {
		if (!ctx.isDebugCsv) return;

		final List<String> rowDebug = tableDebug.createRowDebug(rowCompare.perfId,rowCompare);
	
		tableDebug.debugRateCounter(rowDebug,rowCompare,"disk_reads_replaced",nodeSample.getDiskReadsReplaced()); 

		final Numeric deltaAccesses = tableDebug.debugOperandDelta(rowDebug,rowCompare,"accesses");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"hit_percent",deltaAccesses,Numeric.ONE_HUNDRED,nodeSample.getCacheHitPercent());		
	}
	
	/**
	 * Computes a WAFL utilization per node from consistency-point time minus the P2_FLUSH phase
	 * share and stores it in waflUtilization for finalizeNodeSamples.
	 */
	private static void transformWafl(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getWaflTableDebug(ctx);
		final Map<String,String> nodeNameToFound = ctx.foundationSummary.getNodeNameToFound();
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"wafl");		

		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"wafl")) {		    			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			// Removes the 12-character ":kernel:wafl" suffix by length, so "n1:kernel:wafl" gives
			// "n1". The suffix is assumed, not checked.
			final String nodeName = rowCompare.perfId.substring(0,rowCompare.perfId.length() - ":kernel:wafl".length());
			final String nodeUuid = nodeNameToFound.get(nodeName);
            final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);
			
			// Position of the P2_FLUSH phase inside the comma-separated cp_phase_times value. It
			// comes from the foundation summary and is the same for every row.
			final int p2FlushIndex = ctx.foundationSummary.getWaflCpPhaseTimesP2FlushIndex();
			final Numeric currentP2Flush = Numeric.valueOf(csvAt(rowCompare.currentRowCells.get("cp_phase_times").getValue(),p2FlushIndex));
			final Numeric previousP2Flush = Numeric.valueOf(csvAt(rowCompare.previousRowCells.get("cp_phase_times").getValue(),p2FlushIndex));
			final Numeric deltaP2Flush = delta(currentP2Flush,previousP2Flush);
			final Numeric deltaProcessorTime = delta(rowCompare,"total_cp_msecs");
			// The fraction of consistency-point time spent in the P2_FLUSH phase. For example, a
			// P2 delta of 12000 against a total_cp_msecs delta of 48000 gives 0.25.
			final Numeric p2FlushUtil = deltaP2Flush.divide(deltaProcessorTime);
			// Seconds between the two snapshots, used to turn the millisecond delta into a
			// per-interval figure.
			final Long dT = deltaSeconds(rowCompare);

			// total_cp_msecs delta × (1 − P2 fraction), divided by WAFL_POINT_EIGHT, then by dT,
			// then by ONE_THOUSAND. With 48000 and 0.25 the first factor is 36000, and the three
			// divisions follow in that order.
			nodeMetrics.waflUtilization = deltaProcessorTime.multiply(Numeric.ONE.subtract(p2FlushUtil)).divide(WAFL_POINT_EIGHT).divide(dT).divide(ONE_THOUSAND);
			
			debugWaflRow(ctx,tableDebug,nodeName,nodeUuid,rowCompare,currentP2Flush,previousP2Flush,deltaP2Flush,p2FlushUtil);       
		}

		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Header groups match debugWaflRow: the total_cp_msecs delta, then P2_FLUSH against it.
	 */
	private static TableDebug getWaflTableDebug(final OntapMetricsContext ctx) {		
		if (!ctx.isDebugCsv) return null;

		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"wafl",ctx.getCiTsMs());

		tableDebug.createOperandCounterHeaders("total_cp_msecs");
		tableDebug.createRatioCounterHeaders("P2_FLUSH","total_cp_msecs");


		return tableDebug;
	}

	private static void debugWaflRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final String nodeName,final String nodeUuid,final RowCompare rowCompare,final Numeric currentP2Flush,final Numeric previousP2Flush,
			final Numeric deltaP2Flush, final Numeric p2FlushUtil) {
		if (!ctx.isDebugCsv) return;

		final List<String> rowDebug = tableDebug.createRowDebug(nodeName,nodeUuid,rowCompare);

		final Numeric deltaCpuTime = tableDebug.debugOperandDelta(rowDebug,rowCompare,"total_cp_msecs");
		TableDebug.debugOperandDelta(rowDebug,currentP2Flush,previousP2Flush,deltaP2Flush);
		// Recomputes the P2 delta over the CP delta for the ratio column, then writes the scale
		// column and the fraction actually stored.
		rowDebug.add(String.valueOf(deltaP2Flush.divide(deltaCpuTime).toDouble()));
		rowDebug.add(Numeric.ONE_HUNDRED.toString());
		rowDebug.add(String.valueOf(p2FlushUtil.toDouble()));		
	}
	
	/**
	 * On 8.3.1 and later, writes current utilization and optimal utilization onto samples keyed
	 * directly by the headroom row's perfId, without translation through the foundation summary.
	 */
	private static void transformResourceHeadroom(final OntapMetricsContext ctx) {

		final TableDebug tableDebug = getResourceHeadroomTableDebug(ctx);

		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"resource_headroom_cpu");
		
		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"resource_headroom_cpu")) {		    			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			final ServerStorageNodeSample nodeSample = ctx.nodeSamples.getCreateSample(rowCompare.perfId);

			// current_utilization as a percent of current_utilization_total.
			final Numeric currentUtil = percent(rowCompare,"current_utilization","current_utilization_total");
			// Final and assigned exactly once, in one of the two branches below.
			final Numeric optimalUtil; 
			 
			nodeSample.setUtilization(currentUtil.toDouble());

			final Numeric deltaOptPtSamples = delta(rowCompare,"optimal_point_samples");
			
			// With no new optimal-point samples in the interval, the ratio would divide by zero or
			// less, so the previous cycle's optimal utilization for this perfId is reused. For
			// example, 500 samples then 500 again reuses the old value, while 500 then 560
			// computes a fresh ratio.
			if (Numeric.ZERO.compareTo(deltaOptPtSamples) >= 0) { // Avoid divide by zero
			    // Read from the context by perfId. A node with no stored value from an earlier
			    // cycle gets no entry here.
			    Double previousNodeOptimalUtil = ctx.previousNodeOptimalUtilizations.get(rowCompare.perfId);
			    optimalUtil = Numeric.valueOf(previousNodeOptimalUtil);
			} else
			    optimalUtil = ratio(rowCompare,"optimal_point_utilization","optimal_point_samples");
		
			nodeSample.setOptimalUtilization(optimalUtil.toDouble());
								
			debugReasourceHeadroomRow(ctx,tableDebug,rowCompare,currentUtil,optimalUtil);
					
		}

		TableDebug.persistTableDebug(ctx,tableDebug);
	}


	/**
	 * Operand and ratio groups in the order debugReasourceHeadroomRow fills them.
	 */
	private static TableDebug getResourceHeadroomTableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"resource_headroom_cpu",ctx.getCiTsMs());
		
		tableDebug.createOperandCounterHeaders("current_utilization_total");
		tableDebug.createRatioCounterHeaders("current_utilization","current_utilization_total");
		tableDebug.createOperandCounterHeaders("optimal_point_samples");
		tableDebug.createRatioCounterHeaders("optimal_point_utilization","optimal_point_samples");
		
		return tableDebug;
	}
	
	private static void debugReasourceHeadroomRow(final OntapMetricsContext ctx,final TableDebug tableDebug,
	                final RowCompare rowCompare,final Numeric currentUtil,final Numeric optimalUtil) {
		if (!ctx.isDebugCsv) return;
	
		final List<String> rowDebug = tableDebug.createRowDebug(rowCompare.perfId,rowCompare);
		
		final Numeric deltaUtilTotal = tableDebug.debugOperandDelta(rowDebug,rowCompare,"current_utilization_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"current_utilization",deltaUtilTotal,Numeric.ONE_HUNDRED,currentUtil.toDouble());
	
		final Numeric deltaOptimalSamples = tableDebug.debugOperandDelta(rowDebug,rowCompare,"optimal_point_samples");
		// No scale argument here, unlike current_utilization, which is shown with one hundred.
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"optimal_point_utilization",deltaOptimalSamples,optimalUtil.toDouble());
	}
	
    @SuppressWarnings("unused")
	private static void transformLifs(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getNetLifTableDebug(ctx);
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"lif");
		
		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"lif")) {			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			String lifName = currentRow.getName();
			
			if (lifName.contains(":")){
				final String[] lifTokens = lifName.split(":");
				lifName = lifTokens[1];
			}
			
			final String nodeUuid = ctx.foundationSummary.getLifNameToNodeUuid().get(lifName);
			
            final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);
            LifMetrics netLifMetrics = nodeMetrics.netLifMetrics.computeIfAbsent(lifName,k2 -> new LifMetrics());
			
			netLifMetrics.readThroughput = rate(rowCompare,"recv_data");
			netLifMetrics.writeThroughput = rate(rowCompare,"sent_data"); 
			
			final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(nodeUuid);
				
			debugNetLifRow(ctx,tableDebug,nodeName,nodeUuid,rowCompare,netLifMetrics);
		}

		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
    private static TableDebug getNetLifTableDebug(final OntapMetricsContext ctx) {
        if (!ctx.isDebugCsv) return null;
        
        final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"lif",ctx.getCiTsMs());
        
        tableDebug.createRateCounterHeaders("recv_data");
        tableDebug.createRateCounterHeaders("sent_data");
                
        return tableDebug;
    }

    private static void debugNetLifRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final String nodeName,final String ciKey,
            final RowCompare rowCompare, final LifMetrics lifMetrics) {
        if (!ctx.isDebugCsv) return;
        
        final String lifName = nodeName + ":" + ctx.foundationSummary.getLifPerfToName().get(rowCompare.perfId);
        final List<String> rowDebug = tableDebug.createRowDebug(lifName,ciKey,rowCompare); 

        tableDebug.debugRateCounter(rowDebug,rowCompare,"recv_data",INVERSE_MB,lifMetrics.readThroughput.toDouble()); 
        tableDebug.debugRateCounter(rowDebug,rowCompare,"sent_data",INVERSE_MB,lifMetrics.writeThroughput.toDouble());
    }
        
	/**
	 * Stores per-LIF FCP IOPS, latency and throughput in the node's fcpLifMetrics, keyed by
	 * perfId. finalizeLegacyNodeMetrics maps those keys back to LIF names.
	 */
	private static void transformFcpLifs(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getFcpLIfTableDebug(ctx);
		final Map<String,String> fcpPerfToFound = ctx.foundationSummary.getFcpLifPerfToFound();
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "fcp_lif");		

		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"fcp_lif")) {
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			// The FCP LIF perf id resolves to a node uuid through its own foundation map, not the
			// node map.
			final String nodeUuid = fcpPerfToFound.get(rowCompare.perfId);
            final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);
            LifMetrics fcpLifMetrics = nodeMetrics.fcpLifMetrics.computeIfAbsent(rowCompare.perfId,k2 -> new LifMetrics());
			
			fcpLifMetrics.readIops = rate(rowCompare,"read_ops");
			fcpLifMetrics.writeIops = rate(rowCompare,"write_ops");
			fcpLifMetrics.totalIops = rate(rowCompare,"total_ops");
			// Left unscaled here. ONE_ONE_THOUSANDTH is applied to the summed total latency in
			// finalizeLegacyNodeMetrics.
			fcpLifMetrics.totalLatency = latency(rowCompare,"avg_latency","total_ops");

			// Raw byte rates. INVERSE_MB is applied only once they are summed into the node's
			// throughput.
			fcpLifMetrics.readThroughput = rate(rowCompare,"read_data"); 
			fcpLifMetrics.writeThroughput = rate(rowCompare,"write_data");			
						
			final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(nodeUuid);
			
			debugFcpLifRow(ctx,tableDebug,nodeName,nodeUuid,rowCompare,fcpLifMetrics);
	        		}

		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Header order matches debugFcpLifRow: three op rates, latency against total ops, then two
	 * data rates.
	 */
	private static TableDebug getFcpLIfTableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"fcp_lif",ctx.getCiTsMs());
		
		tableDebug.createRateCounterHeaders("read_ops");
		tableDebug.createRateCounterHeaders("write_ops");
		tableDebug.createRateCounterHeaders("total_ops");

		tableDebug.createRatioCounterHeaders("avg_latency","total_ops");

		tableDebug.createRateCounterHeaders("read_data");
		tableDebug.createRateCounterHeaders("write_data");
		
		return tableDebug;
	}

	private static void debugFcpLifRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final String nodeName,final String ciKey,
			final RowCompare rowCompare, final LifMetrics fcpLifMetrics) {
		if (!ctx.isDebugCsv) return;
		
		// Labels the row as node name, colon, LIF name.
		final String lifName = nodeName + ":" + ctx.foundationSummary.getFcpLifPerfToName().get(rowCompare.perfId);
		final List<String> rowDebug = tableDebug.createRowDebug(lifName,ciKey,rowCompare);
		
		tableDebug.debugRateCounter(rowDebug,rowCompare,"read_ops",fcpLifMetrics.readIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"write_ops",fcpLifMetrics.writeIops.toDouble());
		final Numeric deltaTotalOps = tableDebug.debugRateCounter(rowDebug,rowCompare,"total_ops",fcpLifMetrics.totalIops.toDouble());
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"avg_latency",deltaTotalOps,ONE_ONE_THOUSANDTH,fcpLifMetrics.totalLatency.toDouble());		
	
		tableDebug.debugRateCounter(rowDebug,rowCompare,"read_data",INVERSE_MB,fcpLifMetrics.readThroughput.toDouble()); 
		tableDebug.debugRateCounter(rowDebug,rowCompare,"write_data",INVERSE_MB,fcpLifMetrics.writeThroughput.toDouble());
	}
	
	/**
	 * Stores per-LIF iSCSI IOPS, latency and throughput in the node's iscsiLifMetrics. totalIops
	 * is never set, so it stays UNDEFINED, and finalizeLegacyNodeMetrics counts read plus write
	 * IOPS instead.
	 */
	private static void transformIscsiLifs(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getIscsiLifTableDebug(ctx);
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "iscsi_lif");		

		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"iscsi_lif")) {			
			
			// Rows with no timestamp are dropped before matching, since no interval can be
			// measured for them.
			if (currentRow.getTimestamp() == null) continue;
			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			String lifName = currentRow.getName();
			
			// Keeps the text after the first dot: "vs1.lif1" gives "lif1" and "a.b.c" gives "b.c".
			// A name with no dot is used as is.
			if (lifName.contains(".")){
					lifName = StringUtils.substringAfter(lifName,".");
			}

			// The LIF name is looked up in the same map for any LIF, and the result gives the node
			// uuid.
			final String nodeUuid = ctx.foundationSummary.getLifNameToNodeUuid().get(lifName);
			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(nodeUuid);
			LifMetrics iscsiLifMetrics = nodeMetrics.iscsiLifMetrics.computeIfAbsent(lifName,k3 -> new LifMetrics());
			
			iscsiLifMetrics.readIops = rate(rowCompare,"iscsi_read_ops");
			iscsiLifMetrics.writeIops = rate(rowCompare,"iscsi_write_ops");
			// Average latency counter against cmd_transfered, unscaled until finalize.
			iscsiLifMetrics.totalLatency = latency(rowCompare,"avg_latency","cmd_transfered");

			iscsiLifMetrics.readThroughput = rate(rowCompare,"data_in_blocks"); 
			iscsiLifMetrics.writeThroughput = rate(rowCompare,"data_out_blocks");
				
			final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(nodeUuid);

			debugIscsiLifRow(ctx,tableDebug,nodeName,nodeUuid,rowCompare,iscsiLifMetrics);
		}

		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * cmd_transfered gets a rate group of its own, and its delta feeds the latency group that
	 * follows.
	 */
	private static TableDebug getIscsiLifTableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"iscsi_lif",ctx.getCiTsMs());
		
		tableDebug.createRateCounterHeaders("iscsi_read_ops");
		tableDebug.createRateCounterHeaders("iscsi_write_ops");
		
		tableDebug.createRateCounterHeaders("cmd_transfered");
		tableDebug.createRatioCounterHeaders("avg_latency","cmd_transfered");

		tableDebug.createRateCounterHeaders("data_in_blocks");
		tableDebug.createRateCounterHeaders("data_out_blocks");
		
		return tableDebug;
	}

	private static void debugIscsiLifRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final String nodeName,final String ciKey,
			final RowCompare rowCompare, final LifMetrics iscsiLifMetrics) {
		if (!ctx.isDebugCsv) return;
		
		// Labels the row as node name, colon, and the LIF name found from the perfId.
		final String lifName = nodeName + ":" + ctx.foundationSummary.getIscsiLifPerfToName().get(rowCompare.perfId);
		final List<String> rowDebug = tableDebug.createRowDebug(lifName,ciKey,rowCompare);
		
		tableDebug.debugRateCounter(rowDebug,rowCompare,"iscsi_read_ops",iscsiLifMetrics.readIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"iscsi_write_ops",iscsiLifMetrics.writeIops.toDouble());
		final Numeric deltaTotalOps = tableDebug.debugRateCounter(rowDebug,rowCompare,"cmd_transfered",iscsiLifMetrics.totalIops.toDouble());
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"avg_latency",deltaTotalOps,ONE_ONE_THOUSANDTH,iscsiLifMetrics.totalLatency.toDouble());		

		tableDebug.debugRateCounter(rowDebug,rowCompare,"data_in_blocks",INVERSE_MB,iscsiLifMetrics.readThroughput.toDouble()); 
		tableDebug.debugRateCounter(rowDebug,rowCompare,"data_out_blocks",INVERSE_MB,iscsiLifMetrics.writeThroughput.toDouble());
	}
	
	/**
	 * Stores SMB1 IOPS and latencies in protoMetrics under the fixed key "smb1:node", with at most
	 * one entry per node. The row's perfId is used directly as the node key.
	 */
	private static void transformSmb1(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getSmbTableDebug(ctx,"smb1:node");
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "smb1:node");		

		for (final ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"smb1:node")) {			
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);

			if (rowCompare.hasNoCompare()) continue;
			
			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(rowCompare.perfId);
			ProtocolMetrics smb1Metrics = nodeMetrics.protoMetrics.computeIfAbsent("smb1:node",k2 -> new ProtocolMetrics());
			
			smb1Metrics.readIops = rate(rowCompare,"read_ops");
			smb1Metrics.writeIops = rate(rowCompare,"write_ops");
			smb1Metrics.totalIops = rate(rowCompare,"ops");
			// Each latency counter is divided by its own _base counter rather than an op counter.
			smb1Metrics.readLatency = latency(rowCompare,"read_latency","read_latency_base");
			smb1Metrics.writeLatency = latency(rowCompare,"write_latency","write_latency_base");
			smb1Metrics.totalLatency = latency(rowCompare,"latency","latency_base");

			debugSmbRow(ctx,tableDebug,rowCompare,smb1Metrics);
		}

		TableDebug.persistTableDebug(ctx,tableDebug);
	}


    /**
     * Shared by SMB1 and SMB2; the protocol key also serves as the table name. Header order
     * matches debugSmbRow.
     */
    private static TableDebug getSmbTableDebug(final OntapMetricsContext ctx,final String smbVersion) {
        if (!ctx.isDebugCsv) return null;
        
        final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),smbVersion,ctx.getCiTsMs());
        
        tableDebug.createRateCounterHeaders("read_ops");
        tableDebug.createRateCounterHeaders("write_ops");
        tableDebug.createRateCounterHeaders("ops");
        
        tableDebug.createOperandCounterHeaders("read_latency_base");
        tableDebug.createRatioCounterHeaders("read_latency","read_latency_base");
        tableDebug.createOperandCounterHeaders("write_latency_base");
        tableDebug.createRatioCounterHeaders("write_latency","write_latency_base");
        tableDebug.createOperandCounterHeaders("latency_base");
        tableDebug.createRatioCounterHeaders("latency","latency_base");
        
        return tableDebug;
    }
    
    /**
     * The row's perfId serves both as the node key and, through getNodeUuidToName, as the source
     * of the display name.
     */
    private static void debugSmbRow(final OntapMetricsContext ctx,final TableDebug tableDebug,final RowCompare rowCompare,final ProtocolMetrics smbMetrics) {
        if (!ctx.isDebugCsv) return;
        
        final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(rowCompare.perfId);
        final List<String> rowDebug = tableDebug.createRowDebug(nodeName,rowCompare.perfId,rowCompare);
        
        tableDebug.debugRateCounter(rowDebug,rowCompare,"read_ops",smbMetrics.readIops.toDouble());
        tableDebug.debugRateCounter(rowDebug,rowCompare,"write_ops",smbMetrics.writeIops.toDouble());
        tableDebug.debugRateCounter(rowDebug,rowCompare,"ops",smbMetrics.totalIops.toDouble());

        final Numeric readLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"read_latency_base");
        tableDebug.debugRatioCounter(rowDebug,rowCompare,"read_latency",readLatencyDelta,smbMetrics.readLatency.toDouble());
        
        final Numeric writeLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"write_latency_base");
        tableDebug.debugRatioCounter(rowDebug,rowCompare,"write_latency",writeLatencyDelta,smbMetrics.writeLatency.toDouble());

        final Numeric totalLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"latency_base");
        tableDebug.debugRatioCounter(rowDebug,rowCompare,"latency",totalLatencyDelta,smbMetrics.totalLatency.toDouble());
    }

	/**
	 * Same counters and handling as transformSmb1, stored under "smb2:node" so both protocols add
	 * up separately in finalizeLegacyNodeMetrics.
	 */
	private static void transformSmb2(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getSmbTableDebug(ctx,"smb2:node");
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "smb2:node");		
		
		for (final ZapiPerfObjectInstance currentRow: getRowsOrEmpty(ctx.currentMetrics,"smb2:node")) {	
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);
			
			if (rowCompare.hasNoCompare()) continue;
			
			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(rowCompare.perfId);
			final ProtocolMetrics smb2Metrics = nodeMetrics.protoMetrics.computeIfAbsent("smb2:node",k2 -> new ProtocolMetrics());
			
			smb2Metrics.readIops = rate(rowCompare,"read_ops");
			smb2Metrics.writeIops = rate(rowCompare,"write_ops");
			smb2Metrics.totalIops = rate(rowCompare,"ops");
			smb2Metrics.readLatency = latency(rowCompare,"read_latency","read_latency_base");
			smb2Metrics.writeLatency = latency(rowCompare,"write_latency","write_latency_base");
			smb2Metrics.totalLatency = latency(rowCompare,"latency","latency_base");
			
			debugSmbRow(ctx,tableDebug,rowCompare,smb2Metrics);
		}
		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Stores NFSv3 IOPS and read and write latency under "nfsv3:node". totalLatency stays
	 * UNDEFINED, so finalizeLegacyNodeMetrics adds read and write latency in its place.
	 */
	private static void transformNfsv3(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getNfsv3TableDebug(ctx);
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nfsv3:node");		
		
		for (final ZapiPerfObjectInstance currentRow: getRowsOrEmpty(ctx.currentMetrics,"nfsv3:node")) {	
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);
			
			if (rowCompare.hasNoCompare()) continue;

			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(rowCompare.perfId);
			final ProtocolMetrics nfsv3Metrics = nodeMetrics.protoMetrics.computeIfAbsent("nfsv3:node",k2 -> new ProtocolMetrics());			

			nfsv3Metrics.readIops = rate(rowCompare,"nfsv3_read_ops");
			nfsv3Metrics.writeIops = rate(rowCompare,"nfsv3_write_ops");
			nfsv3Metrics.totalIops = rate(rowCompare,"nfsv3_ops");
			// Average latency counters against the matching op counters.
			nfsv3Metrics.readLatency = latency(rowCompare,"read_avg_latency","nfsv3_read_ops");
			nfsv3Metrics.writeLatency = latency(rowCompare,"write_avg_latency","nfsv3_write_ops");
			
			debugNfsv3Row(ctx,tableDebug,rowCompare,nfsv3Metrics);
		}
		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Header groups are created in the order debugNfsv3Row writes its cells.
	 */
	private static TableDebug getNfsv3TableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"nfsv3:node",ctx.getCiTsMs());		
		
		tableDebug.createRateCounterHeaders("nfsv3_read_ops");
		tableDebug.createRateCounterHeaders("nfsv3_write_ops");
		tableDebug.createRateCounterHeaders("nfsv3_ops");
		
		tableDebug.createOperandCounterHeaders("read_total");
		tableDebug.createRatioCounterHeaders("read_avg_latency","read_total");
		tableDebug.createOperandCounterHeaders("write_total");
		tableDebug.createRatioCounterHeaders("write_avg_latency","write_total");
		
		return tableDebug;
	}

	private static void debugNfsv3Row(final OntapMetricsContext ctx,final TableDebug tableDebug,final RowCompare rowCompare,final ProtocolMetrics nfsv3Metrics) {
		if (!ctx.isDebugCsv) return;
		
		final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(rowCompare.perfId);
		final List<String> rowDebug = tableDebug.createRowDebug(nodeName,rowCompare.perfId,rowCompare);
		
		tableDebug.debugRateCounter(rowDebug,rowCompare,"nfsv3_read_ops",nfsv3Metrics.readIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"nfsv3_write_ops",nfsv3Metrics.writeIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"nfsv3_ops",nfsv3Metrics.totalIops.toDouble());
		
		final Numeric readLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"read_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"read_avg_latency",readLatencyDelta,nfsv3Metrics.readLatency.toDouble());
		
		final Numeric writeLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"write_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"write_avg_latency",writeLatencyDelta,nfsv3Metrics.writeLatency.toDouble());	
	}

	/**
	 * NFSv4 read and write IOPS come from the read_total and write_total counters, which also
	 * serve as latency denominators. totalLatency is left UNDEFINED.
	 */
	private static void transformNfsv4(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getNfsv4TableDebug(ctx);
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nfsv4:node");		
		
		for (final ZapiPerfObjectInstance currentRow: getRowsOrEmpty(ctx.currentMetrics,"nfsv4:node")) {	
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);
			
			if (rowCompare.hasNoCompare()) continue;
			
			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(rowCompare.perfId);
			final ProtocolMetrics nfsv4Metrics = nodeMetrics.protoMetrics.computeIfAbsent("nfsv4:node",k2 -> new ProtocolMetrics());			

			nfsv4Metrics.readIops = rate(rowCompare,"read_total");
			nfsv4Metrics.writeIops = rate(rowCompare,"write_total");
			nfsv4Metrics.totalIops = rate(rowCompare,"nfsv4_ops");
			nfsv4Metrics.readLatency = latency(rowCompare,"read_avg_latency","read_total");
			nfsv4Metrics.writeLatency = latency(rowCompare,"write_avg_latency","write_total");
			
			debugNfsv4Row(ctx,tableDebug,rowCompare,nfsv4Metrics);
		}
		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Header order matches debugNfsv4Row: three rates, then two latency ratios.
	 */
	private static TableDebug getNfsv4TableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
	
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"nfsv4:node",ctx.getCiTsMs());		
		
		tableDebug.createRateCounterHeaders("read_total");
		tableDebug.createRateCounterHeaders("write_total");
		tableDebug.createRateCounterHeaders("nfsv4_ops");
		
		tableDebug.createRatioCounterHeaders("read_avg_latency","read_total");
		tableDebug.createRatioCounterHeaders("write_avg_latency","write_total");
		
		return tableDebug;
	}

	private static void debugNfsv4Row(final OntapMetricsContext ctx,final TableDebug tableDebug,final RowCompare rowCompare,final ProtocolMetrics nfsv4Metrics) {
		if (!ctx.isDebugCsv) return;
		
		final List<String> rowDebug = tableDebug.createRowDebug(rowCompare.perfId,rowCompare);
		
		tableDebug.debugRateCounter(rowDebug,rowCompare,"read_total",nfsv4Metrics.readIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"write_total",nfsv4Metrics.writeIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"nfsv4_ops",nfsv4Metrics.totalIops.toDouble());
		
		final Numeric readLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"read_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"read_avg_latency",readLatencyDelta,nfsv4Metrics.readLatency.toDouble());
		
		final Numeric writeLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"write_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"write_avg_latency",writeLatencyDelta,nfsv4Metrics.writeLatency.toDouble());
	}
	
	/**
	 * Same handling as transformNfsv4 for the nfsv4_1 counters, stored under "nfsv4_1:node".
	 */
	private static void transformNfsv41(final OntapMetricsContext ctx) {
		final TableDebug tableDebug = getNfsv41TableDebug(ctx);
		final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nfsv4_1:node");		
		
		for (final ZapiPerfObjectInstance currentRow: getRowsOrEmpty(ctx.currentMetrics,"nfsv4_1:node")) {	
			final RowCompare rowCompare = getRowCompare(currentRow,previousRows);
			
			// A row is skipped only when there is no previous row for it.
			if (rowCompare.previousRowCells == null) continue;
			
			final NodeMetrics nodeMetrics = ctx.getNodeMetrics(rowCompare.perfId);
			final ProtocolMetrics nfsv41Metrics = nodeMetrics.protoMetrics.computeIfAbsent("nfsv4_1:node",k2 -> new ProtocolMetrics());			
			
			nfsv41Metrics.readIops = rate(rowCompare,"read_total");
			nfsv41Metrics.writeIops = rate(rowCompare,"write_total");
			nfsv41Metrics.totalIops = rate(rowCompare,"nfsv4_1_ops");
			nfsv41Metrics.readLatency = latency(rowCompare,"read_avg_latency","read_total");
			nfsv41Metrics.writeLatency = latency(rowCompare,"write_avg_latency","write_total");
			
			debugNfsv41Row(ctx,tableDebug,rowCompare,nfsv41Metrics);
		}
		
		TableDebug.persistTableDebug(ctx,tableDebug);
	}
	
	/**
	 * Headers in the order debugNfsv41Row fills them.
	 */
	private static TableDebug getNfsv41TableDebug(final OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(),"nfsv4_1:node",ctx.getCiTsMs());		
		
		tableDebug.createRateCounterHeaders("read_total");
		tableDebug.createRateCounterHeaders("write_total");
		tableDebug.createRateCounterHeaders("nfsv4_1_ops");
		
		tableDebug.createRatioCounterHeaders("read_avg_latency","read_total");
		tableDebug.createRatioCounterHeaders("write_avg_latency","write_total");
		
		return tableDebug;
	}

	private static void debugNfsv41Row(final OntapMetricsContext ctx,final TableDebug tableDebug,final RowCompare rowCompare,final ProtocolMetrics nfsv41Metrics) {
		if (!ctx.isDebugCsv) return;
		
		final List<String> rowDebug = tableDebug.createRowDebug(rowCompare.perfId,rowCompare);
		
		tableDebug.debugRateCounter(rowDebug,rowCompare,"read_total",nfsv41Metrics.readIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"write_total",nfsv41Metrics.writeIops.toDouble());
		tableDebug.debugRateCounter(rowDebug,rowCompare,"nfsv4_1_ops",nfsv41Metrics.totalIops.toDouble());
		
		final Numeric readLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"read_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"read_avg_latency",readLatencyDelta,nfsv41Metrics.readLatency.toDouble());
		
		final Numeric writeLatencyDelta = tableDebug.debugOperandDelta(rowDebug,rowCompare,"write_total");
		tableDebug.debugRatioCounter(rowDebug,rowCompare,"write_avg_latency",writeLatencyDelta,nfsv41Metrics.writeLatency.toDouble());
	}
	
	/**
	 * For each node that received a NodeMetrics entry, sets failure counts and combined
	 * utilization. On versions up to 8.3.1 it also fills any I/O fields still null from the legacy
	 * sums. Nodes without a NodeMetrics entry are not visited.
	 */
	private static void finalizeNodeSamples(final OntapMetricsContext ctx, Map<String,Long> nodeIdToFailedDiskCount) {
	    
        for (final Map.Entry<String,NodeMetrics> nodeMetricsEntry: ctx.nodeMetrics.entrySet()) {
		    final String nodeUuid = nodeMetricsEntry.getKey();
            final NodeMetrics nodeMetrics = nodeMetricsEntry.getValue();
            
            final ServerStorageNodeSample nodeSample = ctx.nodeSamples.getCreateSample(nodeUuid);
            
            //Some errors for the node are set here 
            addErrorNodeMetrics(ctx, nodeIdToFailedDiskCount, nodeUuid, nodeSample);
            
            final TableDebug tableDebug = getNodeSummaryTableDebug(ctx,nodeUuid);
            
            // Worked example: cpu 45, wafl 52, kahuna 30. The scaled kahuna is 50, the max of cpu
            // and wafl is 52, and the max with 50 stays 52, under the 100 cap. Kahuna 72 would
            // scale to 120 and be capped to 100.
            final Numeric normalizedKahuna = KAHUNA_RATIO.multiply(nodeMetrics.kahunaUtilization);
            // numericToDoubleOrZero lets a missing or UNDEFINED value, such as an UNDEFINED kahuna
            // sum, take part as 0.
            double nodeUtilization = Math.max(numericToDoubleOrZero(nodeMetrics.cpuUtilization),numericToDoubleOrZero(nodeMetrics.waflUtilization));
            nodeUtilization = Math.min(100.0,Math.max(nodeUtilization,numericToDoubleOrZero(normalizedKahuna)));
                        
            nodeSample.setUtilization(Math.min(100.0,nodeUtilization));
             
            // Appends six summary columns after "name" and "ci_id", matching the six cells added
            // below. It is called through the static helper, which receives the table even when it
            // is null.
            TableDebug.createHeaders(tableDebug,KAHUNA_UTIL_TOTAL,"normal",KAHUNA_UTIL_FINAL,WAFL_UTIL,CPU_UTIL, NODE_UTIL_FINAL);           
            final String nodeName = ctx.foundationSummary.getNodeUuidToName().get(nodeUuid);
            
            if (tableDebug != null) {
                final List<String> rowDebug = tableDebug.createRowDebug();
                
                rowDebug.add(nodeName);
                rowDebug.add(nodeUuid);
                
                TableDebug.addRowCellsDebug(rowDebug,String.valueOf(nodeMetrics.kahunaUtilization.toDouble()),
                                        String.valueOf(KAHUNA_RATIO),
                                        String.valueOf(normalizedKahuna.toDouble()),
                                        String.valueOf(nodeMetrics.waflUtilization.toDouble()),
                                        String.valueOf(nodeMetrics.cpuUtilization.toDouble()),
                                        String.valueOf(nodeUtilization));
            }
            
            // Legacy sums are computed from 8.3.1 down. Because updateIfUndefined keeps any value
            // already set, constituent results on 8.3 and 8.3.1 take precedence.
            if (ctx.currentMetrics.lessThanOrEqual("8.3.1"))
                finalizeLegacyNodeMetrics(ctx, nodeMetrics, nodeSample, tableDebug);

            // Persisted inside the loop, since each node has its own summary table.
            TableDebug.persistTableDebug(ctx,tableDebug);
	    }
	}

    /**
     * Node details are looked up by node uuid for fan and power supply failures. The disk count is
     * set only when node details exist and the disk map is non-empty. For example, with the map
     * {A: 2}, node B gets 0, while an empty map leaves the field unset.
     */
    private static void addErrorNodeMetrics(final OntapMetricsContext ctx, Map<String,Long> nodeIdToFailedDiskCount, final String nodeUuid,
                    final ServerStorageNodeSample nodeSample) {
        final ZapiNodeDetails nodeDetails = ctx.currentMetrics.getNodeDetails();
        if (nodeDetails != null && !nodeDetails.isEmpty()) {
            final ZapiNodeDetail currentZapiNodeDetail = nodeDetails.get(nodeUuid);
            if (currentZapiNodeDetail != null) {                
                nodeSample.setFailedFanCount(currentZapiNodeDetail.getEnvFailedFanCount());
                nodeSample.setFailedPowerCount(currentZapiNodeDetail.getEnvFailedPowerSupplyCount());
            }
            
            if (nodeIdToFailedDiskCount != null && !nodeIdToFailedDiskCount.isEmpty())
                nodeSample.setFailedDiskCount(nodeIdToFailedDiskCount.getOrDefault(nodeUuid, 0L)); 
        }                                       
    }

    /**
     * Sums one node's protocol and LIF metrics into a fresh scratchpad and fills only the sample
     * fields that are still null. Latencies are summed, not averaged: SMB1 read latency 2 plus
     * NFSv3 read latency 3 gives 5 before scaling.
     */
    private static void finalizeLegacyNodeMetrics(final OntapMetricsContext ctx,final NodeMetrics nodeMetrics,
                    final ServerStorageNodeSample nodeSample,final TableDebug tableDebug) {
        final LegacyNodeScratchpad legacyMetrics = new LegacyNodeScratchpad();

        for (final Map.Entry<String,ProtocolMetrics> protoEntry: nodeMetrics.protoMetrics.entrySet()) {
            final ProtocolMetrics protoMetrics = protoEntry.getValue();
            
            legacyMetrics.allReadIops = addTo(legacyMetrics.allReadIops,protoMetrics.readIops);
            legacyMetrics.fileShareReadIops = addTo(legacyMetrics.fileShareReadIops,protoMetrics.readIops);

            legacyMetrics.allWriteIops = addTo(legacyMetrics.allWriteIops,protoMetrics.writeIops);
            legacyMetrics.fileShareWriteIops = addTo(legacyMetrics.fileShareWriteIops,protoMetrics.writeIops);
            
            // A protocol with no total IOPS counts read plus write instead. For example, read 100
            // and write 50 with totalIops UNDEFINED add 150.
            if (Numeric.UNDEFINED.equals(protoMetrics.totalIops)) {
                legacyMetrics.allTotalIops = addTo(legacyMetrics.allTotalIops,protoMetrics.readIops);
                legacyMetrics.allTotalIops = addTo(legacyMetrics.allTotalIops,protoMetrics.writeIops);
            } else
                legacyMetrics.allTotalIops = addTo(legacyMetrics.allTotalIops,protoMetrics.totalIops);

            legacyMetrics.allReadLatency = addTo(legacyMetrics.allReadLatency,protoMetrics.readLatency);
            legacyMetrics.fileShareReadLatency = addTo(legacyMetrics.fileShareReadLatency,protoMetrics.readLatency);

            legacyMetrics.allWriteLatency = addTo(legacyMetrics.allWriteLatency,protoMetrics.writeLatency);
            legacyMetrics.fileShareWriteLatency = addTo(legacyMetrics.fileShareWriteLatency,protoMetrics.writeLatency);
            
            // NFS metrics never set totalLatency, so their read and write latencies are added to
            // the total instead.
            if (Numeric.UNDEFINED.equals(protoMetrics.totalLatency)) {
                legacyMetrics.allTotalLatency = addTo(legacyMetrics.allTotalLatency,protoMetrics.readLatency);
                legacyMetrics.allTotalLatency = addTo(legacyMetrics.allTotalLatency,protoMetrics.writeLatency);
            } else
                legacyMetrics.allTotalLatency = addTo(legacyMetrics.allTotalLatency,protoMetrics.totalLatency);
        }

        // Names of the LIFs already counted through FCP or iSCSI. netLifMetrics entries with these
        // names are skipped so the same LIF is not added twice.
        final Set<String> blockLifs = new HashSet<>();
        
        for (final Map.Entry<String,LifMetrics> fcpEntry: nodeMetrics.fcpLifMetrics.entrySet()) {
            final LifMetrics fcpMetrics = fcpEntry.getValue();
            updateLegacyFromLifMetrics(legacyMetrics, fcpMetrics);
            
            final String perfId = fcpEntry.getKey();
            // The stored key is translated back to a LIF name. A key missing from the map adds
            // null to the set.
            final String lifName = ctx.foundationSummary.getFcpLifPerfToName().get(perfId);
            
            blockLifs.add(lifName);
        }
        
        for (final Map.Entry<String,LifMetrics> iscsiEntry: nodeMetrics.iscsiLifMetrics.entrySet()) {
            final LifMetrics iscsiMetrics = iscsiEntry.getValue();
            updateLegacyFromLifMetrics(legacyMetrics, iscsiMetrics);
            
            final String perfId = iscsiEntry.getKey();
            final String lifName = ctx.foundationSummary.getIscsiLifPerfToName().get(perfId);
            
            blockLifs.add(lifName);
        }

        for (final Map.Entry<String,LifMetrics> lifEntry: nodeMetrics.netLifMetrics.entrySet()) {
            final String lifName = lifEntry.getKey();
            
            if (blockLifs.contains(lifName)) continue;
            
            final LifMetrics lifMetrics = lifEntry.getValue();
            updateLegacyFromLifMetrics(legacyMetrics, lifMetrics);
        }
        
        // A value already on the sample wins. For example, if the constituent path set read IOPS
        // to 1200, a legacy sum of 900 is ignored.
        nodeSample.setReadIops(updateIfUndefined(nodeSample.getReadIops(),legacyMetrics.allReadIops));
        nodeSample.setWriteIops(updateIfUndefined(nodeSample.getWriteIops(),legacyMetrics.allWriteIops));
        nodeSample.setTotalIops(updateIfUndefined(nodeSample.getTotalIops(),legacyMetrics.allTotalIops));

        // Latency and throughput sums are scaled only here, by ONE_ONE_THOUSANDTH and INVERSE_MB
        // respectively.
        nodeSample.setReadResponseTime(updateIfUndefined(nodeSample.getReadResponseTime(),ONE_ONE_THOUSANDTH.multiply(legacyMetrics.
                        fileShareReadLatency)));
        nodeSample.setWriteResponseTime(updateIfUndefined(nodeSample.getWriteResponseTime(),ONE_ONE_THOUSANDTH.multiply(legacyMetrics.
                        fileShareWriteLatency)));
        nodeSample.setTotalResponseTime(updateIfUndefined(nodeSample.getTotalResponseTime(),ONE_ONE_THOUSANDTH.multiply(legacyMetrics.
                        allTotalLatency)));

        nodeSample.setReadThroughput(updateIfUndefined(nodeSample.getReadThroughput(),INVERSE_MB.multiply(legacyMetrics.
                        allLifReadThroughput)));
        nodeSample.setWriteThroughput(updateIfUndefined(nodeSample.getWriteThroughput(),INVERSE_MB.multiply(legacyMetrics.
                        allLifWriteThroughput)));
    }

    /**
     * LIF metrics go only into the all-traffic and LIF throughput accumulators, never into the
     * file-share ones, which take protocol metrics only.
     */
    private static void updateLegacyFromLifMetrics(LegacyNodeScratchpad legacyMetrics,LifMetrics lifMetrics) {
        legacyMetrics.allReadIops = addTo(legacyMetrics.allReadIops, lifMetrics.readIops);
        legacyMetrics.allWriteIops = addTo(legacyMetrics.allWriteIops, lifMetrics.writeIops);

        // As for protocols, a LIF with no total IOPS, such as an iSCSI LIF, counts read plus write
        // instead.
        if (Numeric.UNDEFINED.equals(lifMetrics.totalIops)) {
            legacyMetrics.allTotalIops = addTo(legacyMetrics.allTotalIops, lifMetrics.readIops);
            legacyMetrics.allTotalIops = addTo(legacyMetrics.allTotalIops, lifMetrics.writeIops);
        } else
            legacyMetrics.allTotalIops = addTo(legacyMetrics.allTotalIops, lifMetrics.totalIops);

        legacyMetrics.allTotalLatency = addTo(legacyMetrics.allTotalLatency, lifMetrics.totalLatency);
        legacyMetrics.allLifReadThroughput = addTo(legacyMetrics.allLifReadThroughput, lifMetrics.readThroughput);
        legacyMetrics.allLifWriteThroughput = addTo(legacyMetrics.allLifWriteThroughput, lifMetrics.writeThroughput);
    }
	
	/**
	 * A custom table per node, named with NODE_SUMMARY and the uuid. It starts with "name" and
	 * "ci_id" before the summary columns are added in finalizeNodeSamples.
	 */
	private static TableDebug getNodeSummaryTableDebug(final OntapMetricsContext ctx,final String nodeUuid) {
		if (!ctx.isDebugCsv) return null;
		
		final TableDebug tableDebug = TableDebug.customTableDebug(ctx.getAcqPackage(),String.format(NODE_SUMMARY,nodeUuid),ctx.getCiTsMs());
		
		TableDebug.createHeaders(tableDebug,"name","ci_id");
		
		return tableDebug;
	}
	
	/**
	 * Per-node accumulator shared through ctx between the transforms and finalizeNodeSamples. The
	 * utilization fields start at ZERO, so a node with no WAFL row adds 0 to the max. The TreeMaps
	 * give a sorted, repeatable iteration order when finalize sums their entries.
	 */
	static final class NodeMetrics {
	    Numeric cpuUtilization = Numeric.ZERO;
	    Numeric waflUtilization = Numeric.ZERO;
	    Numeric kahunaUtilization = Numeric.ZERO;
	    Map<String,LifMetrics> netLifMetrics = new TreeMap<>();
	    Map<String,LifMetrics> iscsiLifMetrics = new TreeMap<>();
	    Map<String,LifMetrics> fcpLifMetrics = new TreeMap<>();
	    Map<String,ProtocolMetrics> protoMetrics = new TreeMap<>();
	}	
	
	/**
	 * Per-LIF rates and latency. Any field a transform does not set stays UNDEFINED, which the
	 * totalIops checks in finalize rely on.
	 */
	private static final class LifMetrics {
	    Numeric readIops = Numeric.UNDEFINED;
	    Numeric writeIops = Numeric.UNDEFINED;
	    Numeric totalIops = Numeric.UNDEFINED;
	    Numeric totalLatency = Numeric.UNDEFINED;
	    Numeric readThroughput = Numeric.UNDEFINED;
	    Numeric writeThroughput = Numeric.UNDEFINED;
	}
	
	/**
	 * Per-protocol rates and latencies, one instance per protocol key per node. Fields left
	 * UNDEFINED trigger the read-plus-write fallbacks in finalizeLegacyNodeMetrics.
	 */
	private static final class ProtocolMetrics {
        Numeric readIops = Numeric.UNDEFINED;
        Numeric writeIops = Numeric.UNDEFINED;
        Numeric totalIops = Numeric.UNDEFINED;
        Numeric readLatency = Numeric.UNDEFINED;
        Numeric writeLatency = Numeric.UNDEFINED;
        Numeric totalLatency = Numeric.UNDEFINED;
	}
		
	/**
	 * Created fresh for each node on every finalize call, so sums never carry over between nodes.
	 * Every field starts UNDEFINED and is built up with addTo.
	 */
	private static final class LegacyNodeScratchpad {
        Numeric allReadIops = Numeric.UNDEFINED;
        Numeric allWriteIops = Numeric.UNDEFINED;
        Numeric allTotalIops = Numeric.UNDEFINED;
        
        Numeric allReadLatency = Numeric.UNDEFINED;
        Numeric allWriteLatency = Numeric.UNDEFINED;
        Numeric allTotalLatency = Numeric.UNDEFINED;
        
        Numeric fileShareReadIops = Numeric.UNDEFINED;
        Numeric fileShareWriteIops = Numeric.UNDEFINED;
        
        Numeric fileShareReadLatency = Numeric.UNDEFINED;
        Numeric fileShareWriteLatency = Numeric.UNDEFINED;
        
        Numeric allLifReadThroughput = Numeric.UNDEFINED;
        Numeric allLifWriteThroughput = Numeric.UNDEFINED;
	}
	
    /**
     * Keeps a non-null existing value. Otherwise it converts the new Numeric, or returns null when
     * that is null. It tests for null, not for UNDEFINED.
     */
    private static Double updateIfUndefined(Double existingValue,Numeric newValue) {
        return (existingValue != null) ? existingValue : ((newValue == null) ? null : newValue.toDouble());  
    }
    
    @SuppressWarnings("unused")
    private static void test() {
        final Map<String,Integer> map = new HashMap<>();
        String currentNodeId = "currentNodeId";
        map.computeIfAbsent(currentNodeId, (k) -> 0);
        map.put(currentNodeId, map.computeIfAbsent(currentNodeId, (k) -> 0) + 1);
    }
}
