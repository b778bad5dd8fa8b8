/*
 * Wraps one string as a device key whose performance key string is that same string, so the two
 * keys always agree.
 */
package com.seldania.sanscreen.acquisition.schema;

/**
 * A device key made of one string (such as a switch WWN), which is also its performance key.
 */
public class GenericDeviceKey extends SingletonKey<String> implements DeviceKey<SingletonKey<String>> {

	private static final long serialVersionUID = 1L;

	public GenericDeviceKey(String key) {
		super(key);
	}

	@Override
	public String getPerformanceKeyString() {
		return getKey();
	}
}
