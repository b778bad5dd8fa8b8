/*
 * Info node of a root, holding the data source name and the originator ID (kept in an InfoKey). It
 * also holds optional descriptive strings, communication-method details and a Parameters child.
 * Setters only change fields; nothing is written until marshalling, when marshallAttributes emits
 * each non-null value in a fixed order and marshallChildren appends the parameters. The
 * communication details live in a CommunicationMethod object. The per-field setters edit that
 * object in place, and the setCommunicationMethod overloads replace it outright.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class Info extends XMLNode<Root> {
    
    private final InfoKey key;
	private final String dataSourceName;
	private String date = null;
	private String version = null;
	private String originatorKey = null;
	private String originatorDisplayName = null;
	/**
	 * Starts with all six communication fields null, so no Api or ClientApi attributes are written
	 * until some are set.
	 */
	private CommunicationMethod communication = new CommunicationMethod();
	private Boolean preserveMode = null;
	
	/**
	 * Created with this node as its owner and never replaced.
	 */
	private final Parameters parameters = new Parameters(this);

	
    public Info(Root parent, long originatorID, String dataSourceName) throws SchemaException {
	    super(parent, "Info");
		// StringUtils.isEmpty is true for null and for a zero-length string, so either makes
		// construction fail with SchemaException.
		if (StringUtils.isEmpty(dataSourceName)) {
			throw new SchemaException(getNodeName() + " Type requires non-empty data source name");
		}
		
		// The key is built only after the name check passes.
		this.key = new InfoKey(originatorID);
		this.dataSourceName = dataSourceName;
	}

    
    @Override
    public Key getKey() {
        return key;
    }
    
    
	public String getDataSourceName() {
		return dataSourceName;
	}
	
	
	public long getOriginatorID() {
		return key.getOriginatorID();
	}
	
	
	public String getDate() {
		return date;
	}
	
	
	public void setDate(String date) {
		this.date = date;
	}
	
	
	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getOriginatorKey() {
		return originatorKey;
	}


	public void setOriginatorKey(String originatorKey) {
		this.originatorKey = originatorKey;
	}


	public void setCommunicationMethodVersion(String version) {
		// The per-field setters edit the current CommunicationMethod, so they also change values
		// installed earlier by setCommunicationMethod.
		communication.setVersion(version);
	}

	
    public void setCommunicationMethodClientVersion(String version) {
        communication.setClientVersion(version);
    }

    
    public void setCommunicationMethodName(String name) {
        communication.setName(name);
    }

    
    public void setCommunicationMethodClientName(String name) {
        communication.setClientName(name);
    }

    
    public void setCommunicationMethodDescription(String desc) {
        communication.setDescription(desc);
    }

    
    public void setCommunicationClientMethodDescription(String desc) {
        communication.setClientDescription(desc);
    }

    
    public Boolean getPreserveMode() {
        return preserveMode;
    }


    public void setPreserveMode(Boolean preserveMode) {
        this.preserveMode = preserveMode;
    }


    public void setCommunicationMethod(String apiName, String apiVersion, String desc,
                                       String clientApiName, String clientApiVersion, String clientApiDesc) {
        // Replaces the whole object, so all six values come from the arguments and any earlier
        // per-field settings are lost.
        this.communication = new CommunicationMethod(apiName, apiVersion, desc,
                                                     clientApiName, clientApiVersion, clientApiDesc);
    }
    
    
    public void setCommunicationMethod(String apiName, String apiVersion, String desc) {
        // The three-argument form sets the client name, version and description to null, so those
        // attributes drop out of the output.
        this.communication = new CommunicationMethod(apiName, apiVersion, desc, null, null, null);
    }
    
	
	public String getOriginatorDisplayName() {
		return originatorDisplayName;
	}


	public void setOriginatorDisplayName(String originatorDisplayName) {
		this.originatorDisplayName = originatorDisplayName;
	}


	public Parameters getParameters() {
	    return parameters;
	}
	

	public Parameter createParameter(String name) {
	    // Builds a Parameter owned by this node with the given name.
	    return new Parameter(this, name);
	}
	
	
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    	// Attributes are written in the order of these calls, and null values such as an unset
    	// PreserveMode are skipped. OriginatorID is boxed and written through toString, so 42
    	// becomes OriginatorID="42".
    	addAttribute(writer, "DataSourceName", dataSourceName);
        addAttribute(writer, "OriginatorID", getOriginatorID());
        addAttribute(writer, "Date", date);
        addAttribute(writer, "Version", version);
       	addAttribute(writer, "OriginatorKey", originatorKey);
       	addAttribute(writer, "ApiName", communication.getName());
       	addAttribute(writer, "ApiVersion", communication.getVersion());
       	addAttribute(writer, "ApiDescription", communication.getDescription());
       	addAttribute(writer, "ClientApiName", communication.getClientName());
       	addAttribute(writer, "ClientApiVersion", communication.getClientVersion());
       	addAttribute(writer, "ClientApiDescription", communication.getClientDescription());
       	addAttribute(writer, "PreserveMode", preserveMode);
    }
    
    
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Base-class children come first (none by default), then each parameter at the same depth.
        super.marshallChildren(writer, tabs);
        
        addAllChildren(writer, parameters, tabs);
    }

    
    /**
     * Non-static inner class, so each instance is bound to its enclosing Info.
     */
    private class CommunicationMethod {
    	
    	private String name;
    	private String version;
    	private String description;
    	private String clientName;
        private String clientVersion;
        private String clientDescription;

    	
    	private CommunicationMethod (String name, String version, String description, String clientName, String clientVersion, String clientDescription) {
    		this.name = name;
    		this.version = version;
    		this.description = description;
    		this.clientName = clientName;
    		this.clientVersion = clientVersion;
    		this.clientDescription = clientDescription;
    	}
    	
    	
    	private CommunicationMethod() {}
    	
    	
    	public String getName() {
			return name;
		}


		public void setName(String name) {
			this.name = name;
		}


		public String getVersion() {
			return version;
		}


		public void setVersion(String version) {
			this.version = version;
		}


		public String getDescription() {
			return description;
		}


		public void setDescription(String description) {
			this.description = description;
		}


        private String getClientName() {
            return clientName;
        }


        private void setClientName(String clientName) {
            this.clientName = clientName;
        }


        private String getClientVersion() {
            return clientVersion;
        }


        private void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }


        private String getClientDescription() {
            return clientDescription;
        }


        private void setClientDescription(String clientDescription) {
            this.clientDescription = clientDescription;
        }
    }
    
    
    /**
     * Key that holds the originator ID; getOriginatorID unboxes the stored Long.
     */
    public static class InfoKey extends SingletonKey<Long> {
        
        public InfoKey(long originatorID) {
            super(originatorID);
        }

        
        public long getOriginatorID() {
            return this.getKey();
        }
    }
}
