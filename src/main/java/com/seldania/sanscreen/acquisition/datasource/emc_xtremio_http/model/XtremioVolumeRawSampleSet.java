/*
 * A sample set of XtremioVolumeRawSample objects, created under a key with fixed metadata that
 * names the storage element type and the sample class. It reports VOLUME as its performance
 * entity.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.PerformanceEntity;
import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;

public class XtremioVolumeRawSampleSet extends XtremioRawSampleSet<XtremioVolumeRawSample> {

    /**
     * The empty braces make this constant an anonymous subclass of ElementType, with type names
     * "xtremioVolumeRaw" and "xtremioVolumeRawData".
     */
    private static final ElementType VOLUME_RAW_TYPE = new ElementType(DeviceType.STORAGE,
            "xtremioVolumeRaw", "xtremioVolumeRawData") {
    };

    /**
     * Static, so every set shares one metadata instance.
     */
    private static final SampleMetadata<XtremioVolumeRawSample> VOLUME_RAW_SAMPLE_METADATA = new SampleMetadata<XtremioVolumeRawSample>(
            VOLUME_RAW_TYPE, XtremioVolumeRawSample.class);

    public XtremioVolumeRawSampleSet(String key) {
        super(key, VOLUME_RAW_SAMPLE_METADATA);
    }

    /**
     * Always VOLUME, whatever the key.
     */
    @Override
    public PerformanceEntity getPerformanceEntity() { return PerformanceEntity.VOLUME; }
}
