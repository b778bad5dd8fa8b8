/*
 * Management bean interface for the XtremIO HTTP foundation package, adding no operations to its
 * base.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

public interface XtremioHttpFoundationPackageMBean extends BaseFoundationPackageMBean {
}
