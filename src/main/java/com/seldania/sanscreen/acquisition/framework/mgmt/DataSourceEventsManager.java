/*
 * Polls the service collector for events addressed to this acquisition unit and turns each one
 * into a data source, DNS, certificate or restart action. On start it sends a PUT with no body to
 * the unit's event URI, which is logged as clearing events, and then schedules
 * AcquisitionEventsListenerTask to run on a 4000 ms cycle. Each run GETs the event list and keeps
 * only events for this tenant and unit. It orders them so restart requests come last, acknowledges
 * them with a PUT listing their ids, and then processes them one by one. EventStruct holds the
 * parsed fields of one event, and EventCommand lists the command names that processSingleEvent
 * understands.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.AuEvent;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSource;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DataSourceEventsManager extends FrameworkService implements DataSourceEventsManagerMBean
{
  private static final Logger logger = Logger.getLogger(DataSourceEventsManager.class);

  /**
   * Supplies the tenant id and the unit uuid, and performs every HTTP call to the event endpoint.
   */
  private final CommunicationManager communicationManager;
  /**
   * Receives the data source actions: synchronize, redeploy, poll, crawl setup and test.
   */
  private final DataSourceManager dataSourceManager;
  /**
   * Receives the raw JSON payload of DNS events; the constructor rejects null and the field is
   * final, so it is always set.
   */
  private final DnsManager dnsManager;

  private static final int SERVICE_COLLECTOR_POLL_MS = 4000;

  /**
   * Each collaborator is checked with requireNonNull, so a missing one fails here with a
   * NullPointerException instead of later inside the scheduled task.
   */
  DataSourceEventsManager(ServiceStatusListener statusListener,
                            CommunicationManager communicationManager,
                            DataSourceManager dataSourceManager,
                            DnsManager dnsManager)
  {
    super("Data Source Events Manager",statusListener);
    this.communicationManager = Objects.requireNonNull(communicationManager);
    this.dataSourceManager = Objects.requireNonNull(dataSourceManager);
    this.dnsManager = Objects.requireNonNull(dnsManager);
  }

  @Override
  protected void doStart()
      throws FrameworkException
  {
    // Any failure of the clearing PUT, including an exception while reading the unit uuid, is only
    // logged, so the listener task is still scheduled.
    try {
      String eventUri = "/rest/v1/collector/auevent/" + communicationManager.getAcquisitionUuid();
      // The body is null here, unlike the acknowledgement PUT in getEventsFromServiceCollector,
      // which lists event ids.
      try (CloseableHttpResponse httpResponse = communicationManager
          .executeHttpPut(eventUri, Collections.emptyMap(), null, false)) {
        // Reads and discards the entity so its content is fully consumed before the response is
        // closed.
        EntityUtils.consume(httpResponse.getEntity());
      }
    } catch (Exception e) {
      logger.error("Failed to clear events. " + e.getMessage(), e);
    }

    // The task is registered under AcquisitionEventsListenerTask.NAME, and the poll interval is
    // passed for both timing arguments.
    ServiceManager.getInstance().getAsynchronousTaskManager().schedule(AcquisitionEventsListenerTask.NAME, new AcquisitionEventsListenerTask(),
        SERVICE_COLLECTOR_POLL_MS, SERVICE_COLLECTOR_POLL_MS);
  }

  @Override
  protected void doStop()
  {

  }


  /**
   * A scheduled job that fetches, acknowledges and dispatches events; as an inner class it uses
   * the outer manager's collaborators and logger.
   */
  private class AcquisitionEventsListenerTask
      implements Runnable
  {
    private static final String NAME = "Force Acq Listener";

    @Override
    public void run()
    {
      // Never null: every failure path in the fetch returns an empty deque.
      Deque<EventStruct> events = getEventsFromServiceCollector();
      if (events.isEmpty()) {
        return;
      }

      logger.info("Received " + events.size() + " AU events from service-collector.");
      // Events run in deque order: non-restart events first, newest-received first, then restart
      // events in arrival order. A failure in one event is logged and the loop moves on, so one
      // bad event does not block the rest.
      for (EventStruct event : events)
      {
        try{
          processSingleEvent(event);
        }
        catch(Exception e){
          logger.error("Failed to process an event : " + event + " due to an exception: " +e.getMessage(), e);
        }
      }
    }

    /**
     * Returns the accepted events for this unit, or an empty deque when the ids, the GET or the
     * response cannot be used. Accepted events are acknowledged before this method returns, and so
     * before any of them is processed; a later processing failure does not undo the
     * acknowledgement.
     */
    private Deque<EventStruct> getEventsFromServiceCollector()
    {
      Deque<EventStruct> events = new LinkedList<>();

      String tenantId; String auId;
      // If either id cannot be read, no request is made: auId forms the URI, and both ids are
      // needed for the ownership check.
      try {
        tenantId = communicationManager.getTenantId();
        auId = communicationManager.getAcquisitionUuid();
      } catch(Exception e){
        logger.error("Failed to get tenantId or auId: " + e.getMessage(), e);
        return events;
      }

      JSONArray responseEvents = null;
      String eventUri = String.format("/rest/v1/collector/auevent/%s", auId);
      try (CloseableHttpResponse closeableHttpResponse = communicationManager
          .executeHttpGet(eventUri, Collections.emptyMap()))
      {
        InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);
        // A response body that is not a JSON array fails this cast and is handled like a failed
        // request.
        responseEvents = (JSONArray) Utilities.getJsonObject(responseStream);
      } catch (Exception e){
        logger.error("Failed to retrieve events. " + e.getMessage(), e);
      }
      // A null or empty array returns before any acknowledgement PUT is sent.
      if (responseEvents == null || responseEvents.isEmpty()){
        return events;
      }

      List<AuEvent> eventsToReset = new ArrayList<>();
      // A malformed entry, such as one that is not an object or has no numeric id, throws and ends
      // the loop. Events accepted before it are still returned and acknowledged; later ones are
      // neither.
      try {
        for(Object object : responseEvents)
        {
          JSONObject eventAttrs = (JSONObject)object;
          EventStruct event = new EventStruct(eventAttrs);
          // Events for another tenant or unit are skipped before they reach eventsToReset, so this
          // unit does not acknowledge them.
          if( !tenantId.equals(event.tenantId) || !auId.equals(event.auUuid))
          {
            logger.error("The event is for wrong tenantId:auId " + event.tenantId + ":" + event.auUuid + ". Own tenantId:auId " + tenantId + ":" + auId);
            continue;
          }

          // restartAU goes to the tail and every other command to the head, so a restart runs
          // after the rest of its batch; for example, arrival order [A, restartAU R, B] gives B,
          // A, R.
          if( AcquisitionServerSession.Command.restartAU.toString().equalsIgnoreCase(event.command))
          {
            events.addLast(event);
          }
          else
          {
            events.addFirst(event);
          }

          // Only the id, the tenant and the unit are sent back to acknowledge the event.
          AuEvent eventToReset = new AuEvent();
          eventToReset.setId(event.id);
          eventToReset.setTenantId(tenantId);
          eventToReset.setAuUuid(auId);
          eventsToReset.add(eventToReset);
        }
      }
      catch (Exception e){
        // The raw response may carry tokens, so only its size is logged
        logger.error("Exception thrown while parsing an eventsJSON response of " +
                                      responseEvents.size() + " events\n Exception thrown : " + e.getMessage(), e);
      }

      // The AuEvent list is written with Jackson as the JSON body of the acknowledgement PUT.
      if( eventsToReset.size() > 0)
      {
        try(CloseableHttpResponse httpResponse = communicationManager
            .executeHttpPut(eventUri, Collections.emptyMap(), new ByteArrayInputStream(new ObjectMapper().writeValueAsBytes(eventsToReset)), false,
                ImmutableMap.of("Content-Type", "application/json")))
        {
          EntityUtils.consume(httpResponse.getEntity());
        }
        catch(Exception e) {
          // A failed acknowledgement is only logged; the events are still returned and processed.
          logger.error("Failed to reset events :  " + events + "\n" + e.getMessage(), e);
        }
      }

      return events;
    }

    /**
     * Maps the command text to an EventCommand and runs the matching action. Exceptions propagate
     * to run, which logs them, and early returns skip the final success log line.
     */
    private void processSingleEvent(EventStruct event)
        throws Exception
    {
      logger.info("Processing an event : " + event);

      EventCommand command = translateCommandFromString(event.command);
      // Covers both an event with no command field and text that matches no EventCommand.
      if(command == null)
      {
        logger.error("Event command cannot be null. Ignoring event : " + event);
        return;
      }

      JSONParser jsonParser = new JSONParser();
      switch (command)
      {
        // REMOVE and UPDATE share one synchronization call with the flag set; DATASOURCE_CHANGED
        // makes the same call with the flag cleared.
        case REMOVE:
        case UPDATE:
          dataSourceManager.synchronizeDataSourcesWithServer(true);
          break;

        case DATASOURCE_CHANGED:
          dataSourceManager.synchronizeDataSourcesWithServer(false);
          break;
        
        case PATCH_CHANGED:
          // event.data must be a JSON object, and json-simple reads whole numbers as Long, which
          // the dataSourceType cast depends on.
          JSONObject dsTypeObject = (JSONObject) jsonParser.parse(event.data);
          Long dsType = (Long) dsTypeObject.get("dataSourceType");
          dataSourceManager.reDeployDataSource(dsType, true);
          break;
          
        case BULK_UPLOADED:
          // When the deploy manager reports a changed root loader, the whole unit is restarted
          // instead of redeploying the data sources.
          if (ServiceManager.getInstance().getDeployManager().isRootLoaderChanged()) {
            logger.info("Root loader changed");
            ServiceManager.getInstance().restartAU();
          } else {
            dataSourceManager.reDeployDataSourceForBulkUpload();
          }
          break;

        case CRAWL:
          // Without a package name there is nothing to crawl; this return also skips the success
          // log line.
          if(event.pkg == null || event.pkg.length() == 0) return;
          //Inject a crawl for this DS and this package
          DataSourceManager.DataSourceInfo dataSourceInfo = 
            dataSourceManager.getDataSourceInfo(event.dsName);
          // event.dsName comes only from a dataSourceName field inside eventData, so a CRAWL event
          // needs both that field and a package.
          com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage = 
            dataSourceInfo.getDataSourceInstance().getPackage(event.pkg);
          // Crawling is switched on only for packages whose configuration supports it; the others
          // are logged and skipped.
          if(!thePackage.getConfiguration().isCrawlSupported()){
            logger.info(getServiceName() + " - Received crawl for package "+event.pkg+" that does not support crawling!");
            return;
          }
          PackageConfiguration packageConfiguration = 
            dataSourceInfo.getDataSourceInstance().getConfiguration().getPackageConfiguration(event.pkg);
          packageConfiguration.turnOnCrawlingOnce();
          break;
          
        case FORCE:
          // An empty package name polls the whole data source; otherwise only the named package is
          // polled.
          if(event.pkg == null || event.pkg.length() == 0){
            dataSourceManager.pollNow(event.dsName);
          } else {
            dataSourceManager.pollNow(event.dsName,event.pkg);
          }
          break;

        case LICENSINGCHANGE:
          // A licensing change restarts the framework's services through ServiceManager.restart,
          // while RESTARTAU and certificate events call restartAU instead.
          ServiceManager.getInstance().restart();
          break;

        case TEST:
          // event.data is a JSON object whose dataSource field is itself a JSON string; that
          // string is converted to a DataSource before the test runs under testId.
          JSONObject testObject = (JSONObject)jsonParser.parse(event.data);
          String testDataSourceStr = (String) testObject.get("dataSource");
          String testId = (String)testObject.get("testId");
          dataSourceManager.doTest(testId, DeployUtils.convertStringToJsonObject(testDataSourceStr, DataSource.class));
          break;

        case RESTARTAU:
          ServiceManager.getInstance().restartAU();
          break;

        case REGENERATECERTIFICATE:
          // A missing or empty token is logged and the switch exits normally, so no restart
          // happens and the success line is still logged.
          if(StringUtils.isEmpty(event.data)){
            logger.error("REGENERATECERTIFICATE event must contain a token. Ignoring to process event: " + event);
            break;
          }
          // Store the new token, then restart the AU
          try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(CommunicationManager.TOKEN_FILE_PATH))))
          {
            // FileWriter without append mode replaces the file's previous content, and a failed
            // write leaves the method before the restart.
            writer.write(event.data);
            writer.newLine();
            writer.flush();
          }

          // Reached only after the token has been written and the writer closed by the try block.
          ServiceManager.getInstance().restartAU();
          break;
        
        case DNS:
          // The raw JSON string is handed over as it is; DnsManager logs a parse failure itself,
          // so this event still completes.
          if (event.data != null && dnsManager != null) {
            dnsManager.addOnDemandResolveDnsRequest(event.data);
          }
          break;
        default:
          logger.error("Unrecognized event: "+event);
          break;
      }
      logger.info("Successfully processed an event : " + event);
    }

    /**
     * Matches every constant name case-insensitively, so "restartAU" and "RESTARTAU" both give
     * RESTARTAU; null or unknown text returns null.
     */
    private EventCommand translateCommandFromString(String commandStr)
    {
      for(EventCommand command : EventCommand.values())
      {
        if( command.name().toUpperCase().equalsIgnoreCase(commandStr))
        {
          return command;
        }
      }

      return null;
    }
  }

  /**
   * The parsed fields of one event object from the collector response; every field except id is
   * final.
   */
  private static class EventStruct
  {
    public final String auUuid;
    public final String tenantId;
    /**
     * Holds eventData when it is present and non-empty, otherwise null; it is JSON for TEST,
     * PATCH_CHANGED and DNS, and the token for REGENERATECERTIFICATE.
     */
    public final String data;
    /**
     * Set only from a dataSourceName field inside eventData.
     */
    public final String dsName;
    public final String command;
    public final String pkg;
    /**
     * Read from the numeric id field and sent back in the acknowledgement.
     */
    long id;

    public EventStruct(JSONObject eventAttrs)
        throws ParseException
    {
      command = (String)eventAttrs.get("event");
      tenantId = (String)eventAttrs.get("tenantId");
      auUuid = (String)eventAttrs.get("auUuid");
      pkg = (String)eventAttrs.get("package");
      // Unboxing throws a NullPointerException when id is absent, and the whole entry fails.
      id = (Long)eventAttrs.get("id");
      if (eventAttrs.containsKey("eventData")) {
        String eventData = (String)eventAttrs.get("eventData");
        if (StringUtils.isNotEmpty(eventData)) {
          data = eventData;
          // eventData is parsed only when it mentions dataSourceName; if it is not a JSON object,
          // dsName is null.
          if (StringUtils.contains(eventData, "dataSourceName")) {
            JSONParser jsonParser = new JSONParser();
            Object eventDataJson = null;
            // The parse error is caught here, so malformed eventData costs only dsName; data still
            // holds the raw string.
            try {
              eventDataJson = jsonParser.parse(eventData);
            } catch (ParseException e) {
              logger.error("eventData of event " + id + " is not valid JSON: " + e.getMessage());
            }
            dsName = eventDataJson instanceof JSONObject
                ? (String) ((JSONObject) eventDataJson).get("dataSourceName") : null;
          } else {
            dsName = null;
          }
        } else {
          dsName = null;
          data = null;
        }
      } else {
        dsName = null;
        data = null;
      }

    }

    @Override
    public String toString()
    {
      // data is left out, so the token of a REGENERATECERTIFICATE event stays out of every log
      // line that prints an event.
      return "{ \"EventStruct\":{" + "\"auUuid\":\"" + auUuid + "\", \"tenantId:\"" + tenantId +
             "\", \"dsName:\"" + dsName + "\", \"command:\"" + command + "\", \"pkg=\"" + pkg + "\", \"id\":\"" + id + "\"}}";
    }
  }

  /**
   * The constant names are the accepted command strings, matched case-insensitively by
   * translateCommandFromString; each one has its own branch in processSingleEvent.
   */
  private enum EventCommand
  {
    RESTARTAU,
    TEST,
    UPDATE,
    FORCE,
    DATASOURCE_CHANGED,
    CRAWL,
    REMOVE,
    LICENSINGCHANGE,
    REGENERATECERTIFICATE,
    PATCH_CHANGED,
    BULK_UPLOADED,
    DNS
  }
}
