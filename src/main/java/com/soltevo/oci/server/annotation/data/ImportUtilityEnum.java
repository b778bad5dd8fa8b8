/*
 * Six attributes, each paired with a column name string held in the public attrColumnName field,
 * for example BUSINESS_UNIT with Business_Unit.
 */
package com.soltevo.oci.server.annotation.data;

public enum ImportUtilityEnum {
    APPLICATION("Application"),
    APPLICATION_PRIORITY("Application_Priority"),
    TENANT("Tenant"),
    LINE_OF_BUSINESS("Line_Of_Business"),
    BUSINESS_UNIT("Business_Unit"),
    PROJECT("Project"),
    ;

    // Column name for this attribute
    public final String attrColumnName;

    ImportUtilityEnum(String attrColumnName) {
        this.attrColumnName = attrColumnName;
    }
}
