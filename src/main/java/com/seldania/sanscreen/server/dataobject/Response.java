package com.seldania.sanscreen.server.dataobject;

import com.seldania.sanscreen.query.QueryException;
import com.seldania.util.Compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.zip.DataFormatException;

/** Class that will encapsulate the response data*/
public class Response implements Serializable {
    static final long serialVersionUID = 1865859828382139579L;

    /**
     * Package-private, so classes in this package can read and change these fields directly.
     */
    Context context;
    Date now;
    Object value;
    byte[] compressedValue;
    private String contentType;

    /**
     * Constructor for Response. Provides ability to specify HTTP Content type (x-gzip, json, etc)
     *
     * @param lastUpdateTime
     * @param value
     * @param contentType
     * @throws IOException
     */
    public Response(Context lastUpdateTime, Object value, String contentType) throws IOException {
		// With the two-argument constructor, contentType stays null.
		this(lastUpdateTime, value);
		this.contentType = contentType;
	}

	/**
	 * <p>Response object that encapsulates the return value of the EJB methods and the update time.
	 * <p>Supports performing compression on the fly...</p>
	 *
	 * @param context
	 * @param value
	 * @throws IOException
	 */
    public Response(Context context, Object value) throws IOException {
    	// Records when the response was built, not when the value was produced.
    	this.now = new Date();
        this.context = context;
        setValue(value);
    }
    
    // To deserialize only
    private Response() {}

    public Context getContext() {
        return this.context;
    }

    public Date getNow() {
        return this.now;
    }
    
    /**
     *  Returns the 'contentType' of the response
     *
     * @return String - 'contentType' of the response
     */
    public String getContentType() {
    	return contentType;
    }

    /**
     * The value is serialized and compressed immediately. It must therefore be Serializable, or an
     * IOException is thrown from the constructor. Changes made later to the original object are
     * not reflected.
     */
    private void setValue(Object value) throws IOException {
    	// Both fields are cleared first, so a null value leaves both null and getValue returns
    	// null.
    	this.value = null;
    	this.compressedValue = null;
    	
    	if ( value != null ) {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			byte[] input = baos.toByteArray();
	
			this.compressedValue = Compression.compressData(input);
    	}
    }
    
    public Object getValue() throws IOException, ClassNotFoundException, QueryException {
    	// Decompresses only on the first call. The decoded object is cached and the bytes are
    	// dropped, so later calls return that same instance without decoding again.
    	if ( this.value == null && this.compressedValue != null ) {
    		try {
				ByteArrayInputStream bais = new ByteArrayInputStream( Compression.decompressData(this.compressedValue) );
				ObjectInputStream ois = new ObjectInputStream(bais);
				this.value = ois.readObject();
				
				//It's no longer needed keeping the compressed value
				this.compressedValue = null;
			} catch ( DataFormatException e ) {
				// Only corrupt compressed data is wrapped as QueryException. IOException and
				// ClassNotFoundException from deserialization propagate unchanged.
				throw new QueryException("Failed decompressing the value", e);
			}
    	}
        return this.value;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Context=");
        s.append(this.context).append("; now=");
        s.append(this.now).append("; value=");
        // Does not decompress, so logging a response never pays for deserialization.
        if ( this.value == null && this.compressedValue != null ) {
        	s.append("*** value is compressed ***");
        } else {
        	s.append(this.value);
        }
        return s.toString();
    }
    
    
    public int getCompressedValueLength() {
    	// The assert runs only with -ea. Otherwise Integer.MIN_VALUE is returned once
    	// compressedValue is null, which happens after getValue has run or when the value was
    	// null.
    	assert( this.compressedValue != null ) : "compressedValue == null";
    	return this.compressedValue != null ? this.compressedValue.length : Integer.MIN_VALUE;
    }
}
