/*
 * Fetches an SVC configuration backup over SSH and parses it into the model root. It then adds FC
 * port WWPNs taken from lsportfc output. buildRoot calls retrieveSvcBackUpConfiguration, which
 * logs in and runs the backup command, then stores the XML as a recording file (downloaded from
 * the device, or copied from the sample in simulation). When defects are found it parses a
 * repaired copy, and it also runs the port listing command; each result comes back per Command as
 * a ReaderAndException. SAX events from the backup go to handler methods inherited from
 * RootBuilderBase. buildFcPorts relies on the cluster and nodes that this parse created. The
 * corrected file's name is kept in an instance field, so deleteCorrectedSvcBackupFile removes the
 * copy from the most recent run.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.config.IbmSvcCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPN;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.DefaultRecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactory;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;
import com.seldania.sanscreen.acquisition.util.common.BadXmlFilterReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IbmSvcCliRootBuilder extends RootBuilderBase
{
    private final static Logger logger = Logger.getLogger(IbmSvcCliRootBuilder.class);
    
    /**
     * Static and shared by every instance; getSubBuilders exposes it keyed by element name, with
     * "object" mapped to the ConfigObjectBuilder factory.
     */
    private static final Map<String, ConfigObjectBuilderFactory> subBuilders = new HashMap<>();
    static
    {
        subBuilders.put("object", new ConfigObjectBuilder.ConfigObjectFactory());
    }

    private final IbmSvcCliFoundationPackage ibmSvcFoundation;
    private final IbmSvcCliFoundationConfiguration config;
    /**
     * One parser per builder instance; a SAXParser is not safe for concurrent use, so one builder
     * must not run two parses at once.
     */
    private final SAXParser parser;

    /**
     * Set by preprocessSvcBackFile on every retrieval, whether or not a defect is found; stays
     * null until a retrieval has run.
     */
    private String correctedSvcBackupFileName = null;
    /**
     * Reused by isDefectLine to test single property lines for well-formedness.
     */
    private final SAXBuilder saxBuilder = new SAXBuilder();
    public IbmSvcCliRootBuilder(IbmSvcCliFoundationPackage ibmSvcFoundation, IbmSvcRoot modelRoot)
    {
        super(modelRoot, "xml");
        this.ibmSvcFoundation = ibmSvcFoundation;
        this.config = ibmSvcFoundation.getConfiguration();
        try{
            // A failure here is a parser configuration problem, not bad device data, so the
            // constructor reports it as an unchecked IllegalStateException.
            this.parser = (SAXParserFactory.newInstance()).newSAXParser();
        }
        catch(ParserConfigurationException | SAXException e){
            throw new IllegalStateException("Failed to create XML parser", e);
        }
    }
    
    @Override
    public void startConfigElement(String elementName, Attributes atts) throws DataSourceErrorException
    {
        // Call the base method
        super.startConfigElement(elementName, atts);
    }
    
    @Override
    public Map<String, ConfigObjectBuilderFactory> getSubBuilders()
    {
        return subBuilders;
    }

    /**
     * Fails before parsing if the backup result is missing or carries an exception. FC ports are
     * built only after the parse, because buildFcPorts looks up the cluster and nodes that the
     * parse put into the model.
     */
    public void buildRoot(String ip) throws SchemaException, FrameworkException, DataSourceErrorException
    {
        Map<Command, ReaderAndException> allCommandsRunResult = retrieveSvcBackUpConfiguration(ip); // essentially start "svcconfig backup" and lsportfc command
        ReaderAndException  readerAndException = allCommandsRunResult.get(Command.BACKUP_COMMAND);
        if(readerAndException == null){
            throw DataSourceErrorException.createWithoutEnhanced(
                    DataSourceErrorType.INTERNAL_ERROR,
                    "failed to get back up file",
                    null);
        }
        else if(readerAndException.getException() != null){
            throw readerAndException.getException();
        }
        Reader backupFile = allCommandsRunResult.get(Command.BACKUP_COMMAND).getReader();
        try
        {
            // The file is read through BadXmlFilterReader, and this object receives the SAX events
            // as the handler.
            InputSource is = new InputSource(new BadXmlFilterReader(backupFile));
            this.parser.parse(is, this);
        }
        catch(SAXException e)
        {
            throw new DataSourceErrorException(
            		DataSourceErrorType.INTERNAL_ERROR, "parsing problem in ip:"+ip, "parsing problem in ip:"+ip, e);
        }
        catch(IOException e)
        {
            throw new DataSourceErrorException(
            		DataSourceErrorType.INTERNAL_ERROR, "could not find file for ip:"+ip, "could not find file for ip:"+ip, e);
        }
        finally {
            // Closed in finally so the file handle is released even when parsing fails; a close
            // error is swallowed so it cannot hide the parse exception.
            if(backupFile !=null){
                try {backupFile.close();} catch (IOException ignore) {}
            }
        }
        // The entry is null when an lsportfc failure was tolerated in simulation; buildFcPorts
        // then returns without adding ports.
        buildFcPorts(allCommandsRunResult.get(Command.LSPORTFC_COMMAND));
    }
    /**
     * Adds one storage WWPN per lsportfc line to the node whose ID matches, leaving WWPNs already
     * on the node untouched.
     */
    private void buildFcPorts(ReaderAndException readerAndException) throws DataSourceErrorException{
        if(readerAndException == null){
            return;
        }
        IbmSvcCluster ibmSvcCluster = getModelRoot().getDefaultLocalCluster();
        // A cluster whose code level compares below 7.1 gets no ports. This check runs before the
        // exception check, so an lsportfc failure on such a cluster is ignored.
        if(VersionComparator.compareVersions(ibmSvcCluster.getMicroCodeVersion(), "7.1") < 0){
            // do not build FC Ports for old version
            return;
        }
        if(readerAndException.getException() != null){
            throw readerAndException.getException();
        }
        BufferedReader br = new BufferedReader(readerAndException.getReader());
        // Nodes are indexed by node ID once, so each output line needs only one map lookup.
        Map<String, IbmSvcNode> nodeIdToNode = new HashMap<>();
        for(IbmSvcNode svcNode : ibmSvcCluster.getIbmSvcNodes().values()){
            nodeIdToNode.put(svcNode.getKey().getNodeID(), svcNode);
        }
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // split by :
                String[] parts = line.split(":");
                // Fields are positional: index 5 holds the node ID, 7 the WWPN and 9 the port
                // type, so each line is expected to carry at least ten colon-separated fields.
                IbmSvcNode svcNode = nodeIdToNode.get(parts[5]);// node_id
                // A port on a node missing from the model is logged and skipped rather than
                // failing the whole run.
                if(svcNode == null){
                    logger.warn("Cannot find node with Id "+ parts[5]);
                    continue;
                }
                String portWWPN;
                try {
                    // The WWPN is normalised so the lookup key matches keys built elsewhere. A
                    // malformed value aborts the port build as unexpected device data.
                    portWWPN = WwnUtil.formatWWN(parts[7]);// WWPN
                }
                catch(WwnUtil.InvalidWWNException ex){
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(), ex.getMessage(), ex);
                }
                IbmSvcStorageWWPN ibmSvcStorageWWPN = svcNode.getIbmSvcStorageWWPNs().get(
                        new IbmSvcStorageWWPN.Key(svcNode.getKey(), portWWPN));
                // Only creates the WWPN when the node lacks it, so duplicate lines for the same
                // node and WWPN add a single port.
                if(ibmSvcStorageWWPN == null) {
                    ibmSvcStorageWWPN = ibmSvcCluster.createIbmSvcStorageWWPN(svcNode, portWWPN, parts[9]);// type = parts[9]
                    svcNode.getIbmSvcStorageWWPNs().add(ibmSvcStorageWWPN);
                }
            }
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), e.getMessage());
        }
        finally {
            try {
                br.close();
            } catch (IOException ignore) {}
        }
    }
    /**
     * Always logs out in finally once the client exists. The returned map always holds a backup
     * entry. It holds an lsportfc entry unless that command's failure was tolerated in simulation.
     */
    private Map<Command, ReaderAndException> retrieveSvcBackUpConfiguration(String ip) throws DataSourceErrorException, FrameworkException
    {
        // Create an SSH client factory
        SSHClientFactory sshClientFactory = new SSHClientFactoryJSCH();

        SSHClient sshClient = null;
        Map<Command, ReaderAndException> allCommandsRunResult = new HashMap<>();
        try
        {
            // Create the SSH client
            sshClient = new RecordingSSHClient(
                    this.ibmSvcFoundation.getLogPrefix(),
                    sshClientFactory,
                    new DefaultRecordingStreamsProvider(ibmSvcFoundation),
                    this.ibmSvcFoundation.isSimulating(),
                    ibmSvcFoundation.getConfiguration().getAttempts());

            // Get file name according to the IP address
            String svcBackupFileName = RecordingSample.formatFileName(
                    ServiceManager.getInstance().getLogsManager().getDataSourceSampleLogDirectory(this.ibmSvcFoundation),
                    this.config,
                    DataSourceOutputFileType.recording,
                    ip,
                    "xml");
            try {
                // Connects on fixed port 22 with the configured credentials and timeout.
                sshClient.login(
                        config.getUser(),
                        config.getPassword(),
                        ip,
                        22/*port*/,
                        config.getTimeoutMs());
            } catch (DataSourceErrorException ex) {
                // In simulation, an INITIALIZING login failure is tolerated so a recorded sample
                // can be replayed without a reachable device; any other failure propagates.
                if ((!this.ibmSvcFoundation.isSimulating()) || (ex.getType() != DataSourceErrorType.INITIALIZING)) {
                    throw ex;
                }
            }
            try {
                CommandResult result = sshClient.execute(Command.BACKUP_COMMAND.getCommand(), config.getTimeoutMs());
                // A non-zero exit fails the run. The superuser error text is singled out so the
                // message names the account that lacks privilege.
                if (result.getExitCode() != 0) {
                    String msg;
                    if (result.getErrOutput().contains("CMMVC6202E This command can only be run by the superuser")) {
                        msg = "Credential account " + this.ibmSvcFoundation.getConfiguration().getUser()
                                + " does not have enough privilige to run '" + Command.BACKUP_COMMAND.getCommand() + "': " + result.getErrOutput();
                    } else {
                        msg = "failed to run command '" + Command.BACKUP_COMMAND.getCommand() + "': " + result.getErrOutput();
                    }
                    throw DataSourceErrorException.createWithoutEnhanced(
                            DataSourceErrorType.EXECUTING_EXTERNAL_RECORDING_UTILITY,
                            msg,
                            msg);
                }
            } catch (DataSourceErrorException ex) {
                // In simulation, a failure to replay the backup command is tolerated, because the
                // XML then comes from the sample stream below.
                if ((!this.ibmSvcFoundation.isSimulating()) ||
                        (!ex.getMessage().startsWith("Failed to simulate execution of the command:svcconfig backup -quiet"))) {
                    throw ex;
                }
            }
            // Both branches leave the XML in svcBackupFileName, so the steps after this do not
            // depend on the mode.
            if(this.ibmSvcFoundation.isSimulating()){
                 DSInputStream simulationStream = config.getCurrentSimulationSample().getStreamByDescription(
                         DataSourceOutputFileType.recording,
                         "SVC-BACKUP",
                         ip);
                 copyInputStreamToFile(simulationStream,svcBackupFileName);
            } else{
                //Download the XML file
                sshClient.copyFileUsingSCP("/tmp/svc.config.backup.xml", svcBackupFileName);
            }
            
            // Registered under "SVC-BACKUP" and the IP, the same description and key the
            // simulation branch looks up, so a later replay finds this file.
            ibmSvcFoundation.getRecordingSample().addRecordingFileWithDescritpion(
                    svcBackupFileName,
                    "SVC-BACKUP",
                    ip);
            // The reader opens the corrected copy only when a defect was found, and the raw
            // recording otherwise; buildRoot closes it.
            boolean hasDefect = preprocessSvcBackFile(svcBackupFileName, ip);
            allCommandsRunResult.put(Command.BACKUP_COMMAND,
                    new ReaderAndException(new FileReader(hasDefect? correctedSvcBackupFileName:svcBackupFileName)));
            try {
                // A non-zero exit is stored inside the ReaderAndException rather than thrown, so
                // the backup result is still returned and buildFcPorts decides whether the failure
                // matters.
                CommandResult commandResult = sshClient.execute(Command.LSPORTFC_COMMAND.getCommand(), config.getTimeoutMs());
                DataSourceErrorException exception = null;
                if (commandResult.getExitCode() != 0) {
                    String msg = "failed to run command '" + Command.LSPORTFC_COMMAND.getCommand() + "': " + commandResult.getErrOutput();
                    exception = DataSourceErrorException.createWithoutEnhanced(
                            DataSourceErrorType.EXECUTING_EXTERNAL_RECORDING_UTILITY,
                            msg,
                            msg);
                }
                allCommandsRunResult.put(Command.LSPORTFC_COMMAND,
                        new ReaderAndException(new StringReader(commandResult.getOutput()), exception));
            } catch (DataSourceErrorException ex) {
                // In simulation, a failed replay of lsportfc leaves no entry in the map, so no
                // ports are built.
                if ((!this.ibmSvcFoundation.isSimulating()) ||
                        (!ex.getMessage().startsWith("Failed to simulate execution"))) {
                    throw ex;
                }
            }
            return allCommandsRunResult;
        }
        catch(IOException e){
            // I/O failures from copying, recording or opening the file become INTERNAL_ERROR with
            // the cause attached.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), null, e);
        } finally {
            if(sshClient != null)
                sshClient.logout();
        }
    }
    
    /**
     * Copies the backup line by line into the corrected file, dropping or patching lines the SAX
     * parse would reject, and returns whether any defect was seen. The corrected file is written
     * even when the result is false. Every input line still produces a line break, so line numbers
     * in the two files stay aligned, except after a stop at trailing content.
     */
    private boolean preprocessSvcBackFile(String svcBackupFileName, String ip) throws DataSourceErrorException{
        correctedSvcBackupFileName = RecordingSample.formatFileName(
                ServiceManager.getInstance().getLogsManager().getLogDirectory(), 
                this.config, 
                DataSourceOutputFileType.recording, 
                ip, 
                "corrected.xml");
        boolean foundDefect = false;
        // The flags carry state across lines: whether "</xml >" was seen, whether any object
        // opener was seen yet, and whether the last object tag was an opener or a closer.
        boolean foundXmlClosingTag = false;
        boolean firstTimeProcessObjectOpenTag = true;
        boolean foundObjectOpenTag = false;
        boolean foundObjectClosingTag = false;
        int lineNumber = 1;
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(svcBackupFileName)));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(correctedSvcBackupFileName)))
        ) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmedLine = line.trim();
                // Any non-blank line after "</xml >" counts as a defect and stops the copy, so the
                // trailing content never reaches the corrected file.
                if(foundXmlClosingTag && trimmedLine.length() > 0) {
                    //may have a defect. </xml> is followed by another line
                    foundDefect = true;
                    break;//no more process for svcconfig backup
                }
                else if(trimmedLine.startsWith("<property") &&
                        isDefectLine(line)){
                    logger.warn("Invalid XML format on line " + lineNumber + " -- [" + line + "]");
                    foundDefect = true;
                }
                else if(trimmedLine.startsWith("<object")) {
                    // Two object openers with no closer between them get a "</object >" inserted
                    // before the second one, so the nesting stays balanced.
                    if(!firstTimeProcessObjectOpenTag && !foundObjectClosingTag){
                        // For the case like
                        // <object type="redundantiscsiserviceipcandidate" iogrp_id="0" ip_id="3">
                        //    <object type="redundantiscsiserviceipcandidate" iogrp_id="0" ip_id="3">
                        //	    <property name="id" value="3"/>
                        logger.warn("Invalid XML format on line " + lineNumber + " -- [" + line + "]. Closing </object> is missing");
                        foundDefect = true;
                        writer.write("</object >");
                    }
                    if(firstTimeProcessObjectOpenTag){
                        firstTimeProcessObjectOpenTag = false;
                    }
                    foundObjectOpenTag = true;
                    foundObjectClosingTag = false;
                    // Object tags are written trimmed, unlike the lines copied as-is in the final
                    // branch.
                    writer.write(trimmedLine);
                }
                else if(trimmedLine.startsWith("</object")) {
                    // A closer with no pending opener is dropped. The flags reset either way, so a
                    // second closer right after another closer is also dropped.
                    if(!foundObjectOpenTag){
                        logger.warn("Invalid XML format on line " + lineNumber + " -- [" + line + "]. No corresponding open tag <object>.");
                        foundDefect = true;
                    }
                    else{
                        writer.write(trimmedLine);
                    }
                    foundObjectOpenTag = false;
                    foundObjectClosingTag = true;
                }
                else if(trimmedLine.equals("<!--")) {
                    // A line holding only "<!--" would open a comment that never ends, so it is
                    // dropped.
                    logger.warn("Invalid XML format on line " + lineNumber + " -- [" + line + "]. The line contains open comment only.");
                    foundDefect = true;
                }
                else {
                    //Process </xml>
                    if ("</xml >".equals(trimmedLine)) {
                        foundXmlClosingTag = true;
                    }

                    //Special case: self closing tag without opening tag. It cannot be parsed by xml parser.
                    if(line.contains("/>") && !line.contains("<")){
                        //line is like 			access="">
                        logger.warn("Invalid XML format on line " + lineNumber + " -- [" + line + "]");
                        foundDefect = true;
                    }
                    else {
                        writer.write(line);
                    }
                }
                writer.newLine();
                ++lineNumber;
            }
            writer.flush();
        }
        catch(IOException ex){
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, ex.getMessage(), null, ex);
        }
        // True when any line was dropped or patched, or when trailing content was found.
        return foundDefect;
    }
    
    /**
     * Removes the corrected copy made by the latest preprocessing, ignoring the delete result. If
     * no retrieval has run, the null name makes new File throw, and that surfaces as
     * INTERNAL_ERROR.
     */
    public void deleteCorrectedSvcBackupFile() throws DataSourceErrorException
    {
        try{
            File file = new File(correctedSvcBackupFileName);
            file.delete();
        }
        catch(Exception e){
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), null, e);
        }
    }
    
    private boolean isDefectLine(String line) throws DataSourceErrorException{
        try {
            // Parses the line as a standalone XML document. A complete self-closing property
            // element parses cleanly, while a split tag or a stray character raises JDOMException
            // and marks the line defective.
            saxBuilder.build(new StringReader(line));
        }catch(JDOMException e){
            return true;
        } catch (IOException e) {
            throw new DataSourceErrorException(
                    DataSourceErrorType.INTERNAL_ERROR,
                    "Cannot parse line " + line,
                    "Cannot parse line " + line, e);
        }
        return false;
    }
    /**
     * Copies in 128 KiB chunks and stops at the first read returning zero or less. The caller
     * keeps the input stream, which is not closed here.
     */
    private static void copyInputStreamToFile(InputStream is, String fileName) throws IOException
    {
        byte[] buf = new byte[128 * 1024];
        try (FileOutputStream fos = new FileOutputStream(fileName))
        {
            int r;
            do
            {
                r = is.read(buf);
                if (r > 0)
                {
                    fos.write(buf, 0, r);
                }
            } while (r > 0);
        }
    }
}
