/*
 * Models a host alias seen by a Symmetrix instance, keyed by the instance key plus the host WWN.
 * It is written as a Host XML element whose WWN attribute is always present, while the optional
 * host name and type are written only once they have been set.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixHostAlias extends XMLNode<SymmetrixInstance> {
    /**
     * Built from the parent's key and the WWN, so equal WWNs under different instances have
     * distinct keys.
     */
    private final SymKey key;
    private final String hostWWN;
    /**
     * Both stay null until set, and while null, marshalling leaves their attributes out.
     */
    private String hostName;
    private String hostType;

    SymmetrixHostAlias(SymmetrixInstance parent, String hostWWN) {
        super(parent, "Host");
        this.key = new SymKey(parent.getKey(), hostWWN);
        this.hostWWN = hostWWN;
    }

    public String getHostWWN() {
        return hostWWN;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostType() {
        return hostType;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    /**
	 * @see XMLNode#getKey()
	 */
    @Override
    public SymKey getKey() {
        return key;
    }

    /**
	 * @see XMLNode#marshallAttributes(Writer)
	 */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "hostWWN", hostWWN);
        if (hostName != null) {
			addAttribute(writer, "hostName", hostName);
		}
        if (hostType != null) {
			addAttribute(writer, "hostType", hostType);
		}
    }


    /**
     * Identity of a host alias, made of the parent instance key plus the host WWN.
     */
    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixKey;
        private final String hostWWN;

        public SymKey(SymmetrixInstance.SymKey symmetrixKey, String hostWWN) {
            this.symmetrixKey = symmetrixKey;
            this.hostWWN = hostWWN;
        }

        public SymmetrixInstance.SymKey getSymmetrixKey() {
            return symmetrixKey;
        }

        public String getHostWWN() {
            return hostWWN;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
				return true;
			}
            if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}

            SymKey symKey = (SymKey) o;

            // Checks the WWN before the instance key; nulls on both sides count as equal.
            if (hostWWN != null ? !hostWWN.equals(symKey.hostWWN) : symKey.hostWWN != null) {
				return false;
			}
            if (symmetrixKey != null ? !symmetrixKey.equals(symKey.symmetrixKey) : symKey.symmetrixKey != null) {
				return false;
			}

            return true;
        }

        @Override
        public int hashCode() {
            // The hash is 31 times the instance key hash plus the WWN hash, with nulls counting as
            // 0.
            int result = symmetrixKey != null ? symmetrixKey.hashCode() : 0;
            result = 31 * result + (hostWWN != null ? hostWWN.hashCode() : 0);
            return result;
        }

        /**
         * Orders by WWN and then by instance key; unlike in equals, neither field may be null
         * here, because compareTo is called on both directly.
         */
        public int compareTo(SymKey otherKey) {
            int i = this.hostWWN.compareTo(otherKey.hostWWN);
            if (i != 0) {
				return i;
			}

            return this.symmetrixKey.compareTo(otherKey.symmetrixKey);
        }

        @Override
        public String toString() {
            return symmetrixKey.toString() + ":" + hostWWN;
        }
    }
}
