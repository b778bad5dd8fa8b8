/*
 * Uploads one local file to an FTP server, opening a new connection on each send call. send
 * normalizes the remote path, connects, logs in and switches to binary mode. makeUploadDirs then
 * enters or creates each directory on the path, and the file is stored under the last path
 * segment. Failures are wrapped in a TransportException and recorded in status, which getStatus
 * returns until the next send resets it; the finally block closes both the connection and the
 * local stream.
 */
package com.seldania.util.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;


/**
 * Sending the file to a given FTP server.
 */
public class FtpTransport
{
    private String  address;
    private String  user;
    private String  password;
    /**
     * Null after a send that succeeds; holds a message naming the site and the local file after a
     * send that fails.
     */
    private String  status;

    public FtpTransport(String inAddress, String inUser, String inPassword)
    {
        address = inAddress;    //Ftp address
        user = inUser;          //User name for Ftp authentication
        password = inPassword;  //Password for Ftp authentication inPassword
    }
    
    public void send(String inputFileName, String remoteFileName) throws TransportException
    {
        status = null;
        // Backslashes become slashes and one leading slash is dropped, so \out\a.xml becomes
        // out/a.xml and the path is resolved from the login directory.
        remoteFileName = remoteFileName.replace('\\', '/');
        if(remoteFileName.startsWith("/"))
            remoteFileName = remoteFileName.substring(1, remoteFileName.length());
        InputStream fileInputStream = null;
        FTPClient ftpClient = new FTPClient();
        
        FTPClientConfig config = new FTPClientConfig();
        ftpClient.configure(config);
         
        try
        {
            // connect to the server.
            ftpClient.connect(address);
            
            // after connection attempt, you should check the reply code to verify success.		
            ftpClient.login(user, password);
            
            // Binary mode transfers the file's bytes as they are, with no line-ending conversion.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
             
            // This reply code is the one left by the most recent command. A code that is not a
            // positive completion disconnects and aborts before any directory work.
            int reply = ftpClient.getReplyCode();

            // check if ftp fail to connect to the server
            if (!FTPReply.isPositiveCompletion(reply)) 
            {
                ftpClient.disconnect();
                throw new TransportException("FTP Failed to connect");
            }
    
            // The directories have to be entered first, because storeFile gets only the bare file
            // name and the server resolves it against the current working directory.
            makeUploadDirs(ftpClient, remoteFileName);
            String filename = getFileName(remoteFileName);
            fileInputStream = new FileInputStream(inputFileName);
            if (!ftpClient.storeFile(filename, fileInputStream))
                throw new TransportException("FTP Failed to store file: " + filename);
            ftpClient.logout();
        }
        catch(Exception ex)
        {
            // Every failure, including the TransportExceptions thrown above, is wrapped again with
            // the same site-and-file message, keeping the original as its cause.
            status = "FTP process failed, Site:" + address + " file:"
                    + inputFileName;
            throw new TransportException(status, ex);
        }
        finally
        {
            if (ftpClient.isConnected())
            {
                try
                {
                    ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    // do nothing
                }
            }
            
            try 
            {
                if (fileInputStream != null)
                {
                    fileInputStream.close();
                }
            }
            catch (IOException e) 
            {
                // do nothing
            }
        }
    }

    /**
     * For a/b/c.xml the loop handles a and then b and skips the last element, which is the file
     * name. Each step goes down one level, so the working directory ends at the target folder.
     */
    private void makeUploadDirs(FTPClient ftpClient, String remoteFileName) throws TransportException
    {
        String[] dirs = remoteFileName.split("/");

        // Go through the dirs and create the non-existing dirs.
        for(int i=0; i < dirs.length-1;i++)
        {
            try
            {
                // Errors here are ignored because the directory may already exist; the following
                // changeWorkingDirectory decides success.
                ftpClient.makeDirectory(dirs[i]); // Try to create it.
            }catch(Exception e){}
            
            try
            {
                // A refused change of directory stops the upload, and the exception carries the
                // server's reply text.
                if (!ftpClient.changeWorkingDirectory(dirs[i]))
                    throw new IOException(ftpClient.getReplyString());
            }catch(Exception e)
            {
                throw new TransportException("FTP Failed to change dir to: " +dirs[i]+ " path (" +
                        Arrays.toString(dirs) + ") Site:" + address + " remoteFileName:" + remoteFileName, e);
            }
        }
    }
    
    /**
     * Returns the text after the last separator, trying the platform separator, then slash, then
     * backslash; a name with none comes back whole, and a/b/c.xml gives c.xml.
     */
    private String getFileName(String fullFilename)
    {
        int index = fullFilename.lastIndexOf(File.separatorChar);
        if (index == -1)
        {
            index = fullFilename.lastIndexOf("/");
        }
        if (index == -1)
        {
            index = fullFilename.lastIndexOf("\\");
        }
        String filename = fullFilename;
        if (index != -1) filename = fullFilename.substring(index + 1);
        return filename;
    }

    public String getStatus()
    {
        return status;
    }
}
