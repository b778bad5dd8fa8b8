/*
 * Derives per-second rates, latencies, ratios and percentages for ONTAP performance counters by
 * comparing each row of the current sample with the row of the same key in the previous sample,
 * and can record the intermediate values as a CSV table. getRowCompare pairs the two rows and
 * marks either side incomplete when its aggregation status is not complete. The rate, latency and
 * ratio helpers then diff counter cells through delta, which sums multi-valued cells and gives
 * UNDEFINED for a missing cell or a decreasing counter. When the static filterUntrustedRates flag
 * is on, a delta whose implied per-second rate exceeds a threshold read once from a classpath
 * properties file is dropped. TableDebug gathers headers and rows in memory and writes them as one
 * output file when the context asks for debug CSV.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import static com.seldania.sanscreen.acquisition.performance.math.Numeric.ONE;
import static com.seldania.sanscreen.acquisition.performance.math.Numeric.ONE_HUNDRED;
import static com.seldania.sanscreen.acquisition.performance.math.Numeric.UNDEFINED;
import static com.seldania.sanscreen.acquisition.performance.math.Numeric.ZERO;
import static com.seldania.sanscreen.acquisition.performance.math.Numeric.parseNumeric;
import static com.seldania.sanscreen.acquisition.performance.math.Numeric.valueOf;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterDatas;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Base class for ONTAP performance transformers.
 */
public abstract class OntapPerfTransformerBase {
	/**
	 * Looked up on the system class loader; deltaWithFilter reads keys of the form
	 * "<objectName>.<counter>" from it, each holding a maximum rate per second.
	 */
	private static final String PERFORMANCE_COUNTER_THRESHOLDS = "performance.counter.thresholds";
	private static final Logger LOG = LogManager.getLogger(OntapPerfTransformerBase.class);

	/**
	 * Loaded once at class initialisation; if the resource is missing or unreadable the Properties
	 * stay empty, every threshold falls back to 0 and no delta is filtered.
	 */
	private static final Properties PERF_COUNTER_THRESH_PROPS = loadPerfCounterThresholds();

	/**
	 * Never throws: a missing resource or an IOException is only logged, and the properties read
	 * so far are returned.
	 */
	private static Properties loadPerfCounterThresholds() {
		Properties performanceCounterThresholds = new Properties();
		try {
			InputStream is = ClassLoader.getSystemResourceAsStream(PERFORMANCE_COUNTER_THRESHOLDS);
			if (is != null) {
				performanceCounterThresholds.load(is);
			} else {
				LOG.error(String.format("Failed to load '%s', no thresholds enforced.", PERFORMANCE_COUNTER_THRESHOLDS));
			}
		} catch (IOException e) {
			LOG.error(String.format("Failed to load '%s', no thresholds enforced.", PERFORMANCE_COUNTER_THRESHOLDS), e);
		}
		return performanceCounterThresholds;
	}

	/**
	 * Binary unit: KB is 1024, MB is 1024 × 1024 = 1,048,576, and the inverses turn a division by
	 * those units into a multiplication.
	 */
	public final static Numeric KB = valueOf(1024L);
	public final static Numeric MB = KB.multiply(KB);
	public final static Numeric INVERSE_KB = ONE.divide(KB);
	public final static Numeric INVERSE_MB = ONE.divide(MB);

	/**
	 * Numeric constants for report calculations
	 */
	public final static Numeric BLOCK_SIZE_KB = KB.multiply(valueOf(4L));
	/**
	 * Equals 4096 / 1,048,576 = 1/256, since BLOCK_SIZE_KB above is 4 × 1024 = 4096.
	 */
	public final static Numeric BLOCK_SIZE_MB = BLOCK_SIZE_KB.divide(MB);

	public final static Numeric ONE_THOUSAND = valueOf(1000L);
	/**
	 * 1/1000 and 1/1,000,000, derived by dividing ONE by ONE_THOUSAND once and then twice.
	 */
	public final static Numeric ONE_ONE_THOUSANDTH = ONE.divide(ONE_THOUSAND);
	public final static Numeric ONE_ONE_MILLIONTH = ONE_ONE_THOUSANDTH.divide(ONE_THOUSAND);
	public final static Numeric WAFL_POINT_EIGHT = valueOf (0.8);

	private static final String EMPTY = "empty";
	/**
	 * A private cluster with no tables, handed to getRowsOrEmpty in place of null metrics so table
	 * lookups still go through getOrEmptyPerfObjName.
	 */
	private static final ZapiClusterRoot PRIVATE_ROOT = new ZapiClusterRoot(EMPTY);
	private static final ZapiCluster EMPTY_METRICS = PRIVATE_ROOT.createAndAddCluster(EMPTY);

