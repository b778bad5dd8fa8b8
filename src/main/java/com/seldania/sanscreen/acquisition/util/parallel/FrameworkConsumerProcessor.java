package com.seldania.sanscreen.acquisition.util.parallel;

import com.seldania.sanscreen.acquisition.common.TimeoutUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelRoot;

import org.apache.log4j.Logger;

/**
 * Processor that is used by the TimeoutUtils facility when data for arbitrary time out prone query is disclosed. This takes the original root to which
 * the data is supposed to be applied and executes the update.
 */
public class FrameworkConsumerProcessor<T extends BaseModelRoot> implements Processor<TimeoutUtils.FrameworkConsumer<T>> {
    private static final Logger logger = Logger.getLogger(FrameworkConsumerProcessor.class);

    private final T root;

    public FrameworkConsumerProcessor(T root) {
        this.root = root;
    }

    @Override
    public void processResult(TimeoutUtils.FrameworkConsumer<T> result) throws DataSourceErrorException, FrameworkException {
        try {
            // A null result is only logged, so the model is left unchanged and no error reaches
            // the caller.
            if (result != null) {
                result.run(root);
            } else {
                logger.error("Unable to update model. This error may be ignored in some simulation situations.");
            }
        } catch (SchemaException e) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
                    "Unable to build a valid schema from data", "SchemaException thrown during processResult", e);
        }
    }
}
