/*
 * Package-private request bean holding a collection of ids and a from/to time range; it carries no
 * object type alongside the ids.
 */
package com.soltevo.oci.performance.analytics.prelert;

import java.util.Collection;

class GetAnomalySummariesRequestWrapper {
    Collection<Long> ids;
    long fromtime;
    long totime;

    public GetAnomalySummariesRequestWrapper() {}

    GetAnomalySummariesRequestWrapper(Collection<Long> ids, long fromtime, long totime) {
        this.ids = ids;
        this.fromtime = fromtime;
        this.totime = totime;
    }
}
