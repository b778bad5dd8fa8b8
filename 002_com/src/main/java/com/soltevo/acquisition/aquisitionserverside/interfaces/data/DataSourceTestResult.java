package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Result of testing one package of a data source.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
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

    @Getter(AccessLevel.NONE)
    @JsonProperty("package")
    private Package thePackage;
    private Result result;
    private String message;

    public Package getPackage() {
        return thePackage;
    }
}
