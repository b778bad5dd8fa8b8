/*
 * Derives server samples from pairs of consecutive raw timed sample sets. The first call only
 * stores its set as the previous one. Later calls compute the time gap between the two sets and,
 * for each key present in both, let the subclass decide compatibility and fill the sample obtained
 * from getCreateSample.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.RawTimedSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;

public abstract class RawTimedSampleSetTransform<TS extends Sample, DS extends ServerSample>
{
    /**
     * Holds the set from the prior call and is replaced on every call, so each instance must
     * follow a single stream of sets.
     */
    private RawTimedSampleSet<TS> previousSampleSet = null;

    public void transform(RawTimedSampleSet<TS> currentSampleSet, ServerSampleSet<DS> derivedSampleSet)
    {
        if (previousSampleSet != null)
        {
            transform(currentSampleSet, previousSampleSet, derivedSampleSet);
        }
        previousSampleSet = currentSampleSet;
    }

    protected void transform(RawTimedSampleSet<TS> currentSampleSet, RawTimedSampleSet<TS> previousSampleSet,
        ServerSampleSet<DS>  derivedServerSampleSet)
    {
        // For example, timestamps 60000 and 0 give a dtMs of 60000, which is passed to both
        // isCompatible and derive.
        long dtMs = currentSampleSet.getTimestampMs() - previousSampleSet.getTimestampMs();
        for (TS currentSample : currentSampleSet.getSamples())
        {
            String sampleKey = currentSample.getKey();
            TS previousSample = previousSampleSet.getSample(sampleKey);
            // Keys new in the current set or rejected by isCompatible create no derived sample.
            if (previousSample != null && isCompatible(currentSample, previousSample, dtMs))
            {
                DS derivedServerSample =  derivedServerSampleSet.getCreateSample(sampleKey);
                derive(currentSample, previousSample, derivedServerSample, dtMs);
            }
        }
    }

    protected abstract boolean isCompatible(TS currentSample, TS previousSample, long dtMs);
    protected abstract void derive(TS currentSample, TS previousSample, DS derivedSample, long dtMs);
}
