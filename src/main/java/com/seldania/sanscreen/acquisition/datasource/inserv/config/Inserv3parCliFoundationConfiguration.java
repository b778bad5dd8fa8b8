/*
 * Reads the SSH and retry settings for a CLI-based data source from the data source properties
 * once, during construction, and exposes them through getters. No member of this class changes
 * them afterwards. The crawl flag is the only setting acted on immediately, by switching on
 * crawling through the superclass. Numeric settings fall back to defaults of a 60 s timeout, 5
 * attempts and a 20 s banner timeout, and they go through Integer.parseInt, so a non-numeric value
 * makes construction fail with NumberFormatException.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.config;

import com.seldania.sanscreen.acquisition.datasource.inserv.Inserv3parCliFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

public class Inserv3parCliFoundationConfiguration extends
    FoundationConfiguration<Inserv3parCliFoundationPackage> {

  private final String privateKeyFileName;
  /**
   * Field initializers run after the superclass constructor returns, so getProperty already sees
   * the loaded properties here.
   */
  private final int timeoutSeconds = Integer.parseInt(getProperty("ssh.timeout", "60"));
  private final int attempts;
  private int bannerTimeoutSeconds;
  private SSHType sshType;

  public enum SSHType {

    INTERACTIVE("INTERACTIVE"), REMOTE("REMOTE");

    private String type;

    private SSHType(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }
  }


  public Inserv3parCliFoundationConfiguration(
      DataSourceConfiguration dataSourceConfiguration,
      PackageMetaData metaData,
      String dataSourceName,
      long dataSourceID,
      Properties props, Licenses licenses)
      throws FrameworkException {
    super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
    this.privateKeyFileName = getProperty("ssh.private.key", null);
    this.attempts = Integer.parseInt(getProperty("attempts", "5"));
    this.bannerTimeoutSeconds = Integer.parseInt(properties
        .getProperty("banner.timeout", "20"));
    // valueOf is case-sensitive and throws IllegalArgumentException for any value other than
    // exactly INTERACTIVE or REMOTE.
    this.sshType = SSHType.valueOf(getProperty("ssh.type", SSHType.INTERACTIVE.toString()));

    // Crawling is turned on only when the value parses as true, ignoring case; an absent property,
    // "false" or any other text leaves the superclass setting unchanged.
    String crawl = props.getProperty("transport.crawl");
    if (crawl != null) {
      boolean crawlOnce = Boolean.valueOf(crawl);
      if (crawlOnce) {
        turnOnCrawlingOnce();
      }
    }
  }

  @Override
  public boolean isCrawlSupported() {
    return true;
  }

  @Override
  public boolean isMOID() {
    return true;
  }

  public String getPrivateKeyFileName() {
    return privateKeyFileName;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  /**
   * Splits the configured IP on commas without trimming, so "hostA, hostB" yields "hostA" and "
   * hostB" with a leading space.
   */
  public String[] getClusterIPs() throws DataSourceErrorException {
    return getIP().split(",");
  }

  public int getAttempts() {
    return attempts;
  }

  public int getBannerTimeoutSeconds() {
    return bannerTimeoutSeconds;
  }

  public SSHType getSshType() {
    return sshType;
  }
}
