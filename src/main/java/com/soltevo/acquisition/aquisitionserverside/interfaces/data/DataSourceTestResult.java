/*
 * Holds the outcome of testing one package: which Package was tested, a Result of WARNING, PASSED
 * or FAILED, and a message. The result and message can change later through setters, but only the
 * constructor sets the package.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of testing one package of a data source.
 */
public class DataSourceTestResult {

    public enum Result {
        WARNING,
        PASSED,
        FAILED
    }

    public enum Package {
        NONE,
        CONFIGURATION,
        PERFORMANCE,
        INTEGRATION
    }

    /**
     * Jackson reads and writes this field under the JSON name package, which a Java identifier
     * cannot use because it is a keyword.
     */
    @JsonProperty("package")
    private Package thePackage;
    private Result result;
    private String message;

    public DataSourceTestResult() {
    }

    public DataSourceTestResult(Package thePackage, Result result, String message) {
        this.thePackage = thePackage;
        this.result = result;
        this.message = message;
    }

    public Package getPackage() {
        return thePackage;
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
