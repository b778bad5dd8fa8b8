/*
 * A REST client for an XMS management server that works out which JSON API version the server
 * speaks, lists clusters and object IDs, fetches objects, runs one-minute performance queries and
 * reads the server's clock. The API version and the cluster IDs are cached in volatile fields.
 * Every method that needs a version goes through getRestApiVersion, which on first use probes
 * version 2 and then version 1 by listing clusters, storing both results. Request paths are a
 * per-version base, plus the type name, plus the ID, and a cluster-index parameter is added only
 * for versions above 1 when a cluster ID is given.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.seldania.sanscreen.acquisition.common.DateTimeUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioHttpFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.config.XtremioHttpConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorRuntimeException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.stream.http.HttpConfig;
import com.seldania.sanscreen.acquisition.util.stream.http.JsonRestClient;
import com.seldania.sanscreen.acquisition.util.stream.http.JsonRestResponse;
import com.seldania.sanscreen.acquisition.util.stream.http.JsonRestResponseException;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class XtremioClient extends JsonRestClient
{
      private static final Logger logger = Logger.getLogger(XtremioClient.class);

      /**
       * Sentinel meaning the version has not been resolved yet; while the field holds it, the next
       * getRestApiVersion call runs the probe.
       */
      public static final int UNKNOWN_REST_API_VERSION = 0;
      private static final int EARLIEST_REST_API_VERSION = 1;
      private static final int LATEST_REST_API_VERSION = 2;

      private static final String CLUSTER_INDEX_PARAM = "cluster-index";

      // Cached value
      private volatile int restApiVersion;
      /**
       * An empty set means the cluster IDs have not been loaded; getClusterIds refetches while it
       * stays empty.
       */
      private volatile Set<Long> clusterIds = Collections.<Long>emptySet();

      public XtremioClient(XtremioHttpFoundationPackage xtremio) throws DataSourceErrorException
      {
            this(xtremio, xtremio.getConfiguration(), UNKNOWN_REST_API_VERSION);
      }

      public XtremioClient(BasePackage packageRef, XtremioHttpConfiguration config, int restApiVersion)
            throws DataSourceErrorException
      {
            super(packageRef, packageRef.getPackageName(), createHttpConfig(config));

            // Only versions 1 and 2 are accepted from the caller: passing 3 or 0 leaves the
            // version unknown, so it is probed on first use.
            if (restApiVersion >= EARLIEST_REST_API_VERSION && restApiVersion <= LATEST_REST_API_VERSION)
            {
                  this.restApiVersion = restApiVersion;
            }
            else
            {
                  this.restApiVersion = UNKNOWN_REST_API_VERSION;
            }
      }

      /**
       * Connects over HTTPS with basic authentication on a single thread, and skips certificate
       * checks unless the configuration enables them.
       */
      private static HttpConfig createHttpConfig(XtremioHttpConfiguration config)
      {
            return new HttpConfig.Builder()
                  .setHost(config.getIP()).setPort(config.getPort()).setUseHttps(true)
                  .setHttpAuth(HttpConfig.HttpAuth.BASIC)
                  .setUsername(config.getUser()).setPassword(config.getPassword())
                  .setThreadCount(1)
                  .setIgnoreCertificateCheck(!config.isEnableCertificateCheck())
                  .build();
      }

      /**
       * Probes from the latest version down, keeping the first version whose cluster listing
       * answers. A failure moves on to the next lower version only when simulating, or when the
       * response is an HTTP 404. A 400 with message "unauthorized_user", or a 401, becomes an
       * invalid-credentials error. A failure with no HTTP response whose cause's cause mentions
       * "timed out" becomes a timeout error. Any other failure is rethrown as is.
       */
      private void initRestApiVersion() throws DataSourceErrorException
      {
            Set<Long> clusterIds = Collections.emptySet();
            int restApiVersion = LATEST_REST_API_VERSION;

            boolean requestSucceeded = false;
            while (restApiVersion >= EARLIEST_REST_API_VERSION)
            {
                  try
                  {
                        clusterIds = getObjectIds(restApiVersion, null, XtremioType.CLUSTERS);
                        requestSucceeded = true;
                        break;
                  }
                  catch (DataSourceErrorException|DataSourceErrorRuntimeException e)
                  {
                        logger.debug("Get cluster IDs failed for REST API version " + restApiVersion);
                        if (!isSimulating())
                        {
                              if (e instanceof JsonRestResponseException)
                              {
                                    int statusCode = ((JsonRestResponseException)e).getResponse().getStatusLine().getStatusCode();
                                    if (statusCode == HttpStatus.SC_BAD_REQUEST
                                            && "unauthorized_user".equals(((JSONObject)((JsonRestResponseException)e).getErrorObject()).get("message"))) // message="unauthorized_user"
                                    {
                                          String errorMsg = "Unauthorized user.";
                                          throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, errorMsg, errorMsg);    

                                    }
                                    if (statusCode == HttpStatus.SC_UNAUTHORIZED) // status code : 401
                                    {
                                          String errorMsg = "Invalid username or password.";
                                          throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, errorMsg, errorMsg);
                                    }
                                    if (statusCode != HttpStatus.SC_NOT_FOUND)
                                    {
                                          throw e;
                                    }
                              }
                              else
                              {
                                    if (e.getCause() != null)
                                    {
                                          // The timeout text is checked two levels down, on the
                                          // cause of the cause; a message only on the direct cause
                                          // is not matched, and the original exception is
                                          // rethrown.
                                          Throwable cause = e.getCause().getCause();
                                          if (cause != null && StringUtils.contains(cause.getMessage(), "timed out"))
                                          {
                                                String message = "Connection timed out to " + getConfig().getHostUri();
                                                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.TIMEOUT_ERROR, message, message);
                                          }
                                    }
                                    throw e;
                              }
                        }
                  }
                  // Reached only after a tolerated failure, since a success breaks out first. For
                  // example, a 404 at version 2 followed by a success at version 1 leaves
                  // restApiVersion at 1.
                  --restApiVersion;
            }

            // Only possible when every attempt was tolerated, for instance every version answering
            // 404; this suggests the address is not an XMS.
            if (!requestSucceeded)
            {
                  String message ="Cannot get REST API version from " + getConfig().getHostUri()
                                 + ". Please verify this is the correct XMS address.";
                  throw DataSourceErrorException.createWithoutEnhanced(
                           DataSourceErrorType.CONFIGURATION,
                           message,
                           message);
            }

            // A server that answers but lists no clusters is rejected, so after a successful probe
            // the cached cluster set is never empty.
            if (clusterIds.isEmpty())
            {
                  final String message = "No clusters found";
                  throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                             message, message);
            }

            // Both fields are set only on success; if the probe throws, the version stays unknown
            // and the next call probes again.
            this.restApiVersion = restApiVersion;
            this.clusterIds = Collections.unmodifiableSet(clusterIds);
      }

      /**
       * There is no locking, so concurrent first callers may each run the probe; the fields are
       * volatile, so later readers see whatever was stored last.
       */
      public int getRestApiVersion() throws DataSourceErrorException
      {
            if (restApiVersion == UNKNOWN_REST_API_VERSION)
            {
                  initRestApiVersion();
            }
            return restApiVersion;
      }

      public boolean isObjectPerformanceApiSupported() throws DataSourceErrorException
      {
            return getRestApiVersion() >= 2;
      }

      /**
       * When the constructor was given a known version, no probe runs, so the IDs are fetched here
       * instead. The inner check skips that request when the probe has just filled the cache. An
       * empty result keeps the cache empty, so the next call asks the server again.
       */
      public Set<Long> getClusterIds() throws DataSourceErrorException
      {
            if (clusterIds.isEmpty())
            {
                  int restApiVersion = getRestApiVersion();
                  if (clusterIds.isEmpty())
                  {
                        // Get and cache cluster IDs for the selected REST API version
                        clusterIds = getObjectIds(restApiVersion, null, XtremioType.CLUSTERS);
                  }
            }
            return clusterIds;
      }

      /**
       * Loops over the IDs from getClusterIds(), which runs the version probe or fetches the IDs
       * when they are not cached yet.
       */
      public void crawl() throws DataSourceErrorException
      {
            long t0 = System.currentTimeMillis();
            Set<Long> clusterIds = getClusterIds();

            // Types come from the server's own listing, so only the types it advertises are
            // visited.
            for (String typeName : getSupportedObjectTypes())
            {
                  XtremioType type = XtremioType.forName(typeName);
                  if (type == null)
                  {
                        logger.warn("Unknown object type: " + typeName);
                        continue;
                  }
                  // Clusters are fetched directly by ID with a null cluster, so no cluster-index
                  // parameter is sent. Every other type is first listed per cluster, then fetched
                  // object by object. The responses are not used here.
                  if (type == XtremioType.CLUSTERS)
                  {
                        for (long clusterId: clusterIds)
                        {
                              crawlObject(null, XtremioType.CLUSTERS, clusterId);
                        }
                  }
                  else
                  {
                        for (long clusterId: clusterIds)
                        {
                              crawlObjects(clusterId, type);
                        }
                  }
            }

            logger.info("Crawled XMS " + config.getHttpHost() +
                        " in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
      }

      /**
       * Failures are contained per cluster and type. A failed listing skips the whole type for
       * that cluster, and a failed object is logged before moving on to the next. Only
       * DataSourceErrorException is caught here; runtime exceptions still end the crawl.
       */
      private void crawlObjects(Long clusterId, XtremioType type)
      {
            try
            {
                  for (long objectId: getObjectIds(clusterId, type))
                  {
                        try
                        {
                              crawlObject(clusterId, type, objectId);
                        }
                        catch (DataSourceErrorException e)
                        {
                              logger.error ("Failed to crawl " + type.getName() + " ID " + objectId + ": " + e.getMessage());
                        }
                  }
            }
            catch (DataSourceErrorException e)
            {
                  logger.error ("Failed to crawl " + type.getName() + ": " + e.getMessage());
            }
      }

      private void crawlObject(
                        Long clusterId,
                        XtremioType type,
                        long objectId) throws DataSourceErrorException
      {
            executeGet(getUri(type, objectId),
                       getParams(clusterId));
      }

      /**
       * Reads the "children" array of the version's base path and collects each child's "name".
       * Empty or missing names are dropped, and duplicate names collapse in the set.
       */
      private Set<String> getSupportedObjectTypes() throws DataSourceErrorException
      {
            String uri = getBaseUri(getRestApiVersion());

            JSONObject response = (JSONObject)executeGetJson(uri).getResponseJson();
            ArrayList<JSONObject> types = (ArrayList<JSONObject>)response.get("children");

            Set<String> result = new HashSet<String>(types.size());
            for (JSONObject type: types)
            {
                  String name = (String)type.get("name");
                  if (StringUtils.isNotEmpty(name))
                  {
                        result.add(name);
                  }
            }
            return result;
      }

      /**
       * The time comes from the HTTP Date header of the xms type request, not from the response
       * body. Every DataSourceErrorException raised inside, including the version check's
       * VERSION_MISMATCH, is rewrapped as UNEXPECTED_DATA_FROM_DEVICE with the original as its
       * cause. Callers therefore never see the mismatch type directly.
       */
      public ZonedDateTime getCurrentXmsDateTime() throws DataSourceErrorException
      {
        try
        {
            if (getRestApiVersion() < 2)
            {
                final String message = "The datetime xms REST API is not support for version "
                                       + getRestApiVersion();
                throw new DataSourceErrorException(DataSourceErrorType.VERSION_MISMATCH,
                          message, message);
            }

            int restApiVersion = getRestApiVersion();
            String uri = getUri(restApiVersion, XtremioType.XMS);
            JsonRestResponse response = executeGetJson(uri, null);

            HttpResponse httpResponse = response.getHttpResponse();
            Header dateHeader = httpResponse.getFirstHeader("Date");
            if (dateHeader == null)
            {
                final String message = "The datetime header is not present";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                          message, message);
            }
            return DateTimeUtils.parseRfc1123DateTime(dateHeader.getValue());
        }
        catch (DataSourceErrorException e)
        {
            final String message = "Failed to retrieve XMS date/time";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                      message, message, e);
        }
      }

      /**
       * The pattern has no zone field; it is only applied after conversion to UTC.
       */
      private static final DateTimeFormatter PERFORMANCE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

      /**
       * Builds a GET on the version's base path plus "/performance". The parameters are
       * cluster-index, entity, one "prop" per requested property (the repeated key keeps its order
       * in LinkedListMultimap), one-minute granularity and a UTC time window. The raw HttpResponse
       * is returned, and parsing the body is left to the caller.
       */
      public HttpResponse executeObjectPerformanceQuery(
                        Long clusterId, PerformanceEntity entity, ZonedDateTime fromTime, ZonedDateTime toTime, String ... props)
                        throws DataSourceErrorException
      {
            String performanceUri = getBaseUri() + "/performance";
            LinkedListMultimap<String, String> params = LinkedListMultimap.create();
            params.put(CLUSTER_INDEX_PARAM, String.valueOf(clusterId));
            params.put("entity", entity.getName());
            for (String prop : props)
            {
                  params.put("prop", prop);
            }
            params.put("granularity", "one_minute");
            params.put("from-time", formatObjectPerformanceQueryDateTime(fromTime));
            params.put("to-time", formatObjectPerformanceQueryDateTime(toTime));
            
            return execute(new HttpGet(buildUri(performanceUri, params)));
      }

      /**
       * The instant is kept and only the zone changes; for example 14:30:00 at +02:00 is written
       * as 12:30:00 on the same day.
       */
      static String formatObjectPerformanceQueryDateTime(ZonedDateTime dateTime)
      {
            // Convert to UTC and format without a zone suffix
            return PERFORMANCE_TIME_FORMATTER.format(ZonedDateTime.ofInstant(dateTime.toInstant(), ZoneOffset.UTC));
      }

      /**
       * Scheme, host and port come from the configured HttpHost, so path must be an absolute
       * server path. Parameters are added in the multimap's entry order, with repeated keys kept.
       * A null parameters argument gives a URI with no query string.
       */
      public URI buildUri(String path, Multimap<String, String> parameters) throws DataSourceErrorException
      {
            try
            {
                  URIBuilder uriBuilder = new URIBuilder();
                  HttpHost httpHost = config.getHttpHost();
                  uriBuilder.setScheme(httpHost.getSchemeName());
                  uriBuilder.setHost(httpHost.getHostName());
                  uriBuilder.setPort(httpHost.getPort());
                  uriBuilder.setPath(path);
                  if (parameters != null)
                  {
                        for (Map.Entry<String, String> entry : parameters.entries())
                        {
                              uriBuilder.addParameter(entry.getKey(), entry.getValue());
                        }
                  }
                  
                  return uriBuilder.build();
            }
            catch (URISyntaxException e) {
                  String message = "Error building URI " + path
                                                                + " with parameters " + parameters;
                  throw DataSourceErrorException.createWithoutEnhanced(
                            DataSourceErrorType.INTERNAL_ERROR,
                            message, message,
                            e);
            }
      }
  
      /**
       * Uses the cached version, running the probe first if it is still unknown.
       */
      public Set<Long> getObjectIds(Long clusterId, XtremioType type)
                        throws DataSourceErrorException
      {
            return getObjectIds(getRestApiVersion(), clusterId, type);
      }

      /**
       * IDs are taken from the "href" of each entry in the type's list array, keeping the server's
       * order, with duplicates collapsing. A missing or empty array yields an empty set. Entries
       * without an href are logged and skipped. A malformed href throws and aborts the whole
       * listing.
       */
      private Set<Long> getObjectIds(int restApiVersion, Long clusterId, XtremioType type)
                        throws DataSourceErrorException
      {
            String uri = getUri(restApiVersion, type);
            Map<String, String> params = getParams(restApiVersion, clusterId);
            JSONObject response = (JSONObject)executeGetJson(uri, params).getResponseJson();
            ArrayList<JSONObject> objectList = (ArrayList<JSONObject>)response.get(type.getListArrayName());
            if (objectList == null || objectList.isEmpty())
            {
                  return Collections.emptySet();
            }

            Set<Long> result = new LinkedHashSet<Long>(objectList.size());
            for (JSONObject object: objectList)
            {
                  String href = (String)object.get("href");
                  if (StringUtils.isNotEmpty(href))
                  {
                        result.add(extractId(href));
                  }
                  else
                  {
                        logger.warn("href not found in JSON object: " + object.toJSONString());
                  }
            }
            return result;
      }

      /**
       * An href ending in "/17" yields 17. A missing slash, a slash at index 0 or a trailing slash
       * throws "Invalid href", and a non-numeric tail such as "abc" throws "Invalid ID".
       */
      private static Long extractId(String href) throws DataSourceErrorException
      {
            int index = href.lastIndexOf('/');
            if (index <= 0 || index + 1 == href.length())
            {
                  String message = "Invalid href: " + href;
                  throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                             message, message);
            }
            String id = href.substring(index + 1);
            try
            {
                  return Long.valueOf(id);
            }
            catch (NumberFormatException e)
            {
                  String message = "Invalid ID: " + id;
                  throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                             message, message);
            }
      }

      /**
       * Package-level fetch of one object by type and ID; the cluster scope follows getParams.
       */
      JsonRestResponse executeGetJson(XtremioType type, long id, Long clusterId)
                        throws DataSourceErrorException
      {
            return executeGetJson(getUri(type, id),
                                  getParams(clusterId));
      }

      private String getUri(XtremioType type, long id) throws DataSourceErrorException
      {
            return getUri(getRestApiVersion(), type, id);
      }

      private static String getUri(int restApiVersion, XtremioType type)
      {
            return getBaseUri(restApiVersion, type);
      }

      private static String getUri(int restApiVersion, XtremioType type, long id)
      {
            return getBaseUri(restApiVersion, type, id);
      }

      private String getBaseUri() throws DataSourceErrorException
      {
            return getBaseUri(getRestApiVersion());
      }

      /**
       * Version 1 has no version segment, giving "/api/json/types"; version 2 gives
       * "/api/json/v2/types".
       */
      private static String getBaseUri(int restApiVersion)
      {
            if (restApiVersion == 1)
            {
                  return "/api/json/types";
            }
            else
            {
                  return "/api/json/v" + restApiVersion + "/types";
            }
      }

      private static String getBaseUri(int restApiVersion, XtremioType type)
      {
            return getBaseUri(restApiVersion) + '/' + type.getName();
      }

      /**
       * For example, version 2 and ID 5 give "/api/json/v2/types/" followed by the type name,
       * "/5".
       */
      private static String getBaseUri(int restApiVersion, XtremioType type, long id)
      {
            return getBaseUri(restApiVersion, type) + '/' + id;
      }

      private Map<String, String> getParams(Long clusterId) throws DataSourceErrorException
      {
            return getParams(getRestApiVersion(), clusterId);
      }

      /**
       * A null cluster ID means an unscoped request, and version 1 never receives cluster-index.
       * Null is returned rather than an empty map, and callers pass it straight to executeGetJson.
       */
      private static Map<String, String> getParams(int restApiVersion, Long clusterId) throws DataSourceErrorException
      {
            if (clusterId == null || restApiVersion == 1)
            {
                  return null;
            }
            else
            {
                  return Collections.singletonMap(CLUSTER_INDEX_PARAM, clusterId.toString());
            }
      }
}
