/*
 * Parses the text that symaccess show view writes into a SymmetrixAccessView, reading one file
 * from top to bottom in three sections. The host section adds initiator WWNs and initiator group
 * names. The director section stores each port's WWN on the view under a symbolic director:port
 * key. The device section then looks up that WWN with each row's port key and adds a LUN entry, so
 * the director section must be read first. For cascaded views only the host section is read.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

final class SymAccessParser {

    /**
     * Uses a given output file from symaccess show view <viewname> and updates the passed masking view element with that information.
     *
     * @param outputFile
     *            Output file to read
     * @param view
     *            View to update
     * @throws DataSourceErrorException
     *             on parsing error or reading error
     */
    public static void parseShowViewOutput (File outputFile, SymmetrixAccessView view)
        throws DataSourceErrorException, SchemaException {

        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(outputFile));
            BufferedReader reader = new BufferedReader(fileReader);

            // All three sections use the same reader, and each scans forward past its heading, so
            // the calls must follow the order in which the sections appear in the file.
            processHostArea (reader, view);

            processDirectorArea (reader, view);

            processDeviceArea (reader, view);

        } catch (IOException ioe) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "Error reading recording file: " + outputFile,
                    "I/O Error recording file: " + ioe.getMessage(), ioe);
        } finally {
            // Closing in finally runs on success and on failure; a failure while closing is
            // ignored, so it never replaces the exception already being thrown.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Parse a view which is part of a cascaded view
     * In a cascade view, only the host information is provided. We use this information to find the selected initiators
     * which can be used together with the (parsed) view description of the parent view definition.
     */
    public static void parseCascadedShowViewOutput (File outputFile, SymmetrixAccessView view)
        throws DataSourceErrorException{

        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(outputFile));
            BufferedReader reader = new BufferedReader(fileReader);

            processHostArea (reader, view);

        } catch (IOException ioe) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "Error reading recording file: " + outputFile,
                    "I/O Error recording file: " + ioe.getMessage(), ioe);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Skips lines until one starts with Host Initiators, then requires the next line to be exactly
     * an opening brace. Inside the braces, None lines are ignored, WWN and IG lines are extracted,
     * the closing brace ends the section, and any other line fails the whole parse.
     */
    private static void processHostArea (BufferedReader reader, SymmetrixAccessView view)
            throws IOException, DataSourceErrorException {
        String line;

        // Find "Host Initiators"
        while (reader.ready()) {
            line = reader.readLine().trim();
            if (line.startsWith ("Host Initiators")) {
                break;
            }
        }

        // Expect the opening bracket
        line = reader.readLine().trim();
        if (!line.equals ("{")) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to parse symaccess show view ouptut. " + "Open bracket is missing for host initiator", null);
        }

        while (reader.ready()) {
            line = reader.readLine().trim();
            if (line.startsWith ("None")) {
                continue;
            }
            if (line.startsWith ("WWN")) {
                view.addHostWWN (extractWwn(line));
                continue;
            }
            if (line.startsWith ("IG")) {
                view.getInitiatorGroups().add(extractIG (line));
                continue;
            }
            if (line.equals ("}")) {
                break;
            }
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to parse symaccess show view ouptut." + " Unknown input line", null);
        }
    }

    /**
     * Skips to the Director Identification heading, then reads rawId:port lines until the closing
     * brace. For example, FA-7E:1 splits into FA-7E and 1. The director is looked up by its raw id
     * and must exist, and the WWN of its port 1 is stored on the view under the director's
     * symbolic id followed by :1.
     */
    private static void processDirectorArea (BufferedReader reader, SymmetrixAccessView view)
            throws IOException, DataSourceErrorException {

        String line;

        // Find "Director Identification"
        while (reader.ready()) {
            line = reader.readLine().trim();
            if (line.startsWith ("Director Identification")) {
                break;
            }
        }

        line = reader.readLine().trim();
        if (!line.equals ("{")) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse symaccess show view ouptut.",
                    "Open bracket is missing for director port identification");
        }

        while (reader.ready()) {
            line = reader.readLine().trim();

            // Check for closing bracket
            if (line.equals ("}")) {
                // Done
                break;
            }

            // Exactly one colon is allowed, so a line with no port part or with extra colons is
            // rejected.
            String[] parts = line.split(":");
            if (parts.length != 2) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse symaccess show view ouptut.",
                        "Bad DirectorPort format : " + line);
            }
            SymmetrixDirector director = DirectorUtils.lookupDirectorByRawId(view.getParent(), parts[0], true);
            Integer portNumber = Integer.parseInt (parts[1]);
            // The key uses parts[1] as written, not the parsed number, so a port written as 01 is
            // stored under a key ending in :01, not :1.
            String directorKey = director.getSymbolic()+":"+parts[1];
            SymmetrixPort port = director.getPortByNumber (portNumber);
            view.addPortWWN(directorKey, port.getPortWWN());
        }
    }

    /**
     * Skips to the Sym Dev heading and requires a header line starting with Name and a divider
     * starting with ---. It then reads rows until end of file, skipping blank, divider, Total
     * Capacity and footer lines.
     */
    private static void processDeviceArea (BufferedReader reader, SymmetrixAccessView view)
            throws IOException, SchemaException, DataSourceErrorException {

        String line;

        // find "Sym Dev"
        while (reader.ready()) {
            line = reader.readLine().trim();
            if (line.startsWith("Sym Dev")) {
                break;
            }
        }

        // Tab header
        String symDevHeaderLine = reader.readLine().trim();
        String tableDividerLine = reader.readLine().trim();

        if (!symDevHeaderLine.startsWith("Name") || !tableDividerLine.startsWith("---")) {

            String message = "Did not find table header lines for Sym Dev table when parsing symaccess show view." + " Found instead: <"
                    + symDevHeaderLine + " \n +" + tableDividerLine + ">";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse symaccess show view command.",
                    message);
        }

        String deviceName = null;
        // This loop ends at end of file, not at a brace. deviceName carries over between rows: a
        // row whose first token has no colon starts a new device, and a row that starts with a
        // port key belongs to the last device named.
        while ((line = reader.readLine()) != null) {
            line = line.trim();

            // Filter out empty line and summary line
            if (line.length() == 0 || line.startsWith("-----") || line.startsWith("Total Capacity")) {
                continue;
            }

            // Filter out summary and footer
            if (line.startsWith("Total Capacity") || line.startsWith("* Denotes")) {
                continue;
            }

            int i = 0;
            String[] parts = line.split("\\s+"); // split on 1 or more spaces

            if (lineStartsWithDeviceName(parts)) {
                deviceName = parts[0].trim();
                i = 1;
            }
            // parts[i] is reference to the director port
            String portKey = parts[i];
            // get the port wwn:
            String portWWN = view.getPortWWNByPortId(portKey);

            String lun; // lun is given in hex and converted to a number below
            // Example: the tokens 00ABC 07E:1 Not Visible 1A give device 00ABC, port key 07E:1 and
            // LUN 1A. The two words Not Visible take the place of the single token at parts[i + 1]
            // that is skipped otherwise.
            if (parts[i + 1].equals("Not") && parts[i + 2].equals("Visible")) {
                lun = parts[i + 3];
            } else {
                lun = parts[i + 2];
            }
            // The LUN text is hexadecimal, so 1A becomes 26.
            int lunNum = Integer.parseInt (lun, 16);

            // Create the symKey used to find the device
            SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(view.getParent().getKey(), deviceName);
            // The entry is added to the view even when the device is not in the instance's device
            // map; the link back from the device to the view is added only when the device is
            // found.
            view.getOrCreateEntry(lunNum, portWWN, deviceKey);
            // Add this masking view to the device:
            SymmetrixDevice device = view.getParent().getDevices().get(deviceKey);
            if (device != null) {
                device.getSymAccessViews().add(view.getKey());
            }
        }
    }

    /*
     * Helpers that validate and extract the values of the WWN and IG lines.
     */
    private static String extractWwn (String line) throws DataSourceErrorException {
        // A WWN line must split into exactly two parts on colons, so a value written with colons
        // is rejected. The part after the colon is trimmed and passed to CommonUtils.formatWWN.
        String[] parts = line.split("\\:");

        if (parts.length != 2) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to parse symaccess show view ouptut. Invalid WWN line", null);
        }

        return CommonUtils.formatWWN(parts[1].trim());
    }

    private static String extractIG (String line) throws DataSourceErrorException {
        String[] parts = line.split("\\:");

        if (parts.length != 2) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to parse symaccess show view ouptut. Invalid IG line", null);
        }

        return parts[1].trim();
    }

    /**
     * A first token without a colon is taken as a device name, because the port keys built from
     * the director section contain a colon.
     */
    private static boolean lineStartsWithDeviceName(String[] parts) {
        return !parts[0].contains(":");
    }

}
