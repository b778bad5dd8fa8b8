/*
 * Runs one ZAPI request, following next-tag paging, and SAX-parses each response body into a map
 * from dotted element paths to text values. build() loops: it sets the tag on the request builder,
 * sends the request through the client, filters and re-encodes the body, then parses it with this
 * handler as the callback. startElement, characters and endElement collect the results status and
 * reason, and at the end of each top element they pass the collected props to the subclass
 * update(), which reads them through getVal. A failed status becomes a DataSourceErrorException,
 * which the outer catch either rethrows or records in the client's aggregated errors under a
 * device key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiEnv;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;
import com.seldania.sanscreen.acquisition.util.common.BadXmlFilterReader;
import com.sun.org.apache.xerces.internal.util.XMLChar;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler subclasses implement {@link #update} to handle the parse data for a particular zapi
 * request.
 */
abstract class ZapiIterBase<T extends XmlNode> extends DefaultHandler {

    private static final Logger LOG = Logger.getLogger(ZapiIterBase.class);
    /**
     * Shared by every handler instance, so the newSAXParser call below is made while holding a
     * lock on it.
     */
    private static final SAXParserFactory PARSER_FACTORY = SAXParserFactory.newInstance();
    static {
        PARSER_FACTORY.setValidating(false);
    }

    /**
     * Text of the element being parsed; cleared at each start tag and after a wanted value is
     * stored.
     */
    protected final StringBuilder content = new StringBuilder();
    /**
     * Stack of open element names, pushed in startElement and popped in endElement;
     * buildRelativePath reads it from root to current element.
     */
    final Deque<String> context = new ArrayDeque<>();

    protected final T parent;
    final ZapiClient client;
    protected final RequestBuilder requestBuilder;
    /**
     * Values for the current record, keyed by relative path, plus the results.status,
     * results.reason and results.errno entries; emptied after each update().
     */
    private final Map<String, String> props = new HashMap<>();
    /**
     * status, reason and errNo come from the attributes of the results element and are reset
     * before each request.
     */
    protected String status;
    protected String reason;
    protected Integer errNo;
    protected static final String RPC_COULD_NOT_CONNECT = "RPC: Couldn't make connection [from mgwd on node";

    /**
     * nextTag is read from the response's next-tag element and drives the paging loop; prevTag
     * holds the tag just sent, so a repeated tag can end the loop.
     */
    private String nextTag = null;
    private String prevTag = null;
    ZapiIterBase(T parent, ZapiClient client, RequestBuilder requestBuilder) {
        this.parent = parent;
        this.client = client;
        this.requestBuilder = requestBuilder;
    }

    void build() throws DataSourceErrorException {
        build(false);
    }

