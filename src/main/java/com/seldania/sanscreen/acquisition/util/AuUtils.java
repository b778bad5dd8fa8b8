package com.seldania.sanscreen.acquisition.util;

import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.HOURS;
import static java.time.temporal.ChronoUnit.MILLIS;
import static java.time.temporal.ChronoUnit.MINUTES;
import static java.time.temporal.ChronoUnit.SECONDS;
import static java.util.Locale.ENGLISH;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Properties;

/**
 * Generic utilities.
 */
public class AuUtils {

    /**
     * Creates a {@link Duration} from a collection of {@link Properties}.
     *
     * @param props
     *            the {@link Properties properties} to scan
     * @param propertyPrefix
     *            the common prefix used in properties that hold the period of time
     * @return a {@link Duration duration} containing the equivalent period of time if found, {@code null} if not found
     */
    public static Duration lookupDurationFromProperties(Properties props, String propertyPrefix) {

        // The first unit with a value wins, checked from MILLIS up to DAYS, so if both MILLIS and
        // SECONDS are set, MILLIS is used.
        List<String> acceptedUnits =
            List.of(MILLIS.name(), SECONDS.name(), MINUTES.name(), HOURS.name(), DAYS.name());

        for (String currUnit : acceptedUnits) {
            String pollTimeWithTimeUnitUpper = propertyPrefix + currUnit;
            String pollTimeWithTimeUnitLower = propertyPrefix + currUnit.toLowerCase(ENGLISH);

            // The upper-case key beats the lower-case one, e.g. "pollSECONDS" over "pollseconds".
            // Mixed case such as "pollSeconds" is not found.
            String pollUnitProperty = (props.getProperty(pollTimeWithTimeUnitUpper) != null)
                ? props.getProperty(pollTimeWithTimeUnitUpper)
                : props.getProperty(pollTimeWithTimeUnitLower);
            if (pollUnitProperty != null) {
                // A non-numeric value throws NumberFormatException. Example: "pollSECONDS=30"
                // gives a 30-second duration.
                return Duration.of(Long.parseLong(pollUnitProperty), ChronoUnit.valueOf(currUnit.toUpperCase(ENGLISH)));
            }
        }

        return null;
    }

}
