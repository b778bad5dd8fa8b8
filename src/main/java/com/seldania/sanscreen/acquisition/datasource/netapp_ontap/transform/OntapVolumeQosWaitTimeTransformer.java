/*
 * Fills in the QoS wait time on internal-volume samples from "workload_queue_nblade" counters.
 * Each current-poll row is paired with its previous-poll instance, and rows without a compare or
 * without a mapped volume are skipped. Wait time is the rate of delay_qos_limit_wait_time scaled
 * by ONE_ONE_MILLIONTH. Then, when a previous poll exists, every sample still without a wait time
 * is set to 0.0, while on the first poll those samples keep it unset.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.StreamSupport;

public class OntapVolumeQosWaitTimeTransformer extends OntapPerfTransformerBase
{
	public static void transformToIntVolPerf(OntapMetricsContext ctx)
	{
		TableDebug tableDebug = getWorkloadQNBladeTableDebug(ctx);
		Map<String, String> volWorkloadPerfToFound = ctx.foundationSummary.getVolumeWorkloadPerfToFound();
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "workload_queue_nblade");
		
		for ( ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "workload_queue_nblade") )
		{
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			
			if ( rowCompare.hasNoCompare() )
			{
				continue;
			}
			
			// Unlike the workload_volume transformer, the lookup key here is rowCompare.perfId,
			// and it runs only after the compare check.
			String intVolKey = volWorkloadPerfToFound.get(rowCompare.perfId);
			
			if ( intVolKey == null )
			{
				continue;
			}
		
			ServerInternalVolumeSample intVolSample = ctx.intVolSamples.getCreateSample(intVolKey);
			
			intVolSample.setQosWaitTime(rate(rowCompare, ONE_ONE_MILLIONTH, "delay_qos_limit_wait_time").toDouble());

			debugWorkloadQNBladeRow(ctx, tableDebug, intVolKey, rowCompare, intVolSample);
		}
		
		// with a previous poll to compare against, volumes without a wait time report zero
		if ( ctx.previousMetrics != null )
		{
			// This covers every sample present at this point, including ones created by other
			// transformers. A sample added later keeps a null wait time.
			StreamSupport.stream(ctx.intVolSamples.getSamples().spliterator(), false)
			.filter( ivs -> Objects.isNull(ivs.getQosWaitTime()) )
			.forEach( ivs -> ivs.setQosWaitTime(0.0) );
		}
	}
	
	/**
	 * Returns null when debugging is off; debugWorkloadQNBladeRow checks the same flag, so the
	 * null table is never used.
	 */
	private static TableDebug getWorkloadQNBladeTableDebug(OntapMetricsContext ctx)
	{
		if ( !ctx.isDebugCsv )
		{
			return null;
		}
		
		TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(), "workload_queue_nblade", ctx.getCiTsMs());
		tableDebug.createRateCounterHeaders("delay_qos_limit_wait_time");
		return tableDebug;
	}
	
	private static void debugWorkloadQNBladeRow(OntapMetricsContext ctx, TableDebug tableDebug, final String ciKey, RowCompare rowCompare, ServerInternalVolumeSample intVolSample)
	{
		if ( !ctx.isDebugCsv )
		{
			return;
		}
		
		String volName = ctx.foundationSummary.getVolumePerfToName().get(rowCompare.perfId);
		List<String> rowDebug = tableDebug.createRowDebug(volName, ciKey, rowCompare);
		tableDebug.debugRateCounter(rowDebug, rowCompare, "delay_qos_limit_wait_time", intVolSample.getQosWaitTime());
	}
}
