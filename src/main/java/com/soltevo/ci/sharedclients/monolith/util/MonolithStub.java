/*
 * Implements MonolithApi by throwing UnsupportedOperationException from processOdataFile, without
 * reading the originator id or opening the file.
 */
package com.soltevo.ci.sharedclients.monolith.util;

import com.soltevo.ci.sharedclients.monolith.MonolithApi;

import java.nio.file.Path;
import java.util.List;

public class MonolithStub implements MonolithApi {
    @Override
    public List<String> processOdataFile(long originatorId, Path odataFile) {
        throw new UnsupportedOperationException();
    }
}
