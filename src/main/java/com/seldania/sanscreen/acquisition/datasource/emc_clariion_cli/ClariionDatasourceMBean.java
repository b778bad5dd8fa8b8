package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

/**
 * The MBean interface for the Clariion datasource.
 *
 */
public interface ClariionDatasourceMBean extends BaseFoundationPackageMBean
{
    // No attributes and operations supported at this point.
}
