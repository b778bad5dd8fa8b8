/*
 * Base for model keys; toString prints the concrete class's simple name followed by the key value.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

public abstract class KeyBase<K extends KeyBase> {

	public abstract String getKeyValue();

	@Override
	public String toString() {
		K kThis = (K) this;
		return kThis.getClass().getSimpleName() + " " + getKeyValue();
	}
}
