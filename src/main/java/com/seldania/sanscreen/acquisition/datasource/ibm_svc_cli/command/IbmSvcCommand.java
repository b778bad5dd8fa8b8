/*
 * Fixed command lines for the svcinfo listing commands this data source runs. Builders send a
 * command as is to get the list view, or append a space and an object id to get one object's
 * detail view. Every command carries -delim with IbmSvcCliBuilder.DELIMIT, so output columns are
 * split on that character.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

public enum IbmSvcCommand {

    SVCINFO_LSCLUSTER("svcinfo lscluster -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSCLUSTERIP("svcinfo lsclusterip -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSSYSTEM("svcinfo lssystem -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSSYSTEMIP("svcinfo lssystemip -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSNODE("svcinfo lsnode -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSCONTROLLER("svcinfo lscontroller -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSENCLOSURE("svcinfo lsenclosure -delim " + IbmSvcCliBuilder.DELIMIT),
    /**
     * The capacity listings (drives, mdisks, arrays, mdisk groups, vdisks and vdisk copies) add
     * -bytes so sizes are reported as byte counts rather than rounded units.
     */
    SVCINFO_LSDRIVE("svcinfo lsdrive -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSMDISK("svcinfo lsmdisk -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSARRAY("svcinfo lsarray -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSARRAYMEMBER("svcinfo lsarraymember -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSMDISKGRP("svcinfo lsmdiskgrp -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSVDISK("svcinfo lsvdisk -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSVDISKEXTENT("svcinfo lsvdiskextent -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSVDISKHOSTMAP("svcinfo lsvdiskhostmap -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSVDISKCOPY("svcinfo lsvdiskcopy -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSSEVDISKCOPY("svcinfo lssevdiskcopy -bytes -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSHOST("svcinfo lshost -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSPORTFC("svcinfo lsportfc -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSTARGETPORTFC("svcinfo lstargetportfc -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSFCMAP("svcinfo lsfcmap -delim " + IbmSvcCliBuilder.DELIMIT),
    SVCINFO_LSRCRELATIONSHIP("svcinfo lsrcrelationship -delim " + IbmSvcCliBuilder.DELIMIT),;

    private final String command;

    private IbmSvcCommand(String command) {
        this.command = command;
    }

    /**
     * Returns the command without any object id; callers add " " plus the id themselves.
     */
    public String getCommand() {
        return command;
    }
}
