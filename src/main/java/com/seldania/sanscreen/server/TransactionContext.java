/*
 * Holds one database connection for a unit of work, together with a transaction time that is
 * unique and never earlier than the previous one. A process-wide last update time guards the
 * timestamps; it is loaded once from the change session, or from the clock if that gives nothing.
 * Repositories are created on first use over the connection. The latest Inventory, DR, Hv and
 * validation snapshots are fetched once through CacheFactory and then reused, while requests for
 * earlier times always go back to the cache. close releases the connection, and
 * clearLastCacheReferences forces the next getLast* call to fetch again.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.platform.common.table.ConnectionHelper;
import com.seldania.sanscreen.server.cache.CacheException;
import com.seldania.sanscreen.server.cache.CacheFactory;
import com.seldania.sanscreen.server.changes.ChangeException;
import com.seldania.sanscreen.server.changes.sessions.ChangesSessionImpl;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepository;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.dataobject.repository.OriginRepository;
import com.seldania.sanscreen.server.dataobject.repository.OriginRepositoryInterface;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.hostvirtualization.data.HvData;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.tables.idgenerator.IdGenerator;
import com.seldania.sanscreen.server.validation.ValidationData;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * <p>
 * Transaction Context
 * </p>
 */
public class TransactionContext implements AutoCloseable {

    /**
     * Assigned once in the constructor from generateTime, so every context created in this process
     * gets a distinct, increasing time.
     */
    private final long time;

    private OriginRepositoryInterface originRepositoryInterface;
    private HistoryRepositoryInterface historyRepositoryInterface;
    private final String runningClassName;
    private final Connection connection;

    private Inventory lastInventory;
    private DRData lastDrData;
    private ValidationData lastValidationData;
    private HvData lastHvData;

    /**
     * Shared by all contexts; zero or less means not loaded yet, so the next getLastUpdateTime
     * loads it.
     */
    private static volatile long lastUpdateTime = 0L;

    static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.server");

    /**
     * Constructor
     *
     * @param runningClass The class which uses the context
     * @throws TransactionContextException Transaction Context Exception
     */
    public TransactionContext(Class runningClass) throws TransactionContextException {
        this(runningClass, null);
    }

    /**
     * Constructor
     * @param object The object which uses the context
     * @throws TransactionContextException Transaction Context Exception
     */
    public TransactionContext(Object object) throws TransactionContextException {
        // A null object gives a null running class name, which only shows up in log and exception
        // text and in the cache calls.
        this(object == null ? null : object.getClass(), null);
    }

    /**
     * Constructor
     * @param object The object which uses the context
     * @param dataSource Data Source
     * @throws TransactionContextException Transaction Context Exception
     * 
     */
    public TransactionContext(Object object, DataSource dataSource) throws TransactionContextException {
        this(object == null ? null : object.getClass(), dataSource);
    }

    private TransactionContext(Class<?> runningClass, DataSource dataSource) throws TransactionContextException {
        this.runningClassName = runningClass == null ? null : runningClass.getSimpleName();
        // The time is taken before the connection is opened, so it is used up even if opening the
        // connection fails.
        this.time = TransactionContext.generateTime(this.runningClassName);
        // Without a DataSource the connection comes from ConnectionHelper.newConnectionNoEjb.
        this.connection = dataSource == null ? ConnectionHelper.newConnectionNoEjb() : ConnectionHelper.newConnection(dataSource);
    }

    /**
     * Runs under the class lock, so two contexts cannot get the same time.
     */
    private static synchronized long generateTime(String runningClassName) throws TransactionContextException {
        long lastUpdateTime = getLastUpdateTime();

        long time = System.currentTimeMillis();

        // A clock behind the stored time stops context creation instead of handing out a time that
        // goes backwards.
        if (time < lastUpdateTime) {
            throw new TransactionContextException("TransactionContext - " + runningClassName + " Time protection, The last update time " + lastUpdateTime + " is bigger then current time " + time);
        }

        // Wait until the clock moves past the last update time so each transaction gets a unique time
        while (time == lastUpdateTime) {
            // Busy-waits for the millisecond to change; for example, with a stored time of 1000
            // and a clock reading of 1000, it spins until it reads 1001.
            time = System.currentTimeMillis();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("TransactionContext - " + runningClassName + " generate time " + time);
        }

        // Written only here, under the class lock, so the next call compares against this time.
        TransactionContext.lastUpdateTime = time;

        return time;
    }

