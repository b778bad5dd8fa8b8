/*
 * Captures the CLI's top-level help and then the help of each subcommand it lists. The top-level
 * output is scanned line by line with COMMAND_PATTERN. Each captured name is fed back into
 * DEBUG_ISI_HELP with errors ignored, and those outputs are not parsed.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IsilonHelpBuilder extends IsilonBaseBuilder {
    private static final Logger logger = Logger.getLogger(IsilonHelpBuilder.class);

    // Matches help lines such as: "isi list nodes                   List all nodes in the cluster."
    private static final Pattern COMMAND_PATTERN = Pattern.compile("\\s+isi ([a-z]+)(.+)?");

    public IsilonHelpBuilder(SSHClient client, IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }

    public void build() {
        try {
            // The empty argument is the top-level call; later calls pass a captured command name
            // in its place.
            IsilonCLIReader reader = IsilonCommand.execute(IsilonCommand.Command.DEBUG_ISI_HELP, getClient(), getIsilonConfiguration(), "");
            Pattern[] commandPatterns = {COMMAND_PATTERN};
            while (true) {
                reader.skip(1L);
                IsilonCLIReader.Match commandMatch = reader.returnGroupsFromMatchedPatterns(commandPatterns);
                // Main loop completes when they stop outputting command names, then end the help loop
                if (commandMatch == null) {
                    break;
                }
                if (commandMatch.getPatternMatched() != null) {
                    // Only the first word after 'isi' is captured, e.g. 'list' from the example
                    // above, and names are not deduplicated, so several lines sharing that word
                    // each run the same help call again.
                    String command = commandMatch.getGroupsReturned()[0];
                    // Call help for the matched 'isi <command>'
                    IsilonCommand.executeIgnoreErrors(IsilonCommand.Command.DEBUG_ISI_HELP, getClient(), getIsilonConfiguration(), command);
                }

            }
        } catch (DataSourceErrorException | IOException ex) {
            // A failure in the top-level call or while reading ends the scan without throwing.
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse [isi]", ex);
        }
    }
}
