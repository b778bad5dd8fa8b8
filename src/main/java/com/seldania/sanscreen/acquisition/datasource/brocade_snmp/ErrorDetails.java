/*
 * Named error counters for one port, identified by WWN, which can be printed as text or summed
 * into one total.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import java.math.BigInteger;

public class ErrorDetails {

	private final String portWwn;
	private final Counter[] counters;

	public ErrorDetails( final String portWwn,
	                     final Counter[] counters ){
		this.portWwn = portWwn;
		this.counters = counters;
	}


	public String getPortWwn(){
		return portWwn;
	}


	public Counter[] getCounters() {
		return counters;
	}

	@Override
	public String toString(){

		StringBuilder sb = new StringBuilder();
		sb.append( "WWN: " ).append( portWwn ).append( " {" );
		// Output looks like "WWN: w {[crc = 5]  }", since each counter's text already ends in a
		// space before another is appended.
		for(Counter counter : counters){
			sb.append( counter.toString() ).append( ' ' );
		}
		sb.append( '}' );

		return sb.toString();
	}

	public BigInteger countTotalError(){

		BigInteger totalErrors = BigInteger.ZERO;
		for(Counter counter : counters){
			// An empty array gives zero; a counter with a null value makes add throw.
			totalErrors = totalErrors.add( counter.value );
		}

		return totalErrors;
	}


	/**
	 * One counter name with its BigInteger value; toString needs the value to be non-null.
	 */
	public static class Counter{

		private final String name;
		private final BigInteger value;

		public Counter( final String name, final BigInteger value ) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString(){

			return '[' + name + " = " + value.toString() + "] ";
		}

		public String getName() {
			return name;
		}


		public BigInteger getValue() {
			return value;
		}
	}
}
