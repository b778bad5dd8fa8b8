package com.soltevo.ci.ar.engine.rule;

/**
 * An automatic host resolution rule given by a regular expression.
 */
public class RegExpArRule {
}
