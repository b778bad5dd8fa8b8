/*
 * Stand-in helper (not outside code itself): reads the JSON device data file that the stand-in
 * integration pack and hypervisor data source plug-ins answer from.
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads the JSON device data file that the stand-in plug-ins (integration pack, hypervisor data
 * source) take their device's answers from.
 */
final class DeviceDataFile {

	private DeviceDataFile() {
	}

	static JSONObject read(String path) throws DataSourceErrorException {
		if (path == null || !Files.isRegularFile(Paths.get(path))) {
			String message = "Device data file not found: " + path;
			throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, message, message);
		}
		try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
			return (JSONObject) new JSONParser().parse(reader);
		} catch (IOException | ParseException | ClassCastException e) {
			String message = "Unreadable device data file " + path + ": " + e;
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message, e);
		}
	}

	static double number(JSONObject object, String name) {
		Object value = object.get(name);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
