package com.soltevo.ci.ar.resolve;

/**
 * What is known of the identification of one WWN.
 */
public class FcIdentificationInfo {
}