	/**
	 * Static, so one setting applies to every transformer in the JVM; it is false until
	 * filterUntrustedRates is called.
	 */
	private static boolean filterUntrustedRates;

	public static void filterUntrustedRates(boolean filterUntrustedRates) {
		OntapPerfTransformerBase.filterUntrustedRates = filterUntrustedRates;
	}

	/**
	 * Lets a missing value count as 0 in sums and outputs instead of carrying UNDEFINED forward.
	 */
	static Numeric numericOrZero(Numeric numeric) {
		return UNDEFINED.equals(numeric) ? ZERO : numeric;
	}

	/**
	 * Scales a partial latency by its share of the total IOPS: partial 30, total 120, latency 4
	 * gives 30 / 120 × 4 = 1. Either IOPS value at or below zero yields ZERO, so no division by
	 * zero occurs.
	 */
	static Numeric weightedIopLatency(Numeric partialIops, Numeric partialLatency, Numeric totalIops) {
		if (ZERO.compareTo(partialIops) < 0 && ZERO.compareTo(totalIops) < 0) {
			return partialIops.divide(totalIops).multiply(partialLatency);
		}
		return ZERO;
	}

	static Numeric rate(RowCompare rowCompare, String... columns) {
		return rate(rowCompare, ONE, columns);
	}

	/**
	 * Sums the deltas of all given columns, multiplies by normal and divides by the elapsed
	 * seconds: a counter going from 1000 to 1600 over 60 seconds with normal ONE gives 10. Without
	 * a previous row there is nothing to diff, so UNDEFINED is returned.
	 */
	static Numeric rate(RowCompare rowCompare, Numeric normal, String... columns) {
		if (rowCompare.previousRowCells == null) {
			return UNDEFINED;
		}
		Long dT = deltaSeconds(rowCompare);
		Numeric delta = delta(rowCompare, columns);
		return delta.compareTo(ZERO) < 0 ? UNDEFINED : delta.multiply(normal).divide(dT);
	}

	/**
	 * Works on one position of a comma-separated cell value, as picked by csvAt: for "5,10,15" and
	 * idx 1 the value 10 is used.
	 */
	static Numeric subColRate(RowCompare rowCompare, String column, int idx) {
		if (rowCompare.previousRowCells == null) {
			return UNDEFINED;
		}
		Long dT = deltaSeconds(rowCompare);
		Numeric dC = subColDelta(rowCompare, column, idx);
		return dC.compareTo(ZERO) < 0 ? UNDEFINED : dC.divide(dT);
	}

	/**
	 * Both rows must hold the column, because getValue is called on each lookup without a null
	 * check.
	 */
	static Numeric subColDelta(RowCompare rowCompare, String column, int idx) {
		Numeric currentVal = valueOf(csvAt(rowCompare.currentRowCells.get(column).getValue(), idx));
		Numeric previousVal = valueOf(csvAt(rowCompare.previousRowCells.get(column).getValue(), idx));
		return delta(currentVal, previousVal);
	}

	/**
	 * Columns whose delta is undefined are left out of the sum rather than spoiling it: read_ops
	 * with delta 40 plus a write_ops column that is undefined gives 40. UNDEFINED is returned only
	 * when no column yields a defined delta or there is no previous row.
	 */
	static Numeric delta(RowCompare rowCompare, String... columns) {
		Numeric deltaSum = ZERO;
		boolean anyDefined = false;
		for (String column : columns) {
			if (rowCompare.previousRowCells != null) {
				Numeric delta = deltaWithFilter(rowCompare, column);
				if (delta.isDefined()) {
					deltaSum = deltaSum.add(delta);
					anyDefined = true;
				}
			}
		}
		return anyDefined ? deltaSum : UNDEFINED;
	}

