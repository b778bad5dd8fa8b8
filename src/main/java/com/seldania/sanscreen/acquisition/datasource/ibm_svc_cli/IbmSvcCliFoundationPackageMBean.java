package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

/**
 * Describes the management interface of the server foundation package of the
 * IBM SVC CLI datasource.
 *
 */
public interface IbmSvcCliFoundationPackageMBean extends BaseFoundationPackageMBean {
    // No management interface required, so just extend the base one.
}
