/*
 * Parses a `|`-separated list of comparisons against the measurement types named in a sample set's
 * metadata, then reports whether any comparison holds for any sample. Each part becomes an
 * Expression holding three things: a MeasurementType, one of five shared operator lambdas, and an
 * operand already converted by that type's `parseValue`. Operators go through `compare`, which
 * only orders two non-null values of the same runtime class. Parsing is all-or-nothing: one bad
 * part makes `evaluate` return null, even if other parts are valid.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * {@link ExpressionEvaluator} is used to evaluate expression in format &lt;measurement-name&gt;&lt;op&gt;&lt;operand&gt;
 * (e.g., read-iops>4000|write-iops>2000). If several expressions are specified, result is OR of expression
 * separated by | character.
 */
public class ExpressionEvaluator {

    private static final Logger logger = Logger.getLogger(ExpressionEvaluator.class);

    /**
     * Evaluation method. Returns <code>true</code> if any expression holds for any sample of the set.
     *
     * @param expression expression to be evaluated
     * @return <code>true</code>/<code>false</code> depending on evaluation result, <code>null</code> if the sample set
     *  is missing, the expression is empty or it can't be parsed.
     */
    public static <S extends Sample> Boolean evaluate(SampleSet<S> sampleSet, String expression) {
        if (sampleSet == null || StringUtils.isEmpty(expression))
        {
            return null;
        }

        Map<String, MeasurementType> measurementTypesByName =
                sampleSet.getSampleMetadata().getMeasurementTypesByName();
        // `split` drops empty parts, so `a>1||b<2` yields two expressions; an expression of only
        // `|` yields none, and the result is then false.
        String[] rawExpressions = StringUtils.split(expression, '|');
        List<Expression> expressions = new ArrayList<>(rawExpressions.length);
        for (String rawExpression : rawExpressions) {
            Expression expr = Expression.parse(rawExpression, measurementTypesByName);
            if (expr == null) {
                logger.warn("Failed to parse expression: " + expression);
                return null;
            }
            expressions.add(expr);
        }

        // Samples form the outer loop and the first true comparison ends the search. With
        // `read-iops>4000|write-iops>2000`, a sample with 3000 read and 2500 write returns true on
        // the second part.
        for (Sample sample : sampleSet.getSamples()) {
            for (Expression expr : expressions) {
                if (expr.evaluate(sample)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Integer compare(Object o1, Object o2) {
        // Classes must be identical, so a Long operand against a Double value gives null and every
        // operator returns false; a null sample value does the same.
        if (o1 != null && o2 != null && o1.getClass() == o2.getClass() && o1 instanceof Comparable) {
            return ((Comparable)o1).compareTo(o2);
        }

        return null;
    }

    /**
     * Each operator turns the sign of `compare` into a boolean, treating an incomparable pair
     * (null) as false.
     */
    private static final Operator EQ_OPERATOR = (o1, o2) -> {
        Integer cmp = compare(o1, o2);
        return cmp != null && cmp == 0;
    };

    private static final Operator LT_OPERATOR = (o1, o2) -> {
        Integer cmp = compare(o1, o2);
        return cmp != null && cmp < 0;
    };

    private static final Operator LE_OPERATOR = (o1, o2) -> {
        Integer cmp = compare(o1, o2);
        return cmp != null && cmp <= 0;
    };

    private static final Operator GT_OPERATOR = (o1, o2) -> {
        Integer cmp = compare(o1, o2);
        return cmp != null && cmp > 0;
    };

    private static final Operator GE_OPERATOR = (o1, o2) -> {
        Integer cmp = compare(o1, o2);
        return cmp != null && cmp >= 0;
    };

    /**
     * Method must return <code>true</code> if condition evaluates to true, <code>false</code> otherwise, including
     * when the operands can't be compared (e.g., missing values or values of different types).
     */
    private static interface Operator {
        boolean evaluate(Object o1, Object o2);
    }

    private static class Expression {

        /**
         * The name allows letters, digits, `_`, `.` and `-`; the operator is one or two of `<`,
         * `>` and `=`; the operand is a single run of non-whitespace. Surrounding spaces are
         * allowed.
         */
        private static final Pattern EXPRESSION_PATTERN = Pattern.compile(
                "\\s*([a-zA-Z_0-9\\.\\-]+)\\s*([<>=]{1,2})\\s*(\\S+)\\s*");

        private final MeasurementType measurementType;
        private final Operator operator;
        private final Object operand;

        /**
         * `parse` checks all three values before calling this, so these null checks only guard
         * other callers.
         */
        Expression(MeasurementType measurementType, Operator operator, Object operand) {
            this.measurementType = Objects.requireNonNull(measurementType);
            this.operator = Objects.requireNonNull(operator);
            this.operand = Objects.requireNonNull(operand);
        }

        static Expression parse(String rawExpression, Map<String, MeasurementType> measurementTypesByName) {
            if (StringUtils.isEmpty(rawExpression)) {
                return null;
            }

            Matcher m = EXPRESSION_PATTERN.matcher(rawExpression);
            if (!m.matches()) {
                return null;
            }

            // An unknown measurement name makes the whole expression unparseable.
            MeasurementType measurementType = measurementTypesByName.get(m.group(1));
            if (measurementType == null) {
                return null;
            }

            Operator operator;
            String rawOperator = m.group(2);
            // The pattern also admits pairs like `<>`, `=<` or `>>`, which fall to the default and
            // fail parsing.
            switch (rawOperator) {
                case "=":
                case "==":
                    operator = EQ_OPERATOR;
                    break;
                case "<":
                    operator = LT_OPERATOR;
                    break;
                case "<=":
                    operator = LE_OPERATOR;
                    break;
                case ">":
                    operator = GT_OPERATOR;
                    break;
                case ">=":
                    operator = GE_OPERATOR;
                    break;
                default:
                    return null;
            }

            Object operand;
            try {
                // Any RuntimeException from `parseValue`, or a null result, counts as a parse
                // failure rather than propagating.
                operand = measurementType.parseValue(m.group(3));
                if (operand == null) {
                    return null;
                }
            } catch (RuntimeException e) {
                return null;
            }

            return new Expression(measurementType, operator, operand);
        }

        boolean evaluate(Sample sample) {
            // A sample lacking this measurement yields null here, which every operator treats as
            // false.
            return operator.evaluate(sample.getValue(measurementType), operand);
        }
    }
}