	/**
	 * The table name comes from the grandparent of the cell collection, that is the object that
	 * owns the instance; it forms the threshold key.
	 */
	private static Numeric deltaWithFilter(RowCompare rowCompare, String column) {
		if (rowCompare.hasNoCompare()) {
			return UNDEFINED;
		}
		String tableName = rowCompare.currentRowCells.getParent().getParent().getObjectName();
		ZapiCounterData currentVal = rowCompare.currentRowCells.get(column);
		ZapiCounterData previousVal = rowCompare.previousRowCells.get(column);
		Numeric delta = delta(currentVal, previousVal);


		// A key absent from the properties defaults to "0", meaning no limit; a malformed value is
		// logged and also leaves the limit at 0.
		if(filterUntrustedRates) {
			long ratePerSecThreshold = 0;
			String maxRateProp = String.format("%s.%s", tableName, column);
			String rawValue = PERF_COUNTER_THRESH_PROPS.getProperty(maxRateProp, "0");
			try {
				ratePerSecThreshold = Long.parseLong(PERF_COUNTER_THRESH_PROPS.getProperty(maxRateProp, "0"));
			} catch (NumberFormatException nfe) {
				LOG.warn(String.format("Illegal max rate property value %s = %s", maxRateProp, rawValue));
			}

			Long dTSecs = deltaSeconds(rowCompare);
			// The allowed delta is the per-second threshold times the elapsed seconds: a threshold
			// of 1000 over 60 seconds allows 60000. When timestamps do not advance, dTSecs is null
			// and the limit becomes 0, which disables the check.
			long maxTrustedDelta = dTSecs == null ? 0 : ratePerSecThreshold * dTSecs;



			// With the limit 60000 from the example above, a delta of 75000 is logged with both
			// raw values and timestamps and then discarded.
			if(maxTrustedDelta > 0 && delta.compareTo(Long.valueOf(maxTrustedDelta)) > 0) {
				long prevTs = rowCompare.previousRowCells.getTimestamp();
				long currTs = rowCompare.currentRowCells.getTimestamp();
				long ratePerS = delta.divide(dTSecs).longValue();
				LOG.error(String.format("skipping performance data %s row %s (id %s) counter %s, rate %s per second exceeds max rate %s per second from %s at time %s seconds to %s at time %s seconds, counter delta %s max counter delta %s, delta seconds %s",
						tableName, rowCompare.displayName, rowCompare.perfId, column , ratePerS, ratePerSecThreshold, previousVal.getValue(), prevTs,
						currentVal.getValue(), currTs, delta, maxTrustedDelta, dTSecs));
				// Returning UNDEFINED makes delta(rowCompare, ...) leave this column out of its
				// sum.
				delta = UNDEFINED;
			}
		}
		return delta;
	}

	static Numeric latency(RowCompare rowCompare, String latencyC, String opC) {
		return latency(rowCompare, ONE, latencyC, opC);
	}

	/**
	 * Average latency over the interval: a latency counter growing by 5000 while the op counter
	 * grows by 250 gives 5000 / 250 = 20, times normal.
	 */
	static Numeric latency(RowCompare rowCompare, Numeric normal, String latencyC, String opC) {
		Numeric deltaLatency = delta(rowCompare, latencyC);
		Numeric deltaOps = delta(rowCompare, opC);
		return latency(normal, deltaLatency, deltaOps);
	}

	private static Numeric latency(Numeric normal, Numeric deltaLatency, Numeric deltaOps) {
		// An op delta that is zero or not above ZERO, as in an idle interval, yields ZERO instead
		// of a division.
		return deltaOps.compareTo(ZERO) > 0	? normal.multiply(deltaLatency.divide(deltaOps)) : ZERO;
	}

	public static Numeric latency(Numeric deltaLatency, Numeric deltaOps) {
		// Null-safe entry for callers holding deltas already; a null on either side yields ZERO.
		return deltaLatency != null && deltaOps != null ? latency(ONE, deltaLatency, deltaOps) : ZERO;
	}

	static Numeric subColLatency(RowCompare rowCompare, String latencyC, String opC, int idx) {
		return subColLatency(rowCompare, ONE, latencyC, opC, idx);
	}

	/**
	 * Same as the row-level latency but on one comma-separated position of each cell, selected by
	 * idx.
	 */
	static Numeric subColLatency(RowCompare rowCompare, Numeric normal, String latencyC, String opC, int idx) {
		if (rowCompare.previousRowCells == null) {
			return UNDEFINED;
		}
		Numeric dLatency = subColDelta(rowCompare, latencyC, idx);
		Numeric dOps = subColDelta(rowCompare, opC, idx);
		return latency(normal, dLatency, dOps);
	}

	static Numeric ratio(RowCompare rowCompare, String numer, String denom) {
		return ratio(rowCompare, ONE, numer, denom);
	}

	/**
	 * Each side is the summed delta of its column; the quotient is then scaled by normal.
	 */
	static Numeric ratio(RowCompare rowCompare, Numeric normal, String numer, String denom) {
		return normal.multiply(delta(rowCompare, numer).divide(delta(rowCompare, denom)));
	}

	/**
	 * Scales the ratio by 100: 30 hits out of 120 reads gives 25.
	 */
	static Numeric percent(RowCompare rowCompare, String numer, String denom) {
		return ratio(rowCompare, ONE_HUNDRED, numer, denom);
	}

	static Numeric percentCapped(RowCompare rowCompare, String numer, String denom) {
		Numeric percent = percent(rowCompare, numer, denom);
		// Only the upper end is clamped: 104 becomes 100, while lower values pass through
		// unchanged.
		return ONE_HUNDRED.compareTo(percent) < 0 ? ONE_HUNDRED : percent;
	}


	static Numeric percent(Numeric numer, Numeric denom) {
		return ONE_HUNDRED.multiply(numer).divide(denom);
	}

