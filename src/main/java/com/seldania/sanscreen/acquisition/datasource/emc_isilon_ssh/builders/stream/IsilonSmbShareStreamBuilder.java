/*
 * Adds SMB share objects to the cluster. On OneFS 8 and later it reads a zone-scoped JSON array of
 * shares. In simulation, a failed zoned request is retried once without the zone. JSON entries
 * become share objects, keyed by path, with a name and a comment taken from "description". Older
 * clusters parse CLI share output instead.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonSMBShareBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSMBShare;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds the model layer out of isilon CLI output inputstream(s)
 *
 *
 */
class IsilonSmbShareStreamBuilder {
   private static final Logger logger = Logger.getLogger(IsilonSmbShareStreamBuilder.class);


   /**
    * Builds the collection of isilon smbshare model objects out of isilon CLI
    * output inputstream(s)
    */
   static void build (IsilonCluster cluster, IsilonSshClient sshClient, String zoneName) throws DataSourceErrorException, IOException {
      // Only the OneFS 8+ branch uses zoneName; the CLI branch lists shares without a zone.
      if (cluster.isRunningOneFsV8OrGreater()) {
         /**
          * example:
            {
               "shares":[
                  {
                     "share_acl":{},
                     "inheritable_path_acl":true,
                     "mangle":{
                        "ntfs":false
                     },
                     "permissions":[],
                     "file_filter":{
                        "file_filter_extensions":[

                        ],
                        "file_filter_type":"deny",
                        "file_filter_enabled":false
                     },
                     "description":"",
                     "name":"IPC$",
                     "path":"/ifs/data",
                     "change_notify":true,
                     "host_acl":[

                     ],
                     "create_permissions":"default acl",
                     "oplocks":true,
                     "zid":2
                  },
                  ...
               ]
            }
          */
         JSONArray smbSharedJsonObject = null;
         try {
            // The zone name is the command argument, which scopes the listing to that access zone.
            smbSharedJsonObject = sshClient.executeIsilonCommandWithJson(IsilonCommand.Command.ISI_LIST_SMB_SHARES_JSON, zoneName);
         } catch (DataSourceErrorException dsee) {
            if (sshClient.isSimulating() && dsee.getMessage().contains("Failed to simulate")) {
               /*
                * when simulating, retry without the --zone parameter
                */
               try {
                  // If this retry fails and handleAPINotFoundException returns without throwing,
                  // the array stays null, and the null check below ends the build.
                  smbSharedJsonObject = sshClient.executeIsilonCommandWithJson(IsilonCommand.Command.ISI_LIST_SMB_SHARES_JSON_WITHOUT_ZONE);
               } catch (DataSourceErrorException ex) {
                  // handle API not found
                  IsilonCommon.handleAPINotFoundException(ex);
               }
            } else {
               throw dsee;
            }
         }

         // A null array returns with no shares added.
         if (smbSharedJsonObject == null)
            return;

         for (Object smbSharedObject : smbSharedJsonObject) {
            JSONObject smbShared = (JSONObject) smbSharedObject;
            // The direct String casts throw ClassCastException if "path", "name" or "description"
            // hold a non-string value. Using the example: path "/ifs/data" creates the share,
            // which is then named "IPC$" with comment "".
            IsilonSMBShare smbShare = cluster.createSMBShare((String) smbShared.get("path"));
            cluster.getSMBShares().add(smbShare);
            smbShare.setName((String) smbShared.get("name"));
            smbShare.setComment((String) smbShared.get("description"));
         }

         for (Object smbSharedObject : smbSharedJsonObject) {
            JSONObject smbShared = (JSONObject) smbSharedObject;
            IsilonSMBShare smbShare = cluster.createSMBShare(JsonUtils.getString(smbShared, "path"));
            cluster.getSMBShares().add(smbShare);
            smbShare.setName(JsonUtils.getString(smbShared, "name", null));
            smbShare.setComment(JsonUtils.getString(smbShared, "description", null));
         }

      } else {
         // Pre-8 clusters send the plain share listing command and hand the reader to
         // parseSmbShares; the reader is closed afterwards.
         try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.ISI_LIST_SMB_SHARES))) {
            IsilonSMBShareBuilder.parseSmbShares(reader, cluster);
         }
      }

   }
}
