/*
 * Keeps one audit record for a package acquisition, keyed by auditId, which is -1 while no record
 * is open. createSession opens the record either through the acquisition server side remote
 * interface or, when DeployUtils reports service collector use, by sending JSON to a REST endpoint
 * and reading the id from the reply; updateProgress sends ACQUIRING updates in the same two ways.
 * The updateFinalStatus methods only hold the final type, status and error in memory. closeSession
 * then sends them with any per-device detail entries and a CRC, while cancelSession deletes the
 * record instead. Both resets happen in finally blocks, so the object can start again with
 * createSession, and failures of the remote calls are logged rather than thrown.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import com.google.common.collect.ImmutableMap;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAuditDetail;
import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession.AuditType;
import com.seldania.acqutil.AdlerCalculator;
import com.seldania.acqutil.CrcCalculator;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAudit;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Maintains the audit record of a package acquisition, either on the acquisition server side or on the
 * service collector.
 */
public final class AuditSession
{
	private static final Logger logger = Logger.getLogger(AuditSession.class);

	/**
	 * The audit name from the configuration; it is sent as the package name in every request and
	 * is part of the log prefix.
	 */
	private final String packageName;
	private final String logPrefix;
	private final PackageConfiguration configuration;

	/**
	 * -1 means no open record, and updateProgress, cancelSession and closeSession then send
	 * nothing.
	 */
	private long auditId = -1;

	/**
	 * Set only by updateFinalStatus, and read and cleared by closeSession; cancelSession also
	 * clears it.
	 */
	private AuditType finalType = null;
	private String finalStatus = null;
	private DataSourceErrorException finalError = null;

	public AuditSession(PackageConfiguration configuration){
		this.packageName = configuration.getAuditName();
		this.configuration = configuration;
		this.logPrefix =  configuration.getDataSourceName() + "-" + this.packageName;
	}

	/**
	 * Create a new Audit record for the <code>DataSource.</code><br>
	 * If one exists it will be overwritten.
	 * 
	 * @param msg
	 *           The initial message
	 */
	public final void createSession(String msg){
		if (logger.isDebugEnabled()) {
			logger.debug("createAudit() - (auditId:" + this.auditId + ") (msg:" + msg + ")");
		}
		try {
			// Cleared first, so that a result left by an earlier session that was never closed
			// does not leak into this one.
			this.finalType = null;
			this.finalStatus = null;
			this.finalError = null;

			// A leftover id means the previous record was never closed or cancelled; it is only
			// logged and then overwritten.
			if (this.auditId != -1) {
				logger.warn(this.logPrefix + " - The audit ID is " + this.auditId + " during audit session creation");
			}
			if (!DeployUtils.isUseServiceCollector()) {
				this.auditId = ServiceManager.getInstance().getCommunicationManager().getAcquisitionServerSide()
						.createDsAudit(this.configuration.getDataSourceID(), this.packageName, msg);
			} else {
				DataSourceAudit dataSourceAudit = new DataSourceAudit();
				dataSourceAudit.setDataSourceId(this.configuration.getDataSourceID());
				dataSourceAudit.setPackageName(this.packageName);
				dataSourceAudit.setStatus(msg);

				final String jsonDataSourceAuditRequest = DeployUtils.convertJsonObjectToString(dataSourceAudit);
				final String createAuditUrl = "/rest/v1/collector/audit/ds/";
				if (logger.isDebugEnabled()) {
					logger.debug("request for " + createAuditUrl + " is: " + jsonDataSourceAuditRequest);
				}

				// The response is closed by try-with-resources; its body is parsed as a
				// DataSourceAudit, and that object's id becomes auditId.
				try (final CloseableHttpResponse closeableHttpResponse = ServiceManager.getInstance()
						.getCommunicationManager().executeHttpPost(createAuditUrl, Collections.emptyMap(),
								IOUtils.toInputStream(jsonDataSourceAuditRequest, StandardCharsets.UTF_8), false,
								ImmutableMap.of(org.apache.http.HttpHeaders.CONTENT_TYPE, "application/json"))) {
					String responseContent = EntityUtils.toString(closeableHttpResponse.getEntity());
					dataSourceAudit = DeployUtils.convertStringToJsonObject(responseContent, DataSourceAudit.class);

					this.auditId = dataSourceAudit.getId();
					if (logger.isDebugEnabled()) {
						logger.debug("audit id from service collector is " + this.auditId);
					}
					logger.info("Create datasource audit " + this.auditId + " for " + getConfigurationInfo());
				}
			}
		} catch (Throwable e) {
			// Any failure, including a bad reply, leaves auditId at its previous value; if that
			// was -1, later updates and closes are skipped.
			logger.error(this.logPrefix + " - Unhandled exception (auditId " + this.auditId
					+ ") when create audit session: " + e.getMessage(), e);
		}
	}