	/**
	 * Dereferences previousRowCells, so callers must have a previous row; the timestamps are
	 * treated as seconds, as the filter's log message labels them.
	 */
	static Long deltaSeconds(RowCompare rowCompare) {
		return monotonicDelta(
				rowCompare.currentRowCells.getTimestamp(),
				rowCompare.previousRowCells.getTimestamp());
	}

	/**
	 * A missing cell on either side gives UNDEFINED; otherwise each cell's values are summed
	 * before the difference is taken.
	 */
	static Numeric delta(ZapiCounterData currentCell, ZapiCounterData previousCell) {

		if (currentCell == null || previousCell == null) {
			return UNDEFINED;
		}
		List<String> previousValues = previousCell.getValues();
		List<String> currentValues = currentCell.getValues();
		Numeric previousSum = sumOfPartialVals(previousValues);
		Numeric currentSum = sumOfPartialVals(currentValues);

		return  delta(currentSum, previousSum);
	}

	/**
	 * No values give UNDEFINED, one value is parsed directly, and several are added up: "3" and
	 * "4" give 7.
	 */
	private static Numeric sumOfPartialVals(List<String> rawVals) {
		int size = rawVals.size();
		if (size == 0) {
			return UNDEFINED;
		} else if (size == 1) {
			return parseNumeric(rawVals.get(0));	
		}

		Numeric sum = ZERO;
		for (String rawVal : rawVals) {
			Numeric numericVal = parseNumeric(rawVal);
			sum = sum.add(numericVal, true);
		}
		return sum;
	}

	/**
	 * A drop such as from 1000 to 900, for instance after a counter reset, gives UNDEFINED instead
	 * of a negative delta; an unchanged counter gives 0.
	 */
	static Numeric delta(Numeric current, Numeric previous) {
		Numeric delta = current.subtract(previous);
		return ZERO.compareTo(current.subtract(previous)) > 0 ? UNDEFINED : delta;
	}

	/**
	 * A null cluster is swapped for EMPTY_METRICS, and a missing table is resolved by
	 * getOrEmptyPerfObjName.
	 */
	static ZapiPerfObjectInstances getRowsOrEmpty(ZapiCluster metrics, String tableName) {
		ZapiCluster metricsOrEmpty = metrics == null ? EMPTY_METRICS : metrics;
		ZapiPerfObjectName table = metricsOrEmpty.getOrEmptyPerfObjName(tableName);
		return table.getPerfInstances();
	}

	/**
	 * Returns null unless time moved forward: 1600 after 1540 gives 60, while equal or decreasing
	 * timestamps give null.
	 */
	private static Long monotonicDelta (Long curr, Long prev) {
		if (curr == null || prev == null) {
			return null;
		}
		long delta = curr - prev;
		return delta <= 0 ? null : delta;
	}

	static double numericToDoubleOrZero(Numeric numeric) {
		return UNDEFINED.equals(numeric) ? 0D : numeric.toDouble();
	}

	/**
	 * Preserving all tokens keeps empty fields in place, so "5,,7" at index 2 gives "7"; an index
	 * out of range gives "".
	 */
	static String csvAt(String csv, int i) {
		String[] tokens = StringUtils.splitByWholeSeparatorPreserveAllTokens(csv, ",");
		return i > -1 && i < tokens.length ? tokens[i] : "";
	}

	/**
	 * Each value is added into the running total a, which is then returned.
	 */
	static Numeric addTo(Numeric a, Numeric... numerics) {
		for (Numeric numeric : numerics) {
			a = a.add(numeric, true);
		}
		return a;
	}

	static Numeric ratioOrZero(Numeric numer, Numeric denom) {
		// Guards the denominator: 50 over 0 or over UNDEFINED gives ZERO.
		return denom.isDefined() && !ZERO.equals(denom) ? numer.divide(denom) : ZERO;
	}

	static Numeric ratioOrZeroOfOperand(Numeric numer, Numeric denom, Numeric operand) {
		// 30 over 120 times an operand of 80 gives 20; a zero or undefined denominator gives ZERO
		// whatever the operand.
		return ratioOrZero(numer, denom).multiply(operand);
	}

	/**
	 * Pairs a row's current counter cells with those of the same key in the previous sample;
	 * previousRowCells is null when that sample had no such row.
	 */
	static final class RowCompare {
		final String perfId;
		final String displayName;
		final ZapiCounterDatas currentRowCells;
		final ZapiCounterDatas previousRowCells;
		/**
		 * Set from isInCompleteAggregation for each side; either one being true makes hasNoCompare
		 * return true.
		 */
		final boolean isCurrentIncomplete;
		final boolean isPreviousIncomplete;

