/*
 * Holds one port-balance result: a balance, its daily figure, a port speed and a port count. It
 * has no setters, so values enter only through the four-argument constructor and the getters just
 * read them back.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import java.io.Serializable;

public class PortBalance implements Serializable {
	
	private static final long serialVersionUID = -1L;
	
	private double portBalance;
	private double portBalanceDaily;
	private long portSpeed;
	private int portCount;


	/**
	 * No code here calls this; it gives reflection-based deserializers a way to build an instance
	 * and then set the private fields.
	 */
	@SuppressWarnings("unused")
	private PortBalance() {

	}
	
	public PortBalance(double portBalance, double portBalanceDaily, long portSpeed, int portCount) {
		
		this.portBalance = portBalance;
		this.portBalanceDaily = portBalanceDaily;
		this.portSpeed=portSpeed;
		this.portCount=portCount;
	}

	public double getPortBalance() {
		return portBalance;
	}

	public double getPortBalanceDaily() {
		return portBalanceDaily;
	}

	public long getPortSpeed() {
		return portSpeed;
	}
	
	public int getPortCount() {
		return portCount;
	}



}
