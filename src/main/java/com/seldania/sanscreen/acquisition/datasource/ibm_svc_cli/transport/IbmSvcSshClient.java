package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.Utils;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.config.IbmSvcCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.InputSource;
import com.seldania.sanscreen.acquisition.util.stream.LineReader;
import com.seldania.sanscreen.acquisition.util.stream.ssh.PromptDetector;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshClientInteractive;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshConfig;
import com.seldania.util.Capacity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * this class represents a client communicating with an IBM SVC CLI using the SSH protocol.
 */
public class IbmSvcSshClient extends SshClientInteractive
{
    /**
     * Each form is listed both with and without a trailing space. Any one match counts as the
     * prompt, so the order does not matter.
     */
    private static final String[] PROMPT_SUFFIXES = new String[] { "$ ", "# ", "% ", "> ", ": ", "$", "#", "%", ">", ":" };
    private static final PromptDetector LOGIN_PROMPT_DETECTOR = line -> {
        for (String suffix : PROMPT_SUFFIXES)
        {
            if (line.partialEndsWith(suffix))
            {
                return true;
            }
        }
        return false;
    };

    public IbmSvcSshClient(IbmSvcCliFoundationPackage foundationPackage) throws DataSourceErrorException
    {
        // The host argument and the SshConfig both take the IP from the same foundation
        // configuration.
        super(foundationPackage, foundationPackage.getPackageName(), foundationPackage.getConfiguration().getIP(),
                createSshConfig(foundationPackage.getConfiguration()));
        setLoginPromptDetector(LOGIN_PROMPT_DETECTOR);        
    }

    private static SshConfig createSshConfig(IbmSvcCliFoundationConfiguration config)
    {
        // One timeout value governs both the login wait and the prompt wait.
        return new SshConfig.Builder().setHost(config.getIP()).setUser(config.getUser()).setPassword(config.getPassword())
                .setLoginTimeoutMs(config.getTimeoutMs()).setPromptTimeoutMs(config.getTimeoutMs()).setCharset(StandardCharsets.UTF_8).build();
    }
    
    /**
     * Executes the command and returns its whole stdout; throws with the joined stderr lines when the command fails.
     * @param command
     * @return output from the command
     * @throws DataSourceErrorException
     */
    public InputSource executeCommandWithoutParsing(String command) throws DataSourceErrorException
    {
        ExecResult commandResult = super.executeCommand(command);
	            // Success needs exit status 0 and no stderr output. Any stderr output counts as
	            // failure, even when the exit status is 0.
	            if (commandResult.getExitStatus() == 0 && commandResult.getErrSize() <=0L)
	            {
	                try (LineReader reader = createOutReader(commandResult))
	                {
	                    // Check whether the command was not run on the configuration node.
	                    String logMessage;
	                    // Only the first stdout line is checked for the code, case-insensitively.
	                    // When it matches, a CONFIGURATION error is thrown instead of returning
	                    // the output.
	                    if ((logMessage = reader.readLine()) != null)
	                    {
	                        if (logMessage.toUpperCase().contains("CMMVC5732E"))
	                        {
	                            String targetIP = this.getConfig().getHost();
	                            String messageTitle = "The command cannot be initiated because it was not run on the configuration node.";
	                            EnhancedErrorDetail eed = new EnhancedErrorDetail("notConfigurationNodeIP.html", targetIP, messageTitle);
	                            eed.addParam("IP", targetIP);
	                            eed.addParam("command", command);
	                            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.CONFIGURATION,
	                                    logMessage, eed, new Throwable(logMessage));
	                        }
	                    }
	                }	                
	                return commandResult.getOut();
	            }	            
	        
	    	
	    	// Get the error message and store it there and throw an exception.
	        List<String> error = new ArrayList<>();
	        // Reached on a non-zero exit status or non-empty stderr. The message is the stderr
	        // lines joined with the platform line separator, so an empty stderr gives an empty
	        // message.
	        try (LineReader stderr = createReader(commandResult.getErr()))
	        {           	
	            String line;
	            while ((line = stderr.readLine()) != null)
	            {
	                error.add(line);
	            }
	        }
	        String message =StringUtils.join(error, System.lineSeparator());
        
        throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
    }
    
    /**
     * Executes the command provided in the list form (-delim !) and returns map to each object
     * @param command
     * @return Map for each object with key value pair
     * @throws DataSourceErrorException
     */
    public List<Map<String, String>> executeCommandWithParsingSummary(String command) throws DataSourceErrorException
    {
        InputSource  output = executeCommandWithoutParsing(command);
        List<Map<String, String>> result =new ArrayList<>();
        
        // The first non-blank line holds the headers, and each later line becomes one map keyed by
        // them. Output with only a header line yields an empty list.
        String[] headers = null;
        try (LineReader reader = createReader(output))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (StringUtils.isEmpty(line))
                {
                    continue;
                }
                if (headers == null)
                {
                    // The first line is the header.
                    headers = StringUtils.splitByWholeSeparatorPreserveAllTokens(line, "!");
                }
                else
                {
                    // Empty tokens are kept, so "a!!c" gives three fields and the columns stay
                    // aligned with the headers.
                    String[] elements = StringUtils.splitByWholeSeparatorPreserveAllTokens(line, "!");
                    Map<String, String> entry = new HashMap<String, String>();
                    // Missing trailing fields map to "", and fields beyond the header count are
                    // dropped. With duplicate header names, the later column wins.
                    for (int i = 0; i < headers.length; i++)
                    {
                        entry.put(headers[i], (i < elements.length) ? elements[i] : "");
                    }
                    result.add(entry);
                }
            }
        }
        return result;
    }

    
    /**
     * Executes the command provided in the list form (-delim !) along with detail argument, will have single block output
     * returns configuration object containing all keys and values from the single output block.
     *  
     * @param command
     * @return ConfigurationObject containing valid key and values for properties of that command
     * @throws DataSourceErrorException
     */
   public ConfigurationObject executeCommandWithParsingDetail(String command) throws DataSourceErrorException
   {
       // Never empty, because the first object is added before any line is read. Only the first
       // block is returned.
       return executeCommandWithParsingBlockDetail(command).get(0);
   }
   
   
   /**
    * Executes the command provided in the list form (-delim !) along with detail argument, will have list of block output
    * delimited by empty line. Returns list of configuration object containing all keys and values from each block delimited by empty line.
    * 
    * @param command
    * @return List of ConfigurationObject containing valid key and values for properties of that command
    * @throws DataSourceErrorException
    */
  public List<ConfigurationObject> executeCommandWithParsingBlockDetail(String command) throws DataSourceErrorException
  {
      InputSource  output = executeCommandWithoutParsing(command);      
      List<ConfigurationObject> configurationObjects = new ArrayList<>();
      ConfigurationObject configurationObject = new ConfigurationObject(command);
      // Added before reading, so the result always has at least one object. Each blank line starts
      // a new object, so consecutive or trailing blank lines produce empty objects.
      configurationObjects.add(configurationObject);
      try (LineReader reader = createReader(output))
      {
          String line;
          while ((line = reader.readLine()) != null)
          {
              line = line.trim();
              if (StringUtils.isEmpty(line))
              {
                  configurationObject =new ConfigurationObject(command);
                  configurationObjects.add(configurationObject);
                  continue;
              }
              String[] elements = StringUtils.splitByWholeSeparatorPreserveAllTokens(line, "!");
              String columnValue ="";
              // Only "key!value" lines keep their value. A line with no delimiter, or with more
              // than one, is stored under its first token with an empty value.
              if (elements.length == 2  )
              {
                  // Non-empty values whose key ends in "capacity" are stored as a plain byte
                  // count.
                  if (elements[0].endsWith("capacity")  && !StringUtils.isEmpty(elements[1]))
                  {
                      // Update it in byte
                      Capacity capacityInByte = Utils.getCapacityInByte(elements[1]);
                      columnValue = String.valueOf(capacityInByte.value(Capacity.Unit.BYTE));
                  }
                  else
                  {

                      columnValue = elements[1];
                  }
                  
              }
              else
              {
                  columnValue ="";
              }
              configurationObject.addPropertyValue(elements[0],columnValue );
          }
      }
      return configurationObjects;
  }

}
