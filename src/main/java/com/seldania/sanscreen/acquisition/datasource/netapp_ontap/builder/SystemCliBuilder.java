package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCliOutput;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * SystemCliBuilder
 * Generic Builder to use system-cli to download CLI information
 *
 */
public class SystemCliBuilder extends ZapiIterBase<ZapiCluster> {

    public static final String SYSTEM_CLI = "system-cli";
    // A very few commands require special privilege
    static final String DIAGNOSTIC = "diagnostic";
    static final String SET_PRIV_DIAGNOSTIC = "set -privilege diagnostic";
    // Parsing error text strings from ONTAP
    static final String INSUFF_PRIV = "Insufficient privileges:";

    final String cliCommand;

    /**
     * With no privilege given, commands run at diagnostic level.
     */
    SystemCliBuilder(ZapiCluster parent, ZapiClient client, String cliCommand) {
        this(parent, client, DIAGNOSTIC, cliCommand);
    }

    /**
     * The privilege is sent as the priv argument alongside the command. Records are read from the
     * results element.
     */
    SystemCliBuilder(ZapiCluster parent, ZapiClient client, String privLevel, String cliCommand ) {
        super(parent, client, RequestBuilder.requestBuilder(SYSTEM_CLI)
                        .addArg("priv", privLevel)
                        .addCliCommand(cliCommand)
                        .elementPath("results") );
        this.cliCommand = cliCommand;
    }

    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        // Errors are swallowed only for the privilege-switch command itself. Every other command
        // returns false.
        if ( SET_PRIV_DIAGNOSTIC.equals(cliCommand) ) {
            return true;
        }
        return false;
    }

    /**
     * Check against the table of already done CLI for the cluster
     * Note: Built this way, against the table, build() template
     * method will only have one go at an instance of system-cli, so we
     * do not duplicate commands and submit extra work to ONTAP.
     * @throws DataSourceErrorException
     */
    @Override
    void build() throws DataSourceErrorException {
        // The lookup is keyed on the exact command string, so the same command with different
        // spacing counts as new.
        if ( parent.getCliOutputs().contains(cliCommand) ) {
            return;
        }
        // Do the system-cli thing
        super.build();
    }

    @Override
    void update() {
        // Status, reason and errNo come from the base class and are stored with the output, so the
        // record keeps the call's outcome alongside its text.
        ZapiCliOutput cliOutput = parent.newCliOutput();
        cliOutput.setCommand(cliCommand);
        cliOutput.setStatus(status);
        cliOutput.setReason(reason);
        cliOutput.setErrNo(errNo);
        cliOutput.setCliOutput(getVal("cli-output"));
        cliOutput.setCliResultValue(ParseUtils.parseInteger(getVal("cli-result-value")));
        parent.getCliOutputs().addUnique(cliOutput);
    }

}
