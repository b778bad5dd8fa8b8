/*
 * Couples a cache token with the format strategy used to render descriptions.
 */
package com.soltevo.oci.metadata.display.interfaces;

public interface DescriptionContext {

    public static final String GLOBAL_CACHE_TOKEN = "Global";
    public String cacheToken();

    public FormatStrategy formatStrategy();
}
