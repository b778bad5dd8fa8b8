/*
 * Pairs an observed version with the platform it runs on, both as free-form strings. Guava's
 * helper renders them as ApiAuArtifactMetadata{version=..., platform=...}.
 */
package com.soltevo.ci.sharedclients.au.v1.model;

import com.google.common.base.MoreObjects;

public class ApiAuArtifactMetadata {

    /**
     * Version observed.
     */
    public String version;

    /**
     * Platform on which it is running.
     */
    public String platform;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .add("platform", platform)
                .toString();
    }
}
