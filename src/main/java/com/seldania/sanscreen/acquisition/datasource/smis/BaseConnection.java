package com.seldania.sanscreen.acquisition.datasource.smis;

/**
 * SMIS connection base.
 */
public abstract class BaseConnection implements SMISQuery {

    /**
     * Only a marker that callers set and clear themselves. Nothing in this class checks it before
     * a query runs, and it starts false.
     */
    private boolean busy = false;

    protected BaseConnection() {

    }

    /**
     * Attempts to login to the CIMOM with the given parameters.
     *
     * @param cimomUrl      url to the CIMOM
     * @param namespace     namespace on the CIMOMUrl
     * @param user          username
     * @param password      password
     *
     * @return true if login successful.
     *
     * @throws Exception
     */
    public abstract boolean login(String cimomUrl, String namespace, String user, String password) throws Exception;

    /**
     * Logs out of the current Connection and closes the connection to the CIMOM.
     */
    public abstract void logout();

    /**
     * Used by @see BaseConnection implementations to avoid concurrent queries on the same connection thread.
     *
     * @param busy
     */
    @Deprecated
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Deprecated
    public boolean isBusy() {
        return busy;
    }
}
