/*
 * Error for unexpected device data. Each constructor ends in the three-argument one, which tags
 * the error as UNEXPECTED_DATA_FROM_DEVICE and passes it to DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

@SuppressWarnings("serial")
public class CorruptedDataException extends DataSourceErrorException
{
    /**
     * Uses the same text for both the GUI message and the log message.
     */
    public CorruptedDataException(final String message)
    {
        this(message, message);
    }

    public CorruptedDataException(final String guiMessage, final String logMessage)
    {
        // Attaches no cause.
        this(guiMessage, logMessage, null);
    }

    public CorruptedDataException(final String guiMessage, final String logMessage, final Throwable cause)
    {
        super(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, guiMessage, logMessage, cause);
    }
}
