/*
 * Drives an interactive shell over one SSH shell channel with a vt100 pseudo-terminal, using the
 * shell prompt to mark where each response ends. open creates the session and channel, then reads
 * the login output up to the first prompt under the login timeout and stores that prompt, which
 * execute requires. Each execute writes the command and a carriage return, skips the echoed line,
 * and copies the following lines into one shared temp stream until the line reader stops. It then
 * stores the newly detected prompt and returns the written byte range minus the trailing raw
 * prompt. Timeouts and I/O failures are wrapped in BadResponseException along with whatever
 * partial output was captured.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.jcraft.jsch.ChannelShell;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;
import com.seldania.sanscreen.acquisition.util.stream.BadResponseException;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ByteUtils;
import com.seldania.sanscreen.acquisition.util.stream.CountingFileChannelOutputStream;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputSource;
import com.seldania.sanscreen.acquisition.util.stream.TimeoutException;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class SshConnectionInteractive extends SshConnection {
    
    // =========================================================================
    // Fields
    // =========================================================================

    private final static PrefixLogger logger = PrefixLogger.getLogger(SshConnectionInteractive.class);
    
    // ASCII carriage return, sent as the enter key
    public final static byte[] ENTER_KEY = new byte[] {13};   
    
    /**
     * Shell stdout, read by a new line reader on each call.
     */
    private InputStream shellIn = null;
    /**
     * Buffered shell stdin; commands reach the remote shell only on flush.
     */
    private OutputStream shellOut = null;
    private ChannelShell channelShell = null;
    /**
     * One temp stream for the whole session; every result is an offset range of its file channel.
     */
    private CountingFileChannelOutputStream responseOut;
    /**
     * Null until open has drained to the first prompt; replaced after each command by the prompt
     * detected at its end.
     */
    private byte[] prompt = null;

    public SshConnectionInteractive(SshConfig config) {
        super(config);
    }
    
    @Override
    public ExecResult open() throws DataSourceErrorException {
        // Opens without a login prompt detector or shell handler.
        return open(null, null);
    }
    
    public ExecResult open(PromptDetector loginPromptDetector, 
                           InteractiveShellHandler interactiveShellHandler) 
                        throws DataSourceErrorException {
        if (session != null) {
            throw new IllegalStateException("SSH connection already opened");
        }
        if (closed) {
            throw new IllegalStateException("SSH connection already closed");
        }    
        // The session must exist before initChannel can open a shell channel on it, and the
        // response stream must exist before the drain writes to it.
        initSession();  
        initChannel();
        responseOut = createTempOutputStream();
        try {
            // An I/O failure while reading up to the first prompt counts as a connection error.
            return drainToPrompt(loginPromptDetector, interactiveShellHandler);
        } catch (IOException e) {
            String message = "Error opening SSH connection: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, message, message, e);
        }
    }
        
    @Override
    public ExecResult execute(String command) throws DataSourceErrorException {
        return execute(command, null, null);
    }
    
    /**
     * The handler and detector are passed to the line reader for this one command only.
     */
    public ExecResult execute(String command, 
                              InteractiveShellHandler handler, 
                              PromptDetector promptDetector)  
                        throws DataSourceErrorException {
        
        // The channel also counts as closed when the remote shell has exited.
        if (closed || channelShell.isClosed()) {
            throw new IllegalStateException("SSH connection already closed");
        }        
        // These streams are set by initChannel and cleared by closeSession.
        if (shellIn == null || shellOut == null) { 
            throw new IllegalStateException("SSH connection not initialized");
        }
        // Without a stored prompt the reader would have no way to tell where the response ends.
        if (prompt == null) {
            throw new IllegalStateException("Undefined prompt");
        }
        
        // Prepare response buffer
        CountingFileChannelOutputStream responseOut = this.responseOut;
        // Marks where this command's output begins in the shared stream.
        long startOffset = responseOut.getByteCount();

        ByteLine line = null;
        try {
        
            // Send command
            if (logger.isDebugEnabled()) {
                logger.debug("Sending command: " + command);
            }
            // The command is encoded with the configured charset, and the carriage return acts as
            // the enter key.
            shellOut.write(command.getBytes(config.getCharset()));
            shellOut.write(ENTER_KEY);
            shellOut.flush();            

            // Read response
            ByteLineReaderInteractive lineReader = new ByteLineReaderInteractive(
                    shellIn, shellOut, channelShell, 
                    8192,
                    config.getCharset(), 
                    config.getPromptTimeoutMs());
            lineReader.setInteractiveShellHandler(handler);
            // The prompt seen last time is what the reader waits for now.
            lineReader.setExpectedPrompt(prompt);
            lineReader.setPromptDetector(promptDetector);

             
            // Read the echoed command
            if (!lineReader.readLine()) {
                // The first line is the terminal's echo of the command; if even that never
                // arrives, the command fails.
                throw new IOException("Failed to read echoed command");
            }

            // Read the rest of the response into the out stream
            line = lineReader.getLine();
            // The echoed line is never written to responseOut, so it stays out of the result; each
            // later line is appended until readLine returns false.
            while (lineReader.readLine()) {
                line.write(responseOut);
            }
            responseOut.flush();
            
            // Remember the prompt
            this.prompt = lineReader.getDetectedPrompt();
            // The raw prompt was written as the last bytes of the stream; for example, 500 bytes
            // written with a 12-byte raw prompt end the range at startOffset plus 488.
            int rawPromptLength = lineReader.getRawDetectedPromptLength();
            long endOffset = responseOut.getByteCount() - rawPromptLength;
            return createResponse(startOffset, endOffset, responseOut.getFileChannel());      
                
        } catch (TimeoutException e) {
            // The error detail carries host, port, user, timeout in seconds and the command.
            EnhancedErrorDetail eed = new EnhancedErrorDetail("sshCommandTimeOut.html", 
                    config.getHost(), e.getMessage());
            eed.addParam("ip", config.getHost());
            eed.addParam("port", String.valueOf(config.getPort()));
            eed.addParam("user", config.getUser());
            eed.addParam("timeout", String.valueOf(config.getPromptTimeoutMs()/1000));
            eed.addParam("command", command);                                            
            DataSourceErrorException dsee = DataSourceErrorException.createWithEnhanced(
                    DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, e.getMessage(), 
                    eed, e);
            // The pending unfinished line is written too, so the partial result holds everything
            // read so far; line is still null if the failure came before the reader existed.
            throw new BadResponseException(createResponse(startOffset, 
                    line, responseOut), 
                    dsee);
        } catch (IOException e) {
            // Any other I/O failure is reported as a data retrieval error, with the partial output
            // attached.
            String message = "Error executing command '" + command + "': " + e.getMessage();
            
            DataSourceErrorException dsee = new DataSourceErrorException(
                    DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message, e); 
            
            throw new BadResponseException(createResponse(startOffset, line, responseOut), 
                    dsee);
        }        
    }


    // =========================================================================
    // Other Methods
    // =========================================================================

    private void initChannel() throws DataSourceErrorException {
        // Environment variables, streams and pty settings are all applied before connect.
        try {
            channelShell = (ChannelShell) session.openChannel("shell");
            
            Charset charset = config.getCharset();
            
            // Set environment variables
            for(EnvVariable envVariable: config.getEnvVariables()) {
                channelShell.setEnv(envVariable.getName().getBytes(charset), 
                                    envVariable.getValue().getBytes(charset));              
            }
            
            // The 512-byte buffer lets a command and its carriage return travel together on a
            // single flush.
            shellOut = new BufferedOutputStream(channelShell.getOutputStream(), 
                    512);
            shellIn = channelShell.getInputStream();  
            // A 2048-column terminal keeps the remote side from wrapping long output lines at a
            // narrow width.
            int columns = 2048;
            int rows = 25;
            int widthPixels = 640;
            int heightPixels = 480;
            channelShell.setPtyType("vt100", columns, rows, widthPixels, heightPixels);
            if (logger.isDebugEnabled()) {
                logger.debug("Terminal size set");
            }
            channelShell.connect();        
            if (logger.isDebugEnabled()) {
                logger.debug("Channel shell connected");
            }
        } catch (Exception e) {
            // Any failure while setting up the shell channel becomes a connection error whose
            // detail names the channel type.
            EnhancedErrorDetail eed = new EnhancedErrorDetail("setupChannel.html", 
                    config.getHost(),
                    "Error opening shell channel");
            eed.addParam("ip", config.getHost());
            eed.addParam("port", String.valueOf(config.getPort()));
            eed.addParam("user", config.getUser());
            eed.addParam("timeout", String.valueOf(config.getPromptTimeoutMs()/1000));
            eed.addParam("channelType", "shell");                                         
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.CONNECTING, 
                    "Error opening shell channel to " + 
                            config.getTargetInfo(), eed, e);
        }        
    }
        
    /**
     * Reads the login output under the login timeout and records the first prompt; open calls this
     * once the channel is connected.
     */
    private ExecResult drainToPrompt(PromptDetector promptDetector, 
                                     InteractiveShellHandler handler) throws IOException {
        ByteLineReaderInteractive lineReader = new ByteLineReaderInteractive(
                shellIn, shellOut, channelShell, 8192, config.getCharset(), config.getLoginTimeoutMs());
        lineReader.setPromptDetector(promptDetector);
        lineReader.setInteractiveShellHandler(handler);
        
        // The reader reuses one line object, so this reference always holds the most recently read
        // line.
        ByteLine line = lineReader.getLine();
        CountingFileChannelOutputStream responseOut = this.responseOut;
        long startOffset = responseOut.getByteCount();
        // Stays zero on the timeout path, where the partial line is never written to the stream.
        int rawPromptLength = 0;        
        try {
            // Every complete line, including the banner, goes to responseOut.
            while (lineReader.readLine()) {
                line.write(responseOut);
            }            
            // If the reader stopped without detecting a prompt, the stream ended before any prompt
            // appeared.
            byte[] prompt = lineReader.getDetectedPrompt();
            if (prompt == null) {
                throw new EOFException("No prompt");
            }            
            rawPromptLength = lineReader.getRawDetectedPromptLength();
            this.prompt = prompt;            
            if (logger.isDebugEnabled()) {
                logger.debug("Found prompt: " + ByteUtils.toAsciiString(prompt));
            }
        } catch (TimeoutException e) {
            // A timeout with a pending partial line is taken to mean a prompt that the detector
            // did not recognise, since a prompt has no line break after it; with nothing pending,
            // the timeout is rethrown.
            if (line.isEmpty()) {
                // If nothing was read, it's a timeout
                throw e;
            } else {
                // Treat last line read as prompt
                this.prompt = line.getBytes();
                logger.warn("Found unexpected prompt: " + ByteUtils.toAsciiString(this.prompt));                
            }            
        }         
        responseOut.flush();
        // The raw prompt bytes at the end of the stream are cut off; on the timeout path nothing
        // is cut.
        long endOffset = responseOut.getByteCount() - rawPromptLength;
        return createResponse(startOffset, endOffset, responseOut.getFileChannel()); 
    }
    
    /**
     * Used on failure paths: it writes the pending line and then returns everything from
     * startOffset to the end of the stream.
     */
    private static ExecResult createResponse(long startOffset, 
                                             ByteLine line,
                                             CountingFileChannelOutputStream responseOut) {
        writeQuietly(line, responseOut); 
        flushQuietly(responseOut);
        return createResponse(startOffset, 
                responseOut.getByteCount(),
                responseOut.getFileChannel());
    }
    
    private static ExecResult createResponse(long startOffset, 
            long endOffset, FileChannel channel) {       
        // A command that printed nothing but the prompt gives an end equal to the start, for
        // example 12 bytes written minus a 12-byte prompt, and so yields EMPTY.
        if (startOffset < endOffset) {
            long size = endOffset - startOffset;
            return new ExecResult(
                    new FileChannelInputSource(channel, 
                            startOffset, size),
                    size);
        } else {
            return ExecResult.EMPTY;
        }
    }    
    
    /**
     * Write errors are ignored because this only runs while another error is already being
     * reported.
     */
    private static void writeQuietly(ByteLine line, OutputStream out) {
        if (line != null && !line.isEmpty()) {
            try {
                line.write(out);
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * The stream references are cleared even if the superclass close throws.
     */
    @Override
    protected void closeSession() {
        try {
            super.closeSession();
        } finally {
            shellIn = null;
            shellOut = null;
        }
    }

    /**
     * The reference is cleared in finally, so later calls cannot write to a closed file.
     */
    @Override
    protected void closeFiles() throws IOException {
        try {
            super.closeFiles();
        } finally {
            responseOut = null;
        }            
    }      
}