		RowCompare(String perfId, String displayName, ZapiCounterDatas currentRowCells,
				   ZapiCounterDatas previousRowCells, boolean isCurrentIncomplete, boolean isPreviousIncomplete) {
			this.perfId = perfId;
			this.displayName = displayName;
			this.currentRowCells = currentRowCells;
			this.previousRowCells = previousRowCells;
			this.isCurrentIncomplete = isCurrentIncomplete;
			this.isPreviousIncomplete = isPreviousIncomplete;
		}

		/**
		 * Any empty or missing side, or an incomplete aggregation on either side, rules out a
		 * trustworthy delta.
		 */
		boolean hasNoCompare() {
			return currentRowCells.isEmpty() || previousRowCells == null || previousRowCells.isEmpty()
					|| isCurrentIncomplete || isPreviousIncomplete;
		}

		String getValue(String column) {
			// Expects the column to be present in the current row.
			return currentRowCells.get(column).getValue();
		}

		Numeric getNumericValue(String column) {
			return valueOf(getValue(column));
		}

		String getValueOrEmpty(String column) {
			ZapiCounterData counterData = currentRowCells.get(column);
			return counterData == null ? "" : counterData.getValue();
		}

		/**
		 * Gives "" both when there is no previous row and when the column is missing from it.
		 */
		String getPreviousValueOrEmpty(String column) {
			if(previousRowCells == null) {
				return "";
			}
			ZapiCounterData counterData = previousRowCells.get(column);
			return counterData == null ? "" : counterData.getValue();
		}
	}

	/**
	 * The previous row is found by getKey1 of the current row; the names come only from the
	 * current row.
	 */
	static RowCompare getRowCompare(ZapiPerfObjectInstance currentRow, ZapiPerfObjectInstances previousRows) {
		String perfId = currentRow.getKey1();
		String displayName = currentRow.getName();
		boolean isCurrentIncomplete = isInCompleteAggregation(currentRow);
		ZapiCounterDatas currentRowCells = currentRow.getCounterDatas();
		ZapiPerfObjectInstance previousRow = previousRows.get(perfId);
		boolean isPreviousIncomplete = isInCompleteAggregation(previousRow);
		ZapiCounterDatas previousRowCells = previousRow != null ? previousRow.getCounterDatas() : null;
		return new RowCompare(perfId, displayName, currentRowCells, previousRowCells, isCurrentIncomplete,
				isPreviousIncomplete);
	}

	/**
	 * Statuses and row names are paired by position; a null row or one without statuses counts as
	 * complete, and one non-complete status marks the whole row incomplete.
	 */
	static boolean isInCompleteAggregation(ZapiPerfObjectInstance tableRow) {
		if (tableRow == null) {
			return false;
		}
		List<String> aggregationStatuses = tableRow.getAggregationStatuses();
		int numStatuses = aggregationStatuses.size();
		if (numStatuses == 0) {
			return false;
		}
		String tableName = tableRow.getParent().getObjectName();
		List<String> rowNames = tableRow.getNames();
		int nameIndex = 0;
		boolean anyIncomplete = false;
		for (String aggregationStatus : aggregationStatuses) {
			try {
				String rowName = rowNames.get(nameIndex);
				if ("volume".equals(tableName) && "vol0".equals(rowName)) {
					continue; // vol0 is excluded from the aggregation status check
				}
				boolean isIncomplete = !"complete_aggregation".equals(aggregationStatus);
				if (isIncomplete) {
					anyIncomplete = true;
					LOG.debug("skipping performance data " + tableName + " row " + rowName + " due to aggregation status "
							+ aggregationStatus);
				}
			}
			finally {
				// Runs in finally so the index still advances when the vol0 case continues the
				// loop, keeping names aligned with their statuses.
				++nameIndex;
			}
		}
		return anyIncomplete;
	}

	/**
	 * Each row's cells must be appended in the same order as the headers, block by block, since
	 * rows are written positionally; each counter block starts with an empty separator column.
	 */
	public static final class TableDebug {
		private static final Logger LOG = LogManager.getLogger(TableDebug.class);

		private static final String CSV = "csv";

		private static final String SUM = "sum_of_deltas_%s";

		/**
		 * Header names; the ones with %s are filled with counter names when headers are built.
		 */
		public static final String CI_ID = "ci_id";
		public static final String ZAPI_PERF_ID = "zapi_perf_id";
		public static final String NAME = "name";
		public static final String ZAPI_T_S = "zapi_t_s";
		public static final String PREV_ZAPI_T_S = "prev_zapi_t_s";
		public static final String DELTA_ZAPI_T_S = "delta_zapi_t_s";
		public static final String CURR = "curr_%s";
		public static final String PREV = "prev_%s";
		public static final String DELTA = "delta_%s";
		public static final String RATIO = "ratio_%s_to_%s";
		public static final String NORMAL = "normal";
		public static final String FINAL = "final_%s";
		public static final String NUMER = "numer_%s";
		public static final String DENOM = "denom_%s";
		public static final String OPER = "oper_%s";

