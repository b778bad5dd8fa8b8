/*
 * Carries the two arguments of the remote violation-description call as one request body, which
 * the HTTP client hands to requestObject.
 */
package com.soltevo.oci.metadata.display.interfaces.remote;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
class GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper {

    /**
     * Maps each metadata object type to its URL pattern.
     */
    Map<MetaDataObjectType, String> objectTypeToUrlPatternMap;

    Set<Long> violationIds;
}
