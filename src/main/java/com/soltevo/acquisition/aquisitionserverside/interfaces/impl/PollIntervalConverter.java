package com.soltevo.acquisition.aquisitionserverside.interfaces.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * convert poll interval between seconds and minutes
 */
public class PollIntervalConverter {

    /**
     * packages whose poll interval needs unit conversion
     */
    private static final List<String> packagesNeedUnitConversion = Arrays.asList("foundation", "nas", "cloud", "integration");

    /**
     * packages with poll properties
     */
    private static final List<String> packagesWithPollProperties = Arrays.asList("foundation.poll", "nas.poll", "cloud.poll", "integration.poll");

    /**
     * convert poll interval from minutes to seconds
     */
    public String convertPollIntervalFromMinutesToSeconds(Float pollInMinutes)
    {
        // Casting truncates toward zero: 2.5 minutes gives 150 seconds, 0.01 minutes gives 0. A
        // null argument throws NullPointerException when unboxed.
        Integer pollInSeconds = (int)(pollInMinutes * 60);
        return pollInSeconds.toString();
    }


    /**
     * check if packages need conversion
     */
    public boolean needConversion(String propertyName, String packageName) {
        // Matches only the bare property name "poll" paired with a package listed in
        // packagesNeedUnitConversion.
        return "poll".equals(propertyName) && packagesNeedUnitConversion.contains(packageName);
    }

    /**
     * convert poll interval from minutes to seconds for each package
     */
    public Properties convertPollIntervalFromMinutesToSeconds(Properties attrs) {
        // Only the four "<package>.poll" keys are rewritten, in place, and attrs itself is
        // returned.
        for (String pollProperty: packagesWithPollProperties) {
            String pollIntervalInMinutes = attrs.getProperty(pollProperty);
            if(pollIntervalInMinutes != null) {
                // Minutes must be a whole number: "5" becomes "300", while "1.5" throws
                // NumberFormatException.
                int pollInterval = Integer.parseInt(pollIntervalInMinutes);
                attrs.setProperty(pollProperty, Integer.toString(pollInterval * 60));
            }
        }
        return attrs;
    }


    /**
     * convert poll interval from seconds to minutes for each package
     */
    public Properties convertPollIntervalFromSecondsToMinutes(Properties attrs) {
        for (String pollProperty: packagesWithPollProperties) {
            String pollIntervalInSeconds = attrs.getProperty(pollProperty);
            if(pollIntervalInSeconds != null) {
                // Seconds may carry a fraction, and integer division drops the remainder: "90.5"
                // gives 1, "59" gives 0.
                int pollInterval = (int)Float.parseFloat(pollIntervalInSeconds);
                attrs.setProperty(pollProperty, Integer.toString(pollInterval/60));
            }
        }
        return attrs;
    }


    /**
     * convert poll interval from seconds to minutes a single poll property
     */
    public String convertPollIntervalFromSecondsToMinutes(String propertyName, String propertyValue) {

        // propertyName must be the full key, such as "nas.poll"; any other name or a null value
        // yields null.
        if(packagesWithPollProperties.contains(propertyName) &&
                propertyValue != null) {
                int pollInterval = (int)Float.parseFloat(propertyValue);
                return Integer.toString(pollInterval/60);
        } else {
            return null;
        }
    }
}
