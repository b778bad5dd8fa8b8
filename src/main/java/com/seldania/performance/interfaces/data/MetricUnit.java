/*
 * Units for metrics. getEnumPresentation looks up display attributes by enum class and constant
 * name and falls back to the constant name when none are found.
 */
package com.seldania.performance.interfaces.data;

import com.seldania.util.enumeration.EnumPresentation;

public enum MetricUnit {
	IOS,
	MBS,
	MILLISECONDS,
	SECONDS,
	PERCENTAGE,
	MHZ,
	MB,
	COUNT,
	BYTES,
	KBS,
	FPS;
	
	public String getEnumPresentation() {
		EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes( getClass().getName(), name() );
		if( attributes!=null ) {
			return attributes.name;
		}
		
		return name();
	}
}
