/*
 * Collection type for XtremioTargetSample objects that binds them to a storage element type named
 * "xtremioTarget", keeping them apart from the raw target samples.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;

public class XtremioTargetSampleSet extends SampleSet<XtremioTargetSample> {

    /**
     * The {} creates an anonymous ElementType subclass. The metadata pairs it with
     * XtremioTargetSample so the set holds that sample class.
     */
    private static final ElementType XTREMIO_TARGET_TYPE = new ElementType(DeviceType.STORAGE, "xtremioTarget", "xtremioTargetData") {};
    private static final SampleMetadata<XtremioTargetSample> XTREMIO_TARGET_SAMPLE_METADATA = new SampleMetadata<>(XTREMIO_TARGET_TYPE, XtremioTargetSample.class);

    public XtremioTargetSampleSet(String key) {
        super(key, XTREMIO_TARGET_SAMPLE_METADATA);
    }
}
