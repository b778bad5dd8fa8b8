/*
 * Checked exception with only a message; callers must catch or declare it wherever a rule name can
 * clash.
 */
package com.soltevo.ci.ar.resolve;

/**
 * Thrown when a rule is added or renamed under a name that another rule has.
 */
public class RuleByNameExistsException extends Exception {
    private static final long serialVersionUID = 1L;

    public RuleByNameExistsException(String message) {
        super(message);
    }
}
