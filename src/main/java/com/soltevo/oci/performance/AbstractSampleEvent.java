/*
 * Base event for performance samples that adds a sample type string and a data source id to the
 * event time kept by the base class.
 */
package com.soltevo.oci.performance;

import com.soltevo.oci.eventbus.events.EventBase;
import com.seldania.sanscreen.types.InputType;

public abstract class AbstractSampleEvent extends EventBase {

    private String type;
    private long dataSourceId;

    protected AbstractSampleEvent() {}

    @Deprecated
    public AbstractSampleEvent(InputType type, long dataSourceId, long time) {
        super(time);
        this.type = InputTypeUtils.toTypeStr(type);
        this.dataSourceId = dataSourceId;
    }

    public AbstractSampleEvent(String type, long dataSourceId, long time) {
        super(time);
        this.type = type;
        this.dataSourceId = dataSourceId;
    }

    public String getType() {
        return type;
    }

    @Deprecated
    public InputType getInputType() {
        return InputTypeUtils.toInputType(type);
    }

    public long getDataSourceId() {
        return dataSourceId;
    }

    @Override
    public String toString() {
        return "inputType=" + type +
                ", dataSourceId=" + dataSourceId +
                ", time=" + getTime();
    }
}
