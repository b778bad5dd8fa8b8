/*
 * Carries the outcome of testing one package of a data source: which package, a WARNING, PASSED or
 * FAILED result, and a message. The no-argument constructor plus setters let a caller fill it
 * field by field, while the three-argument constructor sets all three at once. packageName and its
 * accessors hold the Package enum value, not text.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

public class DataSourceTestResult {

    public static enum Result {
        WARNING,
        PASSED,
        FAILED
    }

    public static enum Package {
        NONE("None"),
        CONFIGURATION("Configuration"),
        PERFORMANCE("Performance"),
        INTEGRATION("Integration");

        private final String name;

        Package(String name) {
            this.name = name;
        }

        /**
         * Returns the display label, so CONFIGURATION prints as Configuration while name() still
         * returns CONFIGURATION.
         */
        @Override
        public String toString() {
            return name;
        }

    }

    private Package packageName;
    private Result result;
    private String message;

    public DataSourceTestResult() {
        // no-op
    }

    public DataSourceTestResult(Package thePackage, Result result, String message) {
        this.packageName = thePackage;
        this.result = result;
        this.message = message;
    }

    public Package getPackageName() {
        return packageName;
    }

    public void setPackageName(Package pkg) {
        this.packageName = pkg;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
