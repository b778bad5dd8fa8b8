/*
 * Resolves host names for the acquisition unit and reports the results to the server. Requests
 * arrive on two queues: one fed through addResolveDnsRequest, and one fed with JSON from DNS
 * events through addOnDemandResolveDnsRequest. Each queue is drained by its own ResolveDnsThread,
 * created in doStart and cancelled in doStop. A thread expands each host name into candidate names
 * and resolves them through InetAddress. It collects the addresses under the requested name in a
 * DnsEntry and posts the result as a completed job, trying the post up to three times.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.soltevo.ci.dns.DnsEntry;
import com.soltevo.ci.dns.InetAddressEntry;
import com.soltevo.ci.dns.ResolveDnsJob;
import com.soltevo.ci.dns.ResolveDnsRequest;
import com.soltevo.ci.dns.ResolveDnsResponse;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DnsManager extends FrameworkService
{

  private static final Logger logger = LogManager.getLogger(DnsManager.class);

  /**
   * Matches host names made only of digits, which are converted to dotted-quad form before any
   * lookup.
   */
  private static final Pattern ALL_DIGITS_PATTERN = Pattern.compile("\\d+");
  /**
   * Four dot-separated digit groups; such names are looked up as given, with no suffixes added.
   */
  private static final Pattern IP_PATTERN = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");

  private static final String DNS_RESOLVED_URI = "/rest/v1/dns/resolved";

  /**
   * The response post is attempted up to three times, with a 10 second pause after each failed
   * attempt except the last.
   */
  private static final int MAX_RETRY = 3;
  private static final long RETRY_INTERVAL_MILLI_SECOND = TimeUnit.SECONDS.toMillis(10);

  /**
   * A shared placeholder recorded for a name that was skipped or could not be resolved, so every
   * non-empty requested name still appears in the response.
   */
  private static final InetAddressEntry INVALID_INET_ADDRESS_ENTRY = new InetAddressEntry()
  {{
    setHostName("");
    setHostAddress("");
    setCanonicalHostName("");
  }};

  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Created without a capacity, so offer does not reject requests in practice.
   */
  private final BlockingDeque<ResolveDnsRequest> resolveDnsQueue = new LinkedBlockingDeque<>();
  /**
   * A separate thread drains this queue, so on-demand requests do not wait behind the regular
   * queue.
   */
  private final BlockingDeque<ResolveDnsRequest> onDemandResolveDnsQueue = new LinkedBlockingDeque<>();

  private ResolveDnsThread resolveDnsThread;
  private ResolveDnsThread onDemandResolveDnsThread;

  DnsManager(ServiceStatusListener statusListener)
  {
    super("DNS Manager", statusListener);
  }

  @Override
  protected void doStart()
  {
    resolveDnsThread = new ResolveDnsThread("Resolve DNS Thread", this, resolveDnsQueue);
    resolveDnsThread.start();
    onDemandResolveDnsThread = new ResolveDnsThread("On Demand Resolve DNS Thread", this, onDemandResolveDnsQueue);
    onDemandResolveDnsThread.start();
  }

  @Override
  protected void doStop()
  {
    // Each thread is cancelled and its reference cleared; the queues are final and are not
    // emptied, so requests still queued are picked up by the threads a later doStart creates.
    resolveDnsThread.cancel();
    resolveDnsThread = null;

    onDemandResolveDnsThread.cancel();
    onDemandResolveDnsThread = null;
  }

  public void addResolveDnsRequest(ResolveDnsRequest resolveDnsRequest)
  {
    resolveDnsQueue.offer(resolveDnsRequest);
  }
  /**
   * data must be JSON for a ResolveDnsRequest; malformed input is logged and dropped instead of
   * thrown, so the DNS event that carried it still completes.
   */
  public void addOnDemandResolveDnsRequest(String data)
  {
    try {
      onDemandResolveDnsQueue.offer(objectMapper.readValue(data, ResolveDnsRequest.class));
    } catch (IOException ex) {
      logger.error("Failed to add on-demand resolve DNS request - " + ex.getMessage(), ex);
    }
  }

  /**
   * A worker bound to one queue that handles one request at a time until the framework thread is
   * stopping.
   */
  private static class ResolveDnsThread extends FrameworkThread<DnsManager>
  {

    private static final Map<String, String> HEADERS = ImmutableMap.of("Content-Type", "application/json");
    private final BlockingDeque<ResolveDnsRequest> blockingDeque;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public ResolveDnsThread(
        String threadName, DnsManager dnsManager, BlockingDeque<ResolveDnsRequest> blockingDeque)
    {
      super(threadName, dnsManager);
      this.blockingDeque = blockingDeque;
    }

    @Override
    protected boolean doRun()
    {
      while (!this.isStopping()) {
        try {

          // The 5 second timeout limits how long a stop waits before the loop checks isStopping
          // again.
          ResolveDnsRequest resolveDnsRequest = blockingDeque.poll(5, TimeUnit.SECONDS);
          if (resolveDnsRequest == null) {
            continue;
          }
          // The unit uuid is read again for every request and is stamped on both the DnsEntry and
          // the job.
          String auUuid = ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnit().getUuid();
          DnsEntry dnsEntry = new DnsEntry(auUuid);
          dnsEntry.setTtl(resolveDnsRequest.getTtl());
          // Each name becomes a list of candidates tried in order, and the result is stored under
          // the name as requested, not under the candidate that resolved.
          for (String hostName : resolveDnsRequest.getHostNames()) {
            if (StringUtils.isEmpty(hostName)) {
              continue;
            }
            List<String> hostsToResolve = new ArrayList<>();
            if (ALL_DIGITS_PATTERN.matcher(hostName).matches()) {
              hostsToResolve.add(deObfuscateIp(hostName));
            } else if (IP_PATTERN.matcher(hostName).matches()) {
              hostsToResolve.add(hostName);
            } else {
              // A name with a slash gets the placeholder without any lookup.
              if (hostName.contains("/")) {
                logger.warn("Skipping hostname " + hostName + " with slash");
                dnsEntry.addAllDns(hostName, Collections.singletonList(INVALID_INET_ADDRESS_ENTRY));
                continue;
              }
              hostsToResolve.add(hostName);
              // A name without a dot is tried bare first, then with each domain suffix; for
              // example, db1 with domains a.com and b.com gives db1, db1.a.com and db1.b.com.
              if (resolveDnsRequest.getDomainNames() != null && !hostName.contains(".")) {
                for (String domainName : resolveDnsRequest.getDomainNames()) {
                  hostsToResolve.add(hostName + "." + domainName);
                }
              }
            }

            List<InetAddressEntry> resolvedAddresses = resolveDns(hostsToResolve);
            dnsEntry.addAllDns(hostName, resolvedAddresses);
          }

          ResolveDnsResponse resolveDnsResponse = new ResolveDnsResponse();
          resolveDnsResponse.setDnsEntry(dnsEntry);

          ResolveDnsJob resolveDnsJob = new ResolveDnsJob();
          resolveDnsJob.setId(resolveDnsRequest.getJobId());
          resolveDnsJob.setAuUuid(auUuid);
          // The job is always marked COMPLETED, even when some names received only the
          // placeholder.
          resolveDnsJob.setStatus(ResolveDnsJob.Status.COMPLETED);
          resolveDnsResponse.setResolveDnsJob(resolveDnsJob);

          //Report resolved DNS entries with retry attempts

          String resolveDnsResponseString = objectMapper.writeValueAsString(resolveDnsResponse);
          int numRetries = 0;
          // numRetries is incremented in the test, so the attempts run with counts 1, 2 and 3, and
          // a failure at count 3 throws.
          while (numRetries++ < MAX_RETRY) {
            try (CloseableHttpResponse closeableHttpResponse = ServiceManager.getInstance()
                .getCommunicationManager().executeHttpPost(DNS_RESOLVED_URI,
                    Collections.emptyMap(),
                    new ByteArrayInputStream(resolveDnsResponseString.getBytes()),
                    false, HEADERS)
            ) {
              // Its return value is not used: the loop ends here unless the post or this check
              // threw a FrameworkException.
              Utilities.isHttpResponseSuccessful(DNS_RESOLVED_URI, closeableHttpResponse);
              break;
            } catch (FrameworkException ex) {
              final String error = "Failed to report DNS resolution for job " + resolveDnsRequest.getJobId();
              logger.error(error, ex);
              if (numRetries == MAX_RETRY) {
                // The Throwable handler below catches and logs this exception; the thread then
                // moves on to the next request, and this response is not sent again.
                throw new FrameworkException(error, ex);
              }
              try {
                Thread.sleep(RETRY_INTERVAL_MILLI_SECOND);
                logger.info("Retrying to report resolved DNS entries for job " + resolveDnsRequest.getJobId());
              } catch (InterruptedException ie) {
                // An interrupted pause is logged, and the next attempt starts at once.
                logger.error(" Interrupted exception caught: " + ie.getMessage(), ie);
              }
            }
          }
        } catch (InterruptedException e) {
          // Interrupted while waiting on the queue; the loop re-checks isStopping()
        } catch (Throwable th) {
          logger.error("Resolving DNS error " + th.getMessage(), th);
        }

      }
      // The loop exits only once isStopping is true, and this returns that state.
      return this.isStopping();

    }

    /**
     * Tries the candidates in order and returns the addresses of the first one that resolves; if
     * none resolves, the list holds only the placeholder, so it is never empty.
     */
    private List<InetAddressEntry> resolveDns(List<String> hostsToResolve)
    {
      List<InetAddressEntry> resolved = new ArrayList<>();
      for (String host : hostsToResolve) {
        final String aceName;
        try {
          // Internationalized names are turned into their ASCII form and lowercased for the
          // lookup; names that IDN rejects are skipped.
          aceName = IDN.toASCII(host).toLowerCase();
        } catch (IllegalArgumentException ex) {
          logger.warn("Invalid host " + host + " with error " + ex.getMessage());
          continue;
        }

        try {
          // getAllByName returns every address for the name, and all of them are recorded after
          // being converted back to Unicode form.
          InetAddress[] addresses = InetAddress.getAllByName(aceName);
          for (InetAddress inetAddress : addresses) {
            InetAddressEntry inetAddressEntry = new InetAddressEntry();
            // Translate ACE name to Unicode
            inetAddressEntry.setHostName(IDN.toUnicode(inetAddress.getHostName()));
            inetAddressEntry.setCanonicalHostName(IDN.toUnicode(inetAddress.getCanonicalHostName()));
            inetAddressEntry.setHostAddress(IDN.toUnicode(inetAddress.getHostAddress()));
            resolved.add(inetAddressEntry);
          }
          // Earlier candidates added nothing, so a non-empty list here came from the current
          // candidate, and the search ends with the first candidate that yields addresses.
          if (!resolved.isEmpty()) {
            break;
          }
        } catch (UnknownHostException ex) {
          logger.warn("Cannot resolve host " + aceName + " with error " + ex.getMessage());
          continue;
        }
      }
      if (resolved.isEmpty()) {
        resolved.add(INVALID_INET_ADDRESS_ENTRY);
      }
      return resolved;
    }


    /**
     * Reads the digits as an unsigned 32-bit value and splits it into four bytes, highest first;
     * for example, 3232235777 (0xC0A80101) gives 192.168.1.1. Digits above 4294967295 make
     * parseUnsignedInt throw a NumberFormatException, which the Throwable handler in doRun logs,
     * and that request gets no response.
     */
    private static String deObfuscateIp(String name)
    {
      int encodedIP = Integer.parseUnsignedInt(name);
      return Integer.toString((encodedIP >> 24) & 0x000000ff) + "." +
             ((encodedIP >> 16) & 0x000000ff) + "." +
             ((encodedIP >> 8) & 0x000000ff) + "." +
             (encodedIP & 0x000000ff);
    }
  }
}
