package com.seldania.sanscreen.types;

/**
 * Defines problem severity levels.
 */
public enum ProblemSeverity {
    /**
     * Declared from ERROR down to NONE, so ordinal() and compareTo follow that order and
     * reordering changes them.
     */
    ERROR, WARNING, INFO, NONE
}
