package com.seldania.sanscreen.acquisition.ssh.client.impl.util;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;

/**
 * Interface for sending a login sequence.  There are a variety of different login sequences 
 * caused by choosing to log in as root, attempting to disallow root login, and using a pager to 
 * browse lengthy output.
 *
 */
public interface LoginResponseHandler {
    /**
     * Runs a login dialogue on the given shell by reading prompts and sending replies through it.
     */
    public void handleResponse (InteractiveShell interactiveShell)
        throws DataSourceErrorException, IOException;
}
