/*
 * Holds the property keys under which proxy address, port, user, password and domain are stored
 * and read.
 */
package com.seldania.sanscreen.acquisition;

public class Constants {

  public static final String PROXY_IP_KEY = "proxy_ip";
  public static final String PROXY_PORT_KEY = "proxy_port";
  public static final String PROXY_USER_KEY = "proxy_user";
  public static final String PROXY_PASSWORD_KEY = "proxy_password";
  public static final String PROXY_DOMAIN_KEY = "proxy_domain";

}
