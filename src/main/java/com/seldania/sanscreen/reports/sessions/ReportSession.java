/*
 * Remote EJB contract for producing report data: a vulnerability type-to-name map, plus changes,
 * vulnerabilities and data source reports, each of which can fail with ReportException.
 */
package com.seldania.sanscreen.reports.sessions;

import com.seldania.sanscreen.reports.ReportData;
import com.seldania.sanscreen.reports.ReportException;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ReportSession {

	/**
	 * Portable global JNDI name used to look up this bean's remote interface.
	 */
	final static String JNDI_NAME = "java:global/compose/ReportSessionEJB!com.seldania.sanscreen.reports.sessions.ReportSession";

	Map<String, String> getVulnerabilityTypeToName() throws ReportException;

	ReportData generateChangesReport(long from, long to, int maxActivities) throws ReportException;

	ReportData generateVulnerabilitiesReport(Set<String> requestedSelections) throws ReportException;

	ReportData generateDataSourceReport() throws ReportException;
}
