/*
 * Add-host template variant created with the Excel-import template type; it adds no settings and
 * either starts from a name or rebuilds from stored template data and parameters.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

import java.util.Map;

public class AddHostFromExcelTemplate extends AddHostTemplate {
    private static final long serialVersionUID = 1L;

    public AddHostFromExcelTemplate(String name) {
        super(name, TemplateType.EXCEL_IMPORT_ADD_HOST);
    }

    public AddHostFromExcelTemplate(TaskTemplateData templateData, Map params) {
        super(templateData, params);
    }

}