    public static synchronized void  setLastUpdateTime(long updatetime) throws TransactionContextException {
        // Keeps the larger value, so this method can only move the stored time forward.
        lastUpdateTime = Math.max(getLastUpdateTime(), updatetime);
    }

    /**
     * initialize {@link TransactionContext#lastUpdateTime} by the platform table value or currentTimeMillis
     *
     * @throws TransactionContextException failed to init {@link TransactionContext#lastUpdateTime} with exception
     */
    public static void initPlatformLastUpdateTime()  throws TransactionContextException{
        // Called for its side effect of loading the stored time, so the load does not happen later
        // inside the first generateTime.
        getLastUpdateTime();
    }

    public static long getLastUpdateTime() throws TransactionContextException {
        // The volatile read lets later calls skip the class lock once a value is loaded.
        if (lastUpdateTime <= 0) {
            lastUpdateTime = loadLastUpdateTime();
        }
        return lastUpdateTime;
    }

    private static synchronized long loadLastUpdateTime() throws TransactionContextException {
        // Checked again under the lock, so threads that raced past the unlocked test load the
        // value only once.
        if (lastUpdateTime <= 0) {
            try {
                lastUpdateTime = new ChangesSessionImpl().getLastUpdateTime();
            } catch (ChangeException e) {
                throw new TransactionContextException("Failed to get last update time", e);
            }
        }

        // The current clock is used when the change session has no usable time.
        if (lastUpdateTime <= 0) {
            lastUpdateTime = System.currentTimeMillis();
        }

        return lastUpdateTime;
    }

    public static synchronized void resetLastUpdateTime() {
        // Zero makes the next getLastUpdateTime load the value again.
        lastUpdateTime = 0;
    }

    /**
     * @return Transaction Time
     */
    public long getTime() {
        return time;
    }

    /**
     * @return Origin Repository Interface
     * @throws TransactionContextException Transaction Context Exception
     */
    public OriginRepositoryInterface getOriginRepositoryInterface() throws TransactionContextException {
        // Created once per context and tied to this context's connection.
        if (originRepositoryInterface == null) {
            originRepositoryInterface = new OriginRepository(getConnection());
        }
        return originRepositoryInterface;
    }

    /**
     * @return History Repository Interface
     * @throws TransactionContextException Transaction Context Exception
     */
    public HistoryRepositoryInterface getHistoryRepositoryInterface() throws TransactionContextException {
        if (historyRepositoryInterface == null) {
            historyRepositoryInterface = new HistoryRepository(getConnection());
        }
        return historyRepositoryInterface;
    }

    /**
     * @return Transaction IdGenerator
     */
    public IdGenerator getIdGenerator() {
        return IdGenerator.getInstance();
    }

    /**
     * @return Last Inventory
     * @throws TransactionContextException Transaction Context Exception
     */
    public Inventory getLastInventory() throws TransactionContextException {
        try {
            if (lastInventory == null) {
                // -1 asks for the latest snapshot, which is kept for the rest of this context's
                // life.
                lastInventory = CacheFactory.getInstance().getInventory(
                        getOriginRepositoryInterface(), getHistoryRepositoryInterface(),
                        -1L, runningClassName);
            }

            return lastInventory;
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last Inventory, running class: " + runningClassName, e);
        }
    }

    /**
     * @return Last DR Data
     * @throws TransactionContextException Transaction Context Exception
     */
    public DRData getLastDRData() throws TransactionContextException {
        try {
            if (lastDrData == null) {
                lastDrData = CacheFactory.getInstance().getDRData(
                        getOriginRepositoryInterface(), getHistoryRepositoryInterface(),
                        -1L, runningClassName);
            }

            return lastDrData;
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last DRData, running class: " + runningClassName, e);
        }
    }

    /**
     * @return Last Validation Data
     * @throws TransactionContextException Transaction Context Exception
     */
    public ValidationData getLastValidationData() throws TransactionContextException {
        try {
            if (lastValidationData == null) {
                // Uses a separate HistoryRepository built with true, not the stored one from
                // getHistoryRepositoryInterface.
                lastValidationData = CacheFactory.getInstance().getValidationData(
                        getOriginRepositoryInterface(), new HistoryRepository(connection, true),
                        -1L, runningClassName);
            }

            return lastValidationData;
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last ValidationData, running class: " + runningClassName, e);
        }
    }

