/*
 * A shutdown-host template that records EXCEL_IMPORT_SHUTDOWN_HOST as its type when created by
 * name. When built from stored data, it keeps whatever type that data carries.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

import java.util.Map;

/**
 * Template for shutdown host from Excel task type
 * 
 */
public class ShutdownHostFromExcelTemplate extends ShutdownHostTemplate
{
    private static final long serialVersionUID = 1l;

    public ShutdownHostFromExcelTemplate(String name)
    {
        super(name, TemplateType.EXCEL_IMPORT_SHUTDOWN_HOST);
    }

    public ShutdownHostFromExcelTemplate(TaskTemplateData templateData, Map params)
    {
        super(templateData, params);
    }
}