		protected final BasePollingPackage acqPackage;
		final String objectName;
		final long ciTsMs;
		final String ciDisplayTs;


		final List<String> columnHeaders = new ArrayList<>(100);
		/**
		 * One list per row, in creation order; newLine adds a one-cell blank row.
		 */
		final List<List<String>> rowValues = new ArrayList<>(100);

		/**
		 * Pre-fills the six leading headers that createRowDebug(name, ciKey, rowCompare) fills
		 * with six cells.
		 */
		public static TableDebug newTableDebug(BasePollingPackage acqPackage, String objectName, long ciTsMs) {
			TableDebug tableDebug = new TableDebug(acqPackage, objectName, ciTsMs);
			tableDebug.columnHeaders.add(NAME);
			tableDebug.columnHeaders.add(CI_ID);
			tableDebug.columnHeaders.add(ZAPI_PERF_ID);
			tableDebug.columnHeaders.add(ZAPI_T_S);
			tableDebug.columnHeaders.add(PREV_ZAPI_T_S);
			tableDebug.columnHeaders.add(DELTA_ZAPI_T_S);
			return tableDebug;
		}

		/**
		 * Starts with no headers, so the caller supplies them, for example through createHeaders.
		 */
		public static TableDebug customTableDebug(BasePollingPackage acqPackage, String objectName, long ciTsMs) {
			return new TableDebug(acqPackage, objectName, ciTsMs);
		}

		TableDebug(BasePollingPackage acqPackage, String objectName, long ciTsMs) {
			this.acqPackage = acqPackage;
			this.objectName = objectName;
			this.ciTsMs = ciTsMs;
			// Date.toString uses the JVM default time zone.
			this.ciDisplayTs = new Date(ciTsMs).toString();
		}

		/**
		 * Adds a blank separator, then current, previous and delta columns for the counter, then
		 * any extra columns.
		 */
		private void addCounterHeaders(String zapiCounter, String... optionalCols) {
			columnHeaders.add("");
			columnHeaders.add(String.format(CURR, zapiCounter));
			columnHeaders.add(String.format(PREV, zapiCounter));
			columnHeaders.add(String.format(DELTA, zapiCounter));
			columnHeaders.addAll(Arrays.asList(optionalCols));
		}

		/**
		 * Matches the six cells debugRateCounter appends: blank, current, previous, delta, normal,
		 * final.
		 */
		void createRateCounterHeaders(String zapiCounter) {
			addCounterHeaders(zapiCounter, NORMAL, String.format(FINAL, zapiCounter));
		}

		static void createHeaders(TableDebug tableDebug, String... columns) {
			if (tableDebug == null) {
				return;
			}
			tableDebug.columnHeaders.addAll(Arrays.asList(columns));
		}

		/**
		 * Each operand gets the four columns that debugOperandDelta fills, then a blank, the sum
		 * and the final value.
		 */
		public void createSumOfRateCountersHeaders(String sum, String... operands) {
			for (String operand : operands) {
				addCounterHeaders(operand);
			}
			columnHeaders.add("");
			columnHeaders.add(String.format(SUM, sum));
			columnHeaders.add(String.format(FINAL, sum));
		}

		public void createSumOfRateCountersHeaders(String sum, Numeric normal, String... operands) {
			for (String operand : operands) {
				addCounterHeaders(operand);
			}
			columnHeaders.add("");
			columnHeaders.add(String.format(SUM, sum));
			// Here the header text is the value of normal itself rather than the word "normal".
			columnHeaders.add(String.valueOf(normal));
			columnHeaders.add(String.format(FINAL, sum));
		}

		public void createRatioCounterHeaders(String zapiNumerCounter, String zapiDenomCounter) {
			// Matches the seven cells of debugRatioCounter: blank, current, previous, delta,
			// ratio, normal, final.
			addCounterHeaders(zapiNumerCounter, String.format(RATIO, zapiNumerCounter, zapiDenomCounter), NORMAL, String.format(FINAL, zapiNumerCounter));
		}

		public void createOperandCounterHeaders(String zapiCounter) {
			addCounterHeaders(zapiCounter);
		}

		/**
		 * Matches the seven cells that debugRatioOrZeroOfOperand appends, in the same order.
		 */
		public void createRatioOfOperandHeaders(String zapiNumerCounter, String zapiDenomCounter,
												String zapiOperandCounter, String ciFinalCounterName) {
			//insert row title header before the counter block
			columnHeaders.add("");
			columnHeaders.add(String.format(NUMER, zapiNumerCounter));
			columnHeaders.add(String.format(DENOM, zapiDenomCounter));
			columnHeaders.add(String.format(RATIO, zapiNumerCounter, zapiDenomCounter));
			columnHeaders.add(String.format(OPER, zapiOperandCounter));
			columnHeaders.add(NORMAL);
			columnHeaders.add(String.format(FINAL, ciFinalCounterName));
		}

