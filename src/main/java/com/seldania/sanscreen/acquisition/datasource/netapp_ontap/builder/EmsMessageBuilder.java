/*
 * Collects ZapiEmsMessage records, with their name/value parameters, from an ems-message-get-iter
 * response limited to a severity set and a time range. The constructor builds the request with
 * that query, update() copies the message fields, and endElement adds a parameter entry each time
 * a parameter element closes. Both write to the message held in workingEmsMessage.
 * getOrCreateWorkingEmsMessage creates it on first use and endElement clears it when
 * ems-message-info closes, so the parameters and fields of one message end up on one object.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEmsMessage;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEmsMessageParam;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.xml.sax.SAXException;

public class EmsMessageBuilder extends ZapiIterBase<ZapiCluster> {

    // zapi commands
    public static final String EMS_MESSAGE_GET_ITER = "ems-message-get-iter";

    // xpaths
    public static final String EMS_SEVERITY = "ems-severity";
    public static final String EVENT = "event";
    public static final String MESSAGE_NAME = "message-name";
    public static final String SOURCE = "source";
    public static final String SEVERITY = "severity";
    public static final String NODE = "node";
    public static final String SEQ_NUM = "seq-num";
    public static final String TIME = "time";

    // ems-message-info.parameters.parameter
    public static final String NAME = "name";
    public static final String VALUE = "value";

    // processing per-ems-message stuff
    private ZapiEmsMessage workingEmsMessage;

    /**
     * fromTimeInSec and toTimeInSec become the query's time range. The desired attributes include
     * each parameter's name and value.
     */
    public EmsMessageBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient, long fromTimeInSec, long toTimeInSec) {
        super(zapiCluster, zapiClient,
                RequestBuilder.requestBuilder(EMS_MESSAGE_GET_ITER, zapiClient.getIteratorMaxRecords())
                        .desiredAttrs("ems-message-info", EVENT, MESSAGE_NAME, EMS_SEVERITY, SOURCE, SEVERITY, NODE, SEQ_NUM, TIME)
                        .desiredAttrs("ems-message-info.parameters.parameter", NAME, VALUE)
                        .query("ems-message-info", buildQueryMap(fromTimeInSec, toTimeInSec))
        );
    }

    @Override
    void update() {

        ZapiEmsMessage ems = getOrCreateWorkingEmsMessage();
        ems.setEvent(getVal(EVENT));
        ems.setEmsSeverity(getVal(EMS_SEVERITY));
        ems.setMessageName(getVal(MESSAGE_NAME));
        ems.setSource(getVal(SOURCE));
        ems.setSeverity(getVal(SEVERITY));
        ems.setNode(getVal(NODE));
        // The sequence number and time arrive as text and are parsed to longs.
        ems.setSeqNum(ParseUtils.parseLong(getVal(SEQ_NUM)));
        ems.setTime(ParseUtils.parseLong(getVal(TIME)));
        parent.getEmsMessages().addUnique(ems);
    }

    /**
     * Runs once per closing parameter element, so a message with four parameters gets four
     * entries, each added through addUnique.
     */
    private void endParameter() {
        ZapiEmsMessage emsMessage = getOrCreateWorkingEmsMessage();
        ZapiEmsMessageParam emsMessageParam = emsMessage.newEmsMessageParam();
        emsMessageParam.setName(getVal("parameters.parameter." + NAME));
        emsMessageParam.setValue(getVal("parameters.parameter." + VALUE));
        emsMessage.getEmsMessageParams().addUnique(emsMessageParam);
    }

    private ZapiEmsMessage getOrCreateWorkingEmsMessage() {
        if (!Objects.isNull(workingEmsMessage)) {
            return workingEmsMessage;
        }
        workingEmsMessage = parent.newEmsMessage();
        return workingEmsMessage;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base handler sees each closing tag first, before the working message is cleared.
        super.endElement(uri, localName, qName);
        switch (qName) {
            case "parameter":
                endParameter();
                break;
            case "ems-message-info":
                // Clearing makes the next record start with a fresh message.
                workingEmsMessage = null; // wrap-up
                break;
        }
    }

    /**
     * Builds the query restricting the messages by severity and time range.
     * @return query map
     */
    private static Map<String, String> buildQueryMap(long fromTimeInSec, long toTimeInSec) {
        Map<String, String> queryMap = new LinkedHashMap<>();
        // The severity filter lists four levels as one comma-separated value. The LinkedHashMap
        // keeps severity ahead of time in the query.
        queryMap.put(SEVERITY, "info,error,alert,emergency");
        // The range is written as from..to; for example, 1000 and 1600 give "1000..1600".
        queryMap.put(TIME, fromTimeInSec + ".." + toTimeInSec);
        return queryMap;
    }
}
