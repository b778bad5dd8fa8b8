/*
 * Serializable holder for the data of a generated report. It has no fields.
 */
package com.seldania.sanscreen.reports;

import java.io.Serializable;

/**
 * The data of a generated report.
 */
public class ReportData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ReportData() {
    }
}