		List<String> createRowDebug(String ciKey, RowCompare rowCompare) {
			return createRowDebug("", ciKey, rowCompare);
		}

		/**
		 * Reads the previous row's timestamp, so a previous row is needed; a null elapsed time is
		 * written as "null".
		 */
		List<String> createRowDebug(String name, String ciKey, RowCompare rowCompare) {
			List<String> rowDebug = createRowDebug();
			Long dT = deltaSeconds(rowCompare);
			rowDebug.add(name);
			rowDebug.add(ciKey);// Ci key may not be the perf id if the key consists of multiple perf row values
			rowDebug.add(rowCompare.perfId);// Ci key may not be the perf id if the key consists of multiple perf row values
			rowDebug.add(String.valueOf(rowCompare.currentRowCells.getTimestamp()));
			rowDebug.add(String.valueOf(rowCompare.previousRowCells.getTimestamp()));
			rowDebug.add(String.valueOf(dT));
			return rowDebug;
		}

		/**
		 * Adds only three cells, so under the six headers of newTableDebug the three timestamp
		 * cells would have to be added separately to stay aligned.
		 */
		List<String> createRowDebug(String name, String ciKey, String perfId) {
			List<String> rowDebug = createRowDebug();
			rowDebug.add(name);
			rowDebug.add(ciKey);// Ci key may not be the perf id if the key consists of multiple perf row values
			rowDebug.add(perfId);// Ci key may not be the perf id if the key consists of multiple perf row values
			return rowDebug;
		}



		/**
		 * Registers the row with the table at once, so rows keep their creation order even while
		 * still being filled.
		 */
		protected List<String> createRowDebug() {
			List<String> rowDebug = new ArrayList<>(100);
			rowValues.add(rowDebug);
			return rowDebug;
		}

		/**
		 * Null-safe helpers let callers pass a null TableDebug or row when debugging is off.
		 */
		static List<String> createRowDebug(TableDebug tableDebug) {
			if (tableDebug == null) {
				return null;
			}
			return tableDebug.createRowDebug();
		}

		static void addRowCellsDebug(List<String> rowDebug, String... vals) {
			if (rowDebug == null) {
				return;
			}
			rowDebug.addAll(Arrays.asList(vals));
		}

		public Numeric debugRateCounter(List<String> rowDebug, RowCompare rowCompare, String counter, Double finalVal) {
			return debugRateCounter(rowDebug, rowCompare, counter, ONE, finalVal);
		}

		/**
		 * The delta goes through delta(rowCompare, counter), so threshold filtering applies here
		 * too; it is returned so the caller can reuse it.
		 */
		public Numeric debugRateCounter(List<String> rowDebug, RowCompare rowCompare, String counter, Numeric normal, Double finalVal) {
			rowDebug.add("");
			rowDebug.add(getCounterDebug(rowCompare.currentRowCells, counter));
			rowDebug.add(getCounterDebug(rowCompare.previousRowCells, counter));
			Numeric deltaCounter = delta(rowCompare, counter);
			rowDebug.add(String.valueOf(deltaCounter.toDouble()));
			rowDebug.add(String.valueOf(normal));
			rowDebug.add(String.valueOf(finalVal));
			return deltaCounter;
		}

		public Numeric debugOperandDelta(List<String> rowDebug, RowCompare rowCompare, String operand) {
			rowDebug.add("");
			rowDebug.add(getCounterDebug(rowCompare.currentRowCells, operand));
			rowDebug.add(getCounterDebug(rowCompare.previousRowCells, operand));
			Numeric deltaOperand = delta(rowCompare, operand);
			rowDebug.add(String.valueOf(deltaOperand.toDouble()));
			return deltaOperand;
		}

		/**
		 * Returns deltaVal whether or not a row is being recorded; a null delta is written as "".
		 */
		public static Numeric debugOperandDelta(List<String> rowDebug, Numeric currentVal, Numeric previousVal, Numeric deltaVal) {
			if (rowDebug == null) {
				return deltaVal;
			}
			rowDebug.add("");
			rowDebug.add(String.valueOf(currentVal.toDouble()));
			rowDebug.add(String.valueOf(previousVal.toDouble()));
			rowDebug.add(deltaVal == null ? "" : String.valueOf(deltaVal.toDouble()));
			return deltaVal;
		}

		public Double debugRatioCounter(List<String> rowDebug, RowCompare rowCompare, String numerCounter, Numeric deltaDenom, Double finalVal) {
			return debugRatioCounter(rowDebug, rowCompare, numerCounter, deltaDenom, ONE, finalVal);
		}

