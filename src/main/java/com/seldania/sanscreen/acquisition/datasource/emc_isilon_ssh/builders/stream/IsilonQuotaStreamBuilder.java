/*
 * Adds quota objects to the cluster, using one of three collection paths picked by cluster
 * version. OneFS 8 and later read a JSON array scoped to the given zone. Each array entry becomes
 * a quota that is added to the cluster, with usage and threshold fields copied from the entry. V7
 * clusters parse CLI output through IsilonCLIReader. Older clusters parse it through a plain
 * BufferedReader. In simulation, a failed zoned request is retried once without the zone.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonQuotaBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonQuota;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds the model layer out of isilon CLI output inputstream
 *
 */
class IsilonQuotaStreamBuilder {
   private static final Logger logger = Logger.getLogger(IsilonQuotaStreamBuilder.class);

   // TODO: UT
   /**
    * Builds the collection of isilon quota model objects out of isilon
    * CLI output inputstream(s)
    */
   static void build (IsilonCluster cluster, IsilonSshClient sshClient, String zoneName) throws DataSourceErrorException, IOException {
      // Branches are tested newest first, so only the first matching version branch runs.
      if (cluster.isRunningOneFsV8OrGreater()) {
         /**
          *  example:
          *
            {
               "quotas": [
                  {
                     "enforced":true,
                     "path":"/ifs/data/.snapshot",
                     "used":131072,
                     "application":true,
                     "linked":false,
                     "notifications":[],
                     "include_snapshots":true,
                     "soft_threshold_exceeded":false,
                     "available":9223372036854775807,
                     "type":"directory",
                     "advisory_threshold":null,
                     "reduction_ratio":null,
                     "notified_at":null,
                     "elastic":false,
                     "thresholds":{
                        "hard":9223372036854775807
                     },
                     "thresholds_include_overhead":true,
                     "hard_threshold_exceeded":false,
                     "container":true,
                     "soft_grace":null,
                     "check_usage":true,
                     "usage":{
                        "fslogical":131072,
                        "inodes":1,
                        "physical":434176,
                        "applogical":131072
                     },
                     "id":"USER:exampleuser",
                     "advisory_threshold_exceeded":false
                  },
                  {
                     "enforced":true,
                     "path":"/ifs/data/proquotagroup",
                     "used":0,
                     "application":true,
                     "linked":false,
                     "notifications":[],
                     "include_snapshots":true,
                     "soft_threshold_exceeded":false,
                     "available":9223372036854775807,
                     "type":"directory",
                     "advisory_threshold":null,
                     "reduction_ratio":null,
                     "notified_at":null,
                     "elastic":false,
                     "thresholds":{
                        "hard":9223372036854776000
                     },
                     "thresholds_include_overhead":true,
                     "hard_threshold_exceeded":false,
                     "container":true,
                     "soft_grace":null,
                     "check_usage":true,
                     "usage":{
                        "fslogical":0,
                        "inodes":0,
                        "physical":0,
                        "applogical":0
                     },
                     "id":"GROUP:proquotagroup",
                     "advisory_threshold_exceeded":false
                  },
                  ...

         */
         JSONArray quotaJsonObject = null;
         try {
            // zoneName is passed as the command argument, which limits the listing to that zone.
            quotaJsonObject = sshClient.executeIsilonCommandWithJson(IsilonCommand.Command.ISI_LIST_QUOTAS_JSON, zoneName);
         } catch (DataSourceErrorException dsee) {

            // when simulating, retry without the zone parameter
            if (sshClient.isSimulating() && dsee.getMessage().contains("Failed to simulate")) {
               // The retry happens only in simulation and only when the message contains "Failed
               // to simulate"; any other error is rethrown. If the retry fails and
               // handleAPINotFoundException returns without throwing, quotaJsonObject stays null,
               // and the method returns below with no quotas added.
               try {
                  quotaJsonObject = sshClient.executeIsilonCommandWithJson(IsilonCommand.Command.ISI_LIST_QUOTAS_JSON_WITHOUT_ZONE);
               } catch (DataSourceErrorException ex) {
                  // handle API not found
                  IsilonCommon.handleAPINotFoundException(ex);
               }
            } else {
               throw dsee;
            }
         }


         /**
          * need to handle the case where the json returns a null jsonarray
          * {
          *    "quotas" : [
          *   ]
          * }
          */
         if (quotaJsonObject == null) {
            // A null array means nothing to build, so the cluster's quota collection is left
            // unchanged.
            return;
         }

         for (Object quotaObject : quotaJsonObject) {
            // Every element must be a JSON object; any other element type makes this cast throw
            // ClassCastException.
            JSONObject properties = (JSONObject) quotaObject;

            // Missing "type", "path" or "appliesto" keys yield null, which is then passed on to
            // convertTypeStr and createQuota.
            IsilonQuota.IsilonQuotaType type = IsilonQuotaBuilder.convertTypeStr(JsonUtils.getString(properties, "type", null));
            String path = JsonUtils.getString(properties, "path", null);
            String userOrGroup = JsonUtils.getString(properties, "appliesto", null);

            // createQuota only builds the object; the next line is what puts it into the cluster's
            // quota collection.
            IsilonQuota quota = cluster.createQuota(type, userOrGroup, path);
            cluster.getQuotas().add(quota);

            JSONObject usage = (JSONObject) properties.get("usage");
            // "physical" becomes usage with overhead and "logical" becomes usage without it. Using
            // the first example entry: physical 434176 is stored with overhead; "logical" is
            // absent, so the value is null and the fallback below stores fslogical 131072.
            quota.setUsageBytesWithOverhead(JsonUtils.getLongObject(usage, "physical", null));
            quota.setUsageBytesWithoutOverhead((JsonUtils.getLongObject(usage, "logical", null)));
            if (quota.getUsageBytesWithoutOverhead() == null) {
               // V8 syntax change for logical -> fslogical
              quota.setUsageBytesWithoutOverhead(JsonUtils.getLongObject(usage, "fslogical", null));
            }
            // The "inodes" count becomes the file count; for example, 1 for the first example
            // entry.
            quota.setFileCount(JsonUtils.getLongObject(usage, "inodes", null));

            // The value is stored through getString, with null when the key is absent.
            quota.setThresholdsIncludeOverhead(JsonUtils.getString(properties, "thresholds_include_overhead", null));

            JSONObject thresholds = (JSONObject) properties.get("thresholds");
            // Each threshold defaults to null when its key is missing. In the example only "hard"
            // is present, so the soft and advisory thresholds stay null.
            quota.setHardThresholdBytes(JsonUtils.getLongObject(thresholds, "hard", null));
            quota.setSoftThresholdBytes(JsonUtils.getLongObject(thresholds, "soft", null));
            quota.setAdvisoryThresholdBytes(JsonUtils.getLongObject(thresholds, "advisory", null));
         }

      }
      else if (cluster.isV7orGreater()) {
         // The V7 listing is parsed by parseQuotaV7 through an IsilonCLIReader, which is closed
         // when parsing ends.
         try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.ISI_LIST_QUOTAS_V7))) {
            IsilonQuotaBuilder.parseQuotaV7(reader, cluster);
         }
      } else {
         // Pre-V7 output goes through a plain BufferedReader into parseQuota; zoneName is used
         // only by the OneFS 8+ branch.
         try (BufferedReader reader = new BufferedReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.ISI_LIST_QUOTAS))) {
            IsilonQuotaBuilder.parseQuota(reader, cluster);
         }
      }
   }
}
