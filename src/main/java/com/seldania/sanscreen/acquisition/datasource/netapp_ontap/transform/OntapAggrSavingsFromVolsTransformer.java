/*
 * Rolls up volume space savings per aggregate and writes them into the storage pool samples of
 * aggregates known to the foundation summary. A first pass sums used, deduplication and
 * compression bytes per aggregate UUID. A second pass maps each UUID to its foundation key and
 * checks that the aggregate is in the current metrics. It then stores the byte totals, converted
 * to GB_1024 units, together with the rollup's percentages.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OntapAggrSavingsFromVolsTransformer extends OntapPerfTransformerBase {

	/**
	 * Rolls up the dedup and compression savings of the volumes per aggregate
	 * into the storage pool samples.
	 */
    public static void transformIntVolsToAggrSavings(final OntapMetricsContext ctx) {
    	// Holds one rollup per aggregate UUID; computeIfAbsent creates it on the first volume of
    	// that aggregate, so later volumes add to the same totals.
    	Map<String, OntapTransformerSupport.VolumeSavingsRollup> aggrRollups = new HashMap<>();
    	for (ZapiVolume vol : ctx.currentMetrics.getVolumes()) {
    		String aggregateUuid = vol.getAggregateUuid();
    		if (StringUtils.isEmpty(aggregateUuid)) {
    			// volumes not tied to an aggregate
    			continue;
    		}
    		OntapTransformerSupport.VolumeSavingsRollup volumeSavingsRollup = aggrRollups.computeIfAbsent(aggregateUuid, 
    				k -> new OntapTransformerSupport.VolumeSavingsRollup());
    		// Used bytes are summed too, in the same rollup as the savings.
    		Numeric volUsedBytes = Numeric.valueOf(vol.getSizeUsed());
    		volumeSavingsRollup.addToUsed(volUsedBytes);

    		Numeric dedupSavedBytes = Numeric.valueOf(vol.getDeduplicationSpaceSaved());
    		volumeSavingsRollup.addToDedup(dedupSavedBytes);

    		Numeric compressionSavedBytes = Numeric.valueOf(vol.getCompressionSpaceSaved());
    		volumeSavingsRollup.addToCompression(compressionSavedBytes);
    	}
    	
    	Map<String, String> aggrPerfToFound = ctx.foundationSummary.getAggrPerfToFound();

    	for(Map.Entry<String, OntapTransformerSupport.VolumeSavingsRollup> aggrEntry : aggrRollups.entrySet()) {
    		String aggrUuid = aggrEntry.getKey();
    		OntapTransformerSupport.VolumeSavingsRollup rollup = aggrEntry.getValue();
    		// Aggregates with no foundation key get no sample, and their rollup is dropped.
    		String foundKey = aggrPerfToFound.get(aggrUuid);
    		if (foundKey == null) {
    			continue;
    		}
    		
    		// Find the aggregate in the array
    		ZapiAggregate aggr = ctx.currentMetrics.getAggregates().get(aggrUuid);
    		if (aggr == null) {
    			// missing pointer 
    			continue;
    		}
    		// Only reached for aggregates that are both mapped and present, so no sample is
    		// created for the skipped ones.
    		ServerStoragePoolDiskSample storagePoolSample = ctx.storagePoolSamples.getCreateSample(foundKey);

    		// get aggregate total capacity
			Long aggrSizeBytes = aggr.getSizeTotal();
			Numeric aggrSize = Numeric.valueOf(aggrSizeBytes);
			
			// Totals are converted from BYTES to GB_1024 units, while the percentages come
			// straight from the rollup.
			storagePoolSample.setDedupSavingsTotal(ByteUnit.GB_1024.convert(rollup.dedupSavingsBytes, ByteUnit.BYTES).toDouble());
			storagePoolSample.setDedupSavingsPercent(rollup.getDedupPercent());

			storagePoolSample.setCompressionSavingsTotal(ByteUnit.GB_1024.convert(rollup.compressionSavingsBytes, ByteUnit.BYTES).toDouble());
			storagePoolSample.setCompressionSavingsPercent(rollup.getCompressionPercent());
		}
    }
    
}
