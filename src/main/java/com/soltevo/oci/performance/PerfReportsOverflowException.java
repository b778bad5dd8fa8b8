package com.soltevo.oci.performance;

import com.soltevo.oci.platform.common.interfaces.data.performance.PerformanceException;

/**
 * Exception reported when integrator cannot handle all available perf data and refuses to accept any more.
 */
public class PerfReportsOverflowException extends PerformanceException {
    
    private static final long serialVersionUID = -3015764205957348661L;

    /**
     * Handlers catching PerformanceException also catch this. Catch it first to treat overflow
     * separately.
     */
    public PerfReportsOverflowException(String message) {
		super(message);
	}

    public PerfReportsOverflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
