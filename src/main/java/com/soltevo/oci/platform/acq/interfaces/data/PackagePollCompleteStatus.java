/*
 * Records how a package poll ended: the inherited source and start data, a success flag, a
 * duration and a list of errors. Each error is a copy of a caller-supplied key/value map plus a
 * "Type" entry naming an Error constant, and callers read the list only through an unmodifiable
 * view.
 */
package com.soltevo.oci.platform.acq.interfaces.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackagePollCompleteStatus extends PackagePollStatus {
    private static final long serialVersionUID = 1L;

private boolean success;
private int durationTime;
private List<Map<String, String>> errors;

    public static enum Error {
        CREDENTIAL_FAILURE,
        NETWORK_ACCESS_FAILURE,
        BAD_LIF_ERROR,
        BAD_ZAPI_RESPONSE,
        DUPLICATE_DATASOURCE,
        INTERNAL_ERROR
    }

public PackagePollCompleteStatus(String datasourceName, Long datasourceId, String packageName, boolean success, long pollStartTime, int durationTime) {
        super(datasourceName, datasourceId, packageName, pollStartTime);
        this.success = success;
        this.durationTime = durationTime;
        // Starts empty so addError can append at once and getErrors never returns null.
        this.errors = new ArrayList<>( );
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addError(Error error, Map<String, String> keyToValue) {
        // Copies the caller's map, so later changes to it do not alter stored errors; a "Type" key
        // already in keyToValue is overwritten by the enum name.
        HashMap<String, String> nameToValue = new HashMap<>( keyToValue );
        nameToValue.put( "Type", error.name() );
        this.errors.add( (Map) nameToValue );
    }

    public boolean isSuccess() {
        return this.success;
    }

    public int getDurationTime() {
        return this.durationTime;
    }

    public List<Map<String, String>> getErrors() {
        // Read-only view over the live list: errors added later still appear, but callers cannot
        // add or remove entries.
        return Collections.unmodifiableList( this.errors );
    }
}
