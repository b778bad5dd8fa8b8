/*
 * Reads both odata files as UTF-8 text and asks the server's originator update session to diff
 * them under the SANSCREEN schema. The comparison passes when the server reports no update
 * objects. If it reports any, it fails with an OdataComparisonException whose message lists every
 * reported object with its key. A server update failure or a file read failure is wrapped in the
 * same exception type, so callers handle one exception only.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.server.sessions.OriginatorUpdateSessionEjbHttpClient;
import com.seldania.sanscreen.util.Schema;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Compares two odata XMLs using the server's ODATA comparison logic.
 */
public class ServerOdataComparator implements OdataComparator {

    private static final Logger logger = Logger.getLogger(ServerOdataComparator.class);

    @Override
    public void compare(final File newOdataFile, final File oldOdataFile) throws OdataComparisonException {
        try {
            // The session comes from the process-wide ServiceManager singleton, so its
            // communication manager must be available before compare is called.
            final OriginatorUpdateSessionEjbHttpClient serverSession =
                ServiceManager.getInstance().getCommunicationManager().getOriginatorUpdateSession();
            logger.info("Compare XML using server");
            // Both files are read fully into memory before the call, the new file as the first
            // argument and the old as the second; a read failure lands in the IOException branch
            // below.
            final OriginatorWorkingSetChanges changes =
                serverSession.diff(toString(newOdataFile), toString(oldOdataFile), Schema.SANSCREEN);

            final List<OriginObject> changeList = changes.getUpdateObjects();
            // With an empty list the method simply returns, which callers take as a successful
            // comparison.
            if (!changeList.isEmpty()) {
                // The message starts with a two-line header, then one line per object in the form
                // "object ; key=key".
                final StringBuilder sb = new StringBuilder(10000);
                sb.append("Changes were detected between test XMLs by the server\n");
                sb.append("-----------------------------------------------------\n");
                for (final OriginObject originObject : changeList) {
                    sb.append(originObject.toString());
                    sb.append(" ; key=");
                    sb.append(originObject.getKey().toString());
                    sb.append("\n");
                }
                throw new OdataComparisonException(sb.toString());
            }

        } catch (final UpdateTaskException e) {
            throw new OdataComparisonException("Failed to compare odata", e);
        } catch (final IOException ex) {
            throw new OdataComparisonException("Failed to compare odata", ex);
        }
    }

    /**
     * The whole file is loaded as one UTF-8 string; a missing or unreadable file throws
     * IOException.
     */
    private static String toString(final File odataFile) throws IOException {
        return FileUtils.readFileToString(odataFile, StandardCharsets.UTF_8);
    }

}