	/**
	 * Update the <code>DataSource</code> Audit with the new message.
	 * 
	 * @param msg
	 *           Message
	 */
	public final void updateProgress(String msg){
		if (logger.isDebugEnabled()) {
			logger.debug("updateAudit() - input (auditId:" + this.auditId + ") (msg:" + msg + ")");
		}

		// Without an open record there is nothing to update.
		if (this.auditId == -1) {
			return;
		}
		
		logger.info("Update datasource audit " + this.auditId + " for " + getConfigurationInfo());

		try {
			if (!DeployUtils.isUseServiceCollector()) {
				ServiceManager.getInstance().getCommunicationManager().getAcquisitionServerSide()
						.updateDsAudit(this.auditId, AuditType.ACQUIRING, msg);
			} else {
				DataSourceAudit dataSourceAudit = new DataSourceAudit();
				dataSourceAudit.setDataSourceId(this.configuration.getDataSourceID());
				dataSourceAudit.setPackageName(this.packageName);
				dataSourceAudit.setStatus(msg);

				dataSourceAudit.setId(this.auditId);
				dataSourceAudit.setType(DataSourceAudit.Type.ACQUIRING);

				final String jsonDataSourceAuditRequest = DeployUtils.convertJsonObjectToString(dataSourceAudit);
				// The update is a PUT to the record's own URL with the id appended, unlike create
				// and close, which use the base URL.
				final String updateAuditUrl = "/rest/v1/collector/audit/ds/" + this.auditId;
				if (logger.isDebugEnabled()) {
					logger.debug("Request for " + updateAuditUrl + " is " + jsonDataSourceAuditRequest);
				}

				try (CloseableHttpResponse httpResponse = ServiceManager.getInstance().getCommunicationManager()
						.executeHttpPut(updateAuditUrl, Collections.emptyMap(),
								IOUtils.toInputStream(jsonDataSourceAuditRequest, StandardCharsets.UTF_8), false,
								ImmutableMap.of(org.apache.http.HttpHeaders.CONTENT_TYPE, "application/json"))) {
					// The body is drained and discarded so that the response can be released.
					EntityUtils.consume(httpResponse.getEntity());
				}
			}
		} catch (Throwable e) {
			logger.error(this.logPrefix + " - Unhandled exception (auditId " + this.auditId
					+ ") when update progress: " + e.getMessage(), e);
		}
	}

	/**
	 * Method to set the final status and detailed error records in the case where the Package acquisition is
	 * complete but there was an indication of a failure.
	 * 
	 * @param exception
	 *           The exception.
	 */
	public final void updateFinalStatus(DataSourceErrorException exception){
		this.finalError = exception;
		// With a type message "T" and an exception message "m", the GUI message is "T: m"; with a
		// null message it is just "T".
		String guiMessage = exception.getType().getMessage();
		if (exception.getMessage() != null) {
			guiMessage = guiMessage + ": " + exception.getMessage();
		}
		// When the cause is a FrameworkException, the visible text is replaced by an Adler-based
		// message id, and the full stack is logged under that id so the two can be matched;
		// instanceof already rules out a null cause.
		if ((this.finalError.getCause() != null) && (this.finalError.getCause() instanceof FrameworkException)) {
			String messageId = AdlerCalculator.adler(this.finalError);
			logger.error("Message ID: " + messageId + " : " + exception.getMessage() + ". Stack trace: ",
					this.finalError.getCause());
			guiMessage = "Error. Message ID: " + messageId;
		}
		// An error always finalizes as ERROR, whatever the exception's type.
		updateFinalStatus(AuditType.ERROR, guiMessage);
	}

