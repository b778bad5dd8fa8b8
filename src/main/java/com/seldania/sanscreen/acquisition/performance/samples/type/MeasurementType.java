/*
 * Abstract base for named measurement kinds: each subclass fixes the value class, a default value
 * and how text becomes a value through parseValue. Equality, hashing and ordering use only the
 * name, so two types with the same name are equal whatever their value class or aliases, and
 * sorting orders them by name.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a type of measurement that has a name, a value type, a default value and a
 * parser function.
 * 
 */
public abstract class MeasurementType<T> implements Comparable<MeasurementType>, Serializable {

  private static final long serialVersionUID = 8887956245212889502L;
  private final String name;
  private final Class<T> type;
  private final T defaultValue;
  private final List<String> aliases;

  public MeasurementType(String name, Class<T> type, T defaultValue,
      String... aliases) {
    // A null or empty name is rejected because equals, hashCode and compareTo all dereference it.
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Missing measurement name");
    }
    this.name = name;
    this.type = Objects.requireNonNull(type);
    this.defaultValue = defaultValue;
    // Aliases are copied into an immutable list, so later changes to the caller's array do not
    // show through; null elements are rejected.
    this.aliases = ImmutableList.copyOf(aliases);
  }

  public abstract T parseValue(String str);

  public String getName() {
    return name;
  }

  public final List<String> getAliases() {
    return aliases;
  }

  public Class<T> getType() {
    return type;
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  /**
   * True for value classes that extend Number, such as Integer or BigInteger; false for Boolean
   * and String.
   */
  public boolean isNumber() {
    return Number.class.isAssignableFrom(type);
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof MeasurementType
        && name.equals(((MeasurementType) obj).getName());
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public int compareTo(MeasurementType o) {
    return name.compareTo(o.name);
  }

}
