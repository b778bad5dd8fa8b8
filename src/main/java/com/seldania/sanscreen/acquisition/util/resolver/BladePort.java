/*
 * Holds a blade number and a port number as signed bytes that can be read and changed.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

class BladePort {

      byte blade, port;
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
      public BladePort(byte blade, byte port){
        this.blade = blade;
        this.port = port;
      }
      @Override
      public String toString() {
        // Prints blade, then port, separated by a slash, for example 2/5.
        return  "" + blade + "/" + port;
      };
  }
