/*
 * Carries a Symmetrix director, port and serial number; SymConvert reads it to build a WWN,
 * temporarily rewrites its director, and fills a new one when decoding.
 */
package com.seldania.sanscreen.acquisition.utils.symmetrix;

public class SymInfo {

    String director = null;
    int port;
    String symid = null;

    public SymInfo() {
    }

    public SymInfo(String director, int port, String symid) {
        // Adds one "0" when director is shorter than three characters, so "4A" becomes "04A".
        for (int s = 3 - director.length(); s > 0; s--) {
            this.director = "0" + director;
        }
        if (this.director == null) {
            this.director = director;
        }
        this.port = port;
        // Drops the first three characters and any leading zeros, so "000123456789" becomes
        // "123456789".
        this.symid = Long.toString(Long.parseLong(symid.substring(3)));
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSymid() {
        return symid;
    }

    public void setSymid(String symid) {
        this.symid = symid;
    }


    @Override
    public String toString() {
        // Yields two lines, serial then director and port.
        StringBuffer sb = new StringBuffer(20);
        sb.append("ssn = ");
        sb.append(symid);
        sb.append("\n");
        sb.append(director);
        sb.append("   port: ");
        sb.append(port);
        return sb.toString();
    }
}
