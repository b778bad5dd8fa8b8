/*
 * Streams a perf-object-get-instances response for one counter table and merges each returned
 * instance into the parent table's rows. As the parser closes elements, endElement gathers counter
 * values and aggregation info into a working instance that is created on demand and dropped when
 * an instance-data element closes. update then adds that instance as a new row, or folds it into
 * an existing row with the same key. build runs the request, stamps the response timestamp on the
 * rows this request added, and empties the cache of those rows.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterDatas;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class MetricsInstanceBuilder extends ZapiIterBase<ZapiPerfObjectName> {
    private static final Logger LOG = Logger.getLogger(MetricsInstanceBuilder.class);
    public static final String PERF_OBJECT_GET_INSTANCES = "perf-object-get-instances";

    /**
     * Rows this request put into the parent table, keyed by row key, so build stamps only these
     * with the response timestamp; rows merged into an existing row are not cached.
     */
    private final Map<String, ZapiPerfObjectInstance> tableRowCache = new HashMap<>();
    /**
     * Row being filled from the current instance-data element; null between instances, and created
     * lazily by getOrCreateWorkingInstance.
     */
    private ZapiPerfObjectInstance workingInstance;

    MetricsInstanceBuilder(ZapiPerfObjectName parent, ZapiClient client, String[] counters,
                           List<String> instanceUuids, boolean useFilterData) {
        // When useFilterData is false the filter-data argument is an empty string, so only the
        // instance UUID list narrows the query; instance-data is the element path of each record.
        super(parent, client, RequestBuilder.requestBuilder(PERF_OBJECT_GET_INSTANCES)
                .addArg("objectname", parent.getObjectName())
                .addArg("filter-data", generateFilterData(useFilterData, instanceUuids))
                .addCounters(counters)
                .addInstanceUuids(instanceUuids)
                .elementPath("instance-data"));
    }

    /**
     * Three cases by row key: an unknown key adds the row and caches it; a known key whose row has
     * no counter columns adds the new row and caches it; otherwise aggregation status, constituent
     * count, name and counter values are merged into the existing row, and the new row is not
     * kept.
     */
    @Override
    void update() {
        // extract the current object from the xml stream
        ZapiPerfObjectInstance tableRow = getOrCreateWorkingInstance();

        tableRow.addName(getVal("name")) ;
        tableRow.setUuid( getVal("uuid"));

        ZapiPerfObjectInstances tableRows = parent.getPerfInstances();
        String rowKey = tableRow.getKey1();
        ZapiCounterDatas rowColumns = tableRow.getCounterDatas();

        // The table is locked because other builders for the same table can run on other worker
        // threads and may reach the same key.
        synchronized (tableRows) {
            if (!tableRows.contains(rowKey)) {
                tableRows.addUnique(tableRow);
                tableRowCache.put(rowKey, tableRow);
            } else {
                ZapiPerfObjectInstance existingRow = tableRows.get(rowKey);
                ZapiCounterDatas existingColumns = existingRow.getCounterDatas();
                if( existingColumns.size() == 0 ) {
                    // there is a row but with no columns... add the new row to the model
                    tableRows.add(tableRow);
                    tableRowCache.put(rowKey, tableRow);
                } else {
                    existingRow.addAggregationStatus(tableRow.getAggregationStatus());
                    existingRow.addConstituentCount(tableRow.getConstituentCount());
                    existingRow.addName(tableRow.getName());
                    mergeRowColumns(existingColumns, rowColumns);
                }
            }
        }
    }

    /**
     * Folds one row's counters into another by counter key. Example: primary holds read_ops,
     * secondary holds read_ops and write_ops; read_ops gains the secondary value as an extra
     * value, and write_ops is copied into a new counter created through the primary row.
     */
    private void mergeRowColumns(ZapiCounterDatas primaryColumns, ZapiCounterDatas secondaryColumns) {
        ZapiPerfObjectInstance primaryRow = primaryColumns.getParent();

        for (ZapiCounterData secondaryColumn : secondaryColumns) {
            String columnKey = secondaryColumn.getKey1();
            if (primaryColumns.contains(columnKey)) {
                ZapiCounterData primaryColumn = primaryColumns.get(columnKey);
                primaryColumn.addValue(secondaryColumn.getValue());
            } else {
                // copy the secondary column into a new column owned by the primary row
                ZapiCounterData primaryColumn = primaryRow.newCounterData();
                primaryColumn.setName(secondaryColumn.getName());
                primaryColumn.addValue(secondaryColumn.getValue());
                primaryColumns.addUnique(primaryColumn);
            }
        }
    }

    @Override
    void build() throws DataSourceErrorException {
        super.build();
        // If no timestamp is parsed (null), rows from this request stay unstamped.
        Long timestamp = ParseUtils.parseLong(getVal("timestamp"));
        if (timestamp != null) {
            synchronized (parent) {
                // apply the response timestamp to rows collected by this request that have none yet
                for (ZapiPerfObjectInstance instance : tableRowCache.values()) {
                    if (instance.getTimestamp() == null) {
                        instance.setTimestamp(timestamp);
                    }
                }
            }
        }
        // Cleared whether or not a timestamp was found, so the cache never carries rows into
        // another build.
        tableRowCache.clear();
    }


    /**
     * The base handler runs first, then the closed element name chooses what to collect.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // collect counter data and aggregation info; reset the working instance at the end of each instance
        switch (qName) {
            case "counter-data" :
                endCounterData();
                break;
            case "aggregation" :
                endAggregation();
                break;
            case "instance-data" :
                workingInstance = null;
                break;
            default :
                break;
        }
    }

    /**
     * Returns true to treat two errors as expected: no matching instances, which is logged at
     * debug, and a not-found message for the policy_group table. Every other error returns false.
     */
    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        String errorMessage = dsee.getMessage();
        if (StringUtils.containsIgnoreCase(errorMessage, "no instances were found to match the given query")) {
            LOG.debug(errorMessage);
            return true;
        }

        if ("policy_group".equals(parent.getObjectName())
                && StringUtils.containsIgnoreCase(errorMessage, "\" was not found"))
        { return true; }

        return false;
    }

    /**
     * Each closed counter-data element adds one counter with its name and value to the working
     * row; add is used rather than addUnique.
     */
    private void endCounterData() {
        ZapiPerfObjectInstance tableRow = getOrCreateWorkingInstance();
        ZapiCounterData counter = tableRow.newCounterData();
        counter.setName(getVal("counters.counter-data.name"));
        counter.addValue(getVal("counters.counter-data.value"));
        tableRow.getCounterDatas().add(counter);
    }

    private void endAggregation() {
        ZapiPerfObjectInstance tableRow = getOrCreateWorkingInstance();
        tableRow.addAggregationStatus(getVal("aggregation.aggregation-data.result"));
        tableRow.addConstituentCount(getVal("aggregation.aggregation-data.constituent-count"));
    }

    /**
     * Lazily creates the row so counters, aggregation info and update all write to the same
     * instance within one instance-data element.
     */
    private ZapiPerfObjectInstance getOrCreateWorkingInstance() {
        if (Objects.isNull(workingInstance)) {
            workingInstance = parent.newPerfInst();
        }
        return workingInstance;
    }

    private static String generateFilterData(boolean useFilterData, List<String> inputTargetIDs) {
        // Example: ids [a, b] with filter data gives "instance_uuid=a|instance_uuid=b"; an empty
        // list gives just "instance_uuid=".
        return useFilterData ? StringUtils.prependIfMissing(StringUtils.join(inputTargetIDs, "|instance_uuid="), "instance_uuid=") : "";
    }


}
