/*
 * Decides whether a failed request is retried, and randomizes retry delays. The request's own
 * retry policy is asked first. Only when it answers DEFAULT does the built-in rule apply: retry on
 * a listed status code, on a 401 whose message ends with the JWT suffix, or when any exception in
 * the cause chain is an instance of a listed network or protocol type.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.ci.sharedlibs.http.RequestException;

import java.io.InterruptedIOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;

/**
 * Internal retry decisions for requests. Users should use
 * {@link RequestEntity.Builder#retryPolicy(RequestEntity.RetryPolicy)}.
 */
final class RequestRetries {

    static final String UNAUTHORIZED_JWT_MESSAGE_SUFFIX = "(unauthorized JWT)";
    private static final Set<Integer> RETRYABLE_STATUS_CODES = Set.of(
            HttpStatus.SC_REQUEST_TIMEOUT,
            HttpStatus.SC_INTERNAL_SERVER_ERROR,
            HttpStatus.SC_BAD_GATEWAY,
            HttpStatus.SC_SERVICE_UNAVAILABLE,
            HttpStatus.SC_GATEWAY_TIMEOUT,
            429, // too many requests
            522, // connection timed out
            524); // a timeout occurred
    private static final List<Class<? extends Exception>> RETRYABLE_EXCEPTIONS = List.of(
            ClientProtocolException.class,
            ConnectionClosedException.class,
            HttpRetryException.class,
            InterruptedIOException.class,
            NoHttpResponseException.class,
            ProtocolException.class,
            SocketException.class,
            SocketTimeoutException.class,
            SSLException.class,
            UnknownHostException.class);

    private RequestRetries() {
    }

    /**
     * Keeps half the delay and adds a uniform random amount from 0 to that half inclusive. For
     * example, 1000 gives 500 to 1000, and 7 gives 3 to 6 because integer division drops the
     * remainder. A delay of 0 or 1 yields 0, and a delay below -1 makes nextLong throw, since its
     * bound must be positive.
     */
    static long addEqualJitter(long delay) {
        long base = delay / 2;
        return base + ThreadLocalRandom.current().nextLong(base + 1);
    }

    static boolean shouldRetry(RequestEntity<?> requestEntity, RequestException e) {
        RequestEntity.RetryVerdict retryVerdict = requestEntity.getRetryPolicy().shouldRetry(e);
        switch (retryVerdict) {
            case YES:
                return true;

            case NO:
                return false;

            case DEFAULT:
                return isRetryable(e);
        }

        // Java needs a return or throw after a switch with no default, and this line also rejects
        // any verdict the cases do not cover.
        throw new IllegalStateException("Unexpected retry verdict: " + retryVerdict);
    }

    static boolean isRetryable(RequestException e) {
        int statusCode = e.getStatusCode();
        if (RETRYABLE_STATUS_CODES.contains(statusCode)) {
            return true;
        }

        // StringUtils.endsWith returns false for a null message, so a 401 with no message is not
        // retried by this branch.
        if (statusCode == HttpStatus.SC_UNAUTHORIZED &&
                StringUtils.endsWith(e.getMessage(), UNAUTHORIZED_JWT_MESSAGE_SUFFIX)) {
            return true;
        }

        if (isCausedByRetryableException(e)) {
            return true;
        }

        return false;
    }

    private static boolean isCausedByRetryableException(Throwable throwable) {
        // The walk starts with the exception itself, and isInstance also matches subclasses of
        // each listed type.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            for (Class<? extends Exception> type : RETRYABLE_EXCEPTIONS) {
                if (type.isInstance(cause)) {
                    return true;
                }
            }
        }

        return false;
    }
}
