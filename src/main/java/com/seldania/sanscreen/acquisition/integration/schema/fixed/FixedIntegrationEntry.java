package com.seldania.sanscreen.acquisition.integration.schema.fixed;

import com.seldania.sanscreen.acquisition.integration.schema.IntegrationEntry;

/**
 * Base of integration entries with a fixed set of fields. Subclasses mark their fields with
 * {@link IntegrationIdentifier}, {@link IntegrationAttribute} or {@link IntegrationDataPoint}.
 */
public abstract class FixedIntegrationEntry implements IntegrationEntry {
}