    /**
     * With forceForDoTest true, the stop check is skipped and every error is rethrown instead of
     * recorded.
     */
    void build(boolean forceForDoTest) throws DataSourceErrorException {
        if (this.client.getOntapPackage().getDataSource().isStopped() && !forceForDoTest) {
            return;
        }
        AggregatedDataSourceErrorsException zapiErrors = client.getAggregateErrors();
        LOG.debug(requestBuilder.zapiName + " Builder starting.");
        try {
            do { // while a next tag is returned
                requestBuilder.nextTag(nextTag);
                // Reset so a response without a results element leaves status null, which the
                // check after parsing treats as a failure.
                status = null; reason = null; errNo = null;
                HttpResponse response = client.doZapi(requestBuilder, nextTag, forceForDoTest);
                // prevTag must be set before nextTag is cleared, because endElement compares the
                // new next-tag against it.
                prevTag = nextTag;
                // Cleared so the loop ends unless this response carries a next-tag element.
                nextTag = null;
                String filteredResponse = "";
                try (final InputStream in = response.getEntity().getContent()) {
                    InputStreamReader reader = (client.isForceUTF()) ? new InputStreamReader(in, StandardCharsets.UTF_8) : new InputStreamReader(in);
                    Reader filteredReader = new BadXmlFilterReader(reader);
                    // The whole body is read through the filter into a string, then parsed again
                    // as a UTF-8 stream; the string is also kept for the parse-failure message.
                    filteredResponse = IOUtils.toString(filteredReader);
                    InputStream inputStream = IOUtils.toInputStream(filteredResponse, StandardCharsets.UTF_8);
                    final SAXParser saxParser;
                    synchronized (PARSER_FACTORY) {
                        saxParser = PARSER_FACTORY.newSAXParser();
                    }
                    final XMLReader xmlReader = saxParser.getXMLReader();
                    // These features stop the parser from loading an external DTD or resolving
                    // external entities named in the response.
                    xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    xmlReader.setFeature("http://xml.org/sax/features/validation", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    try {
                        // Parsing drives the callbacks, so update() runs once per record while
                        // parsing is still going on, before the status check below.
                        saxParser.parse(inputStream, this);
                    } catch (SAXException se) {
                        String errorMessage = "Failed to parse zapi response: " + se.getMessage();
                        // This exception is not one of the types caught at the end of this try
                        // block, so it goes straight to the outer catch.
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, errorMessage, errorMessage, se);
                    }
                    // A null status, from a response with no results element or no status
                    // attribute, also counts as a failure.
                    if (!"passed".equals(status)) {
                        DataSourceErrorType errorType = DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE;
                        // The first match sets the type; for example, a reason holding
                        // "Insufficient privileges:" gives LICENSE_ERROR, and a reason matching
                        // none of the phrases keeps RETRIEVE_DATA_FROM_DEVICE.
                        if(StringUtils.containsIgnoreCase(reason, "Aggregated instances requested") ||
                            StringUtils.containsIgnoreCase(reason, "Timeout: Operation \"perf_object_get_instances_iterator") ||
                               StringUtils.containsIgnoreCase(reason, " retry request with fewer instances.")) {
                            errorType = DataSourceErrorType.PROCESS_TIMEOUT;
                        } else if (StringUtils.containsIgnoreCase(reason, "Insufficient privileges:")) {
                            errorType = DataSourceErrorType.LICENSE_ERROR;
                        } else if (StringUtils.containsIgnoreCase(reason, "Unable to find API:")) {
                            errorType = DataSourceErrorType.VERSION_MISMATCH;
                        }
                        // suppress these for legacy sim
                        boolean ignoreException = client.isSimLegacy() && (
                            StringUtils.isEmpty(reason) ||
                                StringUtils.containsIgnoreCase(reason, "Unable to find API:") ||
                                StringUtils.containsIgnoreCase(reason, "RPC: Port mapper failure - RPC: Timed out") ||
                                StringUtils.containsIgnoreCase(reason, "No cards in the system") ||
                                StringUtils.containsIgnoreCase(reason, "General Error")
                        );
                        // failures of these ZAPIs are always ignored
                        ignoreException = ignoreException ||
                                StringUtils.equalsIgnoreCase(requestBuilder.zapiName, "aggr-object-store-get-iter") ||
                                StringUtils.equalsIgnoreCase(requestBuilder.zapiName, "aggr-object-store-config-get-iter") ||
                                StringUtils.equalsIgnoreCase(requestBuilder.zapiName, "volume-footprint-get-iter") ||
                                StringUtils.equalsIgnoreCase(requestBuilder.zapiName, "aggr-space-get-iter");
                        // Ignored failures end this page without an error, and the loop still
                        // follows any next-tag the response carried.
                        if (!ignoreException) {
                            String errorMessage;
                            // When the request has a non-blank objectname argument, it is put into
                            // the message, for example "name(Object : volume) failed: reason".
                            if (null != requestBuilder.getArgs() && StringUtils.isNotBlank((CharSequence) requestBuilder.getArgs().get("objectname"))) {
                                errorMessage = String.format("%s(Object : %s) failed: %s", requestBuilder.zapiName, requestBuilder.getArgs().get("objectname"), this.reason);
                            } else {
                                errorMessage = String.format("%s failed: %s", requestBuilder.zapiName, this.reason);
                            }

                            DataSourceErrorException dsee = new DataSourceErrorException(errorType, errorMessage, errorMessage);
                            dsee.setDeviceKey(requestBuilder.zapiName);
                            throw dsee;
                        }
                    }// end if status != passed
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    String errorMessage = "Failed to parse XML response: " + filteredResponse + ", " + e.getMessage();
                    StringWriter writer = new StringWriter();
                    try {
                        // Reads the entity content a second time and logs whatever it yields; a
                        // failure here is only logged, so the parse error below is still thrown.
                        IOUtils.copy(response.getEntity().getContent(), writer, "UTF-8");
                        LOG.error(writer.toString());
                    } catch (IOException e1) {
                        LOG.error("Failed to record failed response: " + e1.getMessage(), e1);
                    }
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, errorMessage, errorMessage, e);
                }
                LOG.debug(requestBuilder.zapiName + " " + response.getStatusLine());
            } while (nextTag != null);
        }
        catch (DataSourceErrorException dsee) {
            // From here on, only errors that are not rethrown are recorded, and build() then
            // returns normally so the caller goes on with other requests.
            if(forceForDoTest) {
                throw dsee;
            }
            String errorMessage = dsee.getMessage();
            // fail the ZAPI request when the device reports a timeout
            if(StringUtils.containsIgnoreCase(errorMessage, "timed out")){
                throw dsee;
            }
            // connectivity and credential errors fail the whole collection
            DataSourceErrorType errorType = dsee.getType();
            if (DataSourceErrorType.CONNECTING.equals(errorType)
                || DataSourceErrorType.INVALID_LOGIN_CREDENTIALS.equals(errorType)) {
                throw dsee;
            }

            if(DataSourceErrorType.PROCESS_TIMEOUT.equals(errorType)){
                throw dsee;
            }

            // filterDsee is the subclass hook; the default returns false, so every remaining error
            // is recorded.
            if (!filterDsee(dsee)) {
                // The device key starts as the ZAPI name, and for the performance builders the
                // object name is added after a space.
                String deviceKey = requestBuilder.zapiName;
                if (this instanceof MetricsInstanceBuilder) {
                    // The parent's object name is read while holding the parent's lock.
                    synchronized (parent) {
                        String objectName = ((MetricsInstanceBuilder) this).parent.getObjectName();
                         deviceKey = deviceKey + " " + objectName;
                    }
                    // mark the cluster when the system is busy with pending requests
                    if(PerfObjectInstanceBuilder.isErrorMessageSystemBusyRequestsPending(errorMessage)) {
                        ZapiCluster cluster = ((ZapiPerfObjectName) parent).getParent();
                        if(!cluster.isSystemBusyRequestsPending()){
                            LOG.error("Aborting all performance api calls due to: " + errorMessage);
                            cluster.setSystemBusyRequestsPending();
                        }
                    }
                } else if (this instanceof PerfObjectInstanceBuilder) {
                    // mark the cluster when the system is busy with pending requests
                    if(PerfObjectInstanceBuilder.isErrorMessageSystemBusyRequestsPending(errorMessage)) {
                        // For this builder the parent is the cluster itself, while the branch
                        // above reaches it through the perf object's parent.
                        ZapiCluster cluster = (ZapiCluster) parent;
                        if(!cluster.isSystemBusyRequestsPending()){
                            LOG.error("Aborting all performance api calls due to: " + errorMessage);
                            cluster.setSystemBusyRequestsPending();
                        }
                    }
                    String objectName = ((PerfObjectInstanceBuilder) this).objectName;
                    deviceKey = deviceKey + " " + objectName;
                } else if (this instanceof PerfCounterBuilder) {
                    String objectName = ((PerfCounterBuilder) this).objName.getObjectName();
                    deviceKey = deviceKey + " " + objectName;
                }
                // The error is added to the client's aggregated errors under the device key built
                // above.
                zapiErrors.addException(dsee, deviceKey);
            }
        }
        LOG.debug(requestBuilder.zapiName + " Builder completed.");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Pushed before the text is collected so the stack includes this element; clearing content
        // keeps text from an earlier element out of this one.
        context.push(qName);
        content.setLength(0);
        if (StringUtils.equals("results", qName)) {
            status = attributes.getValue("status");
            reason = attributes.getValue("reason");
            String errNoRaw = attributes.getValue("errno");
            try {
                // A missing attribute passes null, and Integer.parseInt throws
                // NumberFormatException for null as well as for non-numeric text, so in both cases
                // errNo stays null.
                errNo = Integer.parseInt(errNoRaw);
            } catch (NumberFormatException ignored) {
                // errno missing or not numeric
            }
            props.put("results.status", status);
            props.put("results.reason", reason);
            props.put("results.errno", errNoRaw);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may call this several times for one element, so text is appended rather than
        // replaced.
        final int last = start + length;
        for (int i = start; i < last; i++) {
            // Each character that XMLChar reports as not valid in XML is stored as '?'.
            content.append((XMLChar.isValid(ch[i])) ? ch[i] : '?'); // replace characters invalid in XML
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        qName = qName.intern();
        // Built before the pop so the path still ends with this element; with the stack root,
        // list, top, child, name and top element "top", the path is "child.name".
        String path = buildRelativePath(qName);
        context.pop();
        String val = content.toString();
        // Only wanted, non-empty values are stored; clearing content keeps the same text from
        // being stored again when the enclosing element ends.
        if (requestBuilder.isDesired(path) && StringUtils.isNotEmpty(val)) {
            props.put(path, val);
            content.setLength(0);
        }
        // The end of a top element closes one record; errors from update() are recorded as
        // INTERNAL_ERROR so the parse goes on with the next record.
        if (StringUtils.equals(requestBuilder.getTopEltName(), qName)) { // end parent iteration
            try {
                this.update();
            } catch (Throwable t) {
                final String errorMessage = String.format("Unexpected failure parsing '%s' ZAPI response during '%s': , %s", requestBuilder.zapiName, qName, t.getMessage());
                LOG.error(errorMessage, t);
                final DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMessage, errorMessage, t);
                client.getAggregateErrors().addException(dsee, requestBuilder.zapiName);
            } finally {
                // Cleared even when update() fails, so values never carry over into the next
                // record.
                props.clear();
            }
        } // end parent iteration
        if (StringUtils.equals("next-tag", qName)) {
            // A next-tag equal to the one just sent is set to null, so the paging loop stops
            // instead of asking for the same page again.
            nextTag = ZapiEnv.cleanTag(val, client.isSimLegacy());
            // api repeating the same tag
            if (StringUtils.isNotBlank(prevTag) && StringUtils.isNotBlank(nextTag) && prevTag.equals(nextTag)) {
                //terminate repeat loop
                nextTag = null;
            }
        } // end next tag
    }