	/**
	 * Method to set the final status of the audit.
	 * 
	 * @param type the AuditType will allow a success or otherwise to be determined.
	 * @param status the final status.
	 */
	public final void updateFinalStatus(AuditType type, String status) {
		// Nothing is sent here; closeSession reads these values.
		this.finalType = type;
		this.finalStatus = status;
	}
	
	/**
	 * Recursively walks the errors nested in an <code>AggregatedDataSourceErrorsException</code> and adds an
	 * audit detail entry for each error that carries enhanced error detail.
	 * 
	 * @param messages entries for the acquisition server side
	 * @param error the error to process
	 * @param messagesForServiceCollector entries for the service collector
	 * @param useServiceCollector whether entries are built for the service collector
	 */	
	private void buildAuditDetailEntries(List<DataSourceAuditDetail> messages, DataSourceErrorException error,
			List<com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAuditDetail> messagesForServiceCollector,
			boolean useServiceCollector) {
		if (error == null) {
			return;
		}

		// An aggregate adds no entry of its own; only the errors nested in it, at any depth, can
		// produce entries.
		if (error instanceof AggregatedDataSourceErrorsException) {
			List<DataSourceErrorException> nestedErrors = ((AggregatedDataSourceErrorsException) error).getExceptions();
			if (nestedErrors != null) {
				for (DataSourceErrorException nestedError : nestedErrors) {
					buildAuditDetailEntries(messages, nestedError, messagesForServiceCollector, useServiceCollector);
				}
			}

		} else {
			// Only errors with enhanced detail produce a record.
			if (error.getEnhancedErrorDetail() != null) {
				// This changes the error object itself, so later readers of the error see the
				// default key too.
				if (error.getDeviceKey() == null) {
					error.setDeviceKey("General Device");
				}
				// Only the list for the current mode gets filled; the other stays empty.
				if (!useServiceCollector) {
					messages.add(new DataSourceAuditDetail(this.auditId, error.getDeviceKey(), error.getType()
							.getReportLevel().toString(), error.getMessage(), error.getEnhancedErrorDetail()));
				} else {
					com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAuditDetail domainDsAuditDetails = new com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAuditDetail();
					domainDsAuditDetails.setDeviceKey(error.getDeviceKey());
					domainDsAuditDetails.setType(error.getType().getReportLevel().toString());

					// This uses the same id rule as updateFinalStatus, and also needs non-blank
					// detail; the detail text is then kept out of the record and only the id is
					// shown.
					if ((StringUtils.isNotBlank(error.getEnhancedErrorDetail())) && (error.getCause() != null)
							&& (error.getCause() instanceof FrameworkException)) {
						String messageId = AdlerCalculator.adler(error);
						logger.error("Message ID: " + messageId + " : " + error.getMessage() + ". Stack trace: ",
								error.getCause());
						domainDsAuditDetails.setMessage("Internal error. Message ID: " + messageId);
						domainDsAuditDetails.setTitle("Error. Message ID: " + messageId);
						domainDsAuditDetails.setShortDescription("Internal error. Message ID: " + messageId);						
					} else {
						domainDsAuditDetails.setMessage(error.getEnhancedErrorDetail());
						domainDsAuditDetails.setTitle(error.getMessage());
						
						// The short description falls back to the error message when none is set.
						final String shortDescription = (error.getShortDescription() != null) ? error.getShortDescription() : error.getMessage();
						logger.info("Audit details short description is " + shortDescription);						
						domainDsAuditDetails.setShortDescription(shortDescription);
					}
					domainDsAuditDetails.setErrorType(error.getType().getMessage());

					messagesForServiceCollector.add(domainDsAuditDetails);
				}
			}
		}
	}

