/*
 * Kinds of recorded package; the foundation listener reports FOUNDATION.
 */
package com.seldania.sanscreen.acquisition.simulation;

public enum PackageType {
	FOUNDATION,
	INTEGRATION,
	PERFORMANCE,
	;
}
