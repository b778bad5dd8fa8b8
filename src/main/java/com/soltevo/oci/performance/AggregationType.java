package com.soltevo.oci.performance;

import com.seldania.commons.util.MapOfLists;

import java.util.List;
import java.util.Map;

public enum AggregationType {
    AVG, SUM, MIN, MAX;

    /**
     * Any constant not matched here is AVG. Strings that fail to parse and unsupported element
     * types raise NumberFormatException.
     */
    public Double apply(List values) throws NullPointerException, IndexOutOfBoundsException, NumberFormatException {
        if (this.equals(SUM)) return sum(values);
        if (this.equals(MIN)) return min(values);
        if (this.equals(MAX)) return max(values);
        return avg(values);
    }

    private Double sum(List values) throws NumberFormatException {
        if (!isSane(values)) return null;

        double sum = 0;
        boolean hasNonEmptyValues = false;
        for (Object tmpObj : values) {
            double tmpValue = toDouble(tmpObj);
            // Example: [3, null, "2.5", -1] sums to 5.5, while [null, -1] gives null rather than
            // 0.
            if (tmpValue > -1) {
                sum += tmpValue;
                hasNonEmptyValues = true;
            }
        }
        if (hasNonEmptyValues) return sum;
        return null;
    }

    private boolean isSane(List values) {
        return values != null && values.size() > 0;
    }

    private Double avg(List values) throws NumberFormatException {
        if (!isSane(values)) return null;

        double sum = 0;
        int noOfNonEmptyValues = 0;
        for (Object tmpObj : values) {
            double tmpValue = toDouble(tmpObj);
            if (tmpValue > -1) {
                sum += tmpValue;
                ++noOfNonEmptyValues;
            }
        }
        // Divides by the count of kept values only, so [3, null, 5] averages to 4.0, not 8/3.
        if (noOfNonEmptyValues > 0) return sum / noOfNonEmptyValues;
        return null;
    }

    private Double min(List values) throws NumberFormatException {
        if (!isSane(values)) return null;

        double minValue = Double.MAX_VALUE;
        for (Object tmpObj : values) {
            double tmpValue = toDouble(tmpObj);
            // Starting at Double.MAX_VALUE means a list with no kept values leaves that value in
            // place, and it is turned into null. [7, -1, 2] gives 2.
            if (tmpValue > -1 && tmpValue < minValue) {
                minValue = tmpValue;
            }
        }
        if (minValue == Double.MAX_VALUE) {
            return null;
        }
        return minValue;
    }

    private Double max(List values) throws NumberFormatException {
        if (!isSane(values)) return null;

        double maxValue = -1;
        for (Object tmpObj: values) {
            double tmpValue = toDouble(tmpObj);
            // No explicit skip is needed: starting at -1, only values above -1 can win. [-3, 4,
            // null] gives 4.
            if (tmpValue > maxValue) {
                maxValue = tmpValue;
            }
        }
        if (maxValue <= -1) {
            return null;
        }
        return maxValue;
    }

    // Null counts as an empty value (-1), which the aggregations skip
    private double toDouble(Object value) {
        if (value == null) return -1;
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            return Double.parseDouble((String) value);
        } else if (value instanceof Boolean) {
            // Booleans count as 1 or 0, so true values add to sums and averages.
            return (((Boolean) value) ? 1 : 0);
        }
        throw new NumberFormatException("Expected number, found " + value.getClass().getSimpleName());
    }

    /*
     * Utility functions
     */
    public static void maxOfSum(Map<String, Double> summaries, String summaryName,
                                 MapOfLists<String, Object> sampleColumnToValues, String sumColumn)
            throws NumberFormatException {

        // A null or empty column list stores null under the summary name.
        List<Object> sumValues = sampleColumnToValues.get(sumColumn);
        Double summary = MAX.apply(sumValues);
        summaries.put(summaryName, summary);
    }

    public static void ratio(Map<String, Double> summaries, String summaryName,
                             MapOfLists<String, Object> sampleColumnToValues, String ratioColumn, String counter,
                             String multipliedColumns) {

        // Here a null or empty ratio column returns without writing, so the summary name stays
        // absent.
        List ratioValues = sampleColumnToValues.get(ratioColumn);
        if (ratioValues == null || ratioValues.size() == 0) {
            return;
        }

        Double ratioSum = AggregationType.SUM.apply(ratioValues);
        List multipliedValues = sampleColumnToValues.get(multipliedColumns);
        Double multipliedSum = AggregationType.SUM.apply(multipliedValues);

        Double result;
        // Weighted result: ratio [2, 3] and multiplied [10, 20] give 30 / 5 = 6.0. If either sum
        // is null or the ratio sum is 0, the plain average of the counter column is used instead,
        // which may itself store null.
        if (multipliedSum == null || ratioSum == null || ratioSum == 0) {
            List counterValues = sampleColumnToValues.get(counter);
            result = AggregationType.AVG.apply(counterValues);
        } else {
            result = multipliedSum / ratioSum;
        }
        summaries.put(summaryName, result);
    }
}
