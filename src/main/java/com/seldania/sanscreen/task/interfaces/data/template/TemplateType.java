/*
 * Lists the task template types with the numeric ids stored in template data, and groups them into
 * categories. The plain and Excel-import variants of add host and of shutdown host answer the same
 * category check.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

/**
 * List of available templates with their IDs
 *
 */
public enum TemplateType
{
    /** Add new host */
    ADD_HOST( 1 ),

    SHUTDOWN_HOST( 2 ),

    ADD_STORAGE_TO_HOST( 3 ),

    /** Host creation for import of hosts from Excel */
    EXCEL_IMPORT_ADD_HOST( 1001 ),

    /** Shutdown host  for import of hosts from Excel */
    EXCEL_IMPORT_SHUTDOWN_HOST( 1002 );

    private int typeId;

    TemplateType( int typeId )
    {
        this.typeId = typeId;
    }

    public int getTypeId()
    {
        return typeId;
    }


    /**
     * Scans every constant in declaration order and returns null when no id matches.
     */
    public static TemplateType getById( int typeId )
    {
        for ( TemplateType templateType: TemplateType.values() )
        {
            if ( typeId == templateType.getTypeId() )
            {
                return templateType;
            }
        }

        return null;
    }

    public static boolean isAddHost( TemplateType type ){
        return ADD_HOST.equals( type ) || EXCEL_IMPORT_ADD_HOST.equals( type );
    }

    public static boolean isShutdownHost( TemplateType type ){
        return SHUTDOWN_HOST.equals( type ) || EXCEL_IMPORT_SHUTDOWN_HOST.equals( type );
    }

    /**
     * Checks the raw stored id rather than the enum: ids of 1000 and above, such as 1001 and 1002
     * here, count as Excel imports.
     */
    public static boolean isImportedFromExcel( TaskTemplateData type ){
        return type.getType() >= 1000;
    }

    public static boolean isAddStorageToHost( TemplateType type ){
        return ADD_STORAGE_TO_HOST.equals( type );
    }
}
