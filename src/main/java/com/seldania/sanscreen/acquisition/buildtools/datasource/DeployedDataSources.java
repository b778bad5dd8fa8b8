/*
 * Builds the set of data sources listed for deployment, read once at construction from
 * resources/deployfile.dat under the collector directory. Each non-comment line names a
 * configuration file, which is looked up among all known DsInfo entries. Its data source directory
 * is derived from the file's location, and entries sharing a directory are grouped into one
 * DataSource. The resulting map is afterwards only read, by name lookup and by iteration in
 * comparator order.
 */
package com.seldania.sanscreen.acquisition.buildtools.datasource;

import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DeployedDataSources implements Iterable<DataSource> {
    private final File acqDir;
    private final Map<String,DataSource> dataSources;

    public DeployedDataSources() throws IOException {
        acqDir = FileUtils.getParentDirByName("collector");
        dataSources = initDataSources(acqDir);
    }

    private static Map<String, DataSource> initDataSources(File acqDir)
        throws IOException
    {
        Map<String, DataSourceUtils.DsInfo> dsInfoMap = getDsInfoMap();
        // Keys are ordered and looked up with AlphaNumericComparator.CASE_INSENSITIVE, which also
        // decides which names getDataSource matches.
        Map<String, DataSource> dataSources = new TreeMap<>(AlphaNumericComparator.CASE_INSENSITIVE);

        File deployFile = new File(acqDir, FileUtils.joinPaths("resources", "deployfile.dat"));
        FileUtils.checkFileExists(deployFile);

        try (BufferedReader reader = new BufferedReader(FileUtils.openUtf8Reader(deployFile))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Text from the first '#' onward is a comment: for "foo.xml  # old" only foo.xml
                // remains after trimming, and a line that held only a comment is skipped.
                int index = line.indexOf('#');
                if (index >= 0) {
                    line = line.substring(0, index);
                }

                line = line.trim();

                if (line.isEmpty()) {
                    continue;
                }

                DataSourceUtils.DsInfo dsInfo = dsInfoMap.get(line);
                if (dsInfo == null) {
                    throw new DataSourceConfigurationException("Unknown data source " +
                        "configuration file name " + line + " in " + deployFile.getAbsolutePath());
                }
                File dataSourceDir = getDataSourceDir(dsInfo.confFile);
                String dataSourceName = dataSourceDir.getName();
                DataSource dataSource = dataSources.get(dataSourceName);
                // The DataSource, and with it the build.xml read, is created only for the first
                // configuration file found in a directory; later ones are added to it.
                if (dataSource == null) {
                    dataSource = new DataSource(dataSourceDir);
                    dataSources.put(dataSourceName, dataSource);
                }
                dataSource.addDsInfo(dsInfo);
            }
        }

        return dataSources;
    }

    private static Map<String,DataSourceUtils.DsInfo> getDsInfoMap() {
        Collection<DataSourceUtils.DsInfo> dsInfoCollection = DataSourceUtils.getAllDsInfo();
        Map<String, DataSourceUtils.DsInfo> dsInfoMap = new HashMap<>(dsInfoCollection.size());

        for (DataSourceUtils.DsInfo dsInfo : dsInfoCollection) {
            // Keyed by bare file name, so if two configuration files in different directories
            // share a name, the later one in iteration order replaces the earlier.
            dsInfoMap.put(dsInfo.confFile.getName(), dsInfo);
        }

        return dsInfoMap;
    }

    private static File getDataSourceDir(File confFile) {
        File confDir = confFile.getParentFile();
        File dataSourceDir = confDir.getParentFile();

        if (!confDir.getName().equals("conf")) {
            throw new DataSourceConfigurationException("Unexpected parent " +
                "directory name " + confDir.getName() + " for configuration file "
                + confFile.getAbsolutePath());
        }
        if (!dataSourceDir.getParentFile().getName().equals("datasources")) {
            throw new DataSourceConfigurationException("Unexpected data source " +
                "directory location: " + dataSourceDir.getAbsolutePath());
        }

        return dataSourceDir;
    }

    public File getAcqDir() {
        return acqDir;
    }

    public File getBuildDir() {
        return new File(getAcqDir(), FileUtils.joinPaths("build", "dist", "datasources"));
    }

    public DataSource getDataSource(String name) {
        return dataSources.get(name);
    }

    public Iterable<DataSource> getDataSources() {
        // Returns the map's live values view in key order, not a copy.
        return dataSources.values();
    }

    @Override
    public Iterator<DataSource> iterator() {
        return dataSources.values().iterator();
    }
}
