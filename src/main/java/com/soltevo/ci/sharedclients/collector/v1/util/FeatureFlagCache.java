/*
 * Answers whether a feature is active, caching booleans fetched from the collector service. One
 * lazily created shared instance holds a Guava loading cache of at most 16 entries, each expiring
 * a set time after loading; a miss calls CollectorServiceApiSupplier.get().getFeatureValue. Load
 * failures surface as RequestException, and clear drops the instance so the next call builds a
 * fresh one.
 */
package com.soltevo.ci.sharedclients.collector.v1.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.soltevo.ci.sharedclients.collector.v1.CollectorServiceApiSupplier;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class FeatureFlagCache {
    public static final String REFRESH_PERIOD_MS_PROPERTY_NAME = "feature.flag.refresh.period.ms";
    private static final String DEFAULT_REFRESH_PERIOD_MS = Long.toString(TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES));

    private static final AtomicReference<FeatureFlagCache> INSTANCE_REF = new AtomicReference<>();

    private final LoadingCache<String, Boolean> featureFlags;

    private FeatureFlagCache(long refreshPeriodMs) {
        this.featureFlags = CacheBuilder.newBuilder()
                .maximumSize(16)
                .expireAfterWrite(refreshPeriodMs, TimeUnit.MILLISECONDS)
                .build(new FeatureFlagLoader());
    }

    private static FeatureFlagCache getInstance() {
        FeatureFlagCache instance = INSTANCE_REF.get();
        if (instance == null) {
            // The property is read only when an instance is built; the default is 60000 ms, and a
            // non-numeric value throws NumberFormatException from isEnabled.
            long refreshPeriodMs = Long.parseLong(System.getProperty(REFRESH_PERIOD_MS_PROPERTY_NAME, DEFAULT_REFRESH_PERIOD_MS));
            FeatureFlagCache newInstance = new FeatureFlagCache(refreshPeriodMs);
            // Concurrent first callers may each build a cache, but only the one stored by
            // compareAndSet is used.
            boolean success = INSTANCE_REF.compareAndSet(null, newInstance);
            return success ? newInstance : INSTANCE_REF.get();
        }
        return instance;
    }

    public static boolean isEnabled(String featureId) throws RequestException {
        try {
            return getInstance().featureFlags.get(featureId);
        } catch (ExecutionException e) {
            throw RequestException.builder()
                    .message("Failed to load feature flag " + featureId + ": " + e.getMessage())
                    .cause(e)
                    .build();
        }
    }

    public static void clear() {
        INSTANCE_REF.set(null);
    }

    private static class FeatureFlagLoader extends CacheLoader<String, Boolean> {
        @Override
        public Boolean load(String featureId) throws RequestException {
            return CollectorServiceApiSupplier.get().getFeatureValue(featureId).active;
        }
    }
}