		/**
		 * Writes the numerator block, the ratio of its delta to deltaDenom and the normal, and
		 * returns finalVal unchanged.
		 */
		public Double debugRatioCounter(List<String> rowDebug, RowCompare rowCompare, String numerCounter, Numeric deltaDenom, Numeric normal, Double finalVal) {
			Numeric deltaNumer = debugOperandDelta(rowDebug, rowCompare, numerCounter);
			Numeric ratio = deltaNumer.divide(deltaDenom);
			rowDebug.add(String.valueOf(ratio.toDouble()));
			rowDebug.add(normal.toString());
			rowDebug.add(String.valueOf(finalVal));
			return finalVal;
		}

		public void debugRatioOrZeroOfOperand(List<String> rowDebug, Numeric numerCounter, Numeric denomCounter,
											  Double operandCounter, Double finalVal) {
			debugRatioOrZeroOfOperand(rowDebug, numerCounter, denomCounter, operandCounter, ONE, finalVal);
		}

		/**
		 * Recomputes the ratio with ratioOrZero so the recorded value matches the guarded
		 * calculation.
		 */
		public void debugRatioOrZeroOfOperand(List<String> rowDebug, Numeric numerCounter, Numeric denomCounter,
											  Double operandCounter, Numeric normal, Double finalVal) {
			rowDebug.add("");
			rowDebug.add(String.valueOf(numerCounter.toDouble()));
			rowDebug.add(String.valueOf(denomCounter.toDouble()));
			Numeric ratio = ratioOrZero(numerCounter, denomCounter);
			rowDebug.add(String.valueOf(ratio.toDouble()));
			rowDebug.add(String.valueOf(operandCounter));
			rowDebug.add(String.valueOf(normal.toDouble()));
			rowDebug.add(String.valueOf(finalVal));
		}

		/**
		 * Adds n blank rows, and nothing when tableDebug is null.
		 */
		public static void newLine(TableDebug tableDebug, int n) {
			for(int i = 0; i < n; i++) {
				newLine(tableDebug);
			}
		}

		public static void newLine(TableDebug tableDebug) {
			if (tableDebug == null) {
				return;
			}
			tableDebug.newLine();
		}

		public void newLine() {
			rowValues.add(Collections.singletonList(""));
		}

		static void persistTableDebug(OntapMetricsContext ctx, TableDebug tableDebug) {
			// Writes only when the context asks for debug CSV and at least one row, blank rows
			// included, exists.
			if (!ctx.isDebugCsv) {
				return;
			}
			if (tableDebug.rowValues.size() == 0) {
				return;
			}
			tableDebug.persistTableDebug();
		}

		/**
		 * A counter the row lacks is shown as an empty cell.
		 */
		private String getCounterDebug(ZapiCounterDatas tableRow, String counter) {
			if (tableRow.contains(counter)) {
				return tableRow.get(counter).getValue();
			}
			return "";
		}

		/**
		 * Writes one file named after the object: a line "# <date>  (<ms> ms)  <object>", then the
		 * headers, then each row, all joined with commas. An IOException is logged, not rethrown,
		 * and try-with-resources closes the writer.
		 */
		void persistTableDebug() {
			try (DSFileWriter debugWriter = 
					acqPackage.
					getRecordingSession().
					getCurrentSample().
					createTextualOutputFile(acqPackage.getConfiguration(), DataSourceOutputFileType.model, objectName, CSV)) {
				debugWriter
				.append(String.format("# %s  (%d ms)  %s\n", ciDisplayTs, ciTsMs, objectName));
				debugWriter
				.append(StringUtils.join(columnHeaders, ",")).append("\n");
				for (List<String> row : rowValues) {
					debugWriter.append(StringUtils.join(row, ",")).append("\n");
				}
			} catch (IOException ex) {
				LOG.error(NetAppOntapDataSource.buildLogMessage(acqPackage, "failed to record " + objectName + " table debug."), ex);
			}
		}
	}

	/**
	 * A gauge is read from the current sample alone, with no delta; an empty or missing value
	 * gives null.
	 */
	static Long gauge(RowCompare rowCompare, String column) {
		String rawVal = rowCompare.currentRowCells.getValueOrEmpty(column);
		return StringUtils.isEmpty(rawVal) ? null : ParseUtils.parseLong(rawVal);
	}

	/**
	 * Null becomes "", anything else its String.valueOf form.
	 */
	static String valOrEmpty(Object rawValue) {
		return rawValue == null ? "" : String.valueOf(rawValue);
	}

	/**
	 * Produces no payload: returns null whatever the context.
	 */
	public static DatalakePayload transformNoOp(OntapIntegrationContext ctx) {
		return null;
	}
}
