/*
 * Reads the SMB share list of an Isilon cluster and records one share per output section, keyed by
 * its path, with its name and description. build runs the list command and passes the output to
 * parseSmbShares, which picks the section format from the cluster's version, so that version must
 * be known before parsing.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSMBShare;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

public class IsilonSMBShareBuilder extends IsilonBaseBuilder {
    
    /**
     * Header that precedes the first share in pre-v7 output; everything before it is skipped.
     */
    private static final Pattern smbStartPattern = Pattern.compile("SMB Shares:");
        
    /**
     * Constructor
     * 
     * @param client
     * @param isilonConfiguration 
     */
    public IsilonSMBShareBuilder(
          SSHClient client,
          IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }

    @Override
    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException {
        IsilonCLIReader reader = IsilonCommand.execute(IsilonCommand.Command.ISI_LIST_SMB_SHARES, getClient(),
                getIsilonConfiguration());
        parseSmbShares(reader, cluster);
    }
    
    static public void parseSmbShares(IsilonCLIReader reader, IsilonCluster cluster) 
            throws IOException, DataSourceErrorException {
        // From v7 on, sections are separated by a line of 80 dashes and labelled Share Name and
        // Description; older output uses sections ended by an empty line and labelled Name and
        // Comment.
        if (cluster.isV7orGreater()) {
            while (true) {
                Map<String, String> props = reader.parseSectionToPattern(Pattern.compile("--------------------------------------------------------------------------------"));
                // The first section that yields no properties ends the loop, so any sections after
                // it are not read.
                if (props.isEmpty()) {
                    break;
                }

                // The share is added before its name and comment are set; a missing label leaves
                // that value null from the map.
                IsilonSMBShare smbShare = cluster.createSMBShare(props.get("Path"));
                cluster.getSMBShares().add(smbShare);
                smbShare.setName(props.get("Share Name"));
                smbShare.setComment(props.get("Description"));
            }
        } else {
            // Skip other text
            reader.fastForwardToLine(smbStartPattern);

            // Pre-v7 parsing starts after the SMB Shares: header, and the same empty-map rule ends
            // this loop.
            while (true) {
                Map<String, String> props = reader.parseSectionToEmptyLine();
                if (props.isEmpty()) {
                    break;
                }

                IsilonSMBShare smbShare = cluster.createSMBShare(props.get("Path"));
                cluster.getSMBShares().add(smbShare);
                smbShare.setName(props.get("Name"));
                smbShare.setComment(props.get("Comment"));
            }
        }
    }
}
