package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

/**
 * Model of XtremIO XEnv entity, placed under the Controller.
 * 
 */
public class XtremioXenv extends XtremioBase<XtremioController> {

    /**
     * The node name is the simple class name; only code in this package can construct it.
     */
    XtremioXenv(final XtremioController parent) {
        super(XtremioXenv.class.getSimpleName(), parent);
    }

}
