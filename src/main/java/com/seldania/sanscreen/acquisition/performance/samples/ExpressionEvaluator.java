/*
 * Evaluates a filter string of clauses like "name op value", joined by '|', against every sample
 * in a SampleSet. evaluate first parses every clause. Each clause resolves its measurement name
 * through the set's metadata and parses its operand with that MeasurementType. Then it scans the
 * samples and returns TRUE on the first sample that satisfies any clause. A comparison counts as
 * true only when both values are non-null, have the same class and are Comparable. Any parse
 * failure makes the whole call return null.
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

public class ExpressionEvaluator
{
  private static final Logger logger = Logger.getLogger(ExpressionEvaluator.class);

  /**
   * The first argument is the sample's value and the second is the parsed operand.
   */
  private interface Operator
  {
    boolean evaluate(Object o1, Object o2);
  }

  private static class Expression
  {
    /**
     * Group 1 is the measurement name, group 2 is one or two of '<', '>' and '=', and group 3 is a
     * run of non-space characters. For example, "readIops >= 100" yields ("readIops", ">=",
     * "100"). Pairs such as "=>" or "<<" match the pattern but are rejected by the operator
     * switch.
     */
    private static final Pattern EXPRESSION_PATTERN = Pattern
        .compile("\\s*([a-zA-Z_0-9\\.\\-]+)\\s*([<>=]{1,2})\\s*(\\S+)\\s*");

    private final MeasurementType measurementType;
    private final Operator operator;
    private final Object operand;

    Expression(MeasurementType measurementType, Operator operator, Object operand)
    {
      this.measurementType = Objects.requireNonNull(measurementType);
      this.operator = Objects.requireNonNull(operator);
      this.operand = Objects.requireNonNull(operand);
    }

    /**
     * Returns null instead of throwing. This happens for empty text, text that does not match the
     * pattern, an unknown measurement name, an unsupported operator, or an operand that parseValue
     * turns into null or rejects with a RuntimeException.
     */
    static Expression parse(String rawExpression, Map<String, MeasurementType> measurementTypesByName)
    {
      if (StringUtils.isEmpty(rawExpression))
      {
        return null;
      }
      Matcher m = EXPRESSION_PATTERN.matcher(rawExpression);
      if (!m.matches())
      {
        return null;
      }
      MeasurementType measurementType = measurementTypesByName.get(m.group(1));
      if (measurementType == null)
      {
        return null;
      }
      final Operator operator;
      String rawOperator = m.group(2);
      switch (rawOperator)
      {
        // "=" and "==" both mean equality.
        case "==":
        case "=":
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
      try
      {
        operand = measurementType.parseValue(m.group(3));
        if (operand == null)
        {
          return null;
        }
      }
      catch (RuntimeException e)
      {
        return null;
      }
      return new Expression(measurementType, operator, operand);
    }

    /**
     * Reads this clause's measurement from the sample and applies the operator with the parsed
     * operand.
     */
    boolean evaluate(Sample sample)
    {
      return operator.evaluate(sample.getValue(measurementType), operand);
    }
  }

  /**
   * Returns the sign from compareTo, or null when the values cannot be compared. That covers a
   * null on either side, different classes (e.g. Long 5 against Integer 5) and a class that is not
   * Comparable.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static Integer compare(Object o1, Object o2)
  {
    if (o1 == null || o2 == null || o1.getClass() != o2.getClass())
    {
      // invalid values, cannot compare
      // nulls are not allowed
      return null;
    }
    if (o1 instanceof Comparable)
    {
      return ((Comparable) o1).compareTo(o2);
    }
    return null;
  }

  /**
   * All five operators treat a null comparison result as false, so a clause never matches a
   * missing or mismatched value.
   */
  private static final Operator EQ_OPERATOR = (o1, o2) -> {
    Integer cmp = compare(o1, o2);
    return cmp != null && cmp.intValue() == 0;
  };
  private static final Operator LT_OPERATOR = (o1, o2) -> {
    Integer cmp = compare(o1, o2);
    return cmp != null && cmp.intValue() < 0;
  };
  private static final Operator LE_OPERATOR = (o1, o2) -> {
    Integer cmp = compare(o1, o2);
    return cmp != null && cmp.intValue() <= 0;
  };
  private static final Operator GT_OPERATOR = (o1, o2) -> {
    Integer cmp = compare(o1, o2);
    return cmp != null && cmp.intValue() > 0;
  };
  private static final Operator GE_OPERATOR = (o1, o2) -> {
    Integer cmp = compare(o1, o2);
    return cmp != null && cmp.intValue() >= 0;
  };

  /**
   * Evaluates the expression by scanning over the samples in the sample set, and evaluating the expression for each
   * sample.
   * 
   * @return {@code null} on missing required inputs, or failure to parse the expression, {@code Boolean.TRUE} if the
   *         expression evaluates to true for any sample, {@code Boolean.FALSE} otherwise
   */
  public static <S extends Sample> Boolean evaluate(SampleSet<S> sampleSet, String expression)
  {
    // A null set or an empty expression yields null, not FALSE.
    if (sampleSet == null || StringUtils.isEmpty(expression))
    {
      return null;
    }
    Map<String, MeasurementType> measurementTypesByName = sampleSet.getSampleMetadata().getMeasurementTypesByName();
    // statement ::= expression ('|' expression)*
    // Note: StringUtils.split treats consecutive separators as one and ignores leading and trailing separators
    String[] rawExpressions = StringUtils.split(expression, '|');
    // doing this upfront to validate the expression(s)
    List<Expression> expressions = new ArrayList<>(rawExpressions.length);
    // Every clause must parse before any sample is examined. One bad clause returns null even if
    // another clause would have matched. An expression made only of '|' characters yields no
    // clauses, so the result is FALSE.
    for (String rawExpression : rawExpressions)
    {
      Expression expr = Expression.parse(rawExpression, measurementTypesByName);
      if (expr == null)
      {
        // Logs the whole expression, not just the clause that failed.
        logger.warn("Failed to parse expression: " + expression);
        return null;
      }
      expressions.add(expr);
    }
    // go through all the samples in the sample set and return as early as possible on the first successful match
    for (S sample : sampleSet.getSamples())
    {
      // Samples form the outer loop and clauses the inner loop, giving OR across clauses. An empty
      // sample set returns FALSE.
      for (Expression expr : expressions)
      {
        if (expr.evaluate(sample))
        {
          return Boolean.TRUE;
        }
      }
    }
    return Boolean.FALSE;
  }
}
