/*
 * A sample set of XtremioVolumeSample objects. It extends the generic SampleSet directly, with
 * static metadata for the storage element type "xtremioVolume"/"xtremioVolumeData", and declares
 * no performance entity.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;

public class XtremioVolumeSampleSet extends SampleSet<XtremioVolumeSample> {

    /**
     * The empty braces make this an anonymous ElementType subclass.
     */
    private static final ElementType XTREMIO_VOLUME_TYPE = new ElementType(DeviceType.STORAGE,
            "xtremioVolume", "xtremioVolumeData") {
    };

    private static final SampleMetadata<XtremioVolumeSample> XTREMIO_VOLUME_SAMPLE_METADATA = new SampleMetadata<XtremioVolumeSample>(
            XTREMIO_VOLUME_TYPE, XtremioVolumeSample.class);

    /**
     * Every instance shares the same static metadata and differs only by key.
     */
    public XtremioVolumeSampleSet(String key) {
        super(key, XTREMIO_VOLUME_SAMPLE_METADATA);
    }

}
