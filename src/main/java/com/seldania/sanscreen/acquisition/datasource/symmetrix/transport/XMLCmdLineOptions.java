package com.seldania.sanscreen.acquisition.datasource.symmetrix.transport;

/**
 * An enum that lists the various XML output modes supported by Sym CLI. The vendor
 * has different xml modes in different versions of the CLI. Control over xml output
 * options can be modulated by these enums.
 */
public enum XMLCmdLineOptions
{
    /**
     * Adds no XML option. Given as the constructor override, it means the default is chosen from
     * the CLI version instead.
     */
    None,
    /**
     * classic mode, XML output is selected through the SYMCLI_OUTPUT_MODE
     * environment variable.
     */
    ENV,
    /**
     * newer mode, xml_attribute is written by adding "-out xml_attribute"
     * as the command line option in the command execution.
     */
    XML_ATTRIBUTE,
    /**
     * newer mode, xml is written by adding "-out xml" as the command
     * line option in the command execution.
     */
    XML_ELEMENT
}
