/*
 * Sets up SshClient for a shell channel, where the login and each command are driven by prompt
 * detection instead of a separate exec per command. Callers set a login prompt detector and
 * handler, and a command prompt detector and handler, through the setters. open() passes the login
 * pair to SshConnectionInteractive.open(), and every command passes the command pair to its
 * execute(). Output is read with ShellLineReader, which receives the whole config. The
 * collaborators are read at call time, so they must be set before open() and before the first
 * command.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.InputSource;
import com.seldania.sanscreen.acquisition.util.stream.LineReader;

import org.apache.log4j.Logger;

/**
 * SSH client using shell channel.
 */
public abstract class SshClientInteractive extends SshClient {

    private static final Logger logger = Logger.getLogger(SshClientInteractive.class);

    /**
     * All four start as null and are passed on as they are; nothing in this class checks that they
     * were set.
     */
    private PromptDetector loginPromptDetector = null;
    private PromptDetector commandPromptDetector = null;
    private InteractiveShellHandler loginHandler = null;
    private InteractiveShellHandler commandHandler = null;

    /**
     * Creates this session
     *
     * @param pkg    Package
     * @param type   Connection type
     * @param id     Connection id
     * @param config Config
     * @see SshConfig
     */
    protected SshClientInteractive(com.seldania.sanscreen.acquisition.framework.datasource.Package pkg,
                                   String type,
                                   String id,
                                   SshConfig config) 
    		throws DataSourceErrorException {
    	
        // Uses a fresh SshEnv as the base environment.
        this(pkg, new SshEnv(), type, id, config);
    }

    /**
     * Creates this session
     *
     * @param pkg    Package
     * @param sshEnv Base environment
     * @param type   Connection type
     * @param id     Connection id
     * @param config Config
     * @see SshConfig
     */
    protected SshClientInteractive(com.seldania.sanscreen.acquisition.framework.datasource.Package pkg,
                                   SshEnv sshEnv,
                                   String type,
                                   String id,
                                   SshConfig config) 
    		throws DataSourceErrorException {
    	
        super(pkg, sshEnv, type, id, config);
    }

    public PromptDetector getLoginPromptDetector() {
        return loginPromptDetector;
    }

    /**
     * Read only when open() runs, so changing it afterwards does not affect a login that has
     * already happened.
     */
    public void setLoginPromptDetector(PromptDetector loginPromptDetector) {
        this.loginPromptDetector = loginPromptDetector;
    }

    public PromptDetector getCommandPromptDetector() {
        return commandPromptDetector;
    }

    public void setCommandPromptDetector(PromptDetector commandPromptDetector) {
        this.commandPromptDetector = commandPromptDetector;
    }

    public InteractiveShellHandler getLoginHandler() {
        return loginHandler;
    }

    public void setLoginHandler(InteractiveShellHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    public InteractiveShellHandler getCommandHandler() {
        return commandHandler;
    }

    public void setCommandHandler(InteractiveShellHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /* (non-Javadoc)
	 * @see com.seldania.sanscreen.acquisition.util.stream.ssh.SshClient#createSshConnection()
	 */
    @Override
    protected SshConnection createSshConnection() throws DataSourceErrorException {

        if (logger.isDebugEnabled()) {
            logger.debug("Creating interactive SSH connection to " + config.getTargetInfo());
        }

        // The casts in openSshConnection() and executeLive() rely on this method returning an
        // SshConnectionInteractive; a subclass that overrides it with another connection type
        // would fail there with a ClassCastException.
        return new SshConnectionInteractive(config);
    }

    /* (non-Javadoc)
	 * @see com.seldania.sanscreen.acquisition.util.stream.ssh.SshClient#openSshConnection(com.seldania.sanscreen.acquisition.util.stream.ssh.SshConnection)
	 */
    @Override
    protected void openSshConnection(SshConnection connection) 
    		throws DataSourceErrorException {
    	
        ((SshConnectionInteractive) connection).open(getLoginPromptDetector(), getLoginHandler());
    }

    /* (non-Javadoc)
	 * @see com.seldania.sanscreen.acquisition.util.stream.ssh.SshClient#executeLive(java.lang.String, com.seldania.sanscreen.acquisition.util.stream.ssh.SshConnection)
	 */
    @Override
    protected ExecResult executeLive(String command, SshConnection connection) 
    		throws DataSourceErrorException {
    	
        // The handler and detector are fetched on each call, so a change made between commands
        // takes effect on the next command.
        return ((SshConnectionInteractive) connection).execute(command, getCommandHandler(),
                getCommandPromptDetector());
    }

    /* (non-Javadoc)
	 * @see com.seldania.sanscreen.acquisition.util.stream.ssh.SshClient#createReader(com.seldania.sanscreen.acquisition.util.stream.InputSource)
	 */
    @Override
    protected LineReader createReader(InputSource is) 
    		throws DataSourceErrorException {
    	
        // Unlike the exec client, the reader receives the full config rather than only the
        // charset.
        return new ShellLineReader(is, config);
    }
}
