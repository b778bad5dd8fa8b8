/*
 * Gives lazy access to one shared PluginParam built for the SanScreen database name, and reads two
 * flags through it. isDemo reads DEMO on every call and returns false after logging a
 * ParamException. skipFlickeringAttributes computes its answer once and caches it. The first
 * lookup accepts a stored system preference of "1". Otherwise it reads the parameter, and when
 * that is true it writes "1" into the preference, so later lookups find it there first.
 */
package com.soltevo.sanscreen.server.framework;

import com.soltevo.oci.platform.common.param.ParamException;
import com.soltevo.oci.platform.common.param.PluginParam;
import com.seldania.commons.prefs.PreferencesWrapper;
import com.seldania.commons.table.DbConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads parameter values from the plugin parameter store.
 */
public final class Param {

    private static PluginParam instance = null;

    public static PluginParam getInstance() {

        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (Param.class) {
                if (instance == null) {
                    instance = new PluginParam(DbConfig.getSanscreenDbName());
                }
            }
        }

        return instance;
    }

    private static final transient Logger logger = LogManager.getLogger("com.seldania.sanscreen.util");
    private static Boolean skipFlickeringAttributes;

    private Param() {
    }

    public static boolean isDemo() {

        try {
            return getInstance().getBoolean("DEMO");

        } catch (ParamException e) {
            logger.error("Failed to get isDemo", e);
            return false;
        }
    }

    public static boolean skipFlickeringAttributes() {
        // Only the first call reads preferences and parameters, so changes made to either
        // afterwards are not seen until restart.
        if (skipFlickeringAttributes == null) {
            skipFlickeringAttributes = getFlickeringAttributes();
        }
        return skipFlickeringAttributes;
    }

    private static synchronized boolean getFlickeringAttributes() {
        try {
            // A value of "1" stored in the system preferences takes precedence over the parameter
            if ("1".equals(PreferencesWrapper.systemRoot().node("/com/seldania/sanscreen/server").get("SKIP_FLICKERING_ATTRIBUTES", "0"))) {
                return true;
            }

            // A ParamException here returns false, and skipFlickeringAttributes caches that false
            // for the life of the class.
            boolean skipFlickeringAttributes = getInstance().getBoolean("SKIP_FLICKERING_ATTRIBUTES");
            if (skipFlickeringAttributes) {
                PreferencesWrapper.systemRoot().node("/com/seldania/sanscreen/server").put("SKIP_FLICKERING_ATTRIBUTES", "1");
            }
            return skipFlickeringAttributes;
        } catch (ParamException e) {
            return false;
        }
    }

}
