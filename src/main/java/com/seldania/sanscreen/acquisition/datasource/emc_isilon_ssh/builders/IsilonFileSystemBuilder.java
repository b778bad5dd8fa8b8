/*
 * Collects cluster file system sizes from df output. build runs the df command, and
 * parseFileSystem creates one file system per data row with its total, used and available sizes in
 * KB. A 'df -h' command is then run, but its output is not used. Outside simulation, command
 * errors are rethrown and read errors are wrapped as unexpected device data; in simulation both
 * are swallowed.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonFileSystem;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;

import org.apache.log4j.Logger;

public class IsilonFileSystemBuilder extends IsilonBaseBuilder {
    private static final Logger logger = Logger.getLogger(IsilonFileSystemBuilder.class);

    public IsilonFileSystemBuilder(SSHClient client, IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }

    /**
     * Only the first heading's position is used, as the start of each row's name; the second
     * heading decides the unit.
     */
    public static void parseFileSystem(IsilonCLIReader reader, IsilonCluster cluster) throws IOException, DataSourceErrorException {
        reader.skipBlankLines();
        String header = reader.readLine();
        if (header == null) {
            return;
        }
        // The limit of 6 keeps a multi-word last heading in one token; each heading is searched
        // for from the previous heading's position.
        String[] headers = header.split("\\s+", 6);
        Integer[] indexes = new Integer[headers.length];
        int lastIndex = 0;
        for (int i = 0; i < headers.length; i++) {
            indexes[i] = header.indexOf(headers[i], lastIndex);
            lastIndex = indexes[i];
        }

        // e.g. a total of 2048 under '512-blocks' becomes 1024 KB, and an odd 1025 truncates to
        // 512; any other heading is taken as KB already.
        int ratio = "512-blocks".equalsIgnoreCase(headers[1]) ? 2 : 1; // Total is 512 byte blocks, and need to convert to KB

        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The name runs up to the first space; a row with no space has no values and is
            // skipped.
            int nameEndIndex = line.indexOf(' ');
            if (nameEndIndex < 0) {
                logger.warn("Invalid df line - " + line);
                continue;
            }
            String name = line.substring(indexes[0], nameEndIndex).trim();
            IsilonFileSystem fs = cluster.createFilesystem(name);
            cluster.getFilesystems().add(fs);

            String remainingLine = line.substring(nameEndIndex).trim();
            // Only the first three numbers are read, and the limit of 5 keeps the rest of the row
            // in the last piece. Each of the three must parse as a long, or Long.parseLong throws
            // an unchecked NumberFormatException.
            String[] values = remainingLine.split("\\s+", 5);
            String totalK = values[0].trim();
            String usedK = values[1].trim();
            String availableK = values[2].trim();
            fs.setTotalK(Long.parseLong(totalK) / ratio);
            fs.setUsedK(Long.parseLong(usedK) / ratio);
            fs.setAvailableK(Long.parseLong(availableK) / ratio);
        }
    }

    public void build(IsilonCluster cluster) throws DataSourceErrorException {
        try {
            IsilonCLIReader reader = IsilonCommand.execute(IsilonCommand.Command.DF, getClient(), getIsilonConfiguration());
            parseFileSystem(reader, cluster);

            // "df -h" is executed but its output is not parsed or stored
            try {
                IsilonCommand.execute(IsilonCommand.Command.DF_H, getClient(), getIsilonConfiguration());
            }
            catch (DataSourceErrorException ignore) {
                // Failure should not stop the collection
                logger.error("fail to execute df -h command." + "  " + ignore.getMessage());
            }
        }
        catch (DataSourceErrorException ex) {
            // In simulation, a failed df leaves the cluster with the file systems added before the
            // failure.
            if (!PackageContext.isSimulating()) {
                throw ex;
            }
        }
        catch (IOException ex) {
            if (!PackageContext.isSimulating()) {
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        "failed to parse 'df' output", null, ex);
            }
        }
    }
}
