/*
 * Abstract serializable base for policy targets that holds a description string, which toString
 * returns as is and which is null after the no-arg constructor.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import java.io.Serializable;

public abstract class PolicyTarget implements Serializable {

	private static final long serialVersionUID = -1L;
	
	private String targetDescription;
	
	protected PolicyTarget() {
		
	}
	
	protected PolicyTarget(String targetDescription) {
		this.targetDescription = targetDescription;
	}

	public String getTargetDescription() {
		return targetDescription;
	}
	
	public String toString() {
		return targetDescription;
	}
	
	/**
	 * Only the concrete class counts, so two targets with different descriptions are equal;
	 * hashCode follows the same rule.
	 */
	public boolean equals(Object o) {
		return (this == o) || (o != null && getClass() == o.getClass());
	}
	
	public int hashCode() {
		return getClass().hashCode();
	}
}
