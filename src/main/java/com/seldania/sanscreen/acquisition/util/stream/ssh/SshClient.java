/*
 * Runs commands over SSH on top of StreamClient and leaves the connection type and the way output
 * is read to subclasses. open() must come first. When the client is live, open() gets a connection
 * from createSshConnection() and logs in through openSshConnection(); otherwise it keeps no
 * connection. Commands enter through executeCommand(). The live path reaches executeLive(String),
 * which passes the command and the held connection to the overridable two-argument executeLive().
 * createOutReader() and createErrReader() wrap the result streams with the subclass reader, and
 * close() drops the connection so open() can run again.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.InputSource;
import com.seldania.sanscreen.acquisition.util.stream.LineReader;
import com.seldania.sanscreen.acquisition.util.stream.StreamClient;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * SSH client
 */
public abstract class SshClient extends StreamClient<String, ExecResult> {

    protected final SshConfig config;

    SshClient(com.seldania.sanscreen.acquisition.framework.datasource.Package pkg,
              SshEnv sshEnv,
              String type,
              String id,
              SshConfig config) 
    		throws DataSourceErrorException {
    	
    	
        super(pkg, sshEnv, type, id);
        
        this.config = config;
    }

    public SshConfig getConfig() {
    
    	return config;
    	
    }

    public Charset getCharset() {
    
    	return getConfig().getCharset();
    	
    }

    /**
     * Set by open() and cleared only by close(). If openSshConnection() throws, the field stays
     * set, so close() is needed before open() can be tried again without the "Already connected"
     * error.
     */
    private SshConnection connection = null;

    /**
     * Opens this session and logs in
     */
    public void open() 
    		throws DataSourceErrorException {

        if (connection != null) {
            String errMsg = "Already connected";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errMsg, errMsg);
        }

        // When the client is not live, no connection is made, and a later executeLive() fails with
        // "No SSH connection".
        if (isLive()) {
            connection = createSshConnection();
            openSshConnection(connection);
        } else {
            connection = null;
        }
    }

    protected abstract SshConnection createSshConnection() throws DataSourceErrorException;

    protected void openSshConnection(SshConnection connection) 
    		throws DataSourceErrorException {
    	
        connection.open();
    }

    @Override
    protected ExecResult executeLive(String command) 
    		throws DataSourceErrorException {

        if (connection == null) {
            String errMsg = "No SSH connection";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errMsg, errMsg);
        }

        return executeLive(command, connection);
    }

    /**
     * Subclasses override this to change how a command runs on the connection; the null check has
     * already been done by the caller.
     */
    protected ExecResult executeLive(String command, SshConnection connection) 
    		throws DataSourceErrorException {
    	
        return connection.execute(command);
    }

    public ExecResult executeCommand(String command) 
    		throws DataSourceErrorException {
    	
        return super.execute(command);
    }

    /**
     * Each reader is built by the subclass's createReader(), so output and error are decoded in
     * the same way.
     */
    public LineReader createOutReader(ExecResult execResult) 
    		throws DataSourceErrorException {
    	
        return createReader(execResult.getOut());
    }

    public LineReader createErrReader(ExecResult execResult) 
    		throws DataSourceErrorException {
    	
        return createReader(execResult.getErr());
    }

    protected abstract LineReader createReader(InputSource is) 
    		throws DataSourceErrorException;

    @Override
    public void close() 
    		throws IOException {
    	
        try {
            // The connection is dropped and super.close() runs in the finally block even if
            // closing the connection fails, so the parent's resources are released either way.
            IOUtils.closeQuietly(connection);
        } finally {
            connection = null;
            super.close();
        }
    }
}
