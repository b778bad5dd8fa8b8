/*
 * Property keys and archive names for the older recording format, used by
 * `ConfigurationProperties.loadFromOldZip`; the values equal those declared in `RecordingUtils`.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy;

public class DSSessionFileBase {
    public static final String dataSourceTypeProperty = "system.datasource.type";
    public static final String dataSourceNameProperty = "system.datasource.name";
    public static final String dataSourceIDProperty = "system.datasource.id";
    public static final String packageNameProperty = "system.package.name";
    public static final String rootFolder = "root";
    public static final String descriptionFile = "description.xml";

}
