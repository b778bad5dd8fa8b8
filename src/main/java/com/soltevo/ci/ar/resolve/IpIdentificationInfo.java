package com.soltevo.ci.ar.resolve;

/**
 * What is known of the identification of one IP address.
 */
public class IpIdentificationInfo {
}