	/**
	 * Delete the current <code>DataSource</code> Audit entry.
	 */
	public final void cancelSession(){
		if (logger.isDebugEnabled()) {
			logger.debug("cancelAudit() - (auditId:" + this.auditId + ")");
		}

		// Without an open record there is nothing to delete, and the final fields stay as they
		// are.
		if (this.auditId == -1) {
			return;
		}
		
		logger.info("Cancel datasource audit " + this.auditId + " for " + getConfigurationInfo());
		
		try {
			if (!DeployUtils.isUseServiceCollector()) {
				ServiceManager.getInstance().getCommunicationManager().getAcquisitionServerSide().cancelDsAudit(this.auditId);
			} else {
				final String calcelAuditUrl = "/rest/v1/collector/audit/ds/" + this.auditId;
				try (CloseableHttpResponse httpResponse = ServiceManager.getInstance().getCommunicationManager()
						.executeHttpDelete(calcelAuditUrl, Collections.emptyMap())) {
					EntityUtils.consume(httpResponse.getEntity());
				}
			}
		} catch (Throwable e) {
			logger.error(this.logPrefix + " - Unhandled exception (auditId " + this.auditId
					+ ") when cancel audit session: " + e.getMessage(), e);
		} finally {
			// Reset even when the remote delete failed, which leaves this object ready for a new
			// createSession.
			this.auditId = -1;
			if (logger.isDebugEnabled()) {
				logger.debug("cancelAudit() - resetting auditId:" + this.auditId + ")");
			}

			this.finalError = null;
			this.finalStatus = null;
			this.finalType = null;

		}
	}

