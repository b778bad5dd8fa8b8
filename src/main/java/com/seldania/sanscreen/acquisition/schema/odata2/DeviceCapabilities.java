package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection of a storage's capability nodes keyed by supported technology.
 */
public class DeviceCapabilities extends NodeMap<Storage, DeviceCapability.DeviceCapabilityKey, DeviceCapability> {

  DeviceCapabilities(final Storage parent) {
    super(parent);
  }

  public DeviceCapability get(final Storage.SupportedTechnology technology) {
    // Fetches the shared key instance for the technology, so callers pass the enum and never build
    // a key themselves.
    return get(DeviceCapability.DeviceCapabilityKey.get(technology));
  }
}
