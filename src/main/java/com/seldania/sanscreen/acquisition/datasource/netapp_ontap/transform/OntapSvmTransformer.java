/*
 * Rolls per-internal-volume performance samples up into per-SVM samples. transformIntVolsToSvmPerf
 * groups the samples already in ctx.intVolSamples by owning SVM, using the SVM-to-volume key map
 * from the foundation summary. It then passes each group to the inherited transform, together with
 * ctx.svmSamples and the SVM key string. Volumes with no sample in ctx.intVolSamples at call time
 * are left out of their group, so the transformers that fill that set must run first. When CSV
 * debugging is on, a debug table with SVM, volume and counter columns is also built for each SVM.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageVirtualMachineSample;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume.InternalVolumeKey;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine.StorageVirtualMachineKey;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StorageVirtualMachinePerformanceTransformerFromInternalVolume;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The type parameters name the source sample type (internal volume) and the target sample type
 * (storage virtual machine) for the inherited transform.
 */
public class OntapSvmTransformer extends StorageVirtualMachinePerformanceTransformerFromInternalVolume<ServerInternalVolumeSample, ServerStorageVirtualMachineSample>
{
	/**
	 * Column names for the SVM debug table; SVM also serves as that table's name.
	 */
	static final String SVM = "vserver";
	
	static final String SVM_NAME = SVM + "_name";
	
	static final String SVM_UUID = SVM + "_uuid";
	
	static final String IV_NAME = "vol_name";
	
	static final String IV_CI_KEY =  "vol_ci_key";
	
	static final String IV_ZAPI_PERF_ID =  "vol_zapi_perf_id";
	
	public static void transformIntVolsToSvmPerf(OntapMetricsContext ctx)
	{
		// 1. Build SvmKey by SampleSet<IntVolSample> map
		// 2. Transform each bucket to a new SvmSample
		
		SampleMetadata<ServerInternalVolumeSample> intVolMetaData = new SampleMetadata<>(ElementType.INTERNAL_VOLUME, ServerInternalVolumeSample.class);
		// Each SVM key maps to the keys of the internal volumes it owns.
		Map<StorageVirtualMachineKey, Set<InternalVolumeKey>> svmKeyToIntVolKeys = ctx.foundationSummary.getSvmKeyToIntVolKeys();
		
		// Groups are keyed by the SVM key's string form, and that same string is later passed to
		// transform as the SVM key.
		Map<String, ServerSampleSet<ServerInternalVolumeSample>> svmIntVolSamples = new HashMap<>();
		
		for ( Entry<StorageVirtualMachineKey, Set<InternalVolumeKey>> svmEntry : svmKeyToIntVolKeys.entrySet() )
		{
			StorageVirtualMachineKey svmKey = svmEntry.getKey();
			Set<InternalVolumeKey> intVolKeys = svmEntry.getValue();
			// computeIfAbsent creates a group for every SVM in the map, even one whose volumes
			// have no samples, so every SVM still gets a transform call, possibly with an empty
			// set.
			ServerSampleSet<ServerInternalVolumeSample> intVolSamples = svmIntVolSamples.computeIfAbsent(svmKey.toString(), k -> new ServerSampleSet<>(ctx.storageKey, intVolMetaData) );
			
			for ( InternalVolumeKey intVolKey : intVolKeys )
			{
				// Samples are looked up by the volume key's string form; null means no sample was
				// produced for that volume in this poll, and the volume is simply left out.
				ServerInternalVolumeSample intVolSample = ctx.intVolSamples.getSample(intVolKey.toString());
				
				if ( intVolSample != null )
				{
					intVolSamples.addSample(intVolSample);
				}
			}
		}
		
		// A single transformer instance is reused for every SVM group.
		OntapSvmTransformer svmTranformer = new OntapSvmTransformer();
		
		for ( Entry<String, ServerSampleSet<ServerInternalVolumeSample>> svmSamplesEntry : svmIntVolSamples.entrySet() )
		{
			String svmKey = svmSamplesEntry.getKey();
			ServerSampleSet<ServerInternalVolumeSample> intVolSamples = svmSamplesEntry.getValue();
			svmTranformer.transform(intVolSamples, ctx.svmSamples, svmKey);
			
			// A new debug table is built for each SVM; it is null when CSV debugging is off.
			OntapPerfTransformerBase.TableDebug svmTableDebug = getSvmTableDebug(ctx);
			debugSvmTable(ctx, svmTableDebug, svmKey, intVolSamples);
		}
	}
	
