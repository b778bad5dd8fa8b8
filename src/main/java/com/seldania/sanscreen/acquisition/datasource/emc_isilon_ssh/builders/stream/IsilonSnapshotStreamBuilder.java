/*
 * Adds snapshot data to the cluster in two ordered steps. On pre-V7 clusters, the first step adds
 * snapshots from the short listing, and the second fills them from the long listing. On V7 and
 * later, the first step returns at once, and the second step reads either JSON (OneFS 8+) or the
 * V7 CLI listing. Command errors in each step are passed to handleAPINotFoundException instead of
 * being thrown straight out.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonSnapshotBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSnapshot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class IsilonSnapshotStreamBuilder {
   private static final Logger logger = Logger.getLogger(IsilonSnapshotStreamBuilder.class);


   /**
    * Builds the collection of isilon snapshot model objects out of isilon CLI
    * output inputstream(s)
    */
   static void build (IsilonCluster cluster, IsilonSshClient sshClient) throws DataSourceErrorException, IOException {
      // createSnapshots must come first, because on pre-V7 clusters the long-listing parse fills
      // snapshots that this step has already added.
      createSnapshots(cluster, sshClient);
      populateSnapshots(cluster, sshClient);
   }

   private static void createSnapshots (IsilonCluster cluster, IsilonSshClient sshClient) throws IOException, DataSourceErrorException {
      if (cluster.isV7orGreater()) {
         // V7 and later clusters skip this step; populateSnapshots does all their work.
         return;
      }

      /*
       * Pre-V7 clusters: the standard list command is used to create the snapshots,
       * which are then populated from the long listing (below)
       */
      try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.ISI_SNAPSHOT_LIST))) {
         // If handleAPINotFoundException returns without throwing, populateSnapshots still runs,
         // even though no snapshots were added here.
         IsilonSnapshotBuilder.addSnapshots(reader, cluster);
      } catch (DataSourceErrorException ex) {
         // handle API not found
         IsilonCommon.handleAPINotFoundException(ex);
      }
   }


   private static void populateSnapshots (IsilonCluster cluster, IsilonSshClient sshClient) throws DataSourceErrorException, IOException {
      // This single catch covers all three version branches; IOException is not caught and goes to
      // the caller.
      try {
         if (cluster.isRunningOneFsV8OrGreater()) {
            JSONArray snapshotJsonObject =
                  sshClient.executeIsilonCommandWithJson(IsilonCommand.Command.ISI_SNAPSHOT_LIST_JSON);
            // A null array means no snapshots, so the method returns before the loop.
            if (snapshotJsonObject == null)
               return;

            for (Object snapshotObject : snapshotJsonObject) {
               JSONObject properties = (JSONObject) snapshotObject;
               // Only "name" uses the two-argument getString; every other field defaults to null
               // when its key is absent.
               IsilonSnapshot snapshot = cluster.createSnapshot(JsonUtils.getString(properties, "name"));
               cluster.getSnapshots().add(snapshot);
               // The creation time and size are stored as the strings the JSON provides.
               snapshot.setCreationDate(JsonUtils.getString(properties, "created", null));
               snapshot.setPath(JsonUtils.getString(properties, "path", null));
               snapshot.setSize(JsonUtils.getString(properties, "size", null));
               snapshot.setSchedule(JsonUtils.getString(properties, "schedule", null));
            }
         } else if (cluster.isV7orGreater()) {
            // The V7 listing is parsed by parseSnapshotListV7, and the reader closes when parsing
            // ends.
            try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.ISI_SNAPSHOT_LIST_V7))) {
               IsilonSnapshotBuilder.parseSnapshotListV7(reader, cluster);
            }
         } else {
            // The pre-V7 long listing fills in the snapshots that createSnapshots added from the
            // short listing.
            try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.ISI_SNAPSHOT_LIST_LONG))) {
               IsilonSnapshotBuilder.parseSnapshotList(reader, cluster);
            }
         }
      } catch (DataSourceErrorException ex) {
         // handle API not found
         IsilonCommon.handleAPINotFoundException(ex);
      }
   }

}
