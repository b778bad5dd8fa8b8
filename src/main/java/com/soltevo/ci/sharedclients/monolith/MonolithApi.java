/*
 * Contract to have the monolith process an OData file for an originator, returning strings.
 */
package com.soltevo.ci.sharedclients.monolith;

import com.soltevo.ci.sharedlibs.http.RequestException;

import java.nio.file.Path;
import java.util.List;

public interface MonolithApi {
    List<String> processOdataFile(long originatorId, Path filePath) throws RequestException;
}
