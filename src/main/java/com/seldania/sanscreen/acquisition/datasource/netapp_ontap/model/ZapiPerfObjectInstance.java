/*
 * Represents one instance of a performance object under a ZapiPerfObjectName, identified by uuid
 * and holding a ZapiCounterDatas child and a timestamp. Names, aggregation statuses and
 * constituent counts are each gathered into a list by add methods that drop null or empty values.
 * Each of these lists has a single-value getter that returns the sole entry only when exactly one
 * value was added. The uuid is the key used by getKey1, the only field checkIntegrity requires,
 * and the only field that passes through checkKeyAssign when set.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ZapiPerfObjectInstance extends XmlChildNode<ZapiPerfObjectName> implements ZapiXmlNode, Serializable {
    /**
     * A public status value; nothing in this class reads it.
     */
    public static final String COMPLETE_AGGREGATION = "complete_aggregation";
    private static final long serialVersionUID = -8992529733119540231L;
    @NodeChild
    private final ZapiCounterDatas counterDatas = new ZapiCounterDatas(this);
    @NodeAttribute
    private List<String> names = new ArrayList<>(8);
    @NodeAttribute
    private String uuid;
    @NodeAttribute
    private Long timestamp;
    @NodeAttribute
    private List<String> aggregationStatuses = new ArrayList<>(8);
    @NodeAttribute
    private List<String> constituentCounts = new ArrayList<>(8);

    ZapiPerfObjectInstance(ZapiPerfObjectName parent) {
        super(ZapiPerfObjectInstance.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(uuid, "uuid");
    }

    @Override
    public String getKey1() {
        return getKey(this, uuid);
    }

    public String getName() {
        // Exactly one name gives that name; none or several, e.g. [vol1, vol2], give null, so
        // callers that need every value should use getNames.
        return names.size() == 1 ? names.get(0) : null;
    }

    public void addName(String name) {
        // StringUtils.isEmpty is true for both null and "", so neither value is added by this
        // method.
        if (StringUtils.isEmpty(name)) {
            return;
        }
        names.add(name);
    }

    public List<String> getNames() {
        return names;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // The uuid is the whole key, so it goes through checkKeyAssign with its old value before
        // the field is overwritten.
        checkKeyAssign("uuid", this.uuid, uuid);
        this.uuid = uuid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAggregationStatus() {
        return aggregationStatuses.size() == 1 ? aggregationStatuses.get(0) : null;
    }

    public List<String> getAggregationStatuses() {
        return aggregationStatuses;
    }

    public void addAggregationStatus(String aggregationStatus) {
        if (StringUtils.isEmpty(aggregationStatus)) {
            return;
        }
        this.aggregationStatuses.add(aggregationStatus);
    }

    public ZapiCounterData newCounterData() {
        // Builds counter data parented to this instance; this method itself does not add it to
        // counterDatas.
        return new ZapiCounterData(this);
    }

    public ZapiCounterDatas getCounterDatas() {
        return counterDatas;
    }

    public String getConstituentCount() {
        return constituentCounts.size() == 1 ? constituentCounts.get(0) : null;
    }

    public void addConstituentCount(String constituentCount) {
        if (StringUtils.isEmpty(constituentCount)) {
            return;
        }
        constituentCounts.add(constituentCount);
    }

    public List<String> getConstituentCounts() {
        return constituentCounts;
    }
}
