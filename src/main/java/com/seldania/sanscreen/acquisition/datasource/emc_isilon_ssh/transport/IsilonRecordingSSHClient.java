/*
 * Replays recorded SSH sessions for the Isilon data source. When recording data is loaded, it
 * takes the first input stream from the streams provider whose file name contains a part built
 * from the connection's user, host and port. It parses that stream as XML through
 * IsilonRecordingFilter and fills the inherited command map with one ExecutionResult per COMMAND
 * element, keyed by its REQUEST text. A missing recording or a parse failure becomes an
 * INITIALIZING DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.ssh.client.impl.ExecutionResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Overrides only how recordings are loaded; construction passes every argument unchanged to the
 * recording client.
 */
public class IsilonRecordingSSHClient extends RecordingSSHClient {

    public IsilonRecordingSSHClient(String logPrefix, SSHClientFactory clientFactory,
            RecordingStreamsProvider streamsProvider, boolean isSimulating, int dumpErrorMessagesCount) throws DataSourceErrorException {
        super(logPrefix, clientFactory, streamsProvider, isSimulating, dumpErrorMessagesCount);
    }

    @Override
    protected void loadRecordingData(String user, String host, int port) throws DataSourceErrorException {
        List<DSInputStream> streams = getStreamsProvider().getInputStreams();

        // The name part depends on user, host and port, so a provider holding recordings for
        // several endpoints yields the one for this connection; when several names match, the
        // first in list order wins.
        String customPart = createCustomRecordingFileNamePart(user, host, port);
        DSInputStream inputStream = null;
        for (DSInputStream stream : streams) {
            if (stream.getFileName().contains(customPart)) {
                inputStream = stream;
                break;
            }
        }
        
        // With no matching file nothing could be replayed, so initialization fails here rather
        // than going on with an empty command map.
        if (inputStream == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Failed to find recording", (String) null);
        }
        
        SAXBuilder documentBuilder = new SAXBuilder();
        // Do not resolve external entities or DTDs from the recording
        documentBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            // The stream is decoded as UTF-8, and IsilonRecordingFilter sits between that reader
            // and the parser, so the parser sees the filtered characters rather than the raw file.
            Document xmlRecording = documentBuilder.build( new IsilonRecordingFilter(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8)));
            Element rootElement = xmlRecording.getRootElement();
    
            List<Element> commands = rootElement.getChildren("COMMAND");
    
            // Each COMMAND needs a REQUEST child and a RESPONSE child with a numeric exitCode
            // attribute plus STANDART_OUT and ERROR children. A missing child or a non-numeric
            // exitCode raises a runtime exception, which neither catch below handles.
            for (Element commandElement : commands) {
                Element requestElement = commandElement.getChild("REQUEST");
                String request = requestElement.getText();
    
                Element responseElement = commandElement.getChild("RESPONSE");
                int exitCode = Integer.parseInt(responseElement.getAttributeValue("exitCode"));
    
                Element outputElement = responseElement.getChild("STANDART_OUT");
                String commandOutput  = outputElement.getText();
    
                Element errElement   = responseElement.getChild("ERROR");
                String  errOutput    = errElement.getText();
    
                // Output, error text and exit code are stored together, so a replayed request can
                // reproduce all three.
                getCommandMap().put(request, new ExecutionResult(commandOutput, errOutput, exitCode));
            }
        } catch (JDOMException e) {
            // XML and I/O failures both map to the same INITIALIZING error, and the cause stays
            // attached.
            throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Failed to parse recording", null, e);
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Failed to parse recording", null, e);
        }
    }

}
