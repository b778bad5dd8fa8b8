package com.soltevo.ci.sharedlibs.jwt;

/**
 * Names the JWT a request is authenticated with. The AU clients authenticate every request with
 * the unit's own JWT, so they pass null for the default.
 */
public class JwtSpec {
}
