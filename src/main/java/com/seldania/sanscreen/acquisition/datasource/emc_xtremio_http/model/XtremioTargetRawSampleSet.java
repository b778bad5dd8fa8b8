/*
 * Collection type for XtremioTargetRawSample objects. It binds them to a storage element type
 * named "xtremioTargetRaw" and reports PerformanceEntity.TARGET as the entity its samples
 * describe.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.PerformanceEntity;
import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;

public class XtremioTargetRawSampleSet extends XtremioRawSampleSet<XtremioTargetRawSample> {

    /**
     * The trailing {} makes an anonymous subclass of ElementType. The metadata on the next line
     * pairs this type with the raw sample class so the set can build and identify its samples.
     */
    private static final ElementType TARGET_RAW_TYPE = new ElementType(DeviceType.STORAGE, "xtremioTargetRaw", "xtremioTargetRawData") {};
    private static final SampleMetadata<XtremioTargetRawSample> TARGET_RAW_SAMPLE_METADATA = new SampleMetadata<>(TARGET_RAW_TYPE, XtremioTargetRawSample.class);

    public XtremioTargetRawSampleSet(String key) {

        super(key, TARGET_RAW_SAMPLE_METADATA);
    }

    @Override
    public PerformanceEntity getPerformanceEntity() {
        // Constant answer: every raw sample set of this class is tagged as a target entity.
        return PerformanceEntity.TARGET;
    }
}
