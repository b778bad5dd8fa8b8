package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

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
