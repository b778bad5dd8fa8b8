/*
 * Holds a set of IPv4 addresses parsed from one spec string and tests membership. The constructor
 * splits the spec into tokens and files each as a literal address, a wildcard compiled to a regex,
 * or a CIDR range through IpAddressRange. contains then tries the three groups in that order and
 * returns true on the first match.
 */
package com.seldania.sanscreen.acquisition.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class IpAddressSet {
  private static final Pattern WILDCARD_ADDRESS_PATTERN = 
      Pattern.compile("[0-9\\.\\*]+");
  private static final Pattern IP_ADDRESS_PATTERN = 
      Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
  
  private final Set<String> literalIps = new HashSet<>();
  private final List<Pattern> wildcardIps = new ArrayList<>();
  private final List<IpAddressRange> rangeIps = new ArrayList<>();
  
  public IpAddressSet(String spec) {
    if (StringUtils.isNotEmpty(spec)) {
      StringTokenizer st = new StringTokenizer(spec, ",|; ", false);
      while (st.hasMoreTokens()) {
        String token = st.nextToken().trim();
        if (token.isEmpty()) {
          continue;
        }
        // '*' is tested before '/', so a token holding both is treated as a wildcard and then
        // rejected, because the wildcard character class has no '/'.
        if (token.indexOf('*') >= 0) {
          if (!WILDCARD_ADDRESS_PATTERN.matcher(token).matches()) {
            throw new IllegalArgumentException("Invalid wildcard address: " + token);
          }
          wildcardIps.add(createWildcardPattern(token));
          
        } else if (token.indexOf('/') >= 0) {
          rangeIps.add(IpAddressRange.valueOf(token));
        
        } else {
          // Only the dotted shape is checked, so octet values such as 300 are not range checked.
          if (!IP_ADDRESS_PATTERN.matcher(token).matches()) {
            throw new IllegalArgumentException("Invalid literal IP address: " + token);
          }
          literalIps.add(token);
        }
      }
    }
  }
  
  /** @return Regular expression pattern from the given wildcard expression pattern. */
  public static Pattern createWildcardPattern(String pattern) {
    StringBuilder buf = new StringBuilder();
    // Delimiters are returned as tokens, so each '*' arrives on its own: "10.1.*" becomes a quoted
    // "10.1." followed by ".*".
    StringTokenizer st = new StringTokenizer(pattern, "*", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if ("*".equals(token)) {
        buf.append(".*");
      } else {
        buf.append(Pattern.quote(token));
      }
    }
    return Pattern.compile(buf.toString());
  }

  public boolean isEmpty() {
    return literalIps.isEmpty() && wildcardIps.isEmpty() && rangeIps.isEmpty();
  }

  /** @return True if address is in this set. */
  public boolean contains(String ipAddress) {
    if (StringUtils.isEmpty(ipAddress)) {
      return false;
    }

    if (literalIps.contains(ipAddress)) {
      return true;
    }

    if (!wildcardIps.isEmpty()) {
      for (Pattern pattern : wildcardIps) {
        if (pattern.matcher(ipAddress).matches()) {
          return true;
        }
      }
    }

    if (!rangeIps.isEmpty()) {
      for (IpAddressRange range : rangeIps) {
        // The range check parses the address and throws IllegalArgumentException when it is not
        // well-formed IPv4.
        if (range.contains(ipAddress)) {
          return true;
        }
      }
    }

    return false;
  }
}
