package com.soltevo.ci.ar.audit;

/**
 * One audit entry of host resolution, read back by its generated key.
 */
public class HostResolutionAudit {
}
