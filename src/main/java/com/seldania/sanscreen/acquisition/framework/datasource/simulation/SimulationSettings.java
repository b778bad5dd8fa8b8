/*
 * Reads the simulation preferences file and groups its entries by data source name. Two reserved
 * keys set the base recording and temporary directories. Every other key is split at its first dot
 * into a data source name and a parameter name, with one `DatasourceSimulationSettings` per name.
 * A data source counts as simulated when such an entry exists for it, and its controller is
 * created on demand through those settings.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SimulationSettings {
    public static final String BASE_RECORDING_DIR = "baseRecordingDir";
    public static final String BASE_TEMP_DIR = "baseTempDir";
    private Map<String, DatasourceSimulationSettings> datasourceSettings = new HashMap<>();


    private String baseRecordingDir;
    private String baseTempDir;

    public boolean isSimulating(String datasourceName) {
        return datasourceSettings.containsKey(datasourceName);
    }

    /**
     * A missing file leaves everything unset, so no data source is simulated and both directories
     * stay null; read errors propagate as `IOException`.
     */
    public void init(File preferenceFile) throws IOException {
        if (preferenceFile.exists()) {
            Properties properties = new Properties();
            try (FileReader reader = new FileReader(preferenceFile)) {
                properties.load(reader);
            }
            for (String prop : properties.stringPropertyNames()) {
                if (BASE_RECORDING_DIR.equals(prop)) {
                    baseRecordingDir = properties.getProperty(prop);
                }
                else if (BASE_TEMP_DIR.equals(prop)) {
                    baseTempDir = properties.getProperty(prop);
                }
                else {
                    // Example: "ds1.simulationType=standard" gives name "ds1" and parameter
                    // "simulationType", while "ds1.a.b" keeps "a.b" as the parameter name.
                    String[] propNameArr = prop.split("\\.", 2);
                    DatasourceSimulationSettings settings =
                            datasourceSettings.computeIfAbsent(propNameArr[0], DatasourceSimulationSettings::new);
                    // A key with no dot, such as "ds1", still registers the data source and so
                    // marks it as simulated, but stores no parameter.
                    if(propNameArr.length > 1) {
                        settings.setProperty(propNameArr[1], properties.getProperty(prop));
                    }
                }

            }

        }
    }

    public static SimulationSettings load() throws IOException {
        String simulationPrefsFileName = "preferences/simulation.properties";
        // Resolves to conf/preferences/simulation.properties under the runtime directory given by
        // `SystemUtil`.
        File dsPrefFile = new File(SystemUtil.getAuRuntimeDir(), "conf/" + simulationPrefsFileName);

        SimulationSettings simulationSettings = new SimulationSettings();

        simulationSettings.init(dsPrefFile);
        return simulationSettings;
    }

    public DatasourceSimulationSettings getSimulationSettings(String datasourceName) {
        return datasourceSettings.get(datasourceName);
    }

    /**
     * Returns null for a data source that is not simulated; otherwise the controller built once
     * and cached by its settings.
     */
    public SimulationController getSimulationController(String datasourceName) throws SimulationException {
        DatasourceSimulationSettings settings = datasourceSettings.get(datasourceName);
        return settings != null ? settings.getController(this) : null;
    }

    public String getBaseRecordingDir() {
        return baseRecordingDir;
    }

    public String getBaseTempDir() {
        return baseTempDir;
    }
}
