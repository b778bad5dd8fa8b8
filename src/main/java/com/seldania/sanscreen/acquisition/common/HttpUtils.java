/*
 * Builds and parses protocol labels of the form "name (default port N)":
 * updateHttpPropertiesForSimulation writes that form into a property, getProtocol reads back the
 * name and getPort reads back the number unless an override is given.
 */
package com.seldania.sanscreen.acquisition.common;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class HttpUtils {

  private static final String DEFAULT_PORT = "default port";

  public static String getProtocol(String protocol) {
    // The name is everything before the space that precedes "default port", e.g. "https (default
    // port 443)" gives "https".
    return StringUtils.isEmpty(protocol) ? protocol : StringUtils.substring(protocol, 0, protocol.indexOf(DEFAULT_PORT) - 1).trim();
  }

  public static int getPort(String protocol, String overRidePortStr) {
    int overRidePort = 0;
    if (StringUtils.isNotEmpty(overRidePortStr)) {
      overRidePort = Integer.parseInt(overRidePortStr);
    }
    // A non-zero override wins; otherwise the text between "default port" and the final character
    // is parsed, e.g. " 443" gives 443.
    return overRidePort == 0 ? (StringUtils.isEmpty(protocol) ? 0 : Integer.parseInt(StringUtils.substring(protocol, protocol.indexOf(DEFAULT_PORT) + DEFAULT_PORT.length(), protocol.length() - 1).trim())) : overRidePort;
  }

  public static void updateHttpPropertiesForSimulation(Properties properties, String propertyName, String value, String portProperty) {
    // A value already ending in ")" is taken to carry the suffix and is left unchanged.
    if (value != null && !value.endsWith(")")) {
      String port = properties.getProperty(portProperty);
      properties.setProperty(propertyName, value + " (" + DEFAULT_PORT + " " + port + ")");
    }
  }
}
