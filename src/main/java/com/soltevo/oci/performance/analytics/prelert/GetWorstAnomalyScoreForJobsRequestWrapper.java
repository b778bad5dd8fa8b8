/*
 * Package-private request bean holding a from/to time window and a collection of job ids; note
 * that the constructor takes the times before the ids.
 */
package com.soltevo.oci.performance.analytics.prelert;

import java.util.Collection;

class GetWorstAnomalyScoreForJobsRequestWrapper {
    long fromtime;
    long totime;
    Collection<Long> jobIds;

    public GetWorstAnomalyScoreForJobsRequestWrapper() {}

    GetWorstAnomalyScoreForJobsRequestWrapper(long fromtime, long totime, Collection<Long> jobIds) {
        this.fromtime = fromtime;
        this.totime = totime;
        this.jobIds = jobIds;
    }
}
