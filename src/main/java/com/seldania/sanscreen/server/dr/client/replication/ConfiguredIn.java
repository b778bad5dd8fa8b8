/*
 * Labels where an item is configured, each constant carrying a display name; getByName returns the
 * constant whose name matches exactly, or null if none does.
 */
package com.seldania.sanscreen.server.dr.client.replication;

public enum ConfiguredIn {

  BOTH("Both"), LOCAL("Local"), REMOTE("Remote");

  private String name;

  private ConfiguredIn(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static ConfiguredIn getByName(String name) {
    for (ConfiguredIn configuredIn : ConfiguredIn.values()) {
      if (name.equals(configuredIn.getName())) {
        return configuredIn;
      }
    }
    return null;
  }

}
