/*
 * Reads proxy settings by key from the ACQUISITION vault; only getProxyIp reloads the vault first,
 * so the other getters see the last loaded values.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.oci.common.vault.Vaults;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ProxyManager {
   private static final Logger logger = Logger.getLogger(ProxyManager.class);

   public static String getProxyIp() {
      Vaults.ACQUISITION.reload();
      return Vaults.ACQUISITION.find("proxy_ip");
   }

   public static String getProxyPort() {
      return Vaults.ACQUISITION.find("proxy_port");
   }

   public static String getProxyUser() {
      return Vaults.ACQUISITION.find("proxy_user");
   }

   public static String getProxyPassword() {
      return Vaults.ACQUISITION.find("proxy_password");
   }

   public static String getEncodedUserPassword() {
      if(StringUtils.isNotEmpty(getProxyUser()) && StringUtils.isNotEmpty(getProxyPassword())){
         // Joins user and password as user:password, takes its bytes in the platform default
         // charset, then Base64-encodes them.
         return Base64.getEncoder().encodeToString((getProxyUser() + ":" + getProxyPassword()).getBytes());
      } else {
         // Null when either value is null or empty.
         return null;
      }
   }

   public static String getProxyDomain() {
      return Vaults.ACQUISITION.find("proxy_domain");
   }
}
