package com.soltevo.ci.ar.resolve;

/**
 * When automatic host resolution runs.
 */
public class Schedule {
}