    /**
     * @return Last HvData point
     * @throws TransactionContextException Transaction Context Exception
     */
    public HvData getLastHvData() throws TransactionContextException {
        try {
            if (lastHvData == null) {
                lastHvData = CacheFactory.getInstance().getHvData(
                        getOriginRepositoryInterface(), getHistoryRepositoryInterface(),
                        -1L, runningClassName);
            }

            return lastHvData;
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last HvData, running class: " + runningClassName, e);
        }
    }

    public Inventory getInventory(long time) throws TransactionContextException {
        try {
            // -1 stands for the latest data
            if (time == -1L) {
                return getLastInventory();
            }

            long lastUpdateTime = getLastUpdateTime();

            // Times at or after the stored last update time get the cached latest inventory. For
            // example, with a stored time of 5000, a request for 6000 returns it, while 4000 is
            // loaded for that time.
            if (time >= lastUpdateTime) {
                return getLastInventory();
            } else {
                // Historical inventories are not stored on the context, and they use a new
                // OriginRepository built with false instead of the stored one.
                return CacheFactory.getInstance().getInventory(
                        new OriginRepository(getConnection(), false), getHistoryRepositoryInterface(),
                        time, runningClassName);
            }
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last Inventory, running class: " + runningClassName, e);
        }
    }

    public DRData getDRData(long time) throws TransactionContextException {
        try {
            if (time == -1L) {
                return getLastDRData();
            }

            long lastUpdateTime = getLastUpdateTime();

            if (time >= lastUpdateTime) {
                return getLastDRData();
            } else {
                return CacheFactory.getInstance().getDRData(
                        getOriginRepositoryInterface(), getHistoryRepositoryInterface(),
                        time, runningClassName);
            }
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last DRData, running class: " + runningClassName, e);
        }
    }

    public HvData getHvData(long time) throws TransactionContextException {
        try {
            if (time == -1L) {
                return getLastHvData();
            }

            long lastUpdateTime = getLastUpdateTime();

            if (time >= lastUpdateTime) {
                return getLastHvData();
            } else {
                return CacheFactory.getInstance().getHvData(
                        getOriginRepositoryInterface(), getHistoryRepositoryInterface(),
                        time, runningClassName);
            }
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last HvData, running class:" + runningClassName, e);
        }
    }

    public ValidationData getValidationData(long time) throws TransactionContextException {
        try {
            if (time == -1L) {
                return getLastValidationData();
            }

            long lastUpdateTime = getLastUpdateTime();

            if (time >= lastUpdateTime) {
                return getLastValidationData();
            } else {
                // Historical validation data uses a new HistoryRepository built with false, while
                // the latest uses one built with true.
                return CacheFactory.getInstance().getValidationData(
                        getOriginRepositoryInterface(), new HistoryRepository(getConnection(), false),
                        time, runningClassName);
            }
        } catch (CacheException e) {
            throw new TransactionContextException("Failed to get Last ValidationData, running class: " + runningClassName, e);
        }
    }

    /**
     * @return Data Connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Close the connection.
     */
    @Override
    public void close() {

        // Only the connection is released; repositories and snapshots keep their references.
        ConnectionHelper.close(connection);
    }
    
    public static void close(TransactionContext transactionContext) {
        // Accepts null, so cleanup code can call it even when construction failed.
        if (transactionContext != null) {
            transactionContext.close();
        }
    }

    /**
     * Test Method.
     *
     * @param args no arguments
     */
    public static void main(String[] args) throws Exception {
        TransactionContext transactionContext = new TransactionContext(TransactionContext.class);

        transactionContext.getLastInventory();
        transactionContext.getLastDRData();

        transactionContext.close();
    }

    /**
     * Only the four snapshots are dropped; the repositories stay, so the next getLast* call
     * fetches again through CacheFactory over the same connection.
     */
    public void clearLastCacheReferences() {
        this.lastInventory = null;
        this.lastValidationData = null;
        this.lastDrData = null;
        this.lastHvData = null;
    }
}
