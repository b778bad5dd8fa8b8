/*
 * Sets up SshClient for the exec channel. Each login creates an SshConnectionExec from the shared
 * config, and command output is read line by line with DefaultLineReader in the configured
 * charset. Login and command execution use the base class defaults, so this class only supplies
 * the two factory methods.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.stream.DefaultLineReader;
import com.seldania.sanscreen.acquisition.util.stream.InputSource;
import com.seldania.sanscreen.acquisition.util.stream.LineReader;

import org.apache.log4j.Logger;

/**
 * SSH client using exec channel.
 */
public abstract class SshClientExec extends SshClient {

    private static final Logger logger = Logger.getLogger(SshClientExec.class);

    /**
     * Creates this instance
     *
     * @param pkg    Package
     * @param sshEnv Base environment
     * @param type   Connection type
     * @param id     Connection id
     * @param config Config
     * @see SshConfig
     */
    protected SshClientExec(com.seldania.sanscreen.acquisition.framework.datasource.Package pkg,
                            SshEnv sshEnv,
                            String type,
                            String id,
                            SshConfig config) 
    		throws DataSourceErrorException  {
    	
        super(pkg, sshEnv, type, id, config);
    }

    /* (non-Javadoc)
	 * @see com.seldania.sanscreen.acquisition.util.stream.ssh.SshClient#createSshConnection()
	 */
    @Override
    protected SshConnection createSshConnection() throws DataSourceErrorException {
    
        // The check avoids building the target string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Creating remote exec SSH connection to " + config.getTargetInfo());
        }

        return new SshConnectionExec(config);
    }

    @Override
    protected LineReader createReader(InputSource is) 
    		throws DataSourceErrorException {
    	
        // Decodes with the same charset that the config reports through getCharset(), so the
        // output and error readers match.
        return new DefaultLineReader(is, config.getCharset());
    }
}
