/*
 * Management interface that adds nothing beyond the base foundation package interface.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

public interface Inserv3parCliFoundationPackageMBean extends BaseFoundationPackageMBean {
}
