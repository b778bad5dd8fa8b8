/*
 * Uploads local files to a WebDAV server beneath a base address, creating each parent collection
 * of the remote path before the PUT. Both steps use the IIS-compatible Sardine wrapper, and I/O
 * failures are wrapped in TransportException.
 */
package com.seldania.util.transport;

import com.github.sardine.Sardine;
import com.soltevo.oci.platform.common.http.HttpProxyConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;

public class WebDAVTransport {
	private final String address ;
	private final Sardine webDav ;
	public WebDAVTransport(String address, String user, String password ) {
		this(address, user, password, null, false);
	}

	public WebDAVTransport(String address, String user, String password, HttpProxyConfiguration proxyConfiguration, boolean secure ){
		// One trailing slash or backslash is stripped so joined paths get exactly one "/".
		if( address.endsWith("\\") || address.endsWith("/") ){
			address = address.substring(0,address.length()-1);
		}
		String protocol = secure ? "https" : "http";
		address = address.replaceAll("^https?", protocol ) ;
		this.address = address ;
		webDav = new SardineIIS6Wrapper(secure, proxyConfiguration, user, password);
	}

	public void send( File file, String remoteFileName )
			throws TransportException, IOException {
		InputStream is = null ;
		try {
			remoteFileName = remoteFileName.replace( '\\', '/');
			if( remoteFileName.startsWith("/") ){
				remoteFileName = remoteFileName.substring( 1, remoteFileName.length() );
			}
			String[] dirs = remoteFileName.split("/");
			String path = address ;
			// Every part except the last is a directory, so "a/b/f.txt" creates base/a and then
			// base/a/b.
			for(int i=0;i< dirs.length-1;i++ ){
				path = path + "/" +dirs[i];
				try{
					webDav.createDirectory(path);
				}
				catch (Exception e){
					// Other failures, such as an already existing collection, are ignored. Only a
					// ConnectException aborts, so an unreachable server fails at once.
					if( e instanceof ConnectException ){
						throw e ;
					}
				}
			}
			is = new FileInputStream(file);
			String remotePath = address + "/" + remoteFileName;
			webDav.put(remotePath, is);
		} catch (IOException e) {
			throw new TransportException("Failed to send " + file.getName() + " " + e.getMessage(), e);
		} finally{
			if( is != null ){
				try {
					is.close();
				} catch (IOException e) {
					// discard the exception
				}
			}
		}
	}


	public boolean test( String url ) throws TransportException {
		try {
			return webDav.exists(url);
		} catch (IOException e) {
            throw new TransportException("Failed to test proxy and phone home connections " + e.getMessage() );
		}
	}
}
