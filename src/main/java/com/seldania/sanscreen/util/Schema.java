/*
 * Names each known XML schema with its classpath resource path and an originator-cache flag that
 * only SANSCREEN sets to true.
 */
package com.seldania.sanscreen.util;

public enum Schema {
    SANSCREEN("/XML/schema/sanscreen_schema.xsd", true),
    NETAPP("/schema/netapp_schema.xsd", false),
    CLOUD("/XML/schema/cloud_schema.xsd", false);

    private String filename;
    private boolean isOriginatorCache;

    private Schema(String filename, boolean isOriginatorCache) {
        this.filename = filename;
        this.isOriginatorCache = isOriginatorCache;
    }

    public String getFilename() {
        return this.filename;
    }

    public boolean isOriginatorCache() {
        return this.isOriginatorCache;
    }
}
