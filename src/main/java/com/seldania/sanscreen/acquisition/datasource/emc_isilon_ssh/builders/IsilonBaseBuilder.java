package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;

/**
 * Base for the Isilon builders: holds the SSH client and data source configuration that each
 * builder hands unchanged to the builders it creates.
 */
public abstract class IsilonBaseBuilder
{
    private final IsilonConfiguration isilonConfiguration;
    private final SSHClient client;

    public IsilonBaseBuilder(SSHClient client, IsilonConfiguration isilonConfiguration)
    {
        this.client = client;
        this.isilonConfiguration = isilonConfiguration;
    }

    /**
     * Fills the given cluster with what this builder reads from the device. The builders of one
     * part of a cluster override it; the cluster, drive and help builders start from another
     * object and leave it as is.
     */
    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException
    {
    }

    /**
     * @return the isilonConfiguration
     */
    public IsilonConfiguration getIsilonConfiguration()
    {
        return isilonConfiguration;
    }

    /**
     * @return the client
     */
    public SSHClient getClient()
    {
        return client;
    }
}