	/**
	 * Update the <code>DataSource</code> Audit with the final status.
	 * 
	 * @param pack <code>Package</code> whose data source is checked when no final status was set
	 * @return true if package should be marked as successful
	 */
	public final boolean closeSession(Package pack){
		if (logger.isDebugEnabled()) {
			logger.debug("closeAudit() - (auditId:" + this.auditId + ")");
		}

		// This returns before the try, so the finally does not run and any final fields set so far
		// are kept.
		if (this.auditId == -1) {
			return false;
		}
		
		logger.info("Close datasource audit " + this.auditId + " for " + getConfigurationInfo());

		try {
			List<DataSourceAuditDetail> messages = new LinkedList<>();
			List<com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAuditDetail> messagesForServiceCollector = new LinkedList<>();
			
			boolean useServiceCollector = DeployUtils.isUseServiceCollector();

			// -1 is sent as the CRC when there is no enhanced error detail.
			long crc = -1;
			// For an aggregate, containsEnhancedErrorDetail is true when it holds at least one
			// nested error.
			if ((this.finalError != null) && (this.finalError.containsEnhancedErrorDetail())) {
				// Create a new detail table record for the last known error
				// Then walk back through all child errors and append any additional data.
				messages = new LinkedList<>();
				buildAuditDetailEntries(messages, this.finalError, messagesForServiceCollector, useServiceCollector);

				// Generate a CRC of the error to make it easier to see when the same error occurs multiple times.
				crc = CrcCalculator.crc(this.finalError);
			}

			// If the data source is still running, the FrameworkException below is caught further
			// down, which returns false before anything is sent; the record id is still reset. If
			// the data source has stopped, an ERROR status is set so that the close can go ahead.
			if (this.finalType == null) {
				// no audit finalization has happened and the datasource isn't shutting down. force a finalization.
				if (!pack.getDataSource().isStopped()) {
					throw new FrameworkException("Could not determine final Audit type!");
				} else {
					// the datasource has been stopped before the audit was finalized.
					if (logger.isDebugEnabled()) {
						logger.debug(this.logPrefix + " - DataSource was stopped during poll and audit details need cleaned up.");	
					}
					
					// clean up forcing an error
					this.updateFinalStatus(AuditType.ERROR, "DataSource was stopped during poll.");
				}
			}

			// Server mode sends the server-side detail list, while collector mode adds the domain
			// entries to the request body.
			if (!useServiceCollector) {
				ServiceManager.getInstance().getCommunicationManager().getAcquisitionServerSide().closeDsAudit(this.auditId, this.finalType, this.finalStatus, messages, crc);
			} else {
				DataSourceAudit dataSourceAudit = new DataSourceAudit();
				dataSourceAudit.setDataSourceId(this.configuration.getDataSourceID());
				dataSourceAudit.setPackageName(this.packageName);
				dataSourceAudit.setStatus(this.finalStatus);

				dataSourceAudit.setId(this.auditId);
				// Maps by enum constant name, ignoring case, and gives null if no domain constant
				// matches.
				dataSourceAudit.setType(convertAuditTypeFromServerToDomain(this.finalType));
				
				for (com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAuditDetail auditDetails : messagesForServiceCollector) {
					dataSourceAudit.addAcquisitionAuditMessage(auditDetails);
				}

				final String jsonCloseDataSourceAuditRequest = DeployUtils.convertJsonObjectToString(dataSourceAudit);
				// The close PUT goes to the base URL, and the record id travels in the body.
				final String closeAuditUrl = "/rest/v1/collector/audit/ds/";
				if (logger.isDebugEnabled()) {
					logger.debug("request for " + closeAuditUrl + " is: " + jsonCloseDataSourceAuditRequest);
				}

				try (CloseableHttpResponse httpResponse = ServiceManager.getInstance().getCommunicationManager()
						.executeHttpPut(closeAuditUrl, Collections.emptyMap(),
								IOUtils.toInputStream(jsonCloseDataSourceAuditRequest, StandardCharsets.UTF_8), false,
								ImmutableMap.of(org.apache.http.HttpHeaders.CONTENT_TYPE, "application/json"))) {
					EntityUtils.consume(httpResponse.getEntity());
				}
								
			}						

			// True only with no recorded error and a status equal to exactly "Success"; for
			// example, "success" or a null status gives false.
			if ((this.finalError != null) || (this.finalStatus == null) || (!this.finalStatus.equals("Success"))) {
				return false;
			} else {
				return true;
			}
		} catch (FrameworkException e) {
			// This also catches the undetermined final type thrown above, which is logged as a
			// close failure.
			logger.error(this.logPrefix + " - Failed to close audit record for package  - processing (auditId:"
					+ this.auditId + "):" + e.getMessage(), e);
			return false;
		} catch (Throwable e) {
			logger.error(this.logPrefix + " - Unhandled exception (auditId " + this.auditId
					+ ") when close audit session: " + e.getMessage(), e);
			return false;
		} finally {
			// The reset runs after success and after every caught failure, so the session is
			// always reusable.
			this.auditId = -1;
			if (logger.isDebugEnabled()) {
				logger.debug("closeAudit() - resetting auditId:" + this.auditId + ")");
			}

			this.finalError = null;
			this.finalStatus = null;
			this.finalType = null;

		}
	}

	/**
	 * Indicates if this object has an open audit entry.
	 * 
	 * @return True if open
	 */
	public final boolean isOpen(){
		return this.auditId != -1;
	}
	
	/**
	 * Returns null when no domain type shares the server type's name.
	 */
	private DataSourceAudit.Type convertAuditTypeFromServerToDomain(AuditType serverAuditType) {
		for (DataSourceAudit.Type domainAuditType : DataSourceAudit.Type.values()) {
			if (domainAuditType.name().equalsIgnoreCase(serverAuditType.name())) {
				return domainAuditType;
			}
		}
		
		return null;
	}		
	
	private String getConfigurationInfo() {
		return (" datasource name: " + this.configuration.getDataSourceName() + 
				" package: " + this.configuration.getPackageName() + 
				" datasource Id: " + this.configuration.getDataSourceID());
	}
}
