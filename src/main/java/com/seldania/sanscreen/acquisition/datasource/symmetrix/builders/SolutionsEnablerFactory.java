/*
 * Creates a CLI-backed reader for storage data by building a CLIExecutor from the connection
 * settings, then picking the implementation that matches the executor's default XML output
 * variant. Attribute-style output and ENV both get the attribute-based implementation,
 * element-style output gets the element-based one, and any other variant fails with
 * INTERNAL_ERROR.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr.XMLAttrSolutionsEnablerImpl;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node.XMLElementSolutionsEnablerImpl;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.config.SymCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.CLIExecutor;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.XMLCmdLineOptions;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.log4j.Logger;

public final class SolutionsEnablerFactory
{
    private final static Logger logger = Logger.getLogger(SolutionsEnablerFactory.class);

    /**
     * Private, so the class is used only through its static method.
     */
    private SolutionsEnablerFactory()
    {
        // Utils class
    }

    public static SolutionsEnabler newSolutionsEnabler(final String seName, 
                                                       final String seCliBinFolder,
                                                       final SymCliFoundationConfiguration.ConnectionCaching seCacheLevel,
                                                       final long seCliTimeout, 
                                                       final XMLCmdLineOptions xmlOutputTypeOverride,
                                                       final com.seldania.sanscreen.acquisition.framework.datasource.Package pkg) 
                                                                throws DataSourceErrorException, FrameworkException
    {
        // The cache level is passed in its string form, and the default variant read below comes
        // from this executor, which is built with the output-type override.
        CLIExecutor cli = new CLIExecutor(seCliBinFolder, seCacheLevel.toString(), seName, seCliTimeout,
                                          xmlOutputTypeOverride, pkg);
        final SolutionsEnabler se;
        switch (cli.getDefaultXMLVariant())
        {
            case XML_ATTRIBUTE:
            case ENV:
                se = new XMLAttrSolutionsEnablerImpl(cli);
                break;
            case XML_ELEMENT:
                se = new XMLElementSolutionsEnablerImpl(cli);
                break;
            default:
                // The message shows the override argument, not the variant the executor reported.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Incorrect XML output type specified: "
                		+ xmlOutputTypeOverride,
                        "Incorrect XML output type specified: " + xmlOutputTypeOverride);
        }
        
        // Guarded, so the message concatenation and the getCLIVersion call run only when debug
        // logging is on.
        if (logger.isDebugEnabled())
        {
            logger.debug(pkg.getLogPrefix()+" using " + cli.getDefaultXMLVariant().name()
                    + " type builders for " + " solutions enabler " + seName + " version: " + cli.getCLIVersion());
        }

        return se;
    }
}
