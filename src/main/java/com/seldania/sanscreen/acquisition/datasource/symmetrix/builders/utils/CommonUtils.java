/*
 * Scans recorded Solutions Enabler command output files line by line for known error texts. The
 * first text found becomes a DataSourceErrorException carrying an EnhancedErrorDetail, which
 * createSymmCommandError builds and throws; when nothing matches, the scan returns normally. The
 * two scanners differ only in the texts they look for and in whether the reported command is fixed
 * or passed in. Further static helpers, each independent of the others, format WWNs, parse sync
 * timestamps into epoch milliseconds, cross-check a model name against its serial number and test
 * whether a file contains a substring.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * Check if the file symListRecording contains some of the errors below. If we have one of the errors then create the right EnhancedErrorDetails message
     * @param symListRecording
     * @throws DataSourceErrorException
     */
    public static void checkSymcfgOutputForErrors(File symListRecording, String seIp) throws DataSourceErrorException {
        // The reader is closed in the finally block on every exit path, including the exception
        // thrown by a match; a failing close is ignored.
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(symListRecording));

            // Firstly check if the file contains information about problems with the device or SE
            String line;
            // Each line is tested against all five texts, but the first match ends the method
            // because createSymmCommandError always throws. Later lines and texts are then never
            // examined.
            while((line = bufferedReader.readLine()) != null) {
                //firstly check the problem related to the SE disco (SE not licensed, no devices found ...)
                if (line.contains("The feature being requested is not currently licensed")) {
                    String message = "The feature being requested is not currently licensed";
                    String exceptionMessage = "The feature being requested is not currently licensed";
                    String command = "symcfg list -v";
                    String explain = "The Remote Solutions Enabler server does not have a SYMAPI server license installed";
                    String fix = "Install the SYMAPI server license.";
                    // The same text serves as the detail's message and as the exception message,
                    // and the reported command is fixed to symcfg list -v in every case here.
                    createSymmCommandError(message, exceptionMessage, seIp, command, explain, fix);
                }
                
                // Texts are matched as substrings anywhere in a line, so the surrounding output
                // format does not matter.
                if (line.contains("No devices were found")) {
                    String message = "No devices were found";
                    String exceptionMessage = "No devices were found";
                    String command = "symcfg list -v";
                    String explain = "No Symmetrix devices are configured on the Solutions Enabler server.";
                    String fix = "Make sure Symmetrix devices are configured to be managed by the the Solutions Enabler server."
                            +"Run symcfg list -v to see the list of configured Symmetrix devices.";
                    createSymmCommandError(message, exceptionMessage, seIp, command, explain, fix);
                }

                if (line.contains("A requested network service was not found in the service file")) {
                    String message = "A requested network service was not found in the service file";
                    String exceptionMessage = "A requested network service was not found in the service file";
                    String command = "symcfg list -v";
                    // Here seIp is quoted as a service name, so the explanation names whatever the
                    // data source configuration supplied.
                    String explain = "The Service Name " + seIp + " provided in the data source configuration may not be properly configured in the netcnfg file.";
                    String fix = "Make sure the Service Name " + seIp + " is defined the netcnfg file for Solutions Enabler."
                            + " This file is usually located under SYMAPI\\config\\ under the Solutions Enabler client installation.";
                    createSymmCommandError(message, exceptionMessage, seIp, command, explain, fix);
                }
                
                if (line.contains("The remote client/server handshake failed")) {
                    String message = "The remote client/server handshake failed";
                    String exceptionMessage = "The remote client/server handshake failed";
                    String command = "symcfg list -v";
                    String explain = "SANscreen received a \"The remote client/server handshake failed\" message when attempting to issue sym* commands against a Solutions Enabler host. " + 
                    "This indicates a SSL negotiation problem. ";
                    String fix = "Check the most recent storsrvd.log* files on the Solutions Enabler host we are trying to discover.";
                    createSymmCommandError(message, exceptionMessage, seIp, command, explain, fix);
                }
                
                if (line.contains("Common name in client certificate not valid")) {
                    String message = "Common name in client certificate not valid";
                    String exceptionMessage = "Common name in client certificate not valid";
                    String command = "symcfg list -v";
                    String explain = "Solutions Enabler server is unable to resolve the SANscreen server's hostname to an IP address.";
                    String fix = "Edit the hosts file on the Solutions Enabler server so that the SANscreen server's hostname resolves"
                                +" to the IP address as reported in the storsrvd.log on the Solutions Enabler server.";
                    createSymmCommandError(message, exceptionMessage, seIp, command, explain, fix);
                }

            }

        } catch (IOException e) {
            // FileReader reports a missing or unreadable file as an IOException, so that case also
            // surfaces as RETRIEVE_DATA_FROM_DEVICE.
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Failed to get data from device", "Failed to get data from device : "
                    + e.getMessage(), e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // Do nothing here
                }
            }
        }
    }

    /**
     * Check if the given command output contains errors reported by the Solutions Enabler.
     */
    public static void checkOutputForErrors(File symListRecording, String command, String seIp) throws DataSourceErrorException {
        // Same scan-and-throw pattern as checkSymcfgOutputForErrors, but the error detail names
        // the caller's command, so one method covers the output of any command.
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(symListRecording));

            // Firstly check if the file contains information about problems with the device or SE
            String line;
            while((line = bufferedReader.readLine()) != null) {
                // A line holding both texts reports the memory error, because that check runs
                // first and throws.
                if (line.contains("The function could not obtain memory")) {
                    String title = "Solutions Enabler could not obtain memory.";
                    String message = "The Solutions Enabler was unable to obtain memory to execute the command.";
                    String explain = "The Solutions Enabler could not acquire enough memory to run the given command.";
                    String fix = "Make sure there is enough free memory available in the system to execute the solutions enabler";
                    createSymmCommandError(title, message, seIp, command, explain, fix);
                }
                
                if (line.contains("The connection to the remote SYMAPI Server has been aborted")) {
                    String title = "Solutions Enabler is not responding.";
                    String message = "The Solutions Enabler was unable to serve all data required.";
                    String explain = "The Solutions Enabler was unable to server all data required.";
                    String fix = "Investigate the health status and load profile of the Solutions Enabler";
                    createSymmCommandError(title, message, seIp, command, explain, fix);
                }
            }

        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Failed to get data from device", "Failed to get data from device : "
                    + e.getMessage(), e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // Do nothing here
                }
            }
        }
    }

    /**
     * Always throws, so the declared EnhancedErrorDetail return value is never produced. The
     * detail uses the connectionError.html template with IP, explain, fix and command parameters,
     * and the error type is CONNECTING for every text matched.
     */
    private static EnhancedErrorDetail createSymmCommandError(String message, String exceptionMessage, String ip, String command, String explain,
            String fix) throws DataSourceErrorException {
        EnhancedErrorDetail eed = new EnhancedErrorDetail("connectionError.html", ip, message);

        eed.addParam("IP", ip);
        eed.addParam("explain", explain);
        eed.addParam("fix", fix);
        eed.addParam("command", command);
        throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.CONNECTING, exceptionMessage, eed);
    }

    /**
     * Format a WWN so that it contains the ':' characters. Incoming WWN string has no seperators.
     */
    public static String formatWWN(String wwn) {
        if (wwn == null) {
            return null;
        }
        // An initial capacity of 25 covers a 16-digit WWN plus its 7 colons (23 characters)
        // without regrowth.
        StringBuilder sb = new StringBuilder(25);
        // Copies two characters per step while a full pair remains, so "500604801234abcd" becomes
        // "50:06:04:80:12:34:ab:cd:" before the last colon is removed and the result uppercased.
        // An odd trailing character is dropped. Input shorter than two characters leaves the
        // builder empty, so deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        for (int i = 0, j = 2; j <= wwn.length(); i += 2, j += 2) {
            sb.append(wwn.substring(i, j)).append(":");
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString().toUpperCase();
    }

    /**
     * Reformat a date string(e.g. "Mon Dec 31 11:11:22 2012") to its millisecs since January 1, 1970.
     */
    public static long formatSymmetrixSyncTime(String host_db_sync_time) throws DataSourceErrorException {
        // Locale.US lets English day and month names parse whatever the JVM locale is. The time is
        // read in the JVM default time zone, and a new formatter per call means no
        // SimpleDateFormat is shared between threads.
        DateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        Date date;
        try {
            date = fmt.parse(host_db_sync_time);
            return date.getTime();
        } catch (ParseException e) {
            // Any unparseable text becomes INCONSISTENT_DATA, with the raw string kept in the
            // second message.
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Failed to parse timestamp of last DB sync",
                    "Failed to parse timestamp of last DB sync : " + host_db_sync_time, e);
        }
    }

    /**
     * Characters 3 and 4 of the serial are taken as the location code, so "000195700123" gives
     * "19". The serial needs at least five characters, or substring throws
     * StringIndexOutOfBoundsException. Only codes 19 and 29 are checked; other codes return
     * without any comparison.
     */
    public static void checkVMAXProductModel(String symId, String model) throws DataSourceErrorException {
        final String locationCode = symId.substring(3, 5);
        // if location code is 19 or 29, have to check that model is non-VMAX<->non-VMAX or VMAX<->VMAX
        if ("19".equals(locationCode) || "29".equals(locationCode)) {
            // The model is matched case-insensitively, and the four checks run in order, so the
            // first mismatch found is the one reported. VMAX in the model is compared against
            // Utils.isVmaxSerialNumber in both directions, then POWERMAX or PMAX against
            // Utils.isPowerMaxSerialNumber in both directions.
            String modelUpperCase = model.toUpperCase();
            if (modelUpperCase.contains("VMAX") &&  !Utils.isVmaxSerialNumber(symId) ) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Model <" + model + "> is VMAX but serial number <" + symId + "> is not.",
                        "Model <" + model + "> is VMAX but serial number <" + symId + "> is not.");
            }
            if (!modelUpperCase.contains("VMAX") &&  Utils.isVmaxSerialNumber(symId)) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Serial number <" + symId + "> is VMAX but model <" + model + "> is not.",
                        "Serial number <" + symId + "> is VMAX but model <" + model + "> is not.");
            }
            if ((modelUpperCase.contains("POWERMAX") || modelUpperCase.contains("PMAX")) && !Utils.isPowerMaxSerialNumber(symId)) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Model <" + model + "> is PowerMax but serial number <" + symId + "> is not.",
                        "Model <" + model + "> is PowerMax but serial number <" + symId + "> is not.");
            }
            if (!modelUpperCase.contains("POWERMAX") && !modelUpperCase.contains("PMAX") && Utils.isPowerMaxSerialNumber(symId)) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Serial number <" + symId + "> is PowerMax but model <" + model + "> is not.",
                        "Serial number <" + symId + "> is PowerMax but model <" + model + "> is not.");
            }
        }
    }

    /**
     * Returns true on the first line containing key, and false once the file ends without one.
     * Because matching is per line, a key that would span a line break never matches.
     */
    public static boolean inspectFileForString(File file, String key) throws DataSourceErrorException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String nextLine = in.readLine();
            while (nextLine != null) {
                if (nextLine.contains(key)) {
                    return true;
                }
                nextLine = in.readLine();
            }
        } catch (IOException ioe) {
            // Read failures, including a missing file, are reported as INTERNAL_ERROR naming only
            // the file's name, not its path.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Failed trying to inspect file "+ file.getName()+" for '"+key+"'", 
                    "Failed trying to inspect file "+ file.getName()+" for '"+key+"'", ioe);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // ok
                }
            }
        }
        return false;
    }
}
