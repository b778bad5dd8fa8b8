/*
 * Turns quota-report-iter response rows into quota objects on the cluster, each carrying its list
 * of quota users. SAX end events drive it. Each quota-user end adds a user to a working quota that
 * is created on first use. update fills that quota's fields and registers it. The end of a quota
 * element clears the working quota and the user-id buffer so the next row starts fresh.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuota;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuotaUser;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import java.util.Objects;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class QuotaBuilder extends ZapiIterBase<ZapiCluster>
{
  private static final Logger LOG = Logger.getLogger(QuotaBuilder.class);

  static final String QUOTA_REPORT_ITER = "quota-report-iter";

  public static final String QUOTA = "quota";

  /**
   * Concatenates the ids of the users seen so far in the current quota, in document order. For
   * example, ids 100 then 200 give 100200. Its String hashCode becomes the quota's user hash, so
   * the same users in another order give another hash.
   */
  String quotaUserHashRaw = "";

  private ZapiQuota workingQuota;

  public QuotaBuilder(PerfContext context)
  {
    this(context.cluster, context.client);
  }

  QuotaBuilder(ZapiCluster cluster, ZapiClient client)
  {
    // The second path yields keys such as quota-users.quota-user.quota-user-id, which endQuotaUser
    // reads back. Both paths start with quota, so quota stays the row element name.
    super(cluster, client,
        RequestBuilder.requestBuilder(QUOTA_REPORT_ITER, client.getIteratorMaxRecords())
            .desiredAttrs(QUOTA, "vserver", "quota-type", "quota-target",
                "volume", "tree", "disk-limit", "disk-used", "soft-disk-limit",
                "threshold", "file-limit", "files-used", "soft-file-limit")
            .desiredAttrs("quota.quota-users.quota-user", "quota-user-id", "quota-user-name", "quota-user-type"));
  }

  @Override
  void update() // okay with null workingQuota
  {
    ZapiQuota quota = getOrCreateWorkingQuota();
    quota.setVServer(getVal("vserver"));
    quota.setQuotaType(getVal("quota-type"));
    quota.setTarget(getVal("quota-target"));
    quota.setVolume(getVal("volume"));
    quota.setQtree(getVal("tree"));
    quota.setDiskLimit(getVal("disk-limit"));
    quota.setDiskUsed(getVal("disk-used"));
    quota.setSoftDiskLimit(getVal("soft-disk-limit"));
    quota.setThreshold(getVal("threshold"));
    quota.setFileLimit(getVal("file-limit"));
    quota.setFilesUsed(getVal("files-used"));
    quota.setSoftFileLimit(getVal("soft-file-limit"));

    quota.setUserHash(quotaUserHashRaw.hashCode());

    try {
      // If addUnique throws IllegalArgumentException, the quota is only logged and not added, and
      // parsing goes on.
      parent.getQuotas().addUnique(quota);
    } catch (IllegalArgumentException iae) {
      LOG.warn("duplicate quota report key: '" + quota.getKey1() + "', only reporting first instance");
    }
  }

  private void endQuotaUser()
  {
    ZapiQuota quota = getOrCreateWorkingQuota();

    ZapiQuotaUser quotaUser = quota.newQuotaUser();
    quotaUser.setUserId(getVal("quota-users.quota-user.quota-user-id"));
    quotaUser.setUserName(getVal("quota-users.quota-user.quota-user-name"));
    quotaUser.setType(getVal("quota-users.quota-user.quota-user-type"));

    quotaUserHashRaw += quotaUser.getUserId();

    // No exception is caught here, so a rejected user propagates out of endElement.
    quota.getQuotaUsers().addUnique(quotaUser);
  }

  private ZapiQuota getOrCreateWorkingQuota()
  {
    // Users that end before update runs and update itself share this one quota until the quota
    // element closes.
    return !Objects.isNull(workingQuota) ? workingQuota : (workingQuota = parent.newQuota());
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Runs before the switch, so anything the base class does at this element still sees the
    // working quota and user-id buffer before the quota case resets them.
    super.endElement(uri, localName, qName);
    switch (qName) {
    case "quota-user":
      endQuotaUser();
      break;
    case QUOTA:
      workingQuota = null;
      quotaUserHashRaw = "";
      break;
    default:
      break;
    }
  }
}
