package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>FrameworkThread</p>
 * <br>Abstract {@link Thread} that should be extended to become
 * the top-level daemon thread. It helps to implement the thread in a structured fashion 
 * providing a good control over its lifecycle.
 *<br>
 *<b>Parent Service</b>
 *<br>Every <code>FrameworkThread</code> belongs to a certain <code>FrameworkService</code>, called
 * {@link FrameworkService a parent service}. It can be used for easy fault propagation from 
 * this thread into the parent service. See {@link FrameworkService#reportFatal} and 
 * {@link FrameworkService#reportError} for more details of the fault handling.
 * 
 *
 */
public abstract class FrameworkThread<P extends FrameworkService> extends Thread {

    private static Logger logger = Logger.getLogger(FrameworkThread.class);
    /**
     * Held weakly, so this thread does not keep its service reachable. getParentService returns
     * null once nothing else references the service.
     */
    private final WeakReference<P> parentService;
    private volatile boolean stopping = false;

    public FrameworkThread(String threadName, P parentService) {
        super(threadName);
        this.parentService = new WeakReference<P>(parentService);
    }

    /**
     * Resets the <code>stopping</code> flag and starts this thread
     */
    @Override
    public synchronized void start() {
        // Cleared before the thread runs, so run() does not see a stale stop request.
        this.stopping = false;
        super.start();
    }

    /**
     * Sends interrupt() to this thread and waits for its termination
     */
    public void cancel() {
        if (isStopping()) {
            // this thread is already in the stop operation...
            return;
        }

        // checks if the current thread equals to this one. If so, it means that "this" thread tries
        // to stop itself and it causes unresolvable deadlock. So we have to stop the system 
        if (Thread.currentThread() == this) {
            logger.fatal("Thread " + this.getName() + " tries to stop itself. This will cause a deadlock. System shuts down!!!");
            
            // report the stack traces to help to figure out the root cause
            StringBuilder sb = new StringBuilder(1000);
            sb.append("Stack trace:\n");
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                sb.append("\tThread: ").append(entry.getKey()).append(":\n");
                for (StackTraceElement traceElement: entry.getValue()) {
                    sb.append("\t\t").append(traceElement.toString()).append("\n");
                }
            }
            logger.fatal(sb.toString());
            System.exit(2);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(getParentService().getServiceName() + " - " + getThreadName() + " stopping...");
        }
        // Set before the interrupt so that run()'s finally block treats the exit as requested and
        // reports no fatal error.
        this.stopping = true;
        this.interrupt();
        // Polls every 200 ms. Interrupts to the calling thread are swallowed, so cancel returns
        // only once this thread has ended.
        while (this.isAlive()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // nothing to do
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(getParentService().getServiceName() + " - " + getThreadName() + " stopped!");
        }
    }

    /**
     * Returns the flag of the thread stopping process
     */
    public final boolean isStopping() {
        return this.stopping;
    }

    public final String getThreadName() {
        return this.getName();
    }

    public final P getParentService() {
        return this.parentService.get();
    }

    @Override
    public final void run() {
        // Stays false unless doRun returns true, so any Throwable counts as an unexpected exit.
        boolean threadExitedExpectedly = false;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(getParentService().getServiceName() + " - Thread " + getThreadName() + " started...");
            }
            threadExitedExpectedly = doRun();
        } catch (Throwable e) {
            logger.fatal(getParentService().getServiceName() + " - " + e.getMessage(), e);
            threadExitedExpectedly = false;
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug(getParentService().getServiceName() + " - Thread " + getThreadName() + " exiting...");
            }
            // If the thread is stopped by interruption (via the cancel() method) then do not report error
            if (!isStopping() && !threadExitedExpectedly) {
                // Marking the thread as stopping here makes a later cancel() return at once
                // instead of waiting.
                this.stopping = true;
                getParentService().reportFatal("Thread " + getThreadName() + " exited unexpectedly", null);
            }
        }
    }

    /**
     * Implements the main task. Can return a flag to the run() method to report
     * if this thread has exited expectedly or not.
     * 
     * If it returns false and the thread
     * was not instructed to become terminated (i.e. cancel() was not called) 
     * then a fatal error is reported to the parent service.
     */
    protected abstract boolean doRun();
}
