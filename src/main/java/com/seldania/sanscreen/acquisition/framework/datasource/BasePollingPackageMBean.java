package com.seldania.sanscreen.acquisition.framework.datasource;

/**
 * The MBean interface of polling packages, combining {@link BasePackageMBean}
 * and {@link PollingPackageMBean}.
 */
public interface BasePollingPackageMBean extends BasePackageMBean, PollingPackageMBean {
}
