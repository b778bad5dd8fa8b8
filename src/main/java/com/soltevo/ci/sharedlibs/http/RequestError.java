/*
 * Immutable value built only through its Builder. The private constructor copies the builder's
 * three fields once, so later changes to the builder do not alter an error already built. One
 * builder can build several errors.
 */
package com.soltevo.ci.sharedlibs.http;

/**
 * What a server answered to a failed request: its error message and code, and the HTTP status.
 */
public class RequestError {
    private final String errorMessage;
    private final String errorCode;
    private final int statusCode;

    private RequestError(Builder builder) {
        this.errorMessage = builder.errorMessage;
        this.errorCode = builder.errorCode;
        this.statusCode = builder.statusCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // Prints null for an error message or code that was never set.
        return "RequestError{statusCode=" + statusCode + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }

    public static class Builder {
        private String errorMessage;
        private String errorCode;
        /**
         * Defaults to RequestException.NO_STATUS_CODE (0), so an error built without statusCode
         * reads as a request that got no reply.
         */
        private int statusCode = RequestException.NO_STATUS_CODE;

        public Builder errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public RequestError build() {
            return new RequestError(this);
        }
    }
}
