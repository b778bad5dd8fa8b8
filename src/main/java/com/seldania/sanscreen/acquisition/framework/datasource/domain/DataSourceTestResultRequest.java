/*
 * Groups the per-package results of one test under a test ID; the list is stored and returned as
 * given, with no copy, and both fields stay null until set.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import java.util.List;

public class DataSourceTestResultRequest {

    private String testId;
    private List<DataSourceTestResult> testResults;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public List<DataSourceTestResult> getTestResults() {
        return testResults;
    }

    public void setTestResults(List<DataSourceTestResult> testResults) {
        this.testResults = testResults;
    }
}
