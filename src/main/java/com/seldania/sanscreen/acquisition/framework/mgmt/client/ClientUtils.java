package com.seldania.sanscreen.acquisition.framework.mgmt.client;

import com.google.common.base.Strings;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;

public class ClientUtils {

    /**
     * Returns a context string to prepend to log messages for identification purposes.
     *
     * @return A string that identifies this component in the logs; never {@code null}
     */
    public static String getLogPrefix() {
        // Returns an empty string when no package is in context, or when the prefix is null, so
        // log lines never show "null".
        return Strings.nullToEmpty(PackageContext.getPackage() == null ? null : PackageContext.getLogPrefix());
    }
}
