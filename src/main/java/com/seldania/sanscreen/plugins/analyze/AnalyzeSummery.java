/*
 * Runs the validate tests for one violation through ValidateTestsRunner, keeps the full list and
 * picks the errors to summarise. For most violation types that is the first failing test. For
 * NO_SPF it is the first failing test other than SWITCH_IS_SPF, followed by every test the runner
 * reports as an SPF test. A de-duplicated view of the tests is also offered.
 */
package com.seldania.sanscreen.plugins.analyze;

import com.seldania.sanscreen.plugins.analyze.validate.ValidateTest;
import com.seldania.sanscreen.plugins.analyze.validate.ValidateTestType;
import com.seldania.sanscreen.plugins.analyze.validate.ValidateTestsRunner;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ViolationType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Analyze Summary of a policy violation
 * 
 */
public class AnalyzeSummery implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ValidateTest> validateTests;
    /**
     * Filled only by the constructor: at most one test from the scan, plus the runner's SPF tests
     * for NO_SPF.
     */
    private List<ValidateTest> validateSummeryError = new LinkedList<ValidateTest>();

    /**
     * AnalyzeSummery constructor
     * 
     * @param connection
     *            - Database connection
     * @param inventory
     *            - inventory
     * @param validationData
     *            - path information
     * @param hostId
     *            - id of host
     * @param storageId
     *            - id of storage
     * @param volumeId
     *            - volume id to process or null for all
     * @param violationType
     *            - Violation type
     * @throws AnalyzeViolationException
     *             - On error
     */
    public AnalyzeSummery(Connection connection, Inventory inventory, ValidationData validationData, Long hostId,
            Long storageId, Long volumeId, ViolationType violationType) throws AnalyzeViolationException {
        ValidateTestsRunner validateTestsRunner = new ValidateTestsRunner(connection, inventory, validationData, hostId,
                storageId, volumeId, violationType);
        validateTests = validateTestsRunner.getValidateTests();

        // Passing tests are ignored, and both failing branches break, so the loop adds at most one
        // test: the first qualifying failure in runner order.
        for (ValidateTest validateTest : validateTests) {
            if (validateTest.isPass()) {
                continue;
            }
            if (!ViolationType.NO_SPF.equals(violationType)) {
                validateSummeryError.add(validateTest);
                break;
            } else if (!ValidateTestType.SWITCH_IS_SPF.equals(validateTest.getValidateTestType())) {
                // for NO_SPF violations, failed SWITCH_IS_SPF tests are skipped here
                validateSummeryError.add(validateTest);
                break;
            }
        }
        // This runs after the loop, so for NO_SPF the first-failure entry, if there is one, comes
        // before the SPF tests.
        if (ViolationType.NO_SPF.equals(violationType)) {
            validateSummeryError.addAll(validateTestsRunner.getSpfTests());
        }
    }

    public List<ValidateTest> getValidateTests() {
        return validateTests;
    }

    /**
     * Keeps the first passing and the first failing test for each distinct name, in original
     * order, so one name can appear twice. For example, A pass, A fail, A pass, B fail gives A
     * pass, A fail, B fail.
     */
    public List<ValidateTest> getDistinctValidateTests() {
        List<ValidateTest> tests = new ArrayList<ValidateTest>();
        Set<String> passes = new HashSet<String>();
        Set<String> failures = new HashSet<String>();
        for (ValidateTest validateTest : validateTests) {
            String distinctName = this.getDistinctTestName(validateTest);
            if (validateTest.isPass()) {
                if (!passes.contains(distinctName)) {
                    passes.add(distinctName);
                    tests.add(validateTest);
                }
            } else if (!failures.contains(distinctName)) {
                failures.add(distinctName);
                tests.add(validateTest);
            }
        }
        return tests;
    }

    private String getDistinctTestName(ValidateTest validateTest) {
        // Fabric-connectivity tests are told apart by appending their first argument to the type
        // name, so one is kept per argument value. Such tests must carry at least one argument.
        if (validateTest.getValidateTestType() == ValidateTestType.NOT_ALL_SWITCH_IN_FABRIC_ARE_CONNECTED) {
            return validateTest.getValidateTestType().name() + validateTest.getArguments()[0];
        } else {
            return validateTest.getValidateTestType().name();
        }
    }

    public List<ValidateTest> getValidateSummeryError() {
        return validateSummeryError;
    }
}
