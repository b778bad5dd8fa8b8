/*
 * Runs each command on its own SSH exec channel within one session, appending the command's stdout
 * and stderr to two counting temp streams that every call reuses. open must run once, before any
 * execute; it creates the session and both streams. execute snapshots the current byte counts as
 * start offsets, lets the channel write into the streams, and polls until the channel closes or
 * the prompt timeout elapses. It then returns an ExecResult whose sources cover only the byte
 * ranges written since the snapshot. closeFiles drops the stream references once the superclass
 * has closed its files.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.util.stream.BadResponseException;
import com.seldania.sanscreen.acquisition.util.stream.CountingFileChannelOutputStream;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputSource;
import com.seldania.sanscreen.acquisition.util.stream.TimeoutException;

import java.io.IOException;
import java.nio.charset.Charset;

public class SshConnectionExec extends SshConnection {

	/**
	 * Poll interval for the channel-closed check; the timeout counter adds this value per sleep,
	 * so a 30000 ms timeout allows at most 3000 polls.
	 */
	private static final long SLEEP_TIME_MS = 10;
	
	/**
	 * Shared stdout sink; each ExecResult refers to an offset range of its file channel rather
	 * than to a copy of the bytes.
	 */
	private CountingFileChannelOutputStream responseOut = null;
    private CountingFileChannelOutputStream responseErr = null;
    
	public SshConnectionExec(SshConfig config) {
		super(config);
	}

	@Override
	public ExecResult open() throws DataSourceErrorException {
		// A session that already exists means open ran before, and a closed connection cannot be
		// reopened.
		if (session != null) {
			throw new IllegalStateException("SSH connection already opened");
        }
		if (closed) {
			throw new IllegalStateException("SSH connection already closed");
		}    			
		initSession();  
		
        // One pair of streams per connection, reused by every execute call.
        responseOut = createTempOutputStream();
        responseErr = createTempOutputStream();
		
		// No output is read at open time, because exec channels carry no login banner.
		return ExecResult.EMPTY;
	}

	@Override
	public ExecResult execute(String command) throws DataSourceErrorException {

		// open must have run first, since responseOut and session are only set there.
		if (closed) {
			throw new IllegalStateException("SSH connection already closed");
		}		
		long timeoutMs = config.getPromptTimeoutMs();
        // The start offsets mark where this command's output begins; with 1200 bytes already
        // written by earlier commands, this command's stdout starts at byte 1200.
        long outStartOffset = responseOut.getByteCount();
        long errStartOffset = responseErr.getByteCount();
        ChannelExec channelExec = null;
        long totalWaitTimeMs = 0;
        try {        
            // A fresh exec channel per command; the finally block disconnects it whatever the
            // outcome.
            channelExec = (ChannelExec) session.openChannel("exec");            
            channelExec.setCommand(command);          
            
            // Set environment variables
            Charset charset = config.getCharset();
            // Environment variables must be set before connect so that they apply to the command.
            for(EnvVariable envVariable: config.getEnvVariables()) {
                channelExec.setEnv(envVariable.getName().getBytes(charset), 
                                   envVariable.getValue().getBytes(charset));	      
            }
            
            // The command gets no stdin from this side.
            channelExec.setInputStream(null); 
            channelExec.setOutputStream(this.responseOut); 
            channelExec.setErrStream(this.responseErr);            
            channelExec.connect();
            
            // The channel closes when the remote command ends, and only then is the exit status
            // available.
            while (!channelExec.isClosed()) {
                Thread.sleep(SLEEP_TIME_MS);
                totalWaitTimeMs += SLEEP_TIME_MS;
                // The wait is measured in sleep time alone; with a 1500 ms timeout the message
                // reports 1 second because of integer division.
                if (totalWaitTimeMs >= timeoutMs) {
                    String message = "Read timed out after " + (timeoutMs / 1000) + " second(s).";
                    throw new TimeoutException(message);
                }
            }
            
            return createResponse(
                    outStartOffset, 
                    errStartOffset,
                    channelExec.getExitStatus());          
        } catch (JSchException e) {
            // Channel failures are reported as connection errors.
            String message = "SSH connection error: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, message, message, e);            
        } catch (InterruptedException e) {
            String message = "SSH connection interrupted: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);        	
        } catch (TimeoutException e) {
            // On timeout the error detail carries host, port, user, timeout in seconds and the
            // command, and the partial output goes out inside BadResponseException with exit
            // status 1.
            EnhancedErrorDetail eed = new EnhancedErrorDetail("sshCommandTimeOut.html", 
                    config.getHost(), e.getMessage());
            eed.addParam("ip", config.getHost());
            eed.addParam("port", String.valueOf(config.getPort()));
            eed.addParam("user", config.getUser());
            eed.addParam("timeout", String.valueOf(timeoutMs/1000));
            eed.addParam("command", command);                                            
            DataSourceErrorException dsee = DataSourceErrorException.createWithEnhanced(
                    DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, e.getMessage(), 
                    eed, e);
        	throw new BadResponseException(createResponse(outStartOffset, 
                    errStartOffset, 
                    1), dsee);
        } finally {
            // Runs on success, timeout and error alike, so no channel is left open.
            if (channelExec != null) {
                channelExec.disconnect();
            }        		
        }
    }

    @Override
    protected void closeFiles() throws IOException {
        try {
            super.closeFiles();
        } finally {
        	// Cleared in finally, so the references are dropped even when the superclass close
        	// throws.
        	responseOut = null; 
        	responseErr = null;        	
        }
    }
	
    // =========================================================================
    // Other Methods
    // =========================================================================
    
    private ExecResult createResponse(long outStartOffset, long errStartOffset, 
            int exitStatus) {        
        // Both streams are flushed before their byte counts are read, so the ranges handed out
        // cover data already pushed to the file.
        flushQuietly(responseOut);
        flushQuietly(responseErr);        
        long outEndOffset = responseOut.getByteCount();
        long errEndOffset = responseErr.getByteCount();
        // The result is empty only when neither stream grew; if only stderr grew, stdout gets a
        // zero-length source.
        if (outEndOffset <= outStartOffset && errEndOffset <= errStartOffset) {
            return ExecResult.EMPTY;
        } else {
            return new ExecResult(
                    FileChannelInputSource.createInputSource(responseOut.getFileChannel(), 
                            outStartOffset, outEndOffset - outStartOffset),
                    outEndOffset - outStartOffset,
                    FileChannelInputSource.createInputSource(responseErr.getFileChannel(), 
                            errStartOffset, errEndOffset - errStartOffset),
                    errEndOffset - errStartOffset,
                    exitStatus);
        }
    }		
}
