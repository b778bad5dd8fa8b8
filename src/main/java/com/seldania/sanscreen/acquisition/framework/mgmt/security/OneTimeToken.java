/*
 * Wraps a JWT-style one-time token. The constructor keeps a trimmed copy of the raw text and at
 * once decodes its middle section into a Payload, so a malformed token fails at construction with
 * IllegalArgumentException. The getters then expose selected payload fields, and toString shows
 * only the tenant, auUuid and token id.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import com.google.common.base.MoreObjects;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestUtils;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OneTimeToken {

  private final String rawToken;
  private final Payload payload;

  public OneTimeToken(String rawToken) {
    this.rawToken = StringUtils.trim(rawToken);
    this.payload = parse(rawToken);
  }

  public String getRawToken() {
    return rawToken;
  }

  public String getServerUrl() {
    return payload.serverUrl;
  }

  public String getAuLoginUrl() {
    return payload.auloginUrl;
  }

  public String getOneTimeTokenId() {
    return payload.onetimeTokenId;
  }

  public String getAuUuid() {
    return payload.uuid;
  }

  public String getTenantId() {
    return payload.tenant;
  }

  public String getTenantSubdomain() {
    return payload.tenantSubdomain;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("tenantId", getTenantId())
        .add("auUuid", getAuUuid())
        .add("oneTimeTokenId", getOneTimeTokenId())
        .toString();
  }

  static private Payload parse(String rawToken) {
    String[] sections = StringUtils.split(rawToken, '.');
    // StringUtils.split merges adjacent dots and ignores leading and trailing ones, so "a..b.c"
    // yields three sections; only the middle one is used, and the header and signature are not
    // checked here.
    if (sections.length != 3) {
      throw new IllegalArgumentException("Invalid one-time token format: expected 3 sections instead of " + sections.length);
    }
    // The payload is base64url, as in every JWT.
    byte[] payload = Base64.getUrlDecoder().decode(sections[1]);
    // Only JSON mapping failures are rewrapped here; invalid base64url text has already thrown
    // IllegalArgumentException from the decoder.
    try {
      return RequestUtils.LENIENT_OBJECT_MAPPER.readValue(payload, Payload.class);
    } catch (IOException e) {
      throw new IllegalArgumentException("Failed to parse one-time token payload: " + e.getMessage(), e);
    }
  }

  /**
   * Fields are public so the mapper can bind JSON properties by name; values such as exp and iat
   * are kept as strings.
   */
  private static class Payload {

    public List<String> roles;
    public String iss;
    public String login;
    public String uuid;
    public String userId;
    public String auloginUrl;
    public String onetimeTokenId;
    public String userRoles;
    public String serverUrl;
    public String exp;
    public String iat;
    public String tenant;
    public String tenantSubdomain;

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("roles", roles)
          .add("iss", iss)
          .add("login", login)
          .add("uuid", uuid)
          .add("userId", userId)
          .add("auloginUrl", auloginUrl)
          .add("onetimeTokenId", onetimeTokenId)
          .add("userRoles", userRoles)
          .add("serverUrl", serverUrl)
          .add("exp", exp)
          .add("iat", iat)
          .add("tenant", tenant)
          .add("tenantSubdomain", tenantSubdomain)
          .toString();
    }
  }
}
