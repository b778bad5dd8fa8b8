package com.soltevo.ci.ar.validator;

/**
 * The validation outcome of one identification.
 */
public class ValidationInfo {
}
