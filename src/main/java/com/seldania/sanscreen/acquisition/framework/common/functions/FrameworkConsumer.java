package com.seldania.sanscreen.acquisition.framework.common.functions;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Version of Consumer that allows throwing FrameworkException and DataSourceErrorException.
 * 
 *
 * @param <T> - the input value type
 */
@FunctionalInterface
public interface FrameworkConsumer<T>
{
    /**
     * Apply logic.
     * 
     * @param t - data to process
     * @throws FrameworkException - if there is any issue processing the data
     * @throws DataSourceErrorException - if there is any issue processing the data
     */
    void run(T t) throws FrameworkException, DataSourceErrorException;
    
    /**
     * Chains two consumers together.
     * 
     * @param other - the consumer to chain
     * @return a chained consumer
     */
    default FrameworkConsumer<T> andThen(FrameworkConsumer<T> other) {
        // Runs this consumer first, then other if it is not null. If this consumer throws, other
        // never runs.
        FrameworkConsumer<T> self = this;
        return t -> {
            self.run(t);
            if (other != null) {
                other.run(t);
            }
        };
    }
    
    /**
     * Chains the provided list of consumers as one consumer.
     * 
     * @param consumers - the consumers to chain
     * @return a consumer that is a chain of all consumers in the provided list
     */
    @SafeVarargs
    static <T> FrameworkConsumer<T> consume(FrameworkConsumer<T> ... consumers)
    {
        // A null array gives a consumer that does nothing. Null entries in the array are skipped,
        // the rest run in array order, and the first exception stops the remaining consumers.
        if (consumers == null)
        {
            // return a no-op runnable
            return noOp -> { };
        }
        
        return t ->
        {
            // run each consumer if possible
            for (FrameworkConsumer<T> consumer : consumers)
            {
                if (consumer != null)
                {
                    consumer.run(t);
                }
            }
        };
    }
}
