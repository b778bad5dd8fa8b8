/*
 * Wraps a real SNMP connection and sends each read either to a recorded session, when the
 * recording is simulating, or to the device. If recording is on, it then writes the returned table
 * or record to the recording. Before reading, every read checks that the owning data source is not
 * stopped and that the current thread is not interrupted, and throws if either check fails. The
 * recording reference is shared state: it is set at construction, can be replaced by
 * setSnmpRecording or connect(SnmpRecording), and is dropped on disconnect. With no recording, or
 * one that neither simulates nor records, calls go straight through to the wrapped connection.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.io.IOException;
import java.util.List;

/**
 * Connection wrapper that can record the data read from an SNMP device, or
 * play it back from a recording instead of querying the device. Actual
 * acquisition is handled by snmpConnection. Data source should use this
 * connection object whenever recording or playback needs to be used.
 */
public class RecordingSnmpConnection implements SnmpConnection {

    /**
     * Holds reference to actual connection object to SNMP enabled device.
     */
    private final SnmpConnection snmpConnection;
    /**
     * Null after disconnect or when null is set; every dereference is guarded, and a null
     * recording counts as neither simulating nor recording.
     */
    private SnmpRecording snmpRecording;
    private final BaseDataSource dataSource;

    public RecordingSnmpConnection(BaseDataSource dataSource, SnmpConnection snmpConnection) {
        this.snmpConnection = snmpConnection;
        this.dataSource = dataSource;
        // The field is still null at this point, so the stopRecording call inside setSnmpRecording
        // returns early and a fresh recording is installed by default.
        setSnmpRecording(new SnmpRecording());
    }

    @Override
    public void connect() throws DataSourceErrorException {
        // While simulating, the device is not contacted, so data can be replayed without network
        // access.
        if (!isSimulating()) {
            snmpConnection.connect();
        }
    }

    /**
     * Injects a recording into the connection so that, when simulating,
     * device data is taken from the recording rather than from the actual
     * device.
     *
     * @param snmpRecording the recording to use
     * @throws DataSourceErrorException
     */
    public void connect(SnmpRecording snmpRecording) throws DataSourceErrorException {
        // Assigned directly rather than through setSnmpRecording, so stopRecording is not called
        // on the previously held recording.
        this.snmpRecording = snmpRecording;
        connect();
    }

    @Override
    public boolean isConnected() {
        if (isSimulating()) {
            // Reports connected while simulating even if the wrapped connection never connected.
            return true;
        }
        return snmpConnection.isConnected();
    }

    @Override
    public SnmpConfig getConfig() {
        // Always delegated, even during simulation; assertPollNotInterrupted reads the host from
        // this config.
        return snmpConnection.getConfig();
    }

    /**
     * @return the recording
     */
    SnmpRecording getSnmpRecording() {
        return snmpRecording;
    }

    public void setSnmpRecording(SnmpRecording snmpRecording) {
        // Stops any recording in progress on the current object before it is replaced; with a null
        // field this does nothing.
        stopRecording();
        this.snmpRecording = snmpRecording;
    }

    public void startRecording(DSFileWriter outXML) throws IOException {
        // With no recording object there is nothing to write to, so the call returns without
        // error.
        if (snmpRecording == null) {
            return;
        }
        snmpRecording.startRecording(outXML);
    }

    public void stopRecording() {
        if (snmpRecording == null) {
            return;
        }
        snmpRecording.stopRecording();
    }

    @Override
    public SnmpTable readTable(String tableName, String[] columnNames)
            throws DataSourceErrorException {

        // The stopped check runs before the interrupt check, so a stopped data source reports
        // INTERNAL_ERROR even on an interrupted thread.
        checkDataSourceStopped();

        assertPollNotInterrupted();
        SnmpTable snmpTable;
        if (isSimulating()) {
            snmpTable = snmpRecording.readTable(tableName, columnNames);
        } else {
            snmpTable = snmpConnection.readTable(tableName, columnNames);
        }

        // Runs whichever source supplied the table, so a table replayed from the recording is also
        // written out when recording is active.
        writeSnmpTableToRecording(snmpTable);

        return snmpTable;
    }

    @Override
    public SnmpTable readTable(String packName, String mibName, String tableName, String[] columnNames)
            throws DataSourceErrorException {

        checkDataSourceStopped();

        assertPollNotInterrupted();
        SnmpTable snmpTable;
        if (isSimulating()) {
            // The pack and MIB names reach only the device read; the recording looks tables up by
            // table name and columns alone.
            snmpTable = snmpRecording.readTable(tableName, columnNames);
        } else {
            snmpTable = snmpConnection.readTable(packName, mibName, tableName, columnNames);
        }

        writeSnmpTableToRecording(snmpTable);

        return snmpTable;
    }

