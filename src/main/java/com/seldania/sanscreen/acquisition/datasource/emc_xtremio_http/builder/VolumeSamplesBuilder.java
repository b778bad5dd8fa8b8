/*
 * Turns the volume objects read from the array into a sample set of accumulated I/O counters, all
 * stamped with one caller-supplied time. build takes the volume key map and cluster ID from the
 * context summary and iterates the volume objects fetched through the client for that cluster and
 * the map's keys. It then fills one sample per volume ID with the volume's name and six
 * accumulated read and write counters.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;

import java.util.Map;

public class VolumeSamplesBuilder
{
    /**
     * sampleTimeMs is written to every sample rather than a time read from the device, so all
     * samples in one set share a timestamp. A missing counter attribute makes getString throw,
     * which aborts the whole build rather than skipping that volume.
     */
    public static XtremioVolumeSampleSet build(XtremioClient client, XtremioStorageContext context, long sampleTimeMs)
            throws DataSourceErrorException
    {
        Map<Long, BaseVolume.VolumeKey> volumeKeyMap = context.getSummary().getVolumeKeyMap();
        Long clusterId = context.getSummary().getClusterId();

        XtremioObjects volumes = new XtremioObjects(clusterId, XtremioType.VOLUMES, client, volumeKeyMap.keySet());
        XtremioVolumeSampleSet volumeSamples = new XtremioVolumeSampleSet(context.getKey().toString());

        for (XtremioObject volumeJson : volumes)
        {
            // Samples are keyed by the volume ID as decimal text, so ID 42 gives the key "42".
            XtremioVolumeSample volumeSample = volumeSamples.getCreateSample(Long.toString(volumeJson.getId()));
            volumeSample.setName(volumeJson.getString("name"));
            volumeSample.setSampleTimeMs(sampleTimeMs);
            volumeSample.setAccNumRead(Numeric.valueOf(volumeJson.getString("acc-num-of-rd")));
            volumeSample.setAccNumWrite(Numeric.valueOf(volumeJson.getString("acc-num-of-wr")));
            volumeSample.setAccNumUnalignedRead(Numeric.valueOf(volumeJson.getString("acc-num-of-unaligned-rd")));
            volumeSample.setAccNumUnalignedWrite(Numeric.valueOf(volumeJson.getString("acc-num-of-unaligned-wr")));
            // The size counters are passed to the Kb setters as parsed, with no unit conversion in
            // this method.
            volumeSample.setAccSizeReadKb(Numeric.valueOf(volumeJson.getString("acc-size-of-rd")));
            volumeSample.setAccSizeWriteKb(Numeric.valueOf(volumeJson.getString("acc-size-of-wr")));
        }

        return volumeSamples;
    }
}
