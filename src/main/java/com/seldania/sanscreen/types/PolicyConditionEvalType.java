/*
 * Has no fields or methods, so callers branch on the constant itself.
 */
package com.seldania.sanscreen.types;

/**
 * How a policy combines its conditions: breached when ALL conditions fail, or when ANY one does.
 */
public enum PolicyConditionEvalType {
  ALL,
  ANY
}