    @Override
    public SnmpTable readTableWithIndexes(String tableName, String[] columnNames, List<String[]> indexesToRetrieve)
            throws DataSourceErrorException {
        checkDataSourceStopped();

        assertPollNotInterrupted();
        SnmpTable snmpTable;
        if (isSimulating()) {
            // The index list is not passed to the recording, so simulation returns whatever the
            // recording gives for this table and these columns.
            snmpTable = snmpRecording.readTable(tableName, columnNames);
        } else {
            snmpTable = snmpConnection.readTableWithIndexes(tableName, columnNames, indexesToRetrieve);
        }

        writeSnmpTableToRecording(snmpTable);

        return snmpTable;
    }

    @Override
    public SnmpTable readTableWithIndexes(String packName, String mibName, String tableName, String[] columnNames, List<String[]> indexesToRetrieve)
            throws DataSourceErrorException {
        checkDataSourceStopped();

        assertPollNotInterrupted();
        SnmpTable snmpTable;
        if (isSimulating()) {
            snmpTable = snmpRecording.readTable(tableName, columnNames);
        } else {
            snmpTable = snmpConnection.readTableWithIndexes(packName, mibName, tableName, columnNames, indexesToRetrieve);
        }

        writeSnmpTableToRecording(snmpTable);

        return snmpTable;
    }

    private boolean isRecording() {
        return (snmpRecording != null) && snmpRecording.isRecording();
    }

    private boolean isSimulating() {
        return (snmpRecording != null) && snmpRecording.isSimulating();
    }

    @Override
    public void disconnect() {

        // The device is disconnected first, then the recording is stopped and dropped; afterwards
        // isSimulating is false, so any later read goes to the wrapped connection.
        if (snmpConnection != null) {
            snmpConnection.disconnect();
        }

        if (snmpRecording != null) {
            snmpRecording.stopRecording();
            snmpRecording = null;
        }
    }

    @Override
    public SnmpRecord readRecord(String[] names) throws DataSourceErrorException {
        checkDataSourceStopped();

        assertPollNotInterrupted();
        SnmpRecord snmpRecord = null;
        if (isSimulating()) {
            snmpRecord = snmpRecording.readRecord(names);
        } else {
            snmpRecord = snmpConnection.readRecord(names);
        }

        writeSnmpRecordToRecording(snmpRecord);

        return snmpRecord;
    }

    @Override
    public SnmpRecord readRecord(String packName, String mibName, String[] names, boolean isOid)
            throws DataSourceErrorException {
        checkDataSourceStopped();

        assertPollNotInterrupted();
        SnmpRecord snmpRecord = null;
        if (isSimulating()) {
            // isOid and the pack and MIB names apply only to the device read.
            snmpRecord = snmpRecording.readRecord(names);
        } else {
            snmpRecord = snmpConnection.readRecord(packName, mibName, names, isOid);
        }

        writeSnmpRecordToRecording(snmpRecord);

        return snmpRecord;
    }

    private void assertPollNotInterrupted() throws SnmpDataSourceErrorException {
        if (Thread.currentThread().isInterrupted()) {
            // The host in the message comes from the wrapped connection's config, even while
            // simulating.
            throw new SnmpDataSourceErrorException("poll_interrupted_before_all_devices_completed.html", getConfig().getHost(), "Poll interrupted before all devices acquired");
        }
    }

    private void checkDataSourceStopped() throws DataSourceErrorException {
        if (dataSource.isStopped()) {
            String errorMssg = String.format("dataSource is stopped: dataSourceId=%s, dataSourceName=%s",
                    dataSource.getDataSourceID(), dataSource.getDataSourceName());
            // The same text is passed as both message arguments.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    errorMssg, errorMssg);
        }
    }

    private void writeSnmpTableToRecording(SnmpTable snmpTable) throws DataSourceErrorException {
        if (isRecording()) {
            try {
                snmpRecording.write(snmpTable);
            } catch (IOException ex) {
                String errorMssg = "IOException occurred while writing SNMP table to recoding: " + ex.getMessage();
                // The IOException is kept as the cause, so a failed write makes the whole read
                // throw even though data was obtained.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                        errorMssg, errorMssg, ex);
            }
        }
    }

    private void writeSnmpRecordToRecording(SnmpRecord snmpRecord) throws DataSourceErrorException {
        if (isRecording()) {
            try {
                snmpRecording.write(snmpRecord);
            } catch (IOException ex) {
                String errorMssg = "IOException occurred while writing SNMP record to recording: " + ex.getMessage();
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMssg, errorMssg, ex);
            }
        }
    }
}
