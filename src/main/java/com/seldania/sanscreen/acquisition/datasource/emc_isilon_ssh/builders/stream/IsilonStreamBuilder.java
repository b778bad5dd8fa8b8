/*
 * Runs one acquisition over a single client that it creates from the data source and its
 * configuration. It opens the client, passes it with the model root and the isTest flag to
 * IsilonClusterStreamBuilder, and closes it on exit. An IOException raised in this block is
 * rethrown as an INTERNAL_ERROR DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.IsilonDataSource;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;

public class IsilonStreamBuilder {
   // TODO: UT

   public static void build (IsilonDataSource foundationPackage, IsilonClusterRoot modelRoot, boolean isTest)
         throws DataSourceErrorException {
      /** Connect to clusters */
      try (IsilonSshClient sshClient = new IsilonSshClient(foundationPackage, foundationPackage.getConfiguration())) {
         // The client is opened before the cluster build, so every builder it calls uses the same
         // open session.
         sshClient.open();
         IsilonClusterStreamBuilder.build(modelRoot, sshClient, isTest);
      } catch (IOException ex) {
         // Wrapping the IOException means callers only have to handle DataSourceErrorException;
         // the same message is used as both the text and the detail.
         throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, ex.getMessage(), ex.getMessage(), ex);
      }

   }
}
