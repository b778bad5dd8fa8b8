/*
 * Runs the CLI command "debug seqid show -name" for one vserver through SystemCliBuilder, then
 * scans its stored output for the vserver's sequence id. The id it finds is recorded both ways in
 * the parent cluster's vserver maps: name to id and id to name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCliOutput;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Obtain seqid info for a given vserver
 */
public class VServerSeqIdBuilder extends SystemCliBuilder {

    /**
     * Whole-line match; for a line such as "virtual.servers   12   x" group 1 captures 12, and the
     * dot matches any single character.
     */
    static final Pattern VSID_PATTERN = Pattern.compile("^virtual.servers\\s+(\\d+)\\s+\\S+.*");
    static final String CMD_FORMAT = "debug seqid show -name %s";

    final String vServer;

    VServerSeqIdBuilder(ZapiCluster parent, ZapiClient client, String vServer) {
        super(parent, client,
                String.format(CMD_FORMAT, vServer));
        this.vServer = vServer;
    }

    @Override
    void build() throws DataSourceErrorException {
        // The base build has to run first, because its output is looked up under cliCommand just
        // below.
        super.build();
        ZapiCliOutput cliOutput = parent.getCliOutputs().get(cliCommand);
        if (cliOutput == null) {
            return;
        }
        String stdout = cliOutput.getCliOutput();
        // With no output text there is no id to record, and both maps stay unchanged.
        if (StringUtils.isEmpty(stdout)) {
            return;
        }
        Matcher idMatcher;
        // Splits on any run of line breaks, so blank lines are skipped.
        String[] lines = stdout.split("\\R+");
        for (String line : lines) {
            idMatcher = VSID_PATTERN.matcher(line);
            if (idMatcher.matches()) {
                String vServerSeqId = idMatcher.group(1);
                parent.getVServers().putVServerNameToId(this.vServer, vServerSeqId);
                parent.getVServers().putVServerIdToName(vServerSeqId, this.vServer);
                // Only the first matching line is used.
                break;
            }
        }
    }
}
