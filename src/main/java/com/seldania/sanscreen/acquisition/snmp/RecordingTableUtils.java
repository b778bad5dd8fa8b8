/*
 * Extends SNMP4J table retrieval so that each PDU sent during a table walk, and each response
 * received, is passed to the owning SnmpConnectionImpl for recording. createTableRequest supplies
 * a RecordingTableRequest, which hooks sendRequest and onResponse. Both getTable and getDenseTable
 * build that request and start it. The utility hands its connection reference on to each request
 * it creates.
 */
package com.seldania.sanscreen.acquisition.snmp;

import java.io.IOException;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.Session;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.util.PDUFactory;
import org.snmp4j.util.TableListener;
import org.snmp4j.util.TableUtils;

/**
 * Allows recording
 */
public class RecordingTableUtils extends TableUtils {

    /**
     * Passed to every request built by createTableRequest; the shown code uses it only for its
     * record methods.
     */
    private final SnmpConnectionImpl snmpConnection;

    /**
     * This class allows recording SnmpRecord Request and Response objects in
     * SnmpConnectionImpl
     *
     */
    public class RecordingTableRequest extends TableUtils.TableRequest {

        private final SnmpConnectionImpl snmpConnection;

        public RecordingTableRequest(Target target, OID[] columnOIDs, TableListener listener, Object userObject,
                OID lowerBoundIndex, OID upperBoundIndex,
                SnmpConnectionImpl snmpConnection) {

            // TableRequest is an inner class of TableUtils; its enclosing instance is this
            // RecordingTableUtils.
            super(target, columnOIDs, listener, userObject, lowerBoundIndex, upperBoundIndex);
            this.snmpConnection = snmpConnection;
        }

        @Override
        protected void sendRequest(PDU pdu, Target target, TableUtils.ColumnsOfRequest sendColumns) throws IOException {
            // store this pdu request
            snmpConnection.recordRequestPdu(pdu);

            // The request is recorded before it is sent, so it is captured even if sending throws
            // IOException.
            super.sendRequest(pdu, target, sendColumns);
        }

        @Override
        public void onResponse(ResponseEvent event) {
            // Base handling runs first, and the response is recorded only after the base class has
            // processed it.
            super.onResponse(event);

            // store this pdu response
            snmpConnection.recordResponsePdu(event);
        }
    }

    public RecordingTableUtils(Session snmpSession, PDUFactory pduFactory,
            SnmpConnectionImpl snmpConnection) {
        super(snmpSession, pduFactory);
        this.snmpConnection = snmpConnection;
    }

    /**
     * Single factory used by both retrieval methods, so changing the request type here changes it
     * for both.
     */
    protected TableUtils.TableRequest createTableRequest(Target target, OID[] columnOIDs, TableListener listener, Object userObject, OID lowerBoundIndex, OID upperBoundIndex) {
        return new RecordingTableRequest(target, columnOIDs, listener, userObject, lowerBoundIndex, upperBoundIndex, snmpConnection);
    }

    @Override
    public void getTable(Target target, OID[] columnOIDs, TableListener listener, Object userObject, OID lowerBoundIndex, OID upperBoundIndex) {
        // Null or empty columns are rejected before any request exists, so nothing is recorded for
        // such input.
        if ((columnOIDs == null) || (columnOIDs.length == 0)) {
            throw new IllegalArgumentException("No column OIDs specified");
        }
        TableUtils.TableRequest req = createTableRequest(target, columnOIDs, listener, userObject, lowerBoundIndex, upperBoundIndex);
        // Starts the recorded walk, the only walk of this retrieval.
        req.sendNextChunk();
    }

    @Override
    public void getDenseTable(Target target, OID[] columnOIDs, TableListener listener, Object userObject, OID lowerBoundIndex, OID upperBoundIndex) {
        if ((columnOIDs == null) || (columnOIDs.length == 0)) {
            throw new IllegalArgumentException("No column OIDs specified");
        }
        // Builds the same recording request as getTable, so dense and regular retrieval follow one
        // path here.
        TableUtils.TableRequest req = createTableRequest(target, columnOIDs, listener, userObject, lowerBoundIndex, upperBoundIndex);
        req.sendNextChunk();
    }
}
