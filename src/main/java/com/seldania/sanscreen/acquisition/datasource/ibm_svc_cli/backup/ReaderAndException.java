/*
 * Pairs a Reader with an optional DataSourceErrorException so both travel as one value.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.Reader;

class ReaderAndException {
    private final Reader reader;
    private final DataSourceErrorException exception;

    ReaderAndException(Reader reader) {
        // The exception is left null, so callers must null-check getException.
        this(reader, null);
    }

    ReaderAndException(Reader reader, DataSourceErrorException exception) {
        this.reader = reader;
        this.exception = exception;
    }

    Reader getReader() {
        return reader;
    }

    DataSourceErrorException getException() {
        return exception;
    }
}
