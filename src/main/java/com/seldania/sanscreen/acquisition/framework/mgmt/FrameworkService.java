package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.StopRequestException;

import java.util.LinkedList;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class encapsulates the functionality common to all the service managers. It
 * takes care of starting up the service and exposes an mbean that serves to monitor
 * the service.
 * 
 * To complete a service, extend this class and implement the service logic methods
 * doStart(..) and doStop().
 *
 */
public abstract class FrameworkService implements FrameworkServiceMBean {

    private static final Logger logger = Logger.getLogger(FrameworkService.class);
    
    public static final String SERVICE_MBEAN_DOMAIN = "Acquisition Framework";
    private final List<ServiceStatusListener> statusListeners = new LinkedList<>();
    private final String serviceName;
    private volatile boolean initialized = false;
    private volatile boolean stopping = false;
    private volatile boolean stopped = false;


    protected FrameworkService(final String name, final ServiceStatusListener statusListener) {
        this.serviceName = name;
        if (statusListener != null) {
            this.statusListeners.add(statusListener);
        }
    }

    @Override
    public final String getServiceName() {
        return serviceName;
    }

    public final void registerStatusListener(ServiceStatusListener statusListener) {
        this.statusListeners.add(statusListener);
    }

    public final void start() throws FrameworkException {
        // A second start while initialized only logs. doStart is not run again.
        if (initialized) {
            logger.error(getServiceName() + " - Already started!");
            return;
        }
        // Cleared so that a service stopped earlier can be started again.
        this.stopping = false;
        this.stopped = false;

        if (logger.isDebugEnabled()) {
            logger.debug(getServiceName() + " - Initializing...");
        }
        try {
            // A StopRequestException passes through with no restart. Any other failure triggers an
            // acquisition unit restart and is rethrown as a FrameworkException. In both cases the
            // MBean is not registered and initialized stays false.
            doStart();
        } catch (StopRequestException e) {
            // Nothing to report but terminate
            throw e;
        } catch (Throwable t) {
            String message = "Framework service start error: " + t.getMessage();
            logger.error(message, t);
            ServiceManager.getInstance().restartAU();
            throw FrameworkException.createOrCast(message, t);
        }
        // The MBean is registered only after doStart succeeds. initialized is set last.
        registerMBean(this, formatServiceObjectName());
        logger.info(getServiceName() + " - Initialized!");
        this.initialized = true;
    }

    public final void stop() {
        // Guards against a nested stop, for example one reached from inside doStop.
        if (isStopping()) {
            // this FrameworkService is already in the stop operation...
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(getServiceName() + " - Stopping...");
        }
        // Step 1: Remove registered mbeans
        try {
            // A NullPointerException while building the name or unregistering must not stop the
            // shutdown.
            unregisterMBean(formatServiceObjectName());
        } catch (NullPointerException npe) {
            // ignored, the stop continues
        }

        // Step 2: Custom stop tasks
        this.stopping = true; // Attention stopping variable should be set here!
        // stopping is true only while doStop runs, after the MBean is already gone. This is when
        // getStatus reports "Stopping".
        try {
            doStop();
            logger.info(getServiceName() + " - Finished doStop");
        } catch (Throwable t) {
            logger.error("Failed to stop the service " + getServiceName()
                            + ". " + t.getMessage(), t);
        } finally {
            // The flags are reset even if doStop throws, so the service always ends in the stopped
            // state.
            this.stopping = false;
            this.initialized = false;
            this.stopped = true;
        }
        logger.info(getServiceName() + " - Stopped!");
    }

    private ObjectName formatServiceObjectName() {
        return formatObjectName(SERVICE_MBEAN_DOMAIN, getServiceName());
    }

    public final void reportError(String msg, Throwable cause) {
        for (ServiceStatusListener serviceStatusListener : this.statusListeners) {
            serviceStatusListener.error(getServiceName(), msg, cause);
        }
    }

    public final void reportFatal(String msg, Throwable cause) {
        for (ServiceStatusListener serviceStatusListener : this.statusListeners) {
            serviceStatusListener.fatal(getServiceName(), msg, cause);
        }
    }

    /**
     * Returns a flag indicating whether this service has completed its initialization. If the return
     * value is <code>false</code>, it means the service was not yet start()-ed, or a shutdown request
     * was received before the service initialization was complete.
     *
     * @return
     *      a <code>boolean</code> flag indicating whether the service has completed its initialization
     */
    public final boolean isInitialized() {
        return this.initialized;
    }
    
    public final boolean isStopping() {
        return this.stopping;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    @Override
    public String getStatus() {
        // The checks run in this order so that stopped takes precedence. start() clears it again.
        if (this.stopped) {
            return "Stopped";
        } else if (this.stopping) {
            return "Stopping";
        } else if (this.initialized) {
            return "Initialized";
        } else {
            return "Unknown";
        }
    }

    /**
     * To be implemented by the concrete service.
     * 
     * It should start all parts of this service and throw an exception
     * if any of them failed to start.
     * 
     * @throws FrameworkException 
     */
    protected abstract void doStart() throws FrameworkException;

    /**
     * To be implemented by the concrete service.
     * It should take care of shutting down all parts of this service, including
     * children services (calling their respective doStop()).
     */
    protected abstract void doStop();

    protected ObjectName formatObjectName(String domain, String name) {
        try {
            // A name containing characters not allowed in an unquoted ObjectName value, such as
            // ':' or ',', ends up as an Error here.
            return new ObjectName(domain, "name", name);
        } catch (MalformedObjectNameException e) {
            // This should never happen since getServiceName could never return an invalid MBean name
            throw new Error(e.getMessage(), e);
        }
    }

    /** Register a given implementation under the given object name */
    protected void registerMBean(Object implementation, ObjectName objectName) {
        MBeanUtil.registerMBean(implementation, getServiceName(), objectName);
    }

    protected void unregisterMBean(ObjectName objectName) {
        try {
            // Failures go to the status listeners instead of being thrown, so stop() continues.
            MBeanUtil.unregisterMBean(getServiceName(), objectName);
        } catch (Exception e) {
            reportError("Failed to unregister MBean for " + getServiceName(), e);
        }
    }
}
