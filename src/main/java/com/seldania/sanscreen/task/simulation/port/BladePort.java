/*
 * Mutable pair of byte-sized blade and port numbers. Its toString joins them with a slash, so
 * blade 2 and port 5 print as 2/5.
 */
package com.seldania.sanscreen.task.simulation.port;

/**
 * hold blade and port for fc ports
 */
public class BladePort {
    byte blade;
    byte port;  
    
	public byte getBlade() {
		return blade;
	}
	public void setBlade(byte blade) {
		this.blade = blade;
	}
	public byte getPort() {
		return port;
	}
	public void setPort(byte port) {
		this.port = port;
	}
	
	public BladePort(byte blade, byte port) {
		super();
		this.blade = blade;
		this.port = port;
	}
	
	public String toString() {
		return blade + "/" + port;
	}
}