	/**
	 * Headers are laid out as SVM identity columns, a blank separator, volume identity and
	 * timestamp columns, another blank, and then the counter columns. Each response-time column is
	 * a ratio header whose denominator is the matching IOPS counter.
	 */
	private static OntapPerfTransformerBase.TableDebug getSvmTableDebug(OntapMetricsContext ctx)
	{
		if ( !ctx.isDebugCsv )
		{
			return null;
		}
		
		OntapPerfTransformerBase.TableDebug tableDebug = new OntapPerfTransformerBase.TableDebug(ctx.acqPackage, SVM, ctx.ciTsMs);
		tableDebug.columnHeaders.add(SVM_NAME);
		tableDebug.columnHeaders.add(SVM_UUID);
		tableDebug.columnHeaders.add("");
		
		tableDebug.columnHeaders.add(IV_NAME); 
		tableDebug.columnHeaders.add(IV_CI_KEY); 
		tableDebug.columnHeaders.add(IV_ZAPI_PERF_ID);
		tableDebug.columnHeaders.add("zapi_t_s");
		tableDebug.columnHeaders.add("prev_zapi_t_s");
		tableDebug.columnHeaders.add("delta_zapi_t_s");
		tableDebug.columnHeaders.add("");
		
		String readIopsName = ServerInternalVolumeSample.READ_IOPS.getName();
		String writeIopsName = ServerInternalVolumeSample.WRITE_IOPS.getName();
		String totalIopsName = ServerInternalVolumeSample.TOTAL_IOPS.getName();
		
		tableDebug.createRateCounterHeaders(readIopsName);
		tableDebug.createRateCounterHeaders(writeIopsName);
		tableDebug.createRateCounterHeaders(totalIopsName);
	
		tableDebug.createRatioCounterHeaders(ServerInternalVolumeSample.READ_RESPONSE_TIME.getName(), readIopsName);
		tableDebug.createRatioCounterHeaders(ServerInternalVolumeSample.WRITE_RESPONSE_TIME.getName(), writeIopsName);
		tableDebug.createRatioCounterHeaders(ServerInternalVolumeSample.TOTAL_RESPONSE_TIME.getName(), totalIopsName);
		
		tableDebug.createRateCounterHeaders(ServerInternalVolumeSample.READ_THROUGHPUT.getName());
		tableDebug.createRateCounterHeaders(ServerInternalVolumeSample.WRITE_THROUGHPUT.getName());
		tableDebug.createRateCounterHeaders(ServerInternalVolumeSample.TOTAL_THROUGHPUT.getName());
		
		tableDebug.createRateCounterHeaders(ServerInternalVolumeSample.READ_IO_DENSITY.getName());
		tableDebug.createRateCounterHeaders(ServerInternalVolumeSample.WRITE_IO_DENSITY.getName());
		tableDebug.createRateCounterHeaders(ServerInternalVolumeSample.TOTAL_IO_DENSITY.getName());
		
		return tableDebug;
	}
	
	private static void debugSvmTable(OntapMetricsContext ctx, OntapPerfTransformerBase.TableDebug tableDebug, String svmKey, ServerSampleSet<ServerInternalVolumeSample> volSamples)
	{
		if ( !ctx.isDebugCsv )
		{
			return;
		}
		
		// Starts a new row before the SVM's volumes are visited.
		tableDebug.newLine();
		String svmName = ctx.foundationSummary.getSvmUuidToName().get(svmKey);
		
		for ( ServerInternalVolumeSample volSample : volSamples )
		{
			volSample.getKey();
		}
	}
	
	/**
	 * The null check lets callers pass the table straight from getSvmTableDebug, which returns
	 * null when debugging is off.
	 */
	private static void debugSvmVolRow(OntapMetricsContext ctx, OntapPerfTransformerBase.TableDebug tableDebug, String svmName, String svmKey, String volKey, String volName, OntapPerfTransformerBase.RowCompare rowCompare, ServerInternalVolumeSample intVolSample)
	{
		if ( tableDebug == null )
		{
			return;
		}
	}
}
