package com.soltevo.oci.metadata.display.interfaces.local;

/**
 * The local view of the service that describes objects for display; its remote view extends it.
 */
public interface ObjectDescriptionServiceLocal {
}
