package com.seldania.sanscreen.acquisition.framework.mgmt.log;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/** Log markers for log messages that should be captured by the "ingestible" log. */
public final class IngestMarker {
    /**
     * Each marker below has INGESTIBLE as its parent. Log4j marker matching follows parents, so a
     * filter on INGESTIBLE also accepts all of them. getMarker returns the same instance for the
     * same name.
     */
    private static final String INGESTIBLE_MARKER = "INGESTIBLE";

    /** Parent marker for all log messages that should be captured by the "ingestible" log. */
    public static final Marker INGESTIBLE = MarkerManager.getMarker(INGESTIBLE_MARKER);

    /** The log messages related to the status of the Acquisition Unit. */
    public static final Marker AU_STATUS =
            MarkerManager.getMarker("AU_STATUS").setParents(IngestMarker.INGESTIBLE);

    /** The log messages related to the status of Collectors. */
    public static final Marker COLLECTOR_STATUS =
            MarkerManager.getMarker("COLLECTOR_STATUS").setParents(IngestMarker.INGESTIBLE);

    /** The log messages related to the upgrade of an Acquisition Unit. */
    public static final Marker AU_UPGRADE =
            MarkerManager.getMarker("AU_UPGRADE").setParents(IngestMarker.INGESTIBLE);

    /** The log messages related to the upgrade of the Data Source WAR. */
    public static final Marker DS_WAR_UPGRADE =
            MarkerManager.getMarker("DS_WAR_UPGRADE").setParents(IngestMarker.INGESTIBLE);

    /** The log messages related to the application of patches. */
    public static final Marker PATCH_UPGRADE =
            MarkerManager.getMarker("PATCH_UPGRADE").setParents(IngestMarker.INGESTIBLE);
}
