package com.soltevo.ci.ar.resolve;

/**
 * The identification of an IP address.
 */
public class IpIdentification {
}
