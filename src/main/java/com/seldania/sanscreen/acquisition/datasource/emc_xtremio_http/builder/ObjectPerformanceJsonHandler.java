/*
 * Parses a performance JSON document as a stream of events and turns it into raw samples, one per
 * object and timestamp. It records which top-level entry it is in and how deep the arrays are
 * nested. Values in the "members" array are collected as column names. Each inner array of
 * "counters" is read by position: timestamp, guid (skipped), name, index, then one value per
 * counter constant. When a row closes, a sample is filled if the subclass judges the row valid. At
 * the end of the document, every sample is discarded unless the column names match the expected
 * list exactly.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.google.common.collect.ImmutableList;
import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSampleSet;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.json.simple.parser.ContentHandler;
import org.json.simple.parser.ParseException;

abstract class ObjectPerformanceJsonHandler<RS extends XtremioRawSample, E extends Enum<E>>
		implements ContentHandler {

	private static final Logger logger = Logger.getLogger(ObjectPerformanceJsonHandler.class);

	/**
	 * Positions 0 to 3 of a counters row hold timestamp, guid, name and index, so the first
	 * counter value sits at position 4, matching the order of expectedMembers.
	 */
	private static final int FIRST_VALUE_INDEX = 4;

	private final XtremioRawSampleSet<RS> rawSamples;
	private final ImmutableList<String> expectedMembers;

	private String entryName;
	private int arrayLevel;

	private int counterIndex;
	private Long timestampMs;
	private Long index;
	private String name;

	/**
	 * Maps each distinct timestamp to a single Long instance, so that all samples taken at the
	 * same time share one object.
	 */
	private final Map<Long, Long> allTimestampsMs = new HashMap<Long, Long>(512);
	private final List<String> members = new ArrayList<String>(8);
	/**
	 * Declaration order of the enum constants fixes which row position each counter is read from
	 * and which column name is expected for it.
	 */
	private final E[] counterEnums;
	private final EnumMap<E, Double> counterValues;

	protected ObjectPerformanceJsonHandler(final XtremioRawSampleSet<RS> rawSamples, Class<E> counterType) {
		this.rawSamples = rawSamples;
		counterEnums = counterType.getEnumConstants();
		counterValues = new EnumMap<>(counterType);

		// Build expected members in json array
		expectedMembers = new ImmutableList.Builder<String>()
				.add("timestamp", "guid", "name", "index")
				.add(getExpectedCounterNames())
				.build();
	}

	String[] getParamCounterNames() {
		String[] names = new String[counterEnums.length];
		int index = 0;
		for (E counterEnum : counterEnums) {
			names[index++] = counterEnum.name();
		}
		return names;
	}

	/**
	 * Prefixes each constant name in declaration order, for example rd_bw becomes avg__rd_bw;
	 * these names follow the four fixed columns in expectedMembers.
	 */
	String[] getExpectedCounterNames() {
		String[] names = new String[counterEnums.length];
		int index = 0;
		for (E counterEnum : counterEnums) {
			names[index++] = "avg__" + counterEnum.name();
		}
		return names;
	}

	protected void resetCounters() {
		counterValues.clear();
	}

	protected abstract boolean isValidSample();

	protected abstract void initSample(RS rawSample);

	EnumMap<E, Double> getCounterValues() {
		return counterValues;
	}

	Numeric getAsNumeric(E counterType) {
		return Numeric.valueOf(counterValues.get(counterType));
	}

	/**
	 * The outer "counters" array is at depth 1, so depth 2 means the parser is inside one row of
	 * that array.
	 */
	private boolean isCountersArray() {
		return arrayLevel == 2 && "counters".equals(entryName);
	}

	private boolean isMembersArray() {
		return arrayLevel == 1 && "members".equals(entryName);
	}

	/**
	 * Clears the sample set as well as the per-row and per-document state, so a reused handler
	 * starts each document empty.
	 */
	private void reset() {
		counterIndex = 0;
		timestampMs = null;
		index = null;
		name = null;
		rawSamples.clear();

		members.clear();
		allTimestampsMs.clear();
		resetCounters();
	}

	@Override
	public final void startJSON() throws ParseException, IOException {
		reset();
	}

	@Override
	public final boolean startArray() throws ParseException, IOException {
		// Depth is raised before the check so that a new row is recognised; its fields are cleared
		// so that values from the previous row cannot carry over.
		arrayLevel++;
		if (isCountersArray()) {
			counterIndex = 0;
			timestampMs = null;
			index = null;
			name = null;
			resetCounters();
		}

		return true;
	}

	@Override
	public final boolean startObject() throws ParseException, IOException {
		return true;
	}

	@Override
	public final boolean startObjectEntry(String key) throws ParseException, IOException {
		// Only top-level keys are kept, so keys of nested objects never replace the entry name
		// that isCountersArray and isMembersArray test.
		if (arrayLevel == 0) {
			entryName = key;
		}
		return true;
	}

	@Override
	public final boolean primitive(Object value) throws ParseException, IOException {
		if (isCountersArray()) {
			// Position 1 (guid) is not used
			switch (counterIndex) {
				case 0:
					timestampMs = JsonUtils.toLong(value);
					break;
				case 2:
					name = JsonUtils.toString(value);
					break;
				case 3:
					index = JsonUtils.toLong(value);
					break;
				default:
					// Example: position 6 gives valueIndex 2, the third constant; positions past
					// the last constant fall outside the range and are ignored.
					int valueIndex = counterIndex - FIRST_VALUE_INDEX;

					if (valueIndex >= 0 && valueIndex < counterEnums.length) {
						counterValues.put(counterEnums[valueIndex], negativeToNull(JsonUtils.toDouble(value)));
					}
			}

			counterIndex++;
		} else if (isMembersArray()) {
			// Members are compared as strings, so a null value is stored as "null".
			members.add(String.valueOf(value));
		}

		return true;
	}

	@Override
	public final boolean endObjectEntry() throws ParseException, IOException {
		if (arrayLevel == 0) {
			entryName = null;
		}
		return true;
	}

	@Override
	public final boolean endObject() throws ParseException, IOException {
		return true;
	}

	@Override
	public final boolean endArray() throws ParseException, IOException {
		if (isCountersArray()) {
			// A row with no timestamp, index or name, for example one shorter than four values,
			// throws here and stops the parse.
			Objects.requireNonNull(timestampMs);
			Objects.requireNonNull(index);
			Objects.requireNonNull(name);

			// Share a single Long instance per distinct timestamp
			allTimestampsMs.putIfAbsent(timestampMs, timestampMs);

			// The subclass judges validity from the counter values gathered for this row only.
			if (isValidSample()) {
				// Samples are keyed by object index and timestamp.
				RS rawSample = rawSamples.getCreateSample(XtremioRawSample.createKey(index, timestampMs));
				rawSample.setSampleTimeMs(allTimestampsMs.get(timestampMs));
				rawSample.setObjectId(index);
				rawSample.setObjectName(name.intern());
				initSample(rawSample);
			} else {
				logger.warn("XMS provided empty performance data for " + name.intern());
			}
		}

		// Depth is lowered only after the counters check, so the check still sees the depth of the
		// row that is closing.
		arrayLevel--;
		return true;
	}

	@Override
	public final void endJSON() throws ParseException, IOException {
		// Values are read by position, so any missing, extra or reordered column makes every
		// parsed sample unreliable, and all of them are dropped.
		if(!expectedMembers.equals(members)) {
			logger.error("Unexpected members: " + members);
			rawSamples.clear();
		}
	}

	static Double negativeToNull(Double d) {
		// Example: -1.0 becomes null, 0.0 stays 0.0, and null stays null.
		return d != null && d >= 0 ? d : null;
	}

	/**
	 * Stops at the first value that PerformanceUtils does not treat as undefined; an empty
	 * collection gives false.
	 */
	static boolean hasAnyDefined(Collection<Double> values) {
		for (Double value : values) {
			if (!PerformanceUtils.isUndefined(value)) {
				return true;
			}
		}
		return false;
	}
}
