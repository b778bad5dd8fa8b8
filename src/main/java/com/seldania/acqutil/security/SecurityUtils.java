package com.seldania.acqutil.security;

import com.seldania.sanscreen.acquisition.framework.datasource.ExposableException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class SecurityUtils {

    /**
     * Goes through the exception and its causes, outermost first, and returns
     * the first ExposableException found, or null if there is none.
     */
    public static ExposableException getExposableException(Throwable e) {
        // A null e yields an empty list, so the method then returns null.
        List<Throwable> throwableList = ExceptionUtils.getThrowableList(e);
        for (Throwable exception : throwableList) {
            if (exception instanceof ExposableException) {
                return (ExposableException) exception;
            }
        }
        return null;
    }

    /**
     * Uses the exposed getSafeUIMessage of ExposableException or tries to filter
     * out exception messages; if nothing then returns blank message.
     *
     * @return Message that is safe to send to ui.
     */
    public static String getSafeUIMessage(ExposableException e) {

        if (e == null) {
            return "";
        }

        if (StringUtils.isNotBlank(e.getSafeUIMessage())) {
            return e.getSafeUIMessage();
        }

        /*
         * Sanitize internal exception messages
         */
        if (e instanceof Throwable) {
            String errorMessage = ((Throwable) e).getMessage();

            if (!StringUtils.isNotBlank(errorMessage)) {
                return "";
            }

            // Parts containing any listed word anywhere are dropped, then the rest are trimmed and
            // rejoined with ":" and no space. Example: "Login failed: java.net.ConnectException:
            // refused" gives "Login failed:refused". A part like "community" is also dropped
            // because it contains "com".
            return Arrays.stream(errorMessage.split(":"))
                    .filter(err -> !err.contains("Exception") && !err.contains("http") && !err.contains("com")
                            && !err.contains("rest") && !err.contains("net"))
                    .map(err -> err.trim()).collect(Collectors.joining(":"));
        }

        return "";
    }

}
