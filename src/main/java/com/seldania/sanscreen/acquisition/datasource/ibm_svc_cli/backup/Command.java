/*
 * Names the cluster commands the backup builder runs, each holding the exact command line sent.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

/**
 * The commands the backup builder runs on the cluster: the configuration backup, which writes
 * /tmp/svc.config.backup.xml on the device for the SCP copy, and the Fibre Channel port listing
 * (one port a line, fields separated by ':', no header).
 */
enum Command {
    BACKUP_COMMAND("svcconfig backup -quiet"),
    /**
     * The -nohdr and -delim : options produce the headerless, colon-separated output.
     */
    LSPORTFC_COMMAND("svcinfo lsportfc -nohdr -delim :");

    private final String command;

    Command(String command) {
        this.command = command;
    }

    String getCommand() {
        return command;
    }
}