    /**
     * Build a "."-separated string of the elements below the
     * top-level element, up to the current element.
     * @return the path form of the current element
     */
    private String buildRelativePath(String qName) {
        // Sized for the stack minus the root and top elements, with at least one slot.
        List<String> pathElts = new ArrayList<>(Math.max(1, context.size() - 2));
        String topEltName = requestBuilder.getTopEltName();
        // descendingIterator on an ArrayDeque used with push runs from the oldest entry, the root,
        // to the current element.
        Iterator<String> ctxIter = context.descendingIterator();
        boolean foundTopElt = false;
        while (ctxIter.hasNext()) {
            String pathElt = ctxIter.next();
            if (foundTopElt) {
                pathElts.add(pathElt);
            } else if (StringUtils.equals(topEltName, pathElt)) {
                // The top element and everything above it are left out of the path; only the names
                // after it are kept.
                foundTopElt = true;
            }
        }
        // elements outside the top element are keyed by their own name
        return (pathElts.isEmpty()) ? qName : StringUtils.join(pathElts, '.').intern();
    }

    boolean hasProp(String key) {
        return props.containsKey(key.intern());
    }
    /** get (and remove) prop named by key, if any. */
    String getVal(String key) {
        // Removing the value means failIfPropsNotEmpty can find any key that update() did not
        // read.
        return hasProp(key) ? props.remove(key) : null;
    }

    /**
     * Update the parent, and
     * <strong>this handler {@link #props} as they are removed from there</strong>
     */
    abstract void update();

    /** Returns true to keep the given error from being recorded. */
    protected boolean filterDsee(DataSourceErrorException dsee) throws DataSourceErrorException {
        // The default records every error that reaches this hook.
        return false;
    }

    // call me at end of handler::update() to find fields that aren't processed.
    void failIfPropsNotEmpty() {
        // Throws if update() left any key unread.
        if (!props.isEmpty()) {
            throw new IllegalStateException("props not empty, debug and remove");
        }
    }

    /**
     * A null list gives ""; otherwise ["a", "b"] becomes "a,b" and the list is emptied.
     */
    static String listToCsvAndClear(List list) {
        if(Objects.isNull(list)){
            return "";
        }
        String csv = StringUtils.join(list.toArray(), ',');
        list.clear();
        return csv;
    }
}
