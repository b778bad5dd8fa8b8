/*
 * Describes one fabric name-server login. It is identified by the pair of Nx port WWN and switch
 * port WWN, and carries optional node WWN, FCID, physical port WWN and an NPV login flag. equals,
 * hashCode and toString all depend only on that key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FcNameServerEntry extends XMLNode<Fabric> {

	private final Key key;
	private String nxNodeWwn = null;
	private String fcid = null;
	private String physicalPortWwn = null;
	private boolean npvPhysicalPortLogin = false;
	
	FcNameServerEntry(Fabric parent, String nxPortWwn, String switchPortWwn) {
		super(parent, "FCNameServerEntry");
		// Neither WWN is checked or changed in case, so lookups must use the same spelling.
		this.key = new Key(nxPortWwn, switchPortWwn);
	}

	@Override
	final public Key getKey() {
		return key;
	}

	public String getNxPortWwn() {
		return key.getNxPortWwn();
	}

	public String getNxNodeWwn() {
		return nxNodeWwn;
	}

	public void setNxNodeWwn(String nxNodeWwn) {
		this.nxNodeWwn = nxNodeWwn;
	}
	
	public String getSwitchPortWwn() {
		return key.getSwitchPortWwn();
	}

	public String getFcid() {
		return fcid;
	}

	public void setFcid(final Fcid fcid) {
		// A typed Fcid is stored as its HEX-format string through the String setter.
		setFcid(Fcid.toString(fcid, Fcid.Format.HEX));
	}
	
	public void setFcid(String fcid) {
		this.fcid = fcid;
	}

	public String getPhysicalPortWwn() {
		return physicalPortWwn;
	}

	public void setPhysicalPortWwn(String physicalPortWwn) {
		this.physicalPortWwn = physicalPortWwn;
	}
	
	public boolean isPhysical() {
		// Physical when the Nx port WWN equals the physical port WWN, with both null also counting
		// as equal. For example, Nx "A" with physical "A" is physical, but Nx "A" with physical
		// "B", or a null physical WWN, is virtual.
		return StringUtils.equals(getNxPortWwn(), getPhysicalPortWwn());
	}
	
	public boolean isVirtual() {
		return !isPhysical();
	}

	public boolean isNpvPhysicalPortLogin() {
		return npvPhysicalPortLogin;
	}

	public void setNpvPhysicalPortLogin(boolean npvPhysicalPortLogin) {
		this.npvPhysicalPortLogin = npvPhysicalPortLogin;
	}

	@Override
	final public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof FcNameServerEntry)) {
			return false;
		}
		return getKey().equals(((FcNameServerEntry) o).getKey());
	}

	@Override
	final public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	final public String toString() {
		return getKey().toString();
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException {
		addAttribute(writer, "NxPortWWN", getNxPortWwn());
		addAttribute(writer, "SwitchPortWWN", getSwitchPortWwn());
		addAttribute(writer, "FCID", fcid);
		addAttribute(writer, "PhysicalPortWWN", getPhysicalPortWwn());
	}

	/**
	 * Passes the two WWNs, Nx port first, as its parts to MultiPartKey, together with the
	 * separator "_".
	 */
	public static final class Key extends MultiPartKey<Key> {

		private final String nxPortWwn;
		private final String switchPortWwn;

		public Key(String nxPortWwn, String switchPortWwn) {
			this.nxPortWwn = nxPortWwn;
			this.switchPortWwn = switchPortWwn;
		}

		public String getNxPortWwn() {
			return nxPortWwn;
		}

		public String getSwitchPortWwn() {
			return switchPortWwn;
		}

		@Override
		protected String getSeparator() {
			return "_";
		}

		@Override
		protected List<Comparable> getParts() {
			return Arrays.<Comparable>asList(nxPortWwn, switchPortWwn);
		}

	}

}
