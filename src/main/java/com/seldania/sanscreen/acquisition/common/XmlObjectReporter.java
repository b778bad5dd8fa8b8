/*
 * Writes a device model to an output file and checks the model's integrity. Both public entry
 * points share writeModel and checkIntegrity, and always write before they check. If writing
 * throws, the check never runs, and a failed check leaves the file already written. The output
 * writer is opened through the factory under the key that getKeyString picks. A failure to open
 * becomes FrameworkException. A failure to write or marshal becomes an INTERNAL_ERROR
 * DataSourceErrorException, and a failed integrity check becomes INCONSISTENT_DATA.
 */
package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Writes a device model to the model output file of its key, and checks the model's integrity.
 * The model is written only while the owner says it should report; the integrity check runs
 * either way when it is asked for.
 */
public class XmlObjectReporter {

    /**
     * Asked on every call, not once at construction, so the owner can change its answer between
     * reports.
     */
    private final BooleanSupplier shouldReport;
    /**
     * The factory is applied only when a model is written. Opening goes through a Callable, so it
     * may throw any checked exception, and writeModel wraps that exception.
     */
    private final Function<String, Callable<Writer>> writerFactory;

    /**
     * @param shouldReport  tells whether the model is to be written now.
     * @param writerFactory gives, for a model key, the opener of that model's output file.
     */
    public XmlObjectReporter(BooleanSupplier shouldReport, Function<String, Callable<Writer>> writerFactory) {
        this.shouldReport = shouldReport;
        this.writerFactory = writerFactory;
    }

    /**
     * @param callbackStart if not null, gets the output writer before the model is written.
     */
    public void reportModelData(Root modelRoot, Consumer<Writer> callbackStart, boolean checkIntegrity)
            throws DataSourceErrorException, FrameworkException {
        // A DataSourceErrorException or FrameworkException from writing skips the integrity check
        // below.
        if (shouldReport.getAsBoolean()) {
            writeModel(modelRoot, callbackStart);
        }
        if (checkIntegrity) {
            checkIntegrity(modelRoot);
        }
    }

    /**
     * The output writer is handed to the tracker, so a timeout closes it and aborts the writing.
     * With a positive timeout the writing runs under a new tracker below the given one; otherwise
     * the given tracker, if any, is used as it is.
     */
    public void reportModelData(Root modelRoot, TimeoutTracker tracker, int timeout, TimeUnit timeUnit,
                                boolean checkIntegrity) throws DataSourceErrorException, FrameworkException {
        if (shouldReport.getAsBoolean()) {
            if (timeout > 0) {
                // The t in the lambda is the tracker the utility supplies. Passing t::accept as
                // the start callback hands it the writer before marshalling begins.
                TimeoutUtils.runWithTimeout(t -> writeModel(modelRoot, t::accept), tracker, timeout, timeUnit);
            } else {
                // A zero or negative timeout creates no tracker. A null tracker gives a null
                // callback, so the writer goes to no one.
                writeModel(modelRoot, tracker == null ? null : tracker::accept);
            }
        }
        if (checkIntegrity) {
            checkIntegrity(modelRoot);
        }
    }

    private void writeModel(Root modelRoot, Consumer<Writer> callbackStart)
            throws DataSourceErrorException, FrameworkException {
        Writer writer;
        try {
            // Every exception from the factory or from call(), runtime ones included, ends up as
            // FrameworkException.
            writer = writerFactory.apply(getKeyString(modelRoot)).call();
        } catch (Exception e) {
            throw new FrameworkException("Failed to open the model file: " + e.getMessage(), e);
        }
        // The writer is closed after the callback and the marshalling, whether they succeed or
        // fail. An IOException thrown by close() is also turned into a DataSourceErrorException.
        try (Writer out = writer) {
            if (callbackStart != null) {
                callbackStart.accept(out);
            }
            modelRoot.marshall(out);
        } catch (SchemaException | IOException e) {
            String message = "Failed to save model: " + e.getMessage();
            // The same text serves as both messages of the exception.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }
    }

    private static void checkIntegrity(Root modelRoot) throws DataSourceErrorException {
        try {
            modelRoot.checkIntegrity();
        } catch (IntegrityException e) {
            // The bare integrity message goes first, and the wrapped message names the failed
            // check.
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, e.getMessage(),
                    "Device model integrity checks failed (" + e.getMessage() + ")", e);
        }
    }

    /**
     * The model roots name their own key; another root is keyed by its class name.
     */
    private static String getKeyString(Root modelRoot) {
        // Checked in order: schema roots, then schema2 roots, then UnitTestRoot. Any other Root
        // falls back to its simple class name.
        if (modelRoot instanceof BaseModelRoot) {
            return ((BaseModelRoot) modelRoot).getKeyString();
        }
        if (modelRoot instanceof com.seldania.sanscreen.acquisition.schema2.BaseModelRoot) {
            return ((com.seldania.sanscreen.acquisition.schema2.BaseModelRoot) modelRoot).getKeyString();
        }
        if (modelRoot instanceof UnitTestRoot) {
            return ((UnitTestRoot) modelRoot).getKeyString();
        }
        return modelRoot.getClass().getSimpleName();
    }
}
