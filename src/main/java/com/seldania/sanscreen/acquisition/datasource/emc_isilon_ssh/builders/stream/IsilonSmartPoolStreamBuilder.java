/*
 * Collects smartpool data from clusters at V7.1 or later. It does nothing on older clusters. It
 * first parses pools from only the first line of the node-pool list. It then parses disk
 * references from the node-pool health output into the same cluster. In simulation, a step whose
 * request fails with "Failed to simulate request" is skipped, and the build carries on.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonSmartPoolBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;

import java.io.IOException;
import java.io.StringReader;

/**
 * Builds the model layer out of isilon CLI output inputstream(s)
 *
 */
class IsilonSmartPoolStreamBuilder {

   // TODO: UT
   /**
    * Builds the collection of isilon smartpool model objects out of isilon CLI
    * output inputstream(s)
    */
   static void build (IsilonCluster cluster, IsilonSshClient sshClient) throws DataSourceErrorException, IOException {
      // Below V7.1 neither command is sent, and the cluster gets no smartpool data.
      if (!cluster.isV71orGreater()) {
         return;
      }
      // Pools are parsed before disk references, so the reference parse runs against a cluster
      // that already holds the pools.
      buildSmartPools(cluster, sshClient);
      buildSmartPoolDiskReferences(cluster, sshClient);
   }

   private static void buildSmartPoolDiskReferences (IsilonCluster cluster, IsilonSshClient sshClient) throws DataSourceErrorException, IOException {
      try {
         try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(IsilonCommand.Command.DG_NODEPOOL_HEALTH))) {
            IsilonSmartPoolBuilder.parseSmartPoolDiskReferences(reader, cluster);
         }
      } catch (DataSourceErrorException e) {
         // The simulation check here uses the static PackageContext flag rather than the client. A
         // skipped request leaves the cluster without disk references.
         if (PackageContext.isSimulating() && e.getMessage().contains("Failed to simulate request")) {
            // intentional no-op
         } else {
            throw e;
         }
      } catch (IOException e) {
         // IOException is wrapped as INTERNAL_ERROR, and its message is used both as the error
         // text and as the detail.
         throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), e.getMessage(), e);
      }
   }

   private static void buildSmartPools (IsilonCluster cluster, IsilonSshClient sshClient) throws DataSourceErrorException, IOException {
      /*
       * Only the first line of the DG_NODEPOOL_LIST output is parsed.
       */
      try {
         // The single line from getFirstLine is wrapped in a StringReader, so the parser receives
         // a one-line stream.
         try (IsilonCLIReader reader = new IsilonCLIReader(new StringReader(sshClient.getFirstLine(IsilonCommand.Command.DG_NODEPOOL_LIST)))) {
            IsilonSmartPoolBuilder.parseSmartPools(reader, cluster);
         }
      } catch (DataSourceErrorException e) {
         // Only a simulation failure is swallowed, which leaves no pools parsed; real errors go
         // back to the caller.
         if (PackageContext.isSimulating() && e.getMessage().contains("Failed to simulate request")) {
            // intentional no-op
         } else {
            throw e;
         }
      }
   }

}
